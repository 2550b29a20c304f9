// Stand-in for com.google.android.gms:play-services-ads (AdMob, not available here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
