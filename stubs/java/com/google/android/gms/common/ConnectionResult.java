// Stand-in for Google Play services (not served in the form the app calls): the result codes of a
// client connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
