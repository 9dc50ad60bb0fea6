/*
 * Classifies the running device as a watch or a regular app from the UI mode in its configuration.
 * The lowercase toString values of ContainerType become the container type string that the
 * lifecycle generator caches and attaches to events.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class YSNContainer {

    private static final String CONTAINER_APP = "app";

    private static final String CONTAINER_WATCH = "watch";

    private static final String CONTAINER_NOTIFICATION = "notification";

    private static final String CONTAINER_TV = "tv";

    private static final String CONTAINER_UNKNOWN = "unknown";

    public enum ContainerType {
        APP(CONTAINER_APP),
        WATCH(CONTAINER_WATCH),
        NOTIFICATION(CONTAINER_NOTIFICATION),
        TV(CONTAINER_TV),
        UNKNOWN(CONTAINER_UNKNOWN);

        private String mContainerType;

        ContainerType(String containerType) {
            mContainerType = containerType;
        }

        @Override
        public String toString() {
            return mContainerType;
        }
    }

    private Context mContext;

    public YSNContainer(Context context) {
        mContext = context;
    }

    public ContainerType getContainerType() {
        // Only WATCH or APP is ever returned here; NOTIFICATION, TV and UNKNOWN are never produced
        // by this class.
        return isWatch() ? ContainerType.WATCH : ContainerType.APP;
    }

    private boolean isTablet() {
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @SuppressLint("InlinedApi")
    private boolean isWatch() {
        boolean isWatch = false;

        // The watch UI mode type exists only from API 20, so older devices always count as app;
        // the lint suppression covers the inlined constant.
        if (Build.VERSION.SDK_INT >= 20) {
            Configuration configuration = mContext.getResources().getConfiguration();
            isWatch = (configuration.uiMode
                    & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;
        }

        return isWatch;
    }
}
