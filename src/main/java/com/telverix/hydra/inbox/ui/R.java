package com.telverix.hydra.inbox.ui;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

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
        public static int unread_dot_color = 2131100736;
    }

    public static final class dimen {
        private dimen() {}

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
    }

    public static final class drawable {
        private drawable() {}

        public static int arrow_down = 2131230841;
        public static int arrow_up = 2131230844;
        public static int inbox_divider = 2131231063;
        public static int negative_cta_button = 2131231223;
        public static int neutral_cta_button = 2131231224;
        public static int notification_center_fallback = 2131231263;
        public static int positive_cta_button = 2131231273;
        public static int transparent_fallback = 2131231366;
        public static int unread_dot = 2131231367;
    }

    public static final class font {
        private font() {}

        public static int roboto = 2131296256;
    }

    public static final class id {
        private id() {}

        public static int appBarLayout = 2131361914;
        public static int cardView = 2131361966;
        public static int clear_all = 2131361990;
        public static int cta_ll = 2131362024;
        public static int expanded_image = 2131362167;
        public static int hydraInboxFragmentFrameLayout = 2131362248;
        public static int hydraToolbar = 2131362249;
        public static int imageView = 2131362258;
        public static int inboxEmpty = 2131362261;
        public static int inboxFragment = 2131362262;
        public static int inboxRecyclerView = 2131362263;
        public static int iv_arrow = 2131362277;
        public static int main_layout_ll = 2131362329;
        public static int message = 2131362377;
        public static int negative_cta = 2131362438;
        public static int neutral_cta = 2131362439;
        public static int positive_cta = 2131362510;
        public static int read_dot_iv = 2131362532;
        public static int time = 2131362701;
        public static int title = 2131362712;
        public static int unread_notifications = 2131362739;
    }

    public static final class layout {
        private layout() {}

        public static int hydra_inbox_activity = 2131558507;
        public static int hydra_inbox_fragment = 2131558508;
        public static int inbox_message_item = 2131558511;
    }

    public static final class string {
        private string() {}

        public static int clear_all_button_text = 2131951719;
        public static int inbox_empty_box_text = 2131951953;
    }

    public static final class style {
        private style() {}

        public static int HydraInboxEmptyBoxTextStyle = 2132017525;
        public static int HydraInboxNegativeCtaButtonStyle = 2132017526;
        public static int HydraInboxNeutralCtaButtonStyle = 2132017527;
        public static int HydraInboxPositiveCtaButtonStyle = 2132017528;
        public static int HydraInboxToolbarButtonStyle = 2132017529;
        public static int HydraInboxToolbarStyle = 2132017530;
        public static int HydraInboxToolbarTextStyle = 2132017531;
        public static int HydraNonPrimaryActionInboxCardStyle = 2132017532;
        public static int HydraPrimaryActionInboxCardStyle = 2132017533;
        public static int HydraReadInboxMessageTextStyle = 2132017534;
        public static int HydraReadInboxMessageTimeStyle = 2132017535;
        public static int HydraReadInboxTitleTextStyle = 2132017536;
        public static int HydraUnReadInboxMessageTextStyle = 2132017537;
        public static int HydraUnReadInboxMessageTimeStyle = 2132017538;
        public static int HydraUnReadInboxTitleTextStyle = 2132017539;
        public static int HydraUnpressedInboxCardStyle = 2132017540;
    }
}
