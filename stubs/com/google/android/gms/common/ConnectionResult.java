// Stand-in for Google Play services (com.google.android.gms.common), which is not served: the
// result code the app compares availability against.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    public static final int SERVICE_MISSING = 1;
}
