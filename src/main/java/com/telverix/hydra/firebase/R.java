package com.telverix.hydra.firebase;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int default_web_client_id = 2131951780;
        public static int gcm_defaultSenderId = 2131951925;
        public static int google_api_key = 2131951929;
        public static int google_app_id = 2131951930;
        public static int google_crash_reporting_api_key = 2131951931;
        public static int google_storage_bucket = 2131951932;
        public static int project_id = 2131952125;
    }
}
