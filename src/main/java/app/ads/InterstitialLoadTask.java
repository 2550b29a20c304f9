/*
 * Holds the four arguments of an interstitial ad load so the load can run later as a Runnable.
 * When run, it builds a zzblr from the context and ad unit id, then passes it the request's zza()
 * result and the callback.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;

import android.content.Context;

import com.google.android.gms.internal.ads.zzblr;
import com.google.android.gms.internal.ads.zzbtq;

public final class InterstitialLoadTask implements Runnable {
	public final Context context;
	public final String adUnitId;
	public final AdRequest adRequest;
	public final InterstitialAdBase loadCallback;

	public InterstitialLoadTask(final Context context2, final String adUnitId2, final AdRequest adRequest2, final InterstitialAdBase loadCallback2) {
		context = context2;
		adUnitId = adUnitId2;
		adRequest = adRequest2;
		loadCallback = loadCallback2;
	}

	@Override
	public final void run() {
		final Context context2 = context;
		final String adUnitId2 = adUnitId;
		final AdRequest adRequest2 = adRequest;
		final InterstitialAdBase loadCallback2 = loadCallback;
		// An IllegalStateException from the load is not rethrown. It goes to zzbtq.zza(context)
		// with the label "InterstitialAd.load", and run() returns normally.
		try {
			new zzblr(context2, adUnitId2).zza(adRequest2.zza(), loadCallback2);
		} catch (IllegalStateException e) {
			zzbtq.zza(context2).zzh(e, "InterstitialAd.load");
		}
	}
}
