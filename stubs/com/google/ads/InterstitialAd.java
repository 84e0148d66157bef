// Plain stand-in for the Google AdMob SDK's InterstitialAd: no ad is fetched or drawn. loadAd
// reports the ad as received on the main thread once it has returned, and show() shows nothing.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private AdListener listener;

	/**
	 * Ignores both arguments, which the SDK uses to load ads.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
	}
}
