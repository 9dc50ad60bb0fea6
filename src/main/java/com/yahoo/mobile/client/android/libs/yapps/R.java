package com.yahoo.mobile.client.android.libs.yapps;

public final class R {
    public static final class style {
        public static final int HavHeaderTitleBaseStyle=0x7f1000cf;
        public static final int NavHeaderLeftTitleImageStyle=0x7f1000d4;
        public static final int NavHeaderTitleHighlightedStyle=0x7f1000d5;
        public static final int NavHeaderTitleImageStyle=0x7f1000d6;
        public static final int NavHeaderTitleStyle=0x7f1000d7;
        public static final int RightNavButtonStyle=0x7f100115;
    }
    public static final class string {
        public static final int BUILD_TYPE=0x7f0f0008;
        public static final int cancel=0x7f0f0061;
        public static final int loading=0x7f0f00e0;
        public static final int yapps_cancel=0x7f0f01c2;
        public static final int yapps_date_format_month_day=0x7f0f01c3;
        public static final int yapps_date_format_month_day_year=0x7f0f01c4;
        public static final int yapps_date_time_format_long=0x7f0f01c5;
        public static final int yapps_date_time_format_long_24=0x7f0f01c6;
        public static final int yapps_date_time_format_short=0x7f0f01c7;
        public static final int yapps_date_time_format_short_24=0x7f0f01c8;
        public static final int yapps_day_1=0x7f0f01c9;
        public static final int yapps_day_n=0x7f0f01ca;
        /**  Duration format strings. 
 *  */
        public static final int yapps_duration_format_hours=0x7f0f01cb;
        public static final int yapps_duration_format_minutes=0x7f0f01cc;
        public static final int yapps_duration_format_seconds=0x7f0f01cd;
        public static final int yapps_edit=0x7f0f01ce;
        /**  Used with short form time span formatter. 
 *  */
        public static final int yapps_hr_1=0x7f0f01cf;
        public static final int yapps_hr_n=0x7f0f01d0;
        public static final int yapps_loading=0x7f0f01d1;
        public static final int yapps_min_1=0x7f0f01d2;
        public static final int yapps_min_n=0x7f0f01d3;
        public static final int yapps_month_1=0x7f0f01d4;
        public static final int yapps_month_n=0x7f0f01d5;
        public static final int yapps_sec_1=0x7f0f01d6;
        public static final int yapps_sec_n=0x7f0f01d7;
        public static final int yapps_short_time_format=0x7f0f01d8;
        public static final int yapps_year_1=0x7f0f01d9;
        public static final int yapps_year_n=0x7f0f01da;
    }
    public static final class layout {
        public static final int share_activity_header=0x7f0c00b3;
        public static final int share_activity_header_rightnav_only=0x7f0c00b4;
    }
    public static final class integer {
        public static final int DEBUG_LEVEL=0x7f0a0001;
        public static final int LOG_FILE_MAX_SIZE=0x7f0a000b;
    }
    public static final class id {
        public static final int HeaderRoot=0x7f090003;
        public static final int headerImage=0x7f0900da;
        public static final int headerImageLeft=0x7f0900db;
        public static final int headerSubTitle=0x7f0900dc;
        public static final int headerTitle=0x7f0900dd;
        public static final int leftCancelButton=0x7f09010a;
        public static final int leftNavButton=0x7f09010b;
        public static final int rightCancelButton=0x7f0901a0;
        public static final int rightNavButton=0x7f0901a1;
        public static final int spinner=0x7f090216;
        public static final int titleSubtitle=0x7f090241;
    }
    public static final class drawable {
        public static final int back_arrow=0x7f080068;
        public static final int nav_back=0x7f080219;
        public static final int nav_back_resource=0x7f08021a;
        public static final int nav_btn=0x7f08021b;
        public static final int nav_btn_cancel=0x7f08021c;
        public static final int nav_btn_cancel_focus=0x7f08021d;
        public static final int nav_btn_cancel_pressed=0x7f08021e;
        public static final int nav_btn_cancel_selector=0x7f08021f;
        public static final int nav_btn_focus=0x7f080220;
        public static final int nav_btn_pressed=0x7f080221;
        public static final int nav_btn_selector=0x7f080222;
    }
    public static final class color {
        public static final int almost_fully_transparent_background=0x7f06001c;
        public static final int black=0x7f060021;
        public static final int blue=0x7f060024;
        public static final int gray=0x7f060069;
        public static final int green=0x7f06006a;
        public static final int label_txt_blue=0x7f060071;
        public static final int login_background_dark=0x7f06007d;
        public static final int login_footer_dark=0x7f06007e;
        public static final int nav_btn_color_selector=0x7f06008b;
        public static final int nav_text_purple=0x7f06008c;
        public static final int popup_background_gray=0x7f060090;
        public static final int red=0x7f06009f;
        public static final int screen_background_black=0x7f0600a2;
        public static final int solid_blue=0x7f060102;
        public static final int solid_green=0x7f060103;
        public static final int solid_orange=0x7f060104;
        public static final int solid_red=0x7f060105;
        public static final int solid_white=0x7f060106;
        public static final int solid_yellow=0x7f060107;
        public static final int translucent_background=0x7f060112;
        public static final int transparent_background=0x7f060114;
        public static final int yahoo_purple=0x7f060118;
        public static final int yapps_purple_accent=0x7f060119;
        public static final int yellow=0x7f06011a;
    }
    public static final class bool {
        public static final int ENABLE_CIPHER=0x7f050003;
        public static final int FILE_LOGGING_ENABLED=0x7f05000c;
    }
}
