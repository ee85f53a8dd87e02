/*
 * Interstitial ad view whose constructor sizes it as type 5, builds the request for the given app
 * id and queues a RequestTask at spec 998. On the worker thread, prepareContent checks the HTML
 * content or downloads the first image, and handleMessage then calls onReceivedAd or
 * onConnectFailed. show must be called only after a successful receive, since it reads adInfo and
 * the image path. It puts a web view and a close button in a dialog and counts started activities
 * while the dialog is open. On dismissal it unregisters the counter, restores the orientation and
 * calls onAdClose.
 */
package com.jalnotra.ad;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnotra.AdBaseView;
import com.jalnotra.notify.AdUtils;
import com.jalnotra.notify.AdWebView;
import com.jalnotra.obj.AdRequest;

import java.io.File;
import java.io.InputStream;

/**
 * 插屏广告：向服务器请求一条广告，show() 时在 Activity 上方的对话框中展示。
 * 收到广告回调 onReceivedAd，失败回调 onConnectFailed，关闭回调 onAdClose。
 */
public class AdView extends AdBaseView {
	AdRequest adRequest = null;
	Dialog dialog = null;
	/** 不使用：广告只在对话框中展示 */
	PopupWindow popup = null;
	/** 展示前 Activity 要求的方向，关闭时恢复 */
	int savedOrientation = -1;
	/** 图片广告下载到本地的路径 */
	private String imagePath = null;

	/**
	 * @param activity 展示广告的 Activity
	 * @param appId 应用程序ID
	 */
	public AdView(Activity activity, String appId) {
		super(activity);
		adSizeType = 5;
		calcAdSize();
		adRequest = new AdRequest();
		adRequest.setAppId(appId);
		// Sent as width x height, for example 900x900 on a 1080-wide screen.
		adRequest.setAdSize(adWidth + "x" + adHeight);
		scheduler.execute(new RequestTask(buildRequestData(adRequest),
				buildUrl(998), 5));
	}

	/**
	 * 在对话框中展示收到的广告
	 */
	public void show() {
		final Activity activity = (Activity) getContext();
		RelativeLayout layout = new RelativeLayout(activity);
		AdWebView web = new AdWebView(activity);
		web.loadAd(activity, adInfo);
		web.setWebViewClient(new RedirectWebClient(this, adInfo));
		web.setOnTouchListener(new TouchTracker(this, activity, adInfo,
				adState, adRequest, adInfo));
		// Type 4 is an HTML ad loaded as given; other types use the image file that prepareContent
		// downloaded.
		if (adInfo.getAdType().intValue() == 4) {
			web.loadData(adInfo.getHtmlContent(), "text/html; charset=UTF-8",
					null);
		} else {
			// 图片放在指向点击地址的链接里，点击交给 RedirectWebClient
			File image = new File(imagePath);
			// The click address is HTML-escaped inside the href. The image is referenced by file
			// name only and resolved against the base URL of its folder below.
			String page = AdWebView.htmlTemplate
					.replace("image_path", image.getName())
					.replace("bitmap_width", "100%")
					.replace("bitmap_height", "100%")
					.replace("<img", "<a href=\"" + TextUtils.htmlEncode(String.valueOf(adInfo.getClickUrl())) + "\"><img")
					.replace("/>", "/></a>");
			web.loadDataWithBaseURL("file://" + image.getParent() + "/", page,
					"text/html", "UTF-8", null);
		}
		layout.addView(web, new RelativeLayout.LayoutParams(adWidth, adHeight));
		ImageView close = new ImageView(activity);
		InputStream closeImage = getClass().getResourceAsStream("/assets/close_ad_btn.png");
		close.setImageDrawable(new BitmapDrawable(getResources(), closeImage));
		AdUtils.close(closeImage);
		close.setOnClickListener(new CloseClickListener(this));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				adWidth / 10, adWidth / 10);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(close, closeParams);

		// 已启动的 Activity 数：降到0（应用进入后台）时关闭过期的广告
		final IdleTimeoutListener idle = new IdleTimeoutListener(this, adInfo);
		final Application.ActivityLifecycleCallbacks counter = new Application.ActivityLifecycleCallbacks() {
			// Starts at 1 for the activity showing the ad, and the idle listener gets the new
			// count after each change.
			private int started = 1;

			public void onActivityStarted(Activity a) {
				idle.onCountChanged(++started);
			}

			public void onActivityStopped(Activity a) {
				idle.onCountChanged(--started);
			}

			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		};
		// Registered on each show and removed in onDismiss, so each dialog's counter lives only
		// while that dialog is open.
		activity.getApplication().registerActivityLifecycleCallbacks(counter);

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setOnShowListener(new DialogOrientationListener(this, activity));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(
						counter);
				// If nothing stored an orientation, -1 restores the unspecified orientation.
				activity.setRequestedOrientation(savedOrientation);
				if (adListener != null)
					adListener.onAdClose(AdView.this);
			}
		});
		dialog.show();
	}

	/**
	 * 关闭展示中的广告
	 */
	void dismissAll() {
		// Does nothing when there is no dialog or it is already closed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected boolean prepareContent(Object obj) {
		// Runs on the request thread before the result is posted. An HTML ad needs non-empty
		// content. An image ad needs at least one image address, and the first entry of the
		// comma-separated list, joined to the base URL, must download; for example, base b/ and
		// list a.png,c.png fetches b/a.png.
		if (adInfo.getAdType().intValue() == 4)
			return !TextUtils.isEmpty(adInfo.getHtmlContent());
		if (TextUtils.isEmpty(adInfo.getImageUrls()))
			return false;
		imagePath = (String) AdUtils.downloadFile(getContext(),
				adInfo.getBaseUrl() + adInfo.getImageUrls().split(",")[0], 1);
		return imagePath != null;
	}

	@Override
	protected void handleMessage(Message msg) {
		if (adListener == null)
			return;
		// With no listener the result is dropped; what 1 passes the failure reason text.
		if (msg.what == 0)
			adListener.onReceivedAd(this);
		else
			adListener.onConnectFailed(this, String.valueOf(msg.obj));
	}

	/**
	 * 上报点击（带上本次请求），打开地址
	 */
	@Override
	protected void handleClick(MotionEvent event, int x, int y, String url) {
		// Unlike the base method, the click report carries this view's request.
		trackTouch(event, x, y, adRequest, adInfo, adState);
		openLink(getContext(), adInfo, url);
		if (adListener != null)
			adListener.onAdClicked(this);
	}
}
