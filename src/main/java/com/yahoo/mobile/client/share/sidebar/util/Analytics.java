/*
 * Sends sidebar usage events to an analytics engine through one shared instance. Each log method
 * turns a menu item, destination or flag into an event name plus an ItemTrackingInfo, an Action,
 * an app name and a destination string, then calls logEvent. logEvent builds the parameter map,
 * writes it to the verbose log when enabled and hands it to sendEvent. The enabled flag gates all
 * of this: public methods return early while it is false, and logEvent checks it again.
 */
package com.yahoo.mobile.client.share.sidebar.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.yahoo.mobile.client.android.snoopy.EventParams;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;

public class Analytics {
    /**
     * Sent as the sdk_name parameter on every event built by logEvent.
     */
    public static final String SDK_NAME = "sb";

    public static final String EVENT_LAUNCH_APP = "sbsdk_app_launch";
    public static final String EVENT_NAVIGATION = "sbsdk_navigation";
    public static final String EVENT_PRODUCT_NAV = "sbsdk_in_product_navigation";

    public static final String EVENT_SYSTEM_STATUS = "sbsdk_system_status";

    public static final String EVENT_HELP = "sbsdk_help";
    public static final String EVENT_FEEDBACK = "sbsdk_feedback";
    public static final String EVENT_RATE = "sbsdk_rate";
    public static final String EVENT_SHARE = "sbsdk_share";
    public static final String EVENT_EDIT_MODE_ENTER = "sbsdk_edit_mode_show";
    public static final String EVENT_EDIT_MODE_EXIT = "sbsdk_edit_mode_close";

    public static final String EVENT_SHOW_SIDEBAR = "sbsdk_show_sidebar";
    public static final String EVENT_CLOSE_SIDEBAR = "sbsdk_close_sidebar";
    public static final String EVENT_FOOTER_TAP = "sbsdk_footer_tap";
    public static final String EVENT_BROWSER = "sbsdk_sidebar_browser";
    public static final String EVENT_SHOW_SETTINGS = "sbsdk_show_settings";

    public static final String PARAM_SDK_NAME = "sdk_name";
    public static final String PARAM_POSITION = "sb_pos";
    public static final String PARAM_SECTION = "sb_sec";
    public static final String PARAM_LEVEL = "sb_level";

    public static final String PARAM_DESTINATION = "sb_dest";
    public static final String PARAM_ACTION = "sb_act";
    public static final String PARAM_APP = "sb_app";

    /**
     * Each constant's stringVal is the value written under sb_act, and toString returns the same
     * text.
     */
    public enum Action {
        TAP("tap"),
        PAN("pan"),
        AUTO_REVEAL("autoreveal"),
        EXPAND("expand"),
        COLLAPSE("collapse");

        final String stringVal;
        Action(String val) {
            this.stringVal = val;
        }

        @Override
        public String toString() {
            return stringVal;
        }
    }

    /**
     * Values written under sb_dest. CUSTOM and CUSTOM_SIDEBAR both carry "custom", so the logged
     * data does not tell them apart.
     */
    public enum Dest {
        TERMS("terms"),
        PRIVACY("privacy"),
        CUSTOM("custom"),
        MORE_SITES("more_sites"),
        IDENTITY_BAR_SHOW("identity_bar_show"),
        IDENTITY_BAR_HIDE("identity_bar_hide"),
        CUSTOM_SIDEBAR("custom"),
        NAVIGATION_SIDEBAR("navigation"),
        APP("app"),
        APPSTORE("appstore"),
        BROWSER("browser");

        final String stringVal;

        Dest(String val) {
            this.stringVal = val;
        }

        @Override
        public String toString() { return stringVal; }
    }


    /**
     * Position, section, level and title of a menu item, carried across parcels. The numbers are
     * logged as sb_pos, sb_sec and sb_level, while title is only used as a destination or app
     * name.
     */
    public static final class ItemTrackingInfo implements Parcelable {
        public String title;
        public int position;
        public int section;
        public int level;

        public static final Creator<ItemTrackingInfo> CREATOR = new Creator<ItemTrackingInfo>(){
            @Override
            public ItemTrackingInfo createFromParcel(Parcel parcel) {
                // Fields are read in the order writeToParcel writes them: position, title,
                // section, level. Changing one side without the other would shift every field.
                ItemTrackingInfo info = new ItemTrackingInfo();
                info.position = parcel.readInt();
                info.title = parcel.readString();
                info.section = parcel.readInt();
                info.level = parcel.readInt();
                return info;
            }

            @Override
            public ItemTrackingInfo[] newArray(int i) {
                return new ItemTrackingInfo[i];

            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(position);
            parcel.writeString(title);
            parcel.writeInt(section);
            parcel.writeInt(level);
        }
    }

    private static final String TAG = "YWA-Analytics";

    // singleton instance
    private static final Analytics instance = new Analytics();

    /**
     * Starts true, and setEnabled can switch all logging off at runtime.
     */
    private boolean enabled = true;

    public static final Analytics getInstance(){
        return instance;
    }

