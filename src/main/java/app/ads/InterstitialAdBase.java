/*
 * An abstract load callback that adds nothing to AdLoadCallback.
 */
package app.ads;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdBase extends AdLoadCallback {

	public InterstitialAdBase() {
		super();
	}

}
