// Stand-in for com.google.android.gms:play-services-base (not available here): only the result code
// the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
