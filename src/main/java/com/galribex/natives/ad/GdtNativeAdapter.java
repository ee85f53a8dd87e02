/*
 * Adapts the qq.e NativeAD SDK to the AdViewAdapter flow. initAdapter stores the ad key and the
 * Activity, and handle then asks the SDK for as many ads as the manager's count for that key. The
 * SDK calls back into this object. Loaded NativeADDataRef items become NativeAdInfo objects, only
 * some download statuses are passed on, and failures are reported, each time through the
 * superclass with the same key and ration.
 */
package com.galribex.natives.ad;

import android.app.Activity;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdLog;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdapter extends AdViewAdapter implements NativeAD.NativeAdListener {

	/**
	 * Registers under "24_native" only when the BannerView class can be loaded; otherwise the
	 * stack trace is printed and nothing is registered.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			Class<?> clazz = Class.forName("com.qq.e.ads.banner.BannerView");
			if (clazz != null) {
				registry.add(24 + "_native", GdtNativeAdapter.class);
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Activity activity = null;
	private String key;

	@Override
	public void handle() {
		super.handle();
		// Needs initAdapter to have run first, since activity and key are set there.
		final NativeAD nativeAD = new NativeAD(activity, ration.key, ration.key2, this);
		nativeAD.loadAD(adViewManagerReference.get().getAdCount(key));
	}

	@Override
	public void initAdapter(AdViewManager adViewManager, com.galribex.util.obj.Ration ration) {
		super.initAdapter(adViewManager, ration);
		this.key = ration.adKey;
		this.activity = (Activity) adViewManager.getAdRationContext(key);
	}

	@Override
	public void onADLoaded(List adListener) {
		try {
			super.onAdReturned(key, ration, parseAdInfos(adListener));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onADStatusChanged(NativeADDataRef ad) {
		int downloadStatus = ad.getAPPStatus();
		// Only statuses 4, 8 and 16 reach onAdStatusChange; any other, such as 2, becomes -1 and
		// is dropped.
		if (4 != downloadStatus && 8 != downloadStatus && 16 != downloadStatus) {
			downloadStatus = -1;
		}
		if (-1!=downloadStatus) {
			super.onAdStatusChange(key, ration, downloadStatus);
		}
	}

	@Override
	public void onNoAD(int errorCode) {
		try {
			AdLog.log("gdt failure, ErrorCode=" + errorCode);
			super.onAdFailed(key, ration);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析Listener回来的数据
	 */
	@SuppressWarnings("unchecked")
	private List parseAdInfos(List adListener) {
		List<NativeAdInfo> results = new ArrayList<NativeAdInfo>();
		try {
			for (int i = 0; i < adListener.size(); i++) {
				NativeADDataRef temp = (NativeADDataRef) adListener.get(i);
				NativeAdInfo info = new NativeAdInfo();
				info.setRation(ration);
				info.setTitle(temp.getTitle());
				info.setIconUrl(temp.getIconUrl());
				info.setDescription(temp.getDesc());
				info.setImageUrl(temp.getImgUrl());
				info.setOrigin(temp);
				results.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null list or an element that is not a NativeADDataRef,
			// yields null rather than a partial list, and that null is what onAdReturned receives.
			results = null;
		}
		return results;
	}
}
