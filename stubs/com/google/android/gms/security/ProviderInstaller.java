/*
 * Stand-in for play-services-base's ProviderInstaller: the real one installs Google Play services'
 * security provider, which no machine here has. This one checks, as the real one does, that Play
 * services is there, and leaves the JDK's providers in place.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) throws GooglePlayServicesNotAvailableException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
    }
}
