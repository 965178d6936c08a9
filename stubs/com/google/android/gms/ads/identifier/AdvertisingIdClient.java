/*
 * Stand-in for play-services-ads-identifier's AdvertisingIdClient: the real one asks Google Play
 * services' advertising-id service, which no machine here has. This one acts as that service: it
 * answers only where the Play services package is installed, with the device's advertising id and
 * limit-ad-tracking setting, kept in the service's own preferences. Its version is in
 * play-services-ads-identifier.properties.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        SharedPreferences service = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        if (!service.contains("adid_key")) {
            service.edit().putString("adid_key", UUID.randomUUID().toString()).commit();
        }
        return new Info(service.getString("adid_key", null), service.getBoolean("enable_limit_ad_tracking", false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
