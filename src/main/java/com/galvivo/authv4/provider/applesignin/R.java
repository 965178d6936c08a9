package com.galvivo.authv4.provider.applesignin;

public final class R {
    private R() {}

    public static final class id {
        public static int hive_authv4_close_button = 0x7f090139;
        public static int hive_authv4_webview = 0x7f09013a;
        public static int hive_authv4_webview_spinner = 0x7f09013b;
        public static int leftCutoutLayout = 0x7f090186;
        public static int rightCutoutLayout = 0x7f090320;
        public static int topCutoutLayout = 0x7f0903b7;

        private id() {}
    }

    public static final class layout {
        public static int hive_authv4_applesignin_dialog = 0x7f0c0040;

        private layout() {}
    }
}
