/*
 * Process-wide splash manager. Logo and background colour are stored first. request then adds a
 * new full-size RelativeLayout to the caller's container and builds an AdView2 in it, passing
 * those values and the caller's listener.
 */
package com.galribex.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnotra.AdBaseView;
import com.jalnotra.ad.AdView2;

/**
 * 
 * @ClassName: AdViewSpreadManager 
 * @description 开屏广告管理器：在给定的容器中展示 AdView2
 */
public class AdViewSpreadManager extends AdViewManager {
	private static AdViewSpreadManager instance;
	private Drawable logo;
	private int backgroundColor;

	public static AdViewSpreadManager getInstance(Context context) {
		if (instance == null)
			instance = new AdViewSpreadManager();
		instance.context = context;
		return instance;
	}

	/**
	 * Must be set before request, which reads it when it creates the view; it applies to every
	 * later request.
	 */
	public void setSpreadLogo(Drawable logo) {
		this.logo = logo;
	}

	public void setSpreadBackgroudColor(int color) {
		this.backgroundColor = color;
	}

	/**
	 * 请求开屏广告并展示在容器中
	 */
	public void request(Context context, String key, ViewGroup container,
			AdBaseView.AdListener listener) {
		// AdView2 的布局带 RelativeLayout 的布局参数，需放在 RelativeLayout 中
		RelativeLayout layout = new RelativeLayout(context);
		container.addView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		AdView2 spread = new AdView2(context, key, layout, 998);
		spread.adListener = listener;
		spread.setLogo(logo);
		spread.setBackgroundColor(backgroundColor);
	}
}
