/*
 * Wraps one resolved app target as a sharing provider. It launches that app's activity directly
 * with the shared text or image, or sends the user to an app store if the app is not installed.
 * The base class's handleShareItem calls performAction and then track, which logs the provider's
 * 1-based grid position and whether the share went to the app or the store. Store redirection uses
 * the detected store, or Google Play if none is found, and tries the store's app URI before its
 * web URL.
 */
package com.yahoo.android.sharing.services;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.yahoo.android.sharing.Analytics;
import com.yahoo.android.sharing.ApplicationInfo;
import com.yahoo.android.sharing.R;
import com.yahoo.android.sharing.ShareImageItemBean;
import com.yahoo.android.sharing.ShareItemBean;
import com.yahoo.android.storedetect.AppStore;
import com.yahoo.android.storedetect.StoreDetect;
import com.yahoo.mobile.client.share.util.Util;

import java.util.List;

public class AppIntentServiceProvider extends SharingServiceProvider {
    static final String TAG = AppIntentServiceProvider.class.getSimpleName();
    private final ApplicationInfo appInfo;
    /**
     * Zero-based index of this target in the grid; track reports it plus one.
     */
    private final int position;

    public AppIntentServiceProvider(ApplicationInfo appInfo, int position) {
        // The icon and label come straight from the app info, so they are available before any
        // context is set.
        super(appInfo.getAppDrawableIcon(), appInfo.getAppName());
        this.appInfo = appInfo;
        this.position = position;
    }

    public ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    @Override
    public void performAction(ShareItemBean shareItem) {
        // The install check comes first. An app that is not installed goes to the store even when
        // shareItem is null, while an installed app with a null item does nothing.
        if (appInfo.isAppInstalled()) {
            if (shareItem != null) {
                ResolveInfo resolveInfo = appInfo.getResolveInfo();
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // The component is built from the resolved activity, so the intent targets that
                // one activity directly.
                ComponentName compName = new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name);

                // Image items get a stream extra; every other item is sent as plain text.
                if (shareItem instanceof ShareImageItemBean) {
                    fireImageIntent(shareItem, compName);
                } else {
                    fireTextIntent(shareItem, compName);
                }
            }
        } else {
            redirectToAppStore(appInfo.getPackageName());
        }
    }

    @Override
    protected void track(ShareItemBean shareItem) {
        Analytics.AppInfo info = new Analytics.AppInfo();

        // One configured mail package is logged under a fixed tracking name; every other app is
        // logged by its lowercased name.
        if (appInfo.getPackageName().equals(getContext().
                getString(R.string.sharing_yahoo_mail_package))) {
            info.name = getContext().getString(R.string.sharing_yahoo_mail_tracking_name);
        } else {
            info.name = getProviderName();
        }

        info.position = position + 1;
        if (appInfo.isAppInstalled()) {
            Analytics.logShareEvent(info, Analytics.Dest.APP, shareItem.getURL());
        } else {
            Analytics.logShareEvent(info, Analytics.Dest.APPSTORE, shareItem.getURL());
        }
    }

    @Override
    public String getProviderName() {
        return appInfo.getAppName().toLowerCase();
    }

    public String getAppName() {
        return appInfo.getAppName();
    }

    public Drawable getAppDrawableIcon() {
        return appInfo.getAppDrawableIcon();
    }

    private void fireTextIntent(ShareItemBean shareItem, ComponentName compName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setComponent(compName);
        // Each extra is added only when it is non-blank, so the receiving app gets no empty text,
        // subject or title.
        String shareMsg = constructShareMessage(shareItem, compName);

        if (shareMsg != null && !shareMsg.trim().equals("")) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg.toString());
        }

        if (shareItem.getSubject() != null && !shareItem.getSubject().trim().equals("")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareItem.getSubject());
        }

        if (shareItem.getTitle() != null && !shareItem.getTitle().trim().equals("")) {
            intent.putExtra(Intent.EXTRA_TITLE, shareItem.getTitle());
        }

        // If the activity cannot be started, the error is logged and swallowed, and the share does
        // nothing.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity Not found - Shared app does not "
                    + "support this type of data");
        }
    }

    private void fireImageIntent(ShareItemBean shareItem, ComponentName compName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.setComponent(compName);

        // The cast holds because performAction calls this only for ShareImageItemBean items. The
        // image path is parsed as-is into a URI.
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse(((ShareImageItemBean)shareItem).getImagePath()));

        String shareMsg = constructShareMessage(shareItem, compName);

        if (shareMsg != null && !shareMsg.trim().equals("")) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg.toString());
        }

        if (shareItem.getSubject() != null && !shareItem.getSubject().trim().equals("")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareItem.getSubject());
        }

        if (shareItem.getTitle() != null && !shareItem.getTitle().trim().equals("")) {
            intent.putExtra(Intent.EXTRA_TITLE, shareItem.getTitle());
        }

        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity Not found - Shared app does not "
                    + "support this type of data");
        }
    }

    /**
     * Joins the URL and the summary with a newline: URL "u" and summary "s" give "u\ns". A blank
     * URL leaves a leading newline ("\ns"). If both are blank the result is empty, and the callers
     * then skip it.
     */
    private String constructShareMessage(ShareItemBean shareItem, ComponentName compName) {
        StringBuilder shareMessage = new StringBuilder();


        if (shareItem.getURL() != null && !shareItem.getURL().trim().equals("")) {
            shareMessage.append(shareItem.getURL());
        }

        // Tumblr gets the summary on a new line padded with spaces
        if (shareItem.getSummary() != null && !shareItem.getSummary().trim().equals("")) {
            if (compName.getPackageName().equals(getContext().getString(
                    R.string.sharing_tumblr_package))) {
                shareMessage.append(" \n " + shareItem.getSummary());
            } else {
                shareMessage.append("\n" + shareItem.getSummary());
            }
        }

        return shareMessage.toString();
    }


    private void redirectToAppStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean foundValidIntent = false;

        AppStore appStore = AppStore.find(
                StoreDetect.detectInstallerOrAvailableAppStore(getContext()));
        if (appStore == null) {
            appStore = AppStore.GOOGLE; // Default to Play Store
        }

        // The store's app URI is tried first. The web URL replaces the intent's data only if this
        // URI is empty or no activity handles it.
        Uri intentUri = appStore.getIntentUri(packageName);

        if (!Util.isEmpty(intentUri)) {
            intent.setData(intentUri);
            foundValidIntent = isIntentValid(intent);
        }

        if (!foundValidIntent) {
            String webUrl = appStore.getWebUrl(packageName);
            if (!Util.isEmpty(webUrl)) {
                intent.setData(Uri.parse(webUrl));
                foundValidIntent = isIntentValid(intent);
            }
        }

        // If neither URI resolves, nothing is launched and only an error is logged.
        if (foundValidIntent) {
            getContext().startActivity(intent);
        } else {
            Log.e(TAG, "Unable to launch app store client");
        }
    }

    /**
     * True when the package manager finds at least one activity for the intent; a null intent
     * gives false.
     */
    private  boolean isIntentValid(Intent intent) {
        boolean result = false;
        if (intent != null) {
            List<ResolveInfo> list = getContext().getPackageManager().
                    queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                result = true;
            }
        }
        return result;
    }
}
