package com.valvozo.android;

public final class R {
    public static final class styleable {
        public static final int CountdownTimerLayout_small = 0;
        public static final int ShadowRoundedImageView_oval = 0;
        public static final int[] CountdownTimerLayout = new int[]{2130771968};
        public static final int[] RecyclerView = new int[]{16842948, 2130772007, 2130772008, 2130772009, 2130772010};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] ShadowRoundedImageView = new int[]{2130772011};
    }

    public static final class style {
        public static final int ColorTvEditText = 2131361796;
        public static final int ReplaySdkButton = 2131361835;
    }

    public static final class string {
        public static final int color_tv_email_et_hint = 2131099765;
        public static final int color_tv_empty_phone_number = 2131099766;
        public static final int color_tv_favourite = 2131099767;
        public static final int color_tv_install_now = 2131099768;
        public static final int color_tv_invalid_email_address = 2131099769;
        public static final int color_tv_invalid_phone_number = 2131099770;
        public static final int color_tv_phone_et_hint = 2131099771;
        public static final int color_tv_record_audio_permission_not_granted = 2131099772;
        public static final int color_tv_speech_error = 2131099773;
        public static final int color_tv_speech_not_supported = 2131099774;
        public static final int color_tv_speech_prompt = 2131099775;
        public static final int color_tv_subscribe = 2131099776;
        public static final int color_tv_thank_you = 2131099777;
        public static final int color_tv_watch_now = 2131099778;
    }

    public static final class layout {
        public static final int color_tv_action_button = 2130903040;
        public static final int color_tv_activity_single_ad = 2130903041;
        public static final int color_tv_activity_video = 2130903042;
        public static final int color_tv_countdown_timer = 2130903043;
        public static final int color_tv_item_grid = 2130903044;
        public static final int color_tv_item_screenshot = 2130903045;
        public static final int color_tv_layout_ad_item = 2130903046;
        public static final int color_tv_layout_engagement_form = 2130903047;
        public static final int color_tv_layout_engagement_subscription = 2130903048;
        public static final int color_tv_layout_featured_ad = 2130903049;
        public static final int color_tv_layout_mobile_grid_units_center = 2130903050;
        public static final int color_tv_layout_native_engagement = 2130903051;
        public static final int color_tv_layout_native_interstitial = 2130903052;
        public static final int color_tv_layout_progress = 2130903053;
        public static final int color_tv_layout_recommendation_item = 2130903054;
        public static final int color_tv_layout_simplified_recommendation_item = 2130903055;
        public static final int color_tv_layout_thank_you = 2130903056;
        public static final int color_tv_layout_tv_grid_units_center = 2130903057;
        public static final int color_tv_layout_video = 2130903058;
        public static final int color_tv_mobile_item_grid = 2130903059;
        public static final int color_tv_simplified_item_grid = 2130903060;
    }

    public static final class integer {
    }

    public static final class id {
        public static final int autoCloseTimer = 2131492926;
        public static final int btnAction = 2131492921;
        public static final int btnFindOutMore = 2131492914;
        public static final int btnInstallNow = 2131492938;
        public static final int btnRecognizeSpeech = 2131492913;
        public static final int btnThankYou = 2131492964;
        public static final int card = 2131492893;
        public static final int cardContent = 2131492897;
        public static final int closeScreenFragment = 2131492973;
        public static final int ctlAutoPlayTimer = 2131492944;
        public static final int etEmail = 2131492915;
        public static final int etPhoneNumber = 2131492916;
        public static final int flThumbnailPart = 2131492974;
        public static final int flUnfocusedOverlay = 2131492957;
        public static final int item_touch_helper_previous_elevation = 2131492866;
        public static final int ivActionIcon = 2131492885;
        public static final int ivAppIcon = 2131492898;
        public static final int ivAppLogo = 2131492945;
        public static final int ivBackground = 2131492896;
        public static final int ivBlackMask = 2131492958;
        public static final int ivBlurredScreenshot = 2131492971;
        public static final int ivClock = 2131492947;
        public static final int ivClose = 2131492891;
        public static final int ivCloseButton = 2131492939;
        public static final int ivConfirm = 2131492962;
        public static final int ivFavoriteIcon = 2131492976;
        public static final int ivFavoriteImage = 2131492924;
        public static final int ivFavouriteIcon = 2131492955;
        public static final int ivFeaturedAd = 2131492920;
        public static final int ivFullscreen = 2131492925;
        public static final int ivGridCenterClose = 2131492966;
        public static final int ivPlayButton = 2131492959;
        public static final int ivRatingStar = 2131492902;
        public static final int ivReplayLogo = 2131492917;
        public static final int ivReviewIcon = 2131492905;
        public static final int ivScreenshot = 2131492894;
        public static final int ivVideoThumbnail = 2131492943;
        public static final int ivViewsEye = 2131492949;
        public static final int ivWatchNowIcon = 2131492952;
        public static final int layoutActionButton = 2131492928;
        public static final int layoutCard = 2131492892;
        public static final int layoutCloseTimer = 2131492927;
        public static final int layoutContainer = 2131492922;
        public static final int layoutCountdownTimer = 2131492969;
        public static final int layoutFeaturedItem = 2131492965;
        public static final int layoutForm = 2131492911;
        public static final int layoutFragment = 2131492887;
        public static final int layoutLoader = 2131492940;
        public static final int layoutSubscriptionFragment = 2131492929;
        public static final int layoutThankYou = 2131492961;
        public static final int layoutVideo = 2131492967;
        public static final int llActionButton = 2131492910;
        public static final int llAdDataContainer = 2131492899;
        public static final int llDuration = 2131492960;
        public static final int llFavouriteContainer = 2131492954;
        public static final int llFirstLine = 2131492975;
        public static final int llGenres = 2131492907;
        public static final int llVideoDataContainer = 2131492946;
        public static final int llWatchNowContainer = 2131492951;
        public static final int pbLoader = 2131492941;
        public static final int pbScreenshot = 2131492895;
        public static final int pbTimer = 2131492889;
        public static final int progressBackground = 2131492888;
        public static final int rvGrid = 2131492923;
        public static final int slider = 2131492930;
        public static final int standard = 2131492872;
        public static final int tvActionText = 2131492886;
        public static final int tvAppDescription = 2131492936;
        public static final int tvAppPrice = 2131492900;
        public static final int tvAppReviews = 2131492935;
        public static final int tvAppStars = 2131492934;
        public static final int tvAppTitle = 2131492933;
        public static final int tvDescription = 2131492909;
        public static final int tvDuration = 2131492948;
        public static final int tvFavouriteLabel = 2131492956;
        public static final int tvFormDescription = 2131492912;
        public static final int tvLogo = 2131492937;
        public static final int tvRating = 2131492903;
        public static final int tvReview = 2131492906;
        public static final int tvThankYou = 2131492963;
        public static final int tvTimer = 2131492890;
        public static final int tvTitle = 2131492908;
        public static final int tvViewsCount = 2131492950;
        public static final int tvWatchNowLabel = 2131492953;
        public static final int tvvVideoPreview = 2131492942;
        public static final int vActionButton = 2131492970;
        public static final int vContentSeparator1 = 2131492901;
        public static final int vContentSeparator2 = 2131492904;
        public static final int vVideo = 2131492968;
        public static final int videoFlickerMask = 2131492972;
        public static final int voice_recognition_overlay = 2131492919;
        public static final int voice_recognition_overlay_container = 2131492918;
        public static final int vpIndicator = 2131492932;
        public static final int vpScreenshots = 2131492931;
    }

    public static final class drawable {
        public static final int color_tv_button_circle_discovery_center = 2130837505;
        public static final int color_tv_button_content_favourite_normal = 2130837506;
        public static final int color_tv_button_content_genre_normal = 2130837507;
        public static final int color_tv_button_content_genre_simplified = 2130837508;
        public static final int color_tv_button_green = 2130837509;
        public static final int color_tv_button_green_interstitial = 2130837510;
        public static final int color_tv_button_green_normal = 2130837511;
        public static final int color_tv_button_green_normal_interstitial = 2130837512;
        public static final int color_tv_button_white_interstitial = 2130837513;
        public static final int color_tv_button_white_normal = 2130837514;
        public static final int color_tv_button_white_normal_interstitial = 2130837515;
        public static final int color_tv_confirm_icon = 2130837516;
        public static final int color_tv_engagement_counter = 2130837517;
        public static final int color_tv_engagement_counter_background = 2130837518;
        public static final int color_tv_icon_amazon = 2130837519;
        public static final int color_tv_icon_clock_white = 2130837520;
        public static final int color_tv_icon_close_engagement = 2130837521;
        public static final int color_tv_icon_close_grid_center = 2130837522;
        public static final int color_tv_icon_close_interstitial = 2130837523;
        public static final int color_tv_icon_favourite_white = 2130837524;
        public static final int color_tv_icon_google_play = 2130837525;
        public static final int color_tv_icon_heart = 2130837526;
        public static final int color_tv_icon_mail = 2130837527;
        public static final int color_tv_icon_mic = 2130837528;
        public static final int color_tv_icon_phone = 2130837529;
        public static final int color_tv_icon_play_black = 2130837530;
        public static final int color_tv_icon_ratings_white = 2130837531;
        public static final int color_tv_icon_review_white = 2130837532;
        public static final int color_tv_icon_sms = 2130837533;
        public static final int color_tv_icon_views_white = 2130837534;
        public static final int color_tv_icon_watch_now = 2130837535;
        public static final int color_tv_image_favorite = 2130837536;
        public static final int color_tv_indicator_circle = 2130837537;
        public static final int color_tv_mobile_play_button = 2130837538;
        public static final int color_tv_powered_by = 2130837539;
        public static final int color_tv_progress_background = 2130837540;
        public static final int color_tv_ripple = 2130837541;
        public static final int color_tv_rounded_button = 2130837542;
        public static final int color_tv_small_counter = 2130837543;
        public static final int color_tv_small_counter_background = 2130837544;
    }

    public static final class dimen {
        public static final int color_tv_ad_item_width = 2131230734;
        public static final int color_tv_app_icon_width = 2131230735;
        public static final int color_tv_big_progress_padding = 2131230736;
        public static final int color_tv_engagement_timer_margin = 2131230737;
        public static final int color_tv_indicator_circle_padding_normal = 2131230738;
        public static final int color_tv_indicator_circle_padding_selected = 2131230739;
        public static final int color_tv_indicator_size = 2131230740;
        public static final int color_tv_interstitial_default_text_size = 2131230741;
        public static final int color_tv_mobile_auto_play_size = 2131230720;
        public static final int color_tv_mobile_content_margin = 2131230742;
        public static final int color_tv_mobile_content_top_margin = 2131230743;
        public static final int color_tv_mobile_description_size = 2131230721;
        public static final int color_tv_mobile_favorite_button_size = 2131230722;
        public static final int color_tv_mobile_favorite_image_size = 2131230723;
        public static final int color_tv_mobile_grid_item_margin = 2131230744;
        public static final int color_tv_mobile_play_button_size = 2131230724;
        public static final int color_tv_mobile_preview_height = 2131230745;
        public static final int color_tv_mobile_thumbnail_height = 2131230746;
        public static final int color_tv_mobile_title_size = 2131230725;
        public static final int color_tv_normal_item_height = 2131230747;
        public static final int color_tv_normal_item_thumbnail_height = 2131230748;
        public static final int color_tv_normal_item_video_height = 2131230749;
        public static final int color_tv_normal_item_video_margin = 2131230750;
        public static final int color_tv_normal_item_width = 2131230751;
        public static final int color_tv_play_button_margin = 2131230726;
        public static final int color_tv_set_programmatically = 2131230752;
        public static final int color_tv_simplified_item_height = 2131230753;
        public static final int color_tv_simplified_item_width = 2131230754;
        public static final int color_tv_small_countdown_timer_text_size = 2131230731;
        public static final int color_tv_small_progress_padding = 2131230727;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230797;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131230798;
        public static final int item_touch_helper_swipe_escape_velocity = 2131230799;
        public static final int play_button_right_margin = 2131230801;
    }

    public static final class color {
        public static final int color_tv_black = 2131427328;
        public static final int color_tv_black_mask = 2131427329;
        public static final int color_tv_black_overlay = 2131427330;
        public static final int color_tv_btn_dark_red = 2131427331;
        public static final int color_tv_btn_green = 2131427332;
        public static final int color_tv_btn_red = 2131427333;
        public static final int color_tv_content_discovery_text_primary = 2131427334;
        public static final int color_tv_content_recommendation_grey = 2131427335;
        public static final int color_tv_dark_gray = 2131427336;
        public static final int color_tv_dark_mobile_grid_center_background = 2131427337;
        public static final int color_tv_dark_mobile_item = 2131427338;
        public static final int color_tv_discovery_center_card_white = 2131427339;
        public static final int color_tv_discovery_center_white = 2131427340;
        public static final int color_tv_engagement_form_btn_blue = 2131427341;
        public static final int color_tv_google_play = 2131427342;
        public static final int color_tv_light_gray = 2131427343;
        public static final int color_tv_mobile_play_background = 2131427344;
        public static final int color_tv_mobile_units_center_text_primary = 2131427345;
        public static final int color_tv_progress_background = 2131427346;
        public static final int color_tv_purple = 2131427347;
        public static final int color_tv_ripple = 2131427348;
        public static final int color_tv_shadow_layer = 2131427349;
        public static final int color_tv_transparent = 2131427350;
        public static final int color_tv_transparent_white = 2131427351;
        public static final int color_tv_units_center_text_primary = 2131427352;
        public static final int color_tv_white = 2131427353;
    }

    public static final class bool {
        public static final int isTablet = 2131296257;
    }

    public static final class attr {
        public static final int layoutManager = 2130772007;
        public static final int oval = 2130772011;
        public static final int reverseLayout = 2130772009;
        public static final int small = 2130771968;
        public static final int spanCount = 2130772008;
        public static final int stackFromEnd = 2130772010;
    }

    public static final class anim {
        public static final int color_tv_shake = 2130968576;
    }

}
