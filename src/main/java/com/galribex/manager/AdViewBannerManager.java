package com.galribex.manager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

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
		instance.context = context;
		return instance;
	}

	/**
	 * 请求横幅广告，放进该key的新布局
	 */
	public void requestAd(Context context, String key) {
		FrameLayout layout = new FrameLayout(context);
		layout.addView(new BannerAd(context, key, 998, config.adSize.sizeType));
		layouts.put(key, layout);
	}

	public View getAdViewLayout(Context context, String key) {
		return (View) layouts.get(key);
	}
}
