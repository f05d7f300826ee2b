package com.dorvovio;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int hydra_notification_color = 2131099840;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int hydra_in_app_placeholder = 2131231007;
        public static int hydra_inbox_ui_placeholder = 2131231008;
        public static int hydra_notification_small_icon = 2131231009;
        public static int node_modules_reactnativemaplink_lib_images_applemaps = 2131231225;
        public static int node_modules_reactnativemaplink_lib_images_citymapper = 2131231226;
        public static int node_modules_reactnativemaplink_lib_images_dgis = 2131231227;
        public static int node_modules_reactnativemaplink_lib_images_gett = 2131231228;
        public static int node_modules_reactnativemaplink_lib_images_googlemaps = 2131231229;
        public static int node_modules_reactnativemaplink_lib_images_here = 2131231230;
        public static int node_modules_reactnativemaplink_lib_images_kakaomap = 2131231231;
        public static int node_modules_reactnativemaplink_lib_images_liftago = 2131231232;
        public static int node_modules_reactnativemaplink_lib_images_lyft = 2131231233;
        public static int node_modules_reactnativemaplink_lib_images_mapsme = 2131231234;
        public static int node_modules_reactnativemaplink_lib_images_mapycz = 2131231235;
        public static int node_modules_reactnativemaplink_lib_images_moovit = 2131231236;
        public static int node_modules_reactnativemaplink_lib_images_navermap = 2131231237;
        public static int node_modules_reactnativemaplink_lib_images_osmand = 2131231238;
        public static int node_modules_reactnativemaplink_lib_images_petalmaps = 2131231239;
        public static int node_modules_reactnativemaplink_lib_images_sygic = 2131231240;
        public static int node_modules_reactnativemaplink_lib_images_tmap = 2131231241;
        public static int node_modules_reactnativemaplink_lib_images_tomtomgo = 2131231242;
        public static int node_modules_reactnativemaplink_lib_images_transit = 2131231243;
        public static int node_modules_reactnativemaplink_lib_images_truckmap = 2131231244;
        public static int node_modules_reactnativemaplink_lib_images_uber = 2131231245;
        public static int node_modules_reactnativemaplink_lib_images_waze = 2131231246;
        public static int node_modules_reactnativemaplink_lib_images_yandex = 2131231247;
        public static int node_modules_reactnativemaplink_lib_images_yandexmaps = 2131231248;
        public static int node_modules_reactnativemaplink_lib_images_yandextaxi = 2131231249;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231250;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231251;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231252;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231253;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231254;
        public static int rn_edit_text_material = 2131231282;
        public static int src_assets_apple = 2131231290;
        public static int src_assets_applepayicon = 2131231291;
        public static int src_assets_backicon = 2131231292;
        public static int src_assets_backwhiteicon = 2131231293;
        public static int src_assets_bankicon = 2131231294;
        public static int src_assets_direction = 2131231295;
        public static int src_assets_fueling = 2131231296;
        public static int src_assets_gauge = 2131231297;
        public static int src_assets_giftcardicon = 2131231298;
        public static int src_assets_go = 2131231299;
        public static int src_assets_google = 2131231300;
        public static int src_assets_googlepayicon = 2131231301;
        public static int src_assets_handdevice = 2131231302;
        public static int src_assets_handdevice2 = 2131231303;
        public static int src_assets_illustration = 2131231304;
        public static int src_assets_images_close = 2131231305;
        public static int src_assets_images_home_banner = 2131231306;
        public static int src_assets_images_home_banner2 = 2131231307;
        public static int src_assets_images_myaccount_arrowleft = 2131231308;
        public static int src_assets_images_myaccount_pentagon = 2131231309;
        public static int src_assets_images_myaccount_sunococreditcard = 2131231310;
        public static int src_assets_images_myaccount_whitetick = 2131231311;
        public static int src_assets_images_onboarding_biometric = 2131231312;
        public static int src_assets_images_onboarding_biometriclogo = 2131231313;
        public static int src_assets_images_onboarding_findlogo = 2131231314;
        public static int src_assets_images_onboarding_imagebackground = 2131231315;
        public static int src_assets_images_onboarding_landinglogo = 2131231316;
        public static int src_assets_images_onboarding_location = 2131231317;
        public static int src_assets_images_onboarding_logo = 2131231318;
        public static int src_assets_images_onboarding_notification = 2131231319;
        public static int src_assets_images_onboarding_notificationlogo = 2131231320;
        public static int src_assets_images_onboarding_welcome = 2131231321;
        public static int src_assets_images_onboarding_welcomelogo = 2131231322;
        public static int src_assets_images_referafriend_shareviasms = 2131231323;
        public static int src_assets_images_referafriend_stepfriendjoin = 2131231324;
        public static int src_assets_images_referafriend_stepsavereward = 2131231325;
        public static int src_assets_images_referafriend_stepsharecode = 2131231326;
        public static int src_assets_images_splash_sunocogo = 2131231327;
        public static int src_assets_location = 2131231328;
        public static int src_assets_logo = 2131231329;
        public static int src_assets_minus = 2131231330;
        public static int src_assets_mobile = 2131231331;
        public static int src_assets_notification = 2131231332;
        public static int src_assets_octane94 = 2131231333;
        public static int src_assets_payatpump_94 = 2131231334;
        public static int src_assets_payatpump_bankicon = 2131231335;
        public static int src_assets_payatpump_debitcreditcard = 2131231336;
        public static int src_assets_payatpump_filtericon = 2131231337;
        public static int src_assets_payatpump_giftcard = 2131231338;
        public static int src_assets_payatpump_gorewards = 2131231339;
        public static int src_assets_payatpump_mobilepay = 2131231340;
        public static int src_assets_payatpump_scccard = 2131231341;
        public static int src_assets_payatpump_searchicon = 2131231342;
        public static int src_assets_persondelete = 2131231343;
        public static int src_assets_phone = 2131231344;
        public static int src_assets_plus = 2131231345;
        public static int src_assets_pricechopper_card = 2131231346;
        public static int src_assets_progress = 2131231347;
        public static int src_assets_pump = 2131231348;
        public static int src_assets_saveback = 2131231349;
        public static int src_assets_share = 2131231350;
        public static int src_assets_shop = 2131231351;
        public static int src_assets_shopnsave_card = 2131231352;
        public static int src_assets_sunocogorewards2 = 2131231353;
        public static int src_assets_sunocologo = 2131231354;
        public static int src_assets_track = 2131231355;
        public static int src_assets_weis_card = 2131231356;
        public static int src_assets_yellowgauge = 2131231357;
    }

    public static final class id {
        private id() {
        }

        public static int singleWidgetFragment = 2131362604;
    }

    public static final class integer {
        private integer() {
        }

        public static int react_native_dev_server_port = 2131427404;
    }

    public static final class layout {
        private layout() {
        }

        public static int launch_screen = 2131558519;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689474;
        public static int ic_launcher_background = 2131689475;
        public static int ic_launcher_foreground = 2131689476;
        public static int ic_launcher_round = 2131689477;
        public static int ic_notification_icon = 2131689478;
        public static int splash = 2131689479;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int nav_graph = 2131755008;
    }

    public static final class raw {
        private raw() {
        }

        public static int keep = 2131886086;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951650;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951721;
        public static int com_google_firebase_crashlytics_version_control_info = 2131951722;
        public static int default_web_client_id = 2131951780;
        public static int firebase_database_url = 2131951921;
        public static int gcm_defaultSenderId = 2131951925;
        public static int google_api_key = 2131951929;
        public static int google_app_id = 2131951930;
        public static int google_crash_reporting_api_key = 2131951931;
        public static int google_storage_bucket = 2131951932;
        public static int project_id = 2131952125;
        public static int react_native_dev_server_ip = 2131952130;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2132017165;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132148231;
    }

}
