package com.ixdenor.analytics.mobile.yau.a.a;

import android.support.annotation.Nullable;

/**
 * Holds a single no-op sink whose accept method has no effect on any argument.
 */
public final class NullSafe {
    /**
     * Accepts any value, including null, and does nothing with it.
     */
    public static void accept(@Nullable Object obj) {
    }
}
