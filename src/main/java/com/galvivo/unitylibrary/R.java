package com.galvivo.unitylibrary;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static int app_name = 2131821090;
    }

    public static final class raw {
        private raw() { }

        public static int hive_config = 2131755014;
    }
}
