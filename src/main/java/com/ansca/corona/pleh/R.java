package com.ansca.corona.pleh;

/**
 * Resource ids of the project.
 */
public final class R {
    public static final class drawable {
        public static final int banner = 2130837504;
        public static final int corona_statusbar_icon_default = 2130837563;
        public static final int icon = 2130837598;
    }
    public static final class bool {
        /**
         * Bool resources which determine if Google Analytics should auto track Application
         * Activities or log uncaught exceptions.
         */
        public static final int ga_autoActivityTracking = 2131296258;
        public static final int ga_reportUncaughtExceptions = 2131296259;
    }

    public static final class string {
        // The app's name
        public final static int app_name = 2131099763;
        public final static int intent_name = 2131099782;
        public final static int push_name = 2131099791;
        public final static int ga_trackingId = 2131099780;

        // The app's Facebook app id
        public final static int facebook_app_id = 2131099779;

        // The app's Google Play app id
        public final static int google_play_app_id = 2131099781;

        // The app's Ogury app id
        public final static int oguryID = 2131099784;
        public final static int oguryIDAm = 2131099785;

        // the app's package name
        public final static int package_name = 2131099786;
    }

    public static final class style {
        public static final int EvsafenTheme = 2131361834;
    }

    public static final class raw {
        public static final int corona_3rd_party_licenses = 2131034112;
        public static final int corona_asset_widget_theme_android = 2131034113;
        public static final int corona_asset_widget_theme_android_2x = 2131034114;
        public static final int corona_asset_widget_theme_android_holo_dark = 2131034115;
        public static final int corona_asset_widget_theme_android_holo_dark_2x = 2131034116;
        public static final int corona_asset_widget_theme_android_holo_light = 2131034117;
        public static final int corona_asset_widget_theme_android_holo_light_2x = 2131034118;
        public static final int corona_asset_widget_theme_ios = 2131034119;
        public static final int corona_asset_widget_theme_ios7 = 2131034120;
        public static final int corona_asset_widget_theme_ios7_2x = 2131034121;
        public static final int corona_asset_widget_theme_ios_2x = 2131034122;
        public static final int corona_asset_widget_theme_onoff_mask = 2131034123;
        public static final int corona_asset_widget_theme_onoff_mask_android_holo = 2131034124;
        public static final int corona_asset_widget_theme_pickerwheel_mask = 2131034125;
        public static final int corona_map_view = 2131034126;
    }
}
