/*
 * Interstitial callbacks, each given the application key the ad was requested with.
 */
package com.galribex.interfaces;

/**
 * 插屏广告回调，参数为应用key
 */
public interface AdViewInstlListener {
	void onAdClick(String key);

	void onAdDismiss(String key);

	void onAdDisplay(String key);

	void onAdFailed(String key);

	void onAdRecieved(String key);
}
