package com.yahoo.android.fonts;

public final class R {
    public static final class attr {
        public static final int robotoStyle = 2130969023;
    }

    public static final class bool {
        public static final int ENABLE_CIPHER = 2131034115;
        public static final int FILE_LOGGING_ENABLED = 2131034124;
    }

    public static final class color {
        public static final int almost_fully_transparent_background = 2131099676;
        public static final int black = 2131099681;
        public static final int blue = 2131099684;
        public static final int gray = 2131099753;
        public static final int green = 2131099754;
        public static final int label_txt_blue = 2131099761;
        public static final int login_background_dark = 2131099773;
        public static final int login_footer_dark = 2131099774;
        public static final int nav_btn_color_selector = 2131099787;
        public static final int nav_text_purple = 2131099788;
        public static final int popup_background_gray = 2131099792;
        public static final int red = 2131099807;
        public static final int screen_background_black = 2131099810;
        public static final int solid_blue = 2131099906;
        public static final int solid_green = 2131099907;
        public static final int solid_orange = 2131099908;
        public static final int solid_red = 2131099909;
        public static final int solid_white = 2131099910;
        public static final int solid_yellow = 2131099911;
        public static final int translucent_background = 2131099922;
        public static final int transparent_background = 2131099924;
        public static final int yahoo_purple = 2131099928;
        public static final int yapps_purple_accent = 2131099929;
        public static final int yellow = 2131099930;
    }

    public static final class drawable {
        public static final int back_arrow = 2131230824;
        public static final int nav_back = 2131231257;
        public static final int nav_back_resource = 2131231258;
        public static final int nav_btn = 2131231259;
        public static final int nav_btn_cancel = 2131231260;
        public static final int nav_btn_cancel_focus = 2131231261;
        public static final int nav_btn_cancel_pressed = 2131231262;
        public static final int nav_btn_cancel_selector = 2131231263;
        public static final int nav_btn_focus = 2131231264;
        public static final int nav_btn_pressed = 2131231265;
        public static final int nav_btn_selector = 2131231266;
    }

    public static final class id {
        public static final int HeaderRoot = 2131296259;
        public static final int black = 2131296317;
        public static final int bold = 2131296320;
        public static final int headerImage = 2131296474;
        public static final int headerImageLeft = 2131296475;
        public static final int headerSubTitle = 2131296476;
        public static final int headerTitle = 2131296477;
        public static final int leftCancelButton = 2131296522;
        public static final int leftNavButton = 2131296523;
        public static final int light = 2131296524;
        public static final int medium = 2131296564;
        public static final int none = 2131296608;
        public static final int regular = 2131296667;
        public static final int rightCancelButton = 2131296672;
        public static final int rightNavButton = 2131296673;
        public static final int spinner = 2131296790;
        public static final int thin = 2131296826;
        public static final int titleSubtitle = 2131296833;
    }

    public static final class integer {
        public static final int DEBUG_LEVEL = 2131361793;
        public static final int LOG_FILE_MAX_SIZE = 2131361803;
    }

    public static final class layout {
        public static final int share_activity_header = 2131493043;
        public static final int share_activity_header_rightnav_only = 2131493044;
    }

    public static final class string {
        public static final int BUILD_TYPE = 2131689480;
        public static final int RobotoBlackFile = 2131689499;
        public static final int RobotoBoldFile = 2131689500;
        public static final int RobotoLightFile = 2131689501;
        public static final int RobotoMediumFile = 2131689502;
        public static final int RobotoRegularFile = 2131689503;
        public static final int RobotoThinFile = 2131689504;
        public static final int cancel = 2131689569;
        public static final int loading = 2131689696;
        public static final int no_handling_application_toast = 2131689741;
        public static final int ok = 2131689768;
    }

    public static final class style {
        public static final int HavHeaderTitleBaseStyle = 2131755215;
        public static final int NavHeaderLeftTitleImageStyle = 2131755220;
        public static final int NavHeaderTitleHighlightedStyle = 2131755221;
        public static final int NavHeaderTitleImageStyle = 2131755222;
        public static final int NavHeaderTitleStyle = 2131755223;
        public static final int RightNavButtonStyle = 2131755285;
    }

    public static final class styleable {
        public static final int[] RobotoTextView = new int[]{2130969023};
        public static final int RobotoTextView_robotoStyle = 0;
    }
}