    /**
     * Protected so a subclass can exist, for example to override sendEvent; getInstance still
     * returns the base instance created above.
     */
    protected Analytics(){

    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    /**
     * Prefers the item's tracking title, and falls back to the outcome's title only when that
     * title is null or whitespace-only and an outcome exists. For example, a tracking title of "
     * " with an outcome titled "Mail" yields "Mail", while with no outcome it yields "  "
     * unchanged.
     */
    private String getSafeDest(ItemTrackingInfo trackingInfo, SidebarMenuItem item ) {
        String dest = item.getTrackingTitle();

        if ( ( dest == null || dest.trim().length() == 0 ) && trackingInfo != null ) {
            dest = trackingInfo.title;
        }

        return dest;
    }

    public void logMenuItemClickEvent(SidebarMenuItem item) {
        if(!enabled) return;

        ItemTrackingInfo outcome = item.getTrackingOutcome();

        logEvent(EVENT_PRODUCT_NAV, outcome , Action.TAP, null, getSafeDest(outcome,item));
    }

    public void logSystemStatusClickEvent(SidebarMenuItem item) {
        if(!enabled) return;

        ItemTrackingInfo outcome = item.getTrackingOutcome();

        logEvent(EVENT_SYSTEM_STATUS, outcome , Action.TAP, null, getSafeDest(outcome,item));
    }


    public void logMenuItemExpandCollapseEvent(SidebarMenuItem item, boolean expand){
        if(!enabled) return;

        ItemTrackingInfo outcome = item.getTrackingOutcome();

        // Same event as a tap, told apart only by the EXPAND or COLLAPSE action.
        if ( expand ) {
            logEvent(EVENT_PRODUCT_NAV, outcome , Action.EXPAND, null, getSafeDest(outcome,item));
        } else {
            logEvent(EVENT_PRODUCT_NAV, outcome , Action.COLLAPSE, null, getSafeDest(outcome,item));
        }
    }

    public void logShowMoreLess(SidebarMenuItem item, boolean showMore){
        if(!enabled) return;

        ItemTrackingInfo outcome = item.getTrackingOutcome();

        // Show more and show less are logged under the navigation event rather than in-product
        // navigation, with EXPAND for more and COLLAPSE for less.
        if ( showMore ) {
            logEvent(EVENT_NAVIGATION, outcome , Action.EXPAND, null, getSafeDest(outcome,item));
        } else {
            logEvent(EVENT_NAVIGATION, outcome , Action.COLLAPSE, null, getSafeDest(outcome,item));
        }
    }

    public void logNavigationEvent(Dest dest) {
        if(!enabled) return;

        logEvent(EVENT_NAVIGATION, null, Action.TAP, null, dest.stringVal);
    }

    public void logNavigationEvent(SidebarMenuItem item){
        if(!enabled) return;

        ItemTrackingInfo outcome = item.getTrackingOutcome();

        // Unlike the click events, the destination here is only the outcome's title, or null when
        // there is no outcome; the item's tracking title is not consulted.
        logEvent(EVENT_NAVIGATION, outcome, Action.TAP, null, outcome != null ? outcome.title : null);
    }

    public void logAppEvent(ItemTrackingInfo outcome, int launchResult){
        if(!enabled) return;

        // Maps launchResult to the destination: 2 gives "appstore", 3 gives "browser", and any
        // other value, such as 1, leaves "app". The outcome must not be null, since its title is
        // read as the app name.
        String dest = Dest.APP.stringVal;
        if(launchResult == 2){
            dest = Dest.APPSTORE.stringVal;
        } else if(launchResult == 3){
            dest = Dest.BROWSER.stringVal;
        }

        logEvent(EVENT_LAUNCH_APP, outcome, Action.TAP, outcome.title, dest);
    }

    public void logSiteEvent(SidebarMenuItem item, int index) {
        if (!enabled) {
            return;
        }

        String dest = Dest.BROWSER.stringVal;
        ItemTrackingInfo info = item.getTrackingOutcome();
        // Writes index into the outcome object before logging, so the logged sb_pos is the index
        // given here. info must not be null.
        info.position = index;
        logEvent(EVENT_LAUNCH_APP, info, Action.TAP, info.title, dest);
    }

    /**
     * Has no enabled check of its own; the check inside logEvent still blocks it when logging is
     * off.
     */
    public void logSidebarActionEvent(boolean show, Action action, Dest dest){
        logEvent(
                show ? EVENT_SHOW_SIDEBAR : EVENT_CLOSE_SIDEBAR,
                null,
                action,
                null,
                dest.stringVal);
    }

    public void logFooterTap(Dest dest) {
        if(!enabled)       {
            return;
        }

        logEvent(
                EVENT_FOOTER_TAP,
                null,
                Action.TAP,
                null,
                dest.stringVal);
    }

    public void logEditModeShownEvent( boolean shown){
        if(!enabled) return;

        String e = shown ? EVENT_EDIT_MODE_ENTER : EVENT_EDIT_MODE_EXIT;
        // Carries no tracking info, app or destination, so only sdk_name and sb_act=tap are sent.
        logEvent(e, null, Action.TAP, null, null);
    }

    public void logEvent(String event, ItemTrackingInfo info,
                                  Action action, String app, String destination) {
        if (!enabled) { return; }

        // sdk_name is always present, and each other parameter is added only when its source is
        // non-null. For example, logFooterTap(Dest.TERMS) sends sbsdk_footer_tap with sdk_name=sb,
        // sb_act=tap and sb_dest=terms.
        EventParams pp = new EventParams();
        pp.put(PARAM_SDK_NAME, SDK_NAME);

        if(info != null){
            pp.put(PARAM_POSITION, info.position);
            pp.put(PARAM_SECTION, info.section);
            pp.put(PARAM_LEVEL, info.level);
        }

        if (action != null) {
            pp.put(PARAM_ACTION, action.stringVal);
        }

        if (app != null) {
            pp.put(PARAM_APP, app);
        }

        if (destination != null) {
            pp.put(PARAM_DESTINATION, destination);
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, String.format("YWA event: %1$s {%2$s}", event, pp));
        }

        sendEvent(event, pp);
    }

    /**
     * Override this method to send the event with a different analytics engine
     */
    public void sendEvent(String evt, EventParams pp) {
        YSNSnoopy.getInstance().logEvent(evt, true, pp, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }
}
