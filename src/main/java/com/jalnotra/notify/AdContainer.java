/*
 * Lays out a dialog ad. computeSize fits the ad into five sixths of the screen while keeping its
 * aspect ratio. setContent builds an inner RelativeLayout holding one content view chosen by
 * template, an optional title bar along its bottom and an optional close button at its top-right
 * corner. The getters return the views made by the last setContent call, or null for views never
 * made.
 */
package com.jalnotra.notify;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;

import java.io.InputStream;

/**
 * 
 * @ClassName: AdContainer 
 * @description 对话框广告的布局：第一个子视图为广告内容所在的相对布局
 */
public class AdContainer extends RelativeLayout {
	private AdInfo adInfo = null;
	private AdWebView adWebView = null;
	private WebView webView = null;
	private LinearLayout clickLayout = null;
	private ImageView closeButton = null;

	public AdContainer(Context context, AdRequest adRequest, AdInfo adInfo) {
		super(context);
		this.adInfo = adInfo;
	}

	/**
	 * 按比例缩放到屏幕的5/6以内
	 */
	public final int[] computeSize(int width, int height) {
		// Example: a 1080x1920 screen gives a 900x1600 box; a 600x400 ad scales by min(1.5, 4.0) =
		// 1.5 to 900x600, so small ads are enlarged too.
		int[] screen = AdUtils.getScreenSize(getContext(), true);
		int maxWidth = screen[0] * 5 / 6;
		int maxHeight = screen[1] * 5 / 6;
		// A missing or non-positive size fills the whole box.
		if (width <= 0 || height <= 0)
			return new int[] { maxWidth, maxHeight };
		double scale = Math.min((double) maxWidth / width, (double) maxHeight
				/ height);
		return new int[] { (int) (width * scale), (int) (height * scale) };
	}

	/**
	 * 构建广告内容：模板4为网页，模板2为图片（带点击条），其他为图片网页
	 */
	public final void setContent(int[] sizes, String bitmapPath,
			boolean closeable, boolean clickBar, int templateType) {
		Context ctx = getContext();
		RelativeLayout root = new RelativeLayout(ctx);
		View content;
		// Each branch gives the content an id because the bar and button rules anchor to
		// content.getId().
		switch (templateType) {
		case 4:
			adWebView = new AdWebView(ctx);
			adWebView.setId(20004);
			content = adWebView;
			break;
		case 2:
			ImageView image = new ImageView(ctx);
			image.setId(20001);
			if (bitmapPath != null)
				image.setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
			content = image;
			// Template 2 always gets the title bar, whatever the caller passed.
			clickBar = true;
			break;
		default:
			webView = new WebView(ctx);
			webView.setId(20001);
			content = webView;
			break;
		}
		root.addView(content, new RelativeLayout.LayoutParams(sizes[0],
				sizes[1]));
		if (clickBar) {
			clickLayout = new LinearLayout(ctx);
			clickLayout.setId(20005);
			clickLayout.setGravity(Gravity.CENTER);
			clickLayout.setBackgroundColor(Color.parseColor("#aa000000"));
			TextView title = new TextView(ctx);
			title.setTextColor(Color.WHITE);
			title.setText(adInfo.getAdTitle());
			clickLayout.addView(title);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					sizes[0], RelativeLayout.LayoutParams.WRAP_CONTENT);
			// ALIGN_BOTTOM lines up the bar's bottom with the content's bottom, so the bar
			// overlays the lower edge of the ad.
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, content.getId());
			root.addView(clickLayout, lp);
		}
		if (closeable) {
			closeButton = new ImageView(ctx);
			InputStream icon = getClass().getResourceAsStream(
					"/assets/close_ad_btn.png");
			// The drawable is decoded from the stream here, so closing the stream on the next line
			// does not affect it.
			closeButton.setBackgroundDrawable(new BitmapDrawable(icon));
			AdUtils.close(icon);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					sizes[0] / 10, sizes[0] / 10);
			lp.addRule(RelativeLayout.ALIGN_TOP, content.getId());
			lp.addRule(RelativeLayout.ALIGN_RIGHT, content.getId());
			root.addView(closeButton, lp);
		}
		addView(root);
	}

	public final AdWebView getAdWebView() {
		return adWebView;
	}

	public final WebView getWebView() {
		return webView;
	}

	public final LinearLayout getClickLayout() {
		return clickLayout;
	}

	public final ImageView getCloseButton() {
		return closeButton;
	}
}
