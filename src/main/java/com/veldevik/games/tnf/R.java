package com.veldevik.games.tnf;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int app_icon = 0x7f0e0000;
        public static int app_icon_round = 0x7f0e0001;
        public static int ic_launcher_background = 0x7f0e0003;
        public static int ic_launcher_foreground = 0x7f0e0004;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f110222;
        public static int default_web_client_id = 0x7f110274;
        public static int gcm_defaultSenderId = 0x7f110291;
        public static int google_api_key = 0x7f110292;
        public static int google_app_id = 0x7f110293;
        public static int google_crash_reporting_api_key = 0x7f110294;
        public static int google_storage_bucket = 0x7f110295;
        public static int project_id = 0x7f1103ab;

        private string() {}
    }
}
