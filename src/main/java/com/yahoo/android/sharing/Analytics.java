/*
 * Builds analytics events for the share dialog and hands them to the Snoopy logger. The show,
 * share and cancel entry points each call logEvent with an event name and whichever of app info,
 * destination, item and result apply. logEvent always adds the SDK name, adds each other parameter
 * only when it is present and meaningful, writes a verbose log line, then sends the event. AppInfo
 * carries an app's list position and name and can be passed through a Parcel. Result and Dest
 * supply the lower-case strings that are sent as parameter values.
 */
package com.yahoo.android.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.snoopy.EventParams;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * Used for event logging through YWA.
 *
 */
public class Analytics {
    private static final String TAG="YWA-Analytics";

    public static final String EVENT_SHOW = "shsdk_show";
    public static final String EVENT_SHARE = "shsdk_share";
    public static final String EVENT_CANCEL = "shsdk_cancel";
    public static final String EVENT_RESULT = "shsdk_result";
    public static final String PARAM_SDK_NAME = "sdk_name";
    public static final String PARAM_APP = "sh_app";
    public static final String PARAM_DESTINATION = "sh_dest";
    public static final String PARAM_ITEM = "sh_item";
    public static final String PARAM_POSITION = "sh_pos";
    public static final String PARAM_VALUE_SDK_NAME = "sh";
    public static final String PARAM_RESULT = "sh_result";

    public static final class AppInfo implements Parcelable {
        public int position;
        public String name;

        /**
         * Reads the int position and then the string name, the same order writeToParcel writes
         * them, so changing one order without the other corrupts the rebuilt object.
         */
        public static final Parcelable.Creator<AppInfo> CREATOR
                = new Parcelable.Creator<AppInfo>() {
            @Override public AppInfo createFromParcel(Parcel source) {
                AppInfo p = new AppInfo();
                p.position = source.readInt();
                p.name = source.readString();
                return p;
            }

            @Override public AppInfo[] newArray(int size) {
                return new AppInfo[size];
            }
        };

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
            dest.writeString(name);
        }
    }

    public static void logShowEvent() {
        logEvent(EVENT_SHOW, null, null, null, null);
    }

    public static void logShareEvent(AppInfo appInfo, Dest dest, String item) {
        logEvent(EVENT_SHARE, appInfo, dest, item, null);
    }

    public static void logCancelEvent() {
        logEvent(EVENT_CANCEL, null, null, null, null);
    }

    private static void logEvent(String event, AppInfo appInfo, Dest dest, String item,
                                 Result result) {
        EventParams ep = new EventParams();
        ep.addToStore(PARAM_SDK_NAME, PARAM_VALUE_SDK_NAME);
        if (appInfo != null) {
            // Position is sent only when it is positive, so the default 0 of a fresh AppInfo is
            // dropped; for example, position 3 adds sh_pos=3.
            if (appInfo.position > 0) {
                ep.addToStore(PARAM_POSITION, appInfo.position);
            }
            if (appInfo.name != null) {
                ep.addToStore(PARAM_APP, appInfo.name);
            }
        }
        // UNSPECIFIED is skipped by identity, so no empty destination is sent; APP sends
        // sh_dest=app.
        if (dest != null && dest != Dest.UNSPECIFIED) {
            ep.addToStore(PARAM_DESTINATION, dest.toString());
        }
        if (item != null) {
            ep.addToStore(PARAM_ITEM, item);
        }
        if (result != null) {
            ep.addToStore(PARAM_RESULT, result.toString());
        }
        // This check avoids formatting the message unless the log level is at or below VERBOSE,
        // which is the most detailed level.
        if (Log.sLogLevel <= android.util.Log.VERBOSE) {
            Log.v(TAG, String.format("YWA event: %1$s %2$s", event, ep.entrySet()));
        }
        YSNSnoopy.getInstance().logEvent(event, true, ep, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }

    public enum Result {
        COMPLETED("completed"),
        CANCELLED("cancelled");

        Result(String stringVal) {
            this.stringVal = stringVal;
        }

        final String stringVal;

        public String toString() {
            return stringVal;
        }
    }

    public enum Dest {
        APP("app"),
        APPSTORE ("appstore"),
        /**
         * logEvent never sends this constant, because it filters UNSPECIFIED out before reading
         * the value.
         */
        UNSPECIFIED("");

        Dest(String stringVal) {
            this.stringVal = stringVal;
        }

        final String stringVal;

        /**
         * The returned value is the exact string logEvent sends, so renaming a constant leaves the
         * data unchanged but editing stringVal changes it.
         */
        public String toString() {
            return stringVal;
        }
    }
}
