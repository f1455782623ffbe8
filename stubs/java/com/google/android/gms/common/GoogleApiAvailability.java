// Stand-in for the Google Play services SDK, for the example and tests; not the real SDK.
// GoogleApiAvailability of play-services-base: the Google stand-ins play the part of Play services, so they count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
