package com.garsatia.core;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_stat_name = 2131231060;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951650;
        public static int track_paste_clip_data_null = 2131952211;
        public static int track_paste_item_null = 2131952212;
        public static int track_paste_negative = 2131952213;
        public static int track_paste_pasted_text_null = 2131952214;
        public static int track_paste_wrong_clip_mime_type = 2131952215;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules_31_and_above = 2132148224;
        public static int backup_rules_until_30 = 2132148225;
    }

}
