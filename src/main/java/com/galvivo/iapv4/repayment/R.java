package com.galvivo.iapv4.repayment;

public final class R {
    private R() {}

    public static final class attr {
        public static int com_galvivo_repayment_bg = 0x7f040117;
        public static int com_galvivo_repayment_item_bg = 0x7f040118;
        public static int com_galvivo_repayment_item_button = 0x7f040119;
        public static int com_galvivo_repayment_item_non_payable_product_font = 0x7f04011a;
        public static int com_galvivo_repayment_item_start_game_button = 0x7f04011b;
        public static int com_galvivo_repayment_refresh_button = 0x7f04011c;

        private attr() {}
    }

    public static final class color {
        public static int com_galvivo_repayment_bg_color = 0x7f060065;
        public static int com_galvivo_repayment_bg_color_dark = 0x7f060066;
        public static int com_galvivo_repayment_item_bg = 0x7f060067;
        public static int com_galvivo_repayment_item_bg_dark = 0x7f060068;
        public static int com_galvivo_repayment_item_non_payable_product_font = 0x7f060069;
        public static int com_galvivo_repayment_item_non_payable_product_font_dark = 0x7f06006a;
        public static int com_galvivo_repayment_item_start_game_button_bg = 0x7f06006b;
        public static int com_galvivo_repayment_item_start_game_button_bg_dark = 0x7f06006c;

        private color() {}
    }

    public static final class dimen {
        public static int com_galvivo_sdk_repayment_button_font = 0x7f0700c5;
        public static int com_galvivo_sdk_repayment_button_height = 0x7f0700c6;
        public static int com_galvivo_sdk_repayment_button_refresh_padding = 0x7f0700c7;
        public static int com_galvivo_sdk_repayment_button_width = 0x7f0700c8;
        public static int com_galvivo_sdk_repayment_content_font = 0x7f0700c9;
        public static int com_galvivo_sdk_repayment_cs_code_font = 0x7f0700ca;
        public static int com_galvivo_sdk_repayment_cs_code_height = 0x7f0700cb;
        public static int com_galvivo_sdk_repayment_cs_code_layout_margin = 0x7f0700cc;
        public static int com_galvivo_sdk_repayment_rectangle_2_content_layout_margin = 0x7f0700cd;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_button_font = 0x7f0700ce;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_font = 0x7f0700cf;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_height = 0x7f0700d0;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_margin_bottom = 0x7f0700d1;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_margin_left = 0x7f0700d2;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_margin_right = 0x7f0700d3;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_margin_top = 0x7f0700d4;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_refund_time_height = 0x7f0700d5;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_title_height = 0x7f0700d6;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_title_margin_right = 0x7f0700d7;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_title_width = 0x7f0700d8;
        public static int com_galvivo_sdk_repayment_rectangle_2_item_width = 0x7f0700d9;
        public static int com_galvivo_sdk_repayment_rectangle_between_margin = 0x7f0700da;
        public static int com_galvivo_sdk_repayment_rectangle_height = 0x7f0700db;
        public static int com_galvivo_sdk_repayment_rectangle_layout_margin = 0x7f0700dc;
        public static int com_galvivo_sdk_repayment_rectangle_width = 0x7f0700dd;
        public static int com_galvivo_sdk_repayment_title_font = 0x7f0700de;
        public static int com_galvivo_sdk_repayment_title_height = 0x7f0700df;

        private dimen() {}
    }

    public static final class drawable {
        public static int hive_repayment_item_start_game_button = 0x7f080182;
        public static int hive_repayment_item_start_game_button_dark = 0x7f080183;
        public static int hive_repayment_refresh_dark = 0x7f080184;
        public static int hive_repayment_refresh_light = 0x7f080185;

        private drawable() {}
    }

    public static final class id {
        public static int hive_repayment = 0x7f090156;
        public static int hive_repayment_button_layout = 0x7f090157;
        public static int hive_repayment_rectangle_1_content = 0x7f090158;
        public static int hive_repayment_rectangle_1_title = 0x7f090159;
        public static int hive_repayment_rectangle_2_cs_code = 0x7f09015a;
        public static int hive_repayment_rectangle_2_inquire_button = 0x7f09015b;
        public static int hive_repayment_rectangle_2_item_button = 0x7f09015c;
        public static int hive_repayment_rectangle_2_item_refund_time = 0x7f09015d;
        public static int hive_repayment_rectangle_2_item_title = 0x7f09015e;
        public static int hive_repayment_rectangle_2_recycler_view = 0x7f09015f;
        public static int hive_repayment_rectangle_2_refresh = 0x7f090160;
        public static int hive_repayment_rectangle_2_start_game_button = 0x7f090161;
        public static int hive_repayment_rectangle_2_title = 0x7f090162;

        private id() {}
    }

    public static final class integer {
        public static int com_galvivo_sdk_repayment_orientation = 0x7f0a0012;

        private integer() {}
    }

    public static final class layout {
        public static int hive_repayment = 0x7f0c004e;
        public static int hive_repayment_rectangle_1 = 0x7f0c004f;
        public static int hive_repayment_rectangle_2 = 0x7f0c0050;
        public static int hive_repayment_rectangle_2_item = 0x7f0c0051;

        private layout() {}
    }

    public static final class string {
        public static int hive_repayment_cases = 0x7f110316;
        public static int hive_repayment_customer_support = 0x7f110317;
        public static int hive_repayment_non_payable_product = 0x7f110318;
        public static int hive_repayment_repayment = 0x7f110319;
        public static int hive_repayment_repayment_complete = 0x7f11031a;
        public static int hive_repayment_repayment_item = 0x7f11031b;
        public static int hive_repayment_start_game = 0x7f11031c;

        private string() {}
    }

    public static final class style {
        public static int HiveColorDark_Repayment = 0x7f1200ee;
        public static int HiveColorLight_Repayment = 0x7f1200f1;

        private style() {}
    }
}
