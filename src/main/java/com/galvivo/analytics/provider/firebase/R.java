package com.galvivo.analytics.provider.firebase;

public final class R {
    private R() {}
}
