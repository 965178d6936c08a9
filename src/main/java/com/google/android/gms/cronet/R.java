package com.google.android.gms.cronet;

public final class R {
    private R() {}

    public static final class string {
        public static int CronetProviderClassName = 0x7f1100f3;

        private string() {}
    }
}
