/*
 * Process-wide interstitial manager with two maps keyed by application key: the latest listener
 * and the ad that has been received but not yet shown. requestAd creates an AdView, whose
 * constructor starts the request; its callbacks store the ad once it arrives and forward events to
 * whichever listener is current for the key. showAd takes the ready ad out of the map, so each
 * received ad is shown at most once, then reports the display.
 */
package com.galribex.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.galribex.interfaces.AdViewInstlListener;
import com.jalnotra.AdBaseView;
import com.jalnotra.ad.AdView;

import java.util.HashMap;

/**
 * 
 * @ClassName: AdViewInstlManager 
 * @description 插屏广告管理器：请求 AdView，收到后由 showAd 展示
 */
public class AdViewInstlManager extends AdViewManager {
	private static AdViewInstlManager instance;
	/** 应用key → 最近的监听器 */
	private HashMap listeners = new HashMap();
	/** 应用key → 已收到、未展示的插屏 */
	private HashMap readyAds = new HashMap();

	public static AdViewInstlManager getInstance(Context context) {
		if (instance == null)
			instance = new AdViewInstlManager();
		instance.context = context;
		return instance;
	}

	public void requestAd(Context context, String key,
			AdViewInstlListener listener) {
		listeners.put(key, listener);
		requestAd(context, key);
	}

	/**
	 * 请求插屏，沿用该key最近的监听器
	 */
	public void requestAd(Context context, final String key) {
		// The context must be an Activity because AdView takes one. The listener is looked up when
		// each callback fires, so a listener registered later for the key gets this ad's events.
		final AdView ad = new AdView((Activity) context, key);
		ad.adListener = new AdBaseView.AdListener() {
			private AdViewInstlListener listener() {
				return (AdViewInstlListener) listeners.get(key);
			}

			public void onReceivedAd(AdBaseView view) {
				readyAds.put(key, ad);
				if (listener() != null)
					listener().onAdRecieved(key);
			}

			public void onConnectFailed(AdBaseView view, String reason) {
				if (listener() != null)
					listener().onAdFailed(key);
			}

			public void onAdClicked(AdBaseView view) {
				if (listener() != null)
					listener().onAdClick(key);
			}

			public void onAdClose(AdBaseView view) {
				if (listener() != null)
					listener().onAdDismiss(key);
			}

			public void onDisplayed(AdBaseView view) {
			}

			public void onAdClosedByUser(AdBaseView view) {
			}

			public void onAdNotifyCustomCallback(RelativeLayout layout,
					int showDelay, int closeDelay) {
			}

			public void onAdReady(AdBaseView view) {
			}
		};
	}

	/**
	 * 展示该key已收到的插屏
	 */
	public void showAd(Context context, String key) {
		// Removing instead of reading means a second showAd for the key returns early until
		// another ad arrives.
		AdView ad = (AdView) readyAds.remove(key);
		if (ad == null)
			return;
		ad.show();
		if (listeners.get(key) != null)
			((AdViewInstlListener) listeners.get(key)).onAdDisplay(key);
	}
}
