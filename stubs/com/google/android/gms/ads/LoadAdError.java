// Stand-in for com.google.android.gms:play-services-ads (AdMob, not available here).
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    /**
     * Drops the domain, which the real error returns from getDomain.
     */
    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
