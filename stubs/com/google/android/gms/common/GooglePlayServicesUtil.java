// Stand-in for Google Play services (com.google.android.gms.common), which is not served: this
// host always has the (stand-in) messaging service available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS && errorCode != ConnectionResult.SERVICE_MISSING;
    }
}
