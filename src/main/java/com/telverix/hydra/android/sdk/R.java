package com.telverix.hydra.android.sdk;

public final class R {

    public static final class array {
        public static int select_boolean = 2130903059;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099688;
        public static int grey = 2131099824;
        public static int hydra_inbox_clicked_background_color = 2131099828;
        public static int hydra_inbox_color_primary = 2131099829;
        public static int hydra_inbox_empty_box_message_color = 2131099830;
        public static int hydra_inbox_message_color = 2131099831;
        public static int hydra_inbox_non_primary_cta_background_color = 2131099832;
        public static int hydra_inbox_primary_cta_background_color = 2131099833;
        public static int hydra_inbox_time_color = 2131099834;
        public static int hydra_inbox_title_color = 2131099835;
        public static int hydra_inbox_toolbar_background_color = 2131099836;
        public static int hydra_inbox_toolbar_button_color = 2131099837;
        public static int hydra_inbox_toolbar_text_color = 2131099838;
        public static int hydra_inbox_transparent_color = 2131099839;
        public static int hydra_read_message_background_color = 2131099841;
        public static int hydra_unread_message_background_color = 2131099842;
        public static int negative_cta_bg = 2131100680;
        public static int negative_cta_stroke_color = 2131100681;
        public static int negative_cta_text_color = 2131100682;
        public static int neutral_cta_bg = 2131100683;
        public static int neutral_cta_text_color = 2131100684;
        public static int positive_cta_bg = 2131100694;
        public static int positive_cta_text_color = 2131100695;
        public static int purple_200 = 2131100705;
        public static int purple_500 = 2131100706;
        public static int purple_700 = 2131100707;
        public static int teal_200 = 2131100729;
        public static int teal_700 = 2131100730;
        public static int unread_dot_color = 2131100736;
        public static int white = 2131100751;

        private color() {
        }
    }

    public static final class dimen {
        public static int hydra_inbox_cta_height = 2131165421;
        public static int hydra_inbox_cta_negative_stroke_color = 2131165422;
        public static int hydra_inbox_cta_padding = 2131165423;
        public static int hydra_inbox_cta_radius = 2131165424;
        public static int hydra_inbox_cta_text_size = 2131165425;
        public static int hydra_inbox_empty_box_text_size = 2131165426;
        public static int hydra_inbox_message_font_size = 2131165427;
        public static int hydra_inbox_time_font_size = 2131165428;
        public static int hydra_inbox_title_font_size = 2131165429;
        public static int hydra_inbox_toolbar_button_size = 2131165430;
        public static int hydra_inbox_toolbar_font_size = 2131165431;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int capillary_small_icon = 2131230870;
        public static int notification_available = 2131231256;

        private drawable() {
        }
    }

    public static final class font {
        public static int roboto = 2131296256;

        private font() {
        }
    }

    public static final class integer {
        public static int google_play_services_version = 2131427342;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689474;
        public static int ic_launcher_round = 2131689477;

        private mipmap() {
        }
    }

    public static final class string {
        public static int add_custom_attribute = 2131951645;
        public static int app_name = 2131951650;
        public static int behavioral_define = 2131951652;
        public static int boolean_value = 2131951655;
        public static int built_in_notification_center = 2131951661;
        public static int clear_all_button_text = 2131951719;
        public static int custom_attribute = 2131951761;
        public static int custom_attribute_1 = 2131951762;
        public static int custom_attribute_2 = 2131951763;
        public static int custom_attribute_3 = 2131951764;
        public static int custom_attributes = 2131951765;
        public static int custom_data = 2131951766;
        public static int custom_data_tb = 2131951767;
        public static int custom_event_name = 2131951768;
        public static int define = 2131951781;
        public static int email = 2131951793;
        public static int enter_cuid = 2131951795;
        public static int enter_email_id = 2131951796;
        public static int enter_event_name = 2131951797;
        public static int enter_firstname = 2131951798;
        public static int enter_json_of_custom_attributes = 2131951799;
        public static int enter_lastname = 2131951800;
        public static int enter_password = 2131951801;
        public static int enter_phone_number = 2131951802;
        public static int enter_username = 2131951803;
        public static int first_fragment_label = 2131951922;
        public static int first_name = 2131951923;
        public static int firstname = 2131951924;
        public static int hello_world = 2131951934;
        public static int home_screen_tb = 2131951946;
        public static int inbox_empty_box_text = 2131951953;
        public static int int_value = 2131951958;
        public static int key = 2131951961;
        public static int last_name = 2131951963;
        public static int lastname = 2131951964;
        public static int logout = 2131951966;
        public static int lorem_ipsum = 2131951967;
        public static int name = 2131952095;
        public static int next = 2131952100;
        public static int password = 2131952112;
        public static int phone = 2131952118;
        public static int phone_number = 2131952119;
        public static int previous = 2131952123;
        public static int second_fragment_label = 2131952146;
        public static int select_any_action = 2131952149;
        public static int send = 2131952156;
        public static int share_fcm_token = 2131952158;
        public static int sign_in = 2131952161;
        public static int sign_in_define = 2131952162;
        public static int sign_in_tb = 2131952163;
        public static int sign_up = 2131952164;
        public static int sign_up_define = 2131952165;
        public static int sign_up_tb = 2131952166;
        public static int string_value = 2131952181;
        public static int submit = 2131952182;
        public static int subscription = 2131952183;
        public static int test_class = 2131952189;
        public static int test_custid = 2131952190;
        public static int test_custom_json = 2131952191;
        public static int test_email = 2131952192;
        public static int test_firstname = 2131952193;
        public static int test_lastname = 2131952194;
        public static int test_phone = 2131952195;
        public static int update = 2131952217;
        public static int update_data_tb = 2131952218;
        public static int update_define = 2131952219;
        public static int update_user_tb = 2131952220;
        public static int user_name = 2131952228;
        public static int user_preferences = 2131952229;
        public static int user_preferences_tb = 2131952230;
        public static int username = 2131952231;
        public static int welcome_screen = 2131952235;

        private string() {
        }
    }

    public static final class style {
        public static int HydraInboxEmptyBoxTextStyle = 2132017525;
        public static int HydraInboxToolbarButtonStyle = 2132017529;
        public static int HydraInboxToolbarTextStyle = 2132017531;
        public static int HydraReadInboxMessageTextStyle = 2132017534;
        public static int HydraReadInboxMessageTimeStyle = 2132017535;
        public static int HydraReadInboxTitleTextStyle = 2132017536;
        public static int HydraUnReadInboxMessageTextStyle = 2132017537;
        public static int HydraUnReadInboxMessageTimeStyle = 2132017538;
        public static int HydraUnReadInboxTitleTextStyle = 2132017539;
        public static int MyEditTextStyle = 2132017573;
        public static int Theme_CapillarySDK = 2132017918;

        private style() {
        }
    }

    private R() {
    }
}
