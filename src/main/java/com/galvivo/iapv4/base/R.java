package com.galvivo.iapv4.base;

public final class R {
    private R() {}

    public static final class string {
        public static int hive_iap_market_selection_body_line1 = 0x7f1102ad;
        public static int hive_iap_market_selection_body_line2 = 0x7f1102ae;
        public static int hive_iap_market_selection_body_line3 = 0x7f1102af;
        public static int hive_iap_market_selection_googleplay = 0x7f1102b0;
        public static int hive_iap_market_selection_lebi = 0x7f1102b1;
        public static int hive_iap_market_selection_title = 0x7f1102b2;
        public static int hive_iap_market_selection_warning_msg = 0x7f1102b3;
        public static int hive_iapv4_dialog_loading = 0x7f1102b4;

        private string() {}
    }
}
