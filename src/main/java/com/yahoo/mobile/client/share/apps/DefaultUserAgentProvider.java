package com.yahoo.mobile.client.share.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Class for generating a {@code User-Agent} header describing the client app, OS, device and
 * display.
 */
public class DefaultUserAgentProvider implements IUserAgentProvider {

    /** Special character sequences */
    private static final String PROLOGUE     = "YMobile/1.0";
    private static final String PREFIX       = " (";
    private static final String SEPARATOR    = "; ";
    private static final String SUFFIX       = ";)";
    private static final String VERSION_STRING  = "1.0";

    /** Static string data */
    private static final String OS_NAME      = "Android";

    /**
     * UserAgent = PROLOGUE PREFIX {PACKAGE_NAME}/{APP_VERSION} SEPARATOR {OS_NAME}/{OS_VERSION} SEPARATOR
     *             {BUILD_ID} SEPARATOR {BUILD_DEVICE} SEPARATOR {BUILD_MANUFACTURER}
     *             SEPARATOR {BUILD_MODEL} SEPARATOR {NUM_INCHES} SEPARATOR
     *             {DEVICE_HEIGHT_PIXELS}x{DEVICE_WIDTH_PIXELS} SUFFIX
     */
    private final String mUserAgent;

    public DefaultUserAgentProvider (Context context) {
        String pkgName = context.getPackageName();
        String pkgVersion = null;

        // Look up the app version through the package manager
        PackageManager mPackageManager = context.getPackageManager();
        if (mPackageManager != null) {
                pkgVersion = "unknown";
                PackageInfo pi;
                try {
                    pi = mPackageManager.getPackageInfo(context.getPackageName(), 0);
                    pkgVersion = pi.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // do nothing
                } catch (RuntimeException e) {
                    // The package manager process died; keep the default version
                    if (e.getCause() != null && e.getCause() instanceof DeadObjectException) {
                        // do nothing, just use defaults from above
                    } else {
                        // we hit a real exception, rethrow it
                        throw e;
                    }
                }
        }

        // Gather Build values
        String osVersion = Build.VERSION.RELEASE;
        String buildId = Build.ID;
        String buildDevice = Build.DEVICE;
        String buildManufacturer = Build.MANUFACTURER;
        String buildModel = Build.MODEL;

        // Gather Display values
        double diag = 0.0d;
        int height = -1;
        int width = -1;

        // Get the window manager for display info
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                // Get the display size and density (pixels per inch)
                height = metrics.heightPixels;
                width = metrics.widthPixels;

                // Calculate the diagonal length of the device
                double wi = width / metrics.xdpi;
                double hi = height / metrics.ydpi;
                double x = Math.pow(wi, 2);
                double y = Math.pow(hi, 2);
                diag = Math.sqrt(x + y);
                diag = ((double) Math.round(diag * 100)) / 100;

                // Swap if flipped
                if (width > height) {
                    int temp = height;
                    height = width;
                    width = temp;
                }
            }
        }

        mUserAgent = new StringBuilder(128).append(PROLOGUE).append(PREFIX)
                .append(pkgName).append('/').append(pkgVersion)
                .append(SEPARATOR).append(OS_NAME).append('/')
                .append(osVersion).append(SEPARATOR).append(buildId)
                .append(SEPARATOR).append(buildDevice).append(SEPARATOR)
                .append(buildManufacturer).append(SEPARATOR).append(buildModel)
                .append(SEPARATOR).append(diag).append(SEPARATOR).append(height)
                .append('x').append(width).append(SUFFIX).toString();
    }

    /**
     * @see com.yahoo.mobile.client.share.apps.IUserAgentProvider#getUserAgent()
     */
    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

}
