package com.yahoo.mobile.client.android.snoopy.util;

import android.app.Application;
import android.os.Build;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.KeyValueContainer;
import com.yahoo.uda.yi13n.PageParams;

import java.util.Map;

/**
 * Helpers of Snoopy.
 */
public class SnoopyUtils {

    private static final String TAG = "$NPY";

    /** Throws e in DEVELOPMENT, so misuse shows at once; logs it otherwise. */
    public static void logException(Exception e, YSNSnoopy.YSNEnvironment environment) {
        if (environment == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
        Log.e(TAG, e.getMessage(), e);
    }

    /** The name of this process; null before API 28, where Android doesn't say. */
    public static String getProcessName() {
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }

    /** null for a null map. */
    public static PageParams getPageParamsFromMap(Map<String, Object> map) {
        return map == null ? null : fill(new PageParams(), map);
    }

    /** null for a null map. */
    public static ClickInfo getClickInfoFromMap(Map<String, Object> map) {
        return map == null ? null : fill(new ClickInfo(), map);
    }

    private static <T extends KeyValueContainer> T fill(T container, Map<String, Object> map) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            container.addPair(e.getKey(), e.getValue());
        }
        return container;
    }
}
