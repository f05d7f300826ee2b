package com.telverix.hydra.inapp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int backgroundColor = 2131099679;
        public static int layoutBackgroundColor = 2131099844;
        public static int phoneBackgroundColor = 2131100691;
        public static int selectedColor = 2131100721;
        public static int textColor = 2131100731;
        public static int unselectedColor = 2131100737;
    }

    public static final class drawable {
        private drawable() {}

        public static int background = 2131230848;
        public static int baseline_cancel_24 = 2131230849;
        public static int button_border = 2131230869;
        public static int cross_icon = 2131230891;
        public static int feedback_option_background = 2131231000;
        public static int header_eg = 2131231005;
        public static int header_image = 2131231006;
        public static int image_border = 2131231062;
        public static int transparent_fallback = 2131231366;
    }

    public static final class id {
        private id() {}

        public static int check_box = 2131361982;
        public static int check_box_group = 2131361983;
        public static int close = 2131361997;
        public static int container = 2131362006;
        public static int cta = 2131362023;
        public static int imageView = 2131362258;
        public static int inapp_message = 2131362260;
        public static int negativeCTA = 2131362437;
        public static int radio_button = 2131362527;
        public static int radio_group = 2131362528;
        public static int ratingBar = 2131362529;
        public static int template = 2131362665;
        public static int textView = 2131362686;
        public static int title = 2131362712;
    }

    public static final class layout {
        private layout() {}

        public static int app_rating_view = 2131558434;
        public static int feedback_check_box = 2131558493;
        public static int feedback_radio_button = 2131558494;
        public static int feedback_view = 2131558495;
        public static int footer_with_text_image_view = 2131558498;
        public static int footer_with_text_view = 2131558499;
        public static int full_screen_image_and_text_view = 2131558502;
        public static int header_with_text_and_image_view = 2131558503;
        public static int header_with_text_view = 2131558504;
        public static int pop_up_image_and_text_view = 2131558645;
        public static int pop_up_image_view = 2131558646;
        public static int pop_up_text_view = 2131558647;
        public static int star_rating_view = 2131558677;
    }

    public static final class style {
        private style() {}

        public static int radio = 2132018587;
    }
}
