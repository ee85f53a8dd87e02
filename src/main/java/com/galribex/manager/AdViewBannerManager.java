/*
 * Process-wide banner manager. requestAd builds a BannerAd inside a new FrameLayout and stores
 * that layout by application key, and getAdViewLayout returns it for the app to place. The
 * banner's size type comes from the configuration set through init, so init must run before
 * requestAd. The ad's close callback removes the banner from its layout.
 */
package com.galribex.manager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalnotra.AdBaseView;
import com.jalnotra.ad.BannerAd;

import java.util.HashMap;

/**
 * 
 * @ClassName: AdViewBannerManager 
 * @description 横幅广告管理器：每个应用key一个 BannerAd
 */
public class AdViewBannerManager extends AdViewManager {
	private static AdViewBannerManager instance;
	/** 应用key → 装着横幅的布局 */
	private HashMap layouts = new HashMap();

	public static AdViewBannerManager getInstance(Context context) {
		if (instance == null)
			instance = new AdViewBannerManager();
		// Every call replaces the stored context with the one passed last.
		instance.context = context;
		return instance;
	}

	/**
	 * 请求横幅广告，放进该key的新布局
	 */
	public void requestAd(Context context, String key) {
		final FrameLayout layout = new FrameLayout(context);
		BannerAd banner = new BannerAd(context, key, 998, config.adSize.sizeType);
		// 点击关闭按钮时把横幅从布局中移除
		banner.adListener = new AdBaseView.AdListener() {
			public void onAdClose(AdBaseView ad) {
				layout.removeView(ad);
			}

			public void onReceivedAd(AdBaseView ad) {
			}

			public void onConnectFailed(AdBaseView ad, String reason) {
			}

			public void onDisplayed(AdBaseView ad) {
			}

			public void onAdClicked(AdBaseView ad) {
			}

			public void onAdClosedByUser(AdBaseView ad) {
			}

			public void onAdNotifyCustomCallback(RelativeLayout l,
					int showDelay, int closeDelay) {
			}

			public void onAdReady(AdBaseView ad) {
			}
		};
		layout.addView(banner);
		// A second request for the same key replaces the stored layout, and getAdViewLayout
		// returns null for a key never requested.
		layouts.put(key, layout);
	}

	public View getAdViewLayout(Context context, String key) {
		return (View) layouts.get(key);
	}
}
