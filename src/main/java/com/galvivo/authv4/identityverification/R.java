package com.galvivo.authv4.identityverification;

public final class R {
    private R() {}

    public static final class dimen {
        public static int authv4_identity_verification_dialog_close_btn_margin = 0x7f07005f;
        public static int authv4_identity_verification_dialog_close_btn_size = 0x7f070060;

        private dimen() {}
    }

    public static final class drawable {
        public static int authv4_identity_verification_close_btn_down = 0x7f080113;
        public static int authv4_identity_verification_close_btn_up = 0x7f080114;
        public static int authv4_identity_verification_goback_btn_down = 0x7f080115;
        public static int authv4_identity_verification_goback_btn_up = 0x7f080116;
        public static int authv4_identity_verification_goback_deactive_btn_down = 0x7f080117;
        public static int authv4_identity_verification_goback_deactive_btn_up = 0x7f080118;

        private drawable() {}
    }

    public static final class id {
        public static int hive_identity_verification_close_btn = 0x7f090149;
        public static int hive_identity_verification_goback_btn = 0x7f09014a;
        public static int hive_identity_verification_goback_deactive_btn = 0x7f09014b;
        public static int hive_identity_verification_webview = 0x7f09014c;
        public static int hive_identity_verification_webview_spinner = 0x7f09014d;

        private id() {}
    }

    public static final class layout {
        public static int hive_authv4_identity_verification_dialog = 0x7f0c0044;

        private layout() {}
    }
}
