// Stand-in for com.google.android.gms:play-services-ads (AdMob, not available here): no ads are
// served, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
