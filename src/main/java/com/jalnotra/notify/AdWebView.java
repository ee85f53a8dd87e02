/*
 * WebView for web and image ads. htmlTemplate carries placeholder words that the caller replaces.
 * loadAd only enables JavaScript and hides the scroll bars, without loading any content.
 * AdTouchListener stores press and release points in the AdInfo.
 */
package com.jalnotra.notify;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdState;

/**
 * 
 * @ClassName: AdWebView 
 * @description 展示网页广告与图片广告的网页容器
 */
public class AdWebView extends WebView {
	/** 图片广告的网页模板，image_path、bitmap_width、bitmap_height 由调用者替换 */
	public static final String htmlTemplate = "<html><body style=\"margin:0;padding:0\">"
			+ "<img src=\"image_path\" width=\"bitmap_width\" height=\"bitmap_height\"/>"
			+ "</body></html>";

	public AdWebView(Context context) {
		super(context);
	}

	/**
	 * 为网页广告设置网页容器
	 */
	public final void loadAd(Context context, AdInfo adInfo) {
		getSettings().setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 网页广告的触摸监听：记录按下与抬起的位置
	 */
	public static class AdTouchListener implements View.OnTouchListener {
		private AdInfo adInfo;

		public AdTouchListener(Context context, AdInfo adInfo,
				AdState adState, AdRequest adRequest) {
			this.adInfo = adInfo;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
			}
			// Returning false leaves the event to the view, so the page still scrolls and takes
			// clicks.
			return false;
		}

		public void onTouchDown(MotionEvent event) {
			// Coordinates are relative to the view and truncated, e.g. 12.7 becomes 12; AdInfo
			// stores them as text.
			adInfo.setDownX(Integer.valueOf((int) event.getX()));
			adInfo.setDownY(Integer.valueOf((int) event.getY()));
		}

		public void onTouchUp(MotionEvent event) {
			adInfo.setUpX(Integer.valueOf((int) event.getX()));
			adInfo.setUpY(Integer.valueOf((int) event.getY()));
		}
	}
}
