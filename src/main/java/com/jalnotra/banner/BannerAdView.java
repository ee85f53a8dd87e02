/*
 * Fetches one banner ad and shows it in a dialog. The constructor fills an AdRequest from its
 * arguments, the manifest and the screen. It then starts a RequestWorker thread that posts the
 * request, parses the reply into adInfo, readies the image or HTML through prepareContent and
 * reports the load to a second endpoint. buildLayout must follow a ready result, since it reads
 * bitmapPath, and must come before showDialog, which displays parentLayout. The package's listener
 * classes read adInfo, adState, adRequest, showDialog and originalOrientation directly.
 */
package com.jalnotra.banner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.AdBaseView;
import com.jalnotra.notify.AdContainer;
import com.jalnotra.notify.AdUtils;
import com.jalnotra.notify.AdWebView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdState;

import java.io.File;

public final class BannerAdView extends AdBaseView implements View.OnClickListener {

	private AdRequestTask adTask;
	/**
	 * Root layout of the ad, shown inside the dialog
	 */
	private RelativeLayout parentLayout = null;
	/**
	 * App id passed to the constructor; when non-null it is used instead of the manifest value.
	 */
	private String appId = null;
	private String address = null;
	AdRequest adRequest = null;
	private String agent1Url = null;
	private String agent2Url = null;
	private String agent1TestUrl = null;
	/**
	 * Raw reply without line feeds; xmlContent then also drops carriage returns and rewrites &amp;
	 * before parsing.
	 */
	private String responseText = null;
	private String requestData = null;
	private String xmlContent = null;

	/**
	 * Local path of the ad image, set by prepareContent from the cache or a download and read by
	 * buildLayout; it keeps its last value between calls.
	 */
	private String bitmapPath = null;

	private Thread adThread = null;
	Dialog showDialog = null;
	private WebView imageWebView = null;
	private Thread adTaskThread = null;
	private String logo = null;
	/**
	 * Orientation the activity requested before the dialog showed; it stays -1 until
	 * DialogShowListener saves it, and DialogCancelListener restores it.
	 */
	int originalOrientation = -1;
	/**
	 * text color
	 */
	private int textColor;

	public BannerAdView(Context context, String appId, String address,
			int adId, int width, int textColor, String logo, boolean testMode) {
		super(context);
		this.appId = appId;
		this.address = address;
		AdUtils.getUserAgent(context);
		this.textColor = textColor;
		// calcAdSize derives adWidth and adHeight from this size type, and both must be set before
		// the ad size string is built below.
		adSizeType = 7;
		calcAdSize();
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		this.logo = logo;
		// everything is ready, now collecting info
		adRequest = new AdRequest();
		// Uses the constructor app id if one was given, otherwise the manifest meta-data; the
		// result may be null.
		String manifestAppId = readAppIdFromManifest(getContext());
		adRequest.setAppId(manifestAppId);
		adRequest.setRequestType(0);
		// request version
		adRequest.setVersion(1);
		// ad size
		String adSize = this.adWidth + "x" + this.adHeight;
		adRequest.setAdSize(adSize);
		// mobile phone platform
		adRequest.setPlatform(0);
		// position
		adRequest.setPosition(adId);
		// The signature is computed from the request as filled so far; the user agent, resolution
		// and test mode are set only afterwards.
		String sign = buildSignature(adRequest);
		adRequest.setSign(sign);
		String userAgent = AdUtils.getUserAgent(getContext());
		adRequest.setUserAgent(userAgent);
		int[] screenSize = AdUtils.getScreenSize(getContext(), true);
		String screenSizeStr = screenSize[0] + "x" + screenSize[1];
		adRequest.setResolution(screenSizeStr);
		if (testMode) {
			adRequest.setTestMode(1);
		} else {
			adRequest.setTestMode(0);
		}
		agent1Url = "https://" + this.address + "/nusoap/nusoap_agent1.php";
		agent2Url = "https://"+this.address+"/nusoap/nusoap_agent2.php";
		agent1TestUrl = "https://" + this.address
				+ "/nusoap/nusoap_agent1_test.php";
		adThread = new Thread(new RequestWorker());
		adThread.start();
		
	}

	/**
	 * Prefers the constructor app id; otherwise reads the APP_ID meta-data string, giving null
	 * when the package lookup fails or no meta-data exists.
	 */
	private String readAppIdFromManifest(Context ctx) {
		if (appId != null)
			return appId;
		ApplicationInfo info = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			info = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null)
			return null;
		return info.metaData == null ? null : info.metaData.getString("APP_ID");
	}

	public final View getView() {
		return parentLayout;
	}

	public final class RequestWorker implements Runnable {
		@Override
		public final void run() {
			// A null request body skips the post, which leaves result null, so code 2 is reported.
			requestData = buildRequestData(adRequest);
			String result = null;
			if (requestData != null) {
				if(adRequest.getTestMode()==1){
					result = postRequest(agent1TestUrl,requestData);
				}else{
					result = postRequest(agent1Url,requestData);
				}
			}
			if (result == null) {
				notifyResult(2, "RESULT IS NULL");
				return;
			}
			responseText = result.replaceAll("\\n", "");
			xmlContent = responseText.replaceAll("\\r", "");
			xmlContent = xmlContent.replace("&amp;", "#$amp;");
			adState = new AdState();
			if (xmlContent != null) {
				adInfo = parseAdInfo(xmlContent);
				// swap the two image templates
				if (adInfo != null && adInfo.getTemplateType() == 1) {
					adInfo.setTemplateType(2);
				}else if(adInfo != null && adInfo.getTemplateType() == 2){
					adInfo.setTemplateType(1);
				}
			} else {
				adInfo = null;
			}
			// After the swap, prepareContent accepts template 2 even without an image, needs HTML
			// for template 4 and needs a local image for the rest.
			if (adInfo != null) {
				if (!prepareContent(adInfo)) {
					notifyResult(1, "CONTENT NOT READY");
					return;
				}
				adState.setLoadState(1);
				adState.setShowState(1);
				notifyResult(0, "OK");
				// Reports the load to agent2Url on its own thread with the arguments 0, 1, 0;
				// clicks send 1, 0, 1 instead.
				adTask = new AdRequestTask(buildRequestUrl(adRequest, adInfo,
						0, 1, 0),agent2Url,true);
				adTaskThread = new Thread(adTask);
				adTaskThread.start();
			} else {
				if (xmlContent != null)
					notifyResult(1, "XMLCP IS NULL");
			}
		}

	}

	/**
	 * Turns result codes into listener calls: 0 gives onReceivedAd, while 1 and 2 both give
	 * onConnectFailed with the message text, and a null text becomes an empty string. Listener
	 * exceptions are printed, not rethrown.
	 */
	@Override
	public final void handleMessage(Message m) {
		try {
			switch (m.what) {
			case 0:
				if (adListener != null)
					adListener.onReceivedAd(BannerAdView.this);
				break;
			case 1:
				if (m.obj == null)
					m.obj = "";
				if (adListener != null)
					adListener.onConnectFailed(BannerAdView.this, m.obj
							.toString());
				break;
			case 2:
				if (m.obj == null)
					m.obj = "";
				if (adListener != null)
					adListener.onConnectFailed(BannerAdView.this, m.obj
							.toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens tUrl, or adInfo's click URL when tUrl is null or empty, then sends a click report to
	 * agent2Url on a new thread and tells the listener. The event and the offsets are not read,
	 * and adInfo must already be set.
	 */
	@Override
	protected final void handleClick(MotionEvent e, int dx, int dy, String tUrl) {
		int requestType = 1;
		String url = tUrl;
		if (url == null || url.length() == 0) {
			url = adInfo.getClickUrl();
		}
		AdUtils.openUrl(getContext(), url);
		adTask = new AdRequestTask(buildRequestUrl(adRequest, adInfo,
				requestType, 0, 1), agent2Url,true);
		adTaskThread = new Thread(adTask);
		adTaskThread.start();
		if (adListener != null)
			adListener.onAdClicked(BannerAdView.this);
	}

	public final void clearParentLayout(View view) {
		parentLayout = null;
	}

	/**
	 * Builds the layout from adInfo and stores it in parentLayout; any exception is printed, and
	 * the layout may then be missing or only partly wired.
	 */
	public final void buildLayout(AdInfo adInfo) {
		try {
			AdContainer container = new AdContainer(getContext(), adRequest,
					adInfo);
			int heightValue;
			int widthValue;
			// HTML ads take their size from adInfo; image ads read only the image file's bounds,
			// because inJustDecodeBounds fills outWidth and outHeight without loading pixels.
			if (adInfo.getHtmlContent() != null && adInfo.getHtmlContent().length() > 0) {
				widthValue = adInfo.getWidth();
				heightValue = adInfo.getHeight();
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(bitmapPath, opts);
				heightValue = opts.outHeight;
				widthValue = opts.outWidth;
			}
			int[] sizes = container.computeSize(widthValue, heightValue);
			container.setContent(sizes, bitmapPath, true, false, adInfo
					.getTemplateType());
			parentLayout = container;
			// The logo text is added to the container's first child, which must be a
			// RelativeLayout; template 4 pins it to the bottom right of view 20004, and the others
			// pin it to view 20001.
			RelativeLayout view = (RelativeLayout) parentLayout.getChildAt(0);
			TextView logoview = new TextView(getContext());
			RelativeLayout.LayoutParams lp_logoview = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			switch (adInfo.getTemplateType()) {
			case 4:
				lp_logoview.addRule(RelativeLayout.ALIGN_RIGHT, 20004);
				lp_logoview.addRule(RelativeLayout.ALIGN_BOTTOM, 20004);
				break;

			default:
				lp_logoview.addRule(RelativeLayout.ALIGN_BOTTOM,
						20001);
				lp_logoview.addRule(RelativeLayout.ALIGN_RIGHT,
						20001);
				break;
			}

			logoview.setTextColor(textColor);
			logoview.setTextSize(10);
			logoview.setText(logo);
			view.addView(logoview, lp_logoview);
			AdWebView webView = container.getAdWebView();
			LinearLayout clickLayout = container.getClickLayout();
			ImageView closeButton = container.getCloseButton();
			if (clickLayout != null) {
				clickLayout.setOnClickListener(this);
			}
			if (closeButton != null)
				closeButton.setOnClickListener(new CloseClickListener(this));
			// Template 2 loads nothing into a web view, template 4 loads the HTML ad, and the rest
			// show the local image through the HTML template.
			switch (adInfo.getTemplateType()) {
			case 2:
				break;

			case 4:
				if (adInfo.getHtmlContent() == null || adInfo.getHtmlContent().length() <= 0)
					break;
				webView.loadData(adInfo.getHtmlContent(), "text/html; charset=UTF-8",
						null);
				webView.setOnTouchListener(new ClickTouchListener(this, adInfo));
				break;

			default:
				if (bitmapPath == null)
					break;
				String data = new String(AdWebView.htmlTemplate);
				imageWebView = container.getWebView();
				String fileName = bitmapPath.substring(
						bitmapPath.lastIndexOf("/") + 1, bitmapPath.length());
				data = data.replace("image_path", fileName);
				data = data.replace("bitmap_width", "100%");
				data = data.replace("bitmap_height", "100%");
				String path = bitmapPath
						.substring(0, bitmapPath.lastIndexOf("/") + 1);
				imageWebView.loadDataWithBaseURL("file://" + path, data, "text/html",
						"UTF-8", "");
				imageWebView.setOnTouchListener(new WebTouchListener(this,adInfo));
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates and shows a dialog holding parentLayout, which back presses and outside touches
	 * cannot cancel, and returns true. If a dialog is already showing, it is cancelled instead and
	 * false is returned. A null ctx falls back to this view's context.
	 */
	public final boolean showDialog(Context ctx) {
		if (ctx == null)
			ctx = getContext();
		try {
			if (showDialog == null || !showDialog.isShowing()) {

				showDialog = new AlertDialog.Builder(ctx).create();
				showDialog.setCancelable(false);
				showDialog.setCanceledOnTouchOutside(false);
				showDialog
						.setOnCancelListener(new DialogCancelListener(this,ctx));
				showDialog.setOnShowListener(new DialogShowListener(this,ctx));
				// show comes before setContentView because AlertDialog installs its own content
				// when first shown, which would replace a view set earlier.
				showDialog.show();
				showDialog.setContentView(parentLayout);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showDialog.cancel();
			return false;
		}
		showDialog.cancel();
		return false;

	}

	/**
	 * Ignores its argument and reads the field adInfo. Template 2 returns true on every path
	 * inside the switch, and template 4 needs non-empty HTML. Other templates, and any exception,
	 * fall through to whether bitmapPath is set; with no image URLs, that still holds an earlier
	 * call's value.
	 */
	@Override
	protected final boolean prepareContent(Object adInfo) {
		try {
			switch (this.adInfo.getTemplateType()) {
			case 2:
				// this template counts as ready even when no image could be fetched
				if (this.adInfo.getImageUrls() == null
						|| this.adInfo.getImageUrls().trim().equals(""))
					return true;
				String[] urlList = this.adInfo.getImageUrls().split(",");
				final String file_key = urlList[0];
				SharedPreferences sp = getContext().getSharedPreferences(
						"sp_bitmap_local", Context.MODE_PRIVATE);
				bitmapPath = sp.getString(file_key, null);
				if (bitmapPath != null && bitmapPath.length() > 0
						&& new File(bitmapPath).exists())
					return true;
				final String imgurl = urlList[0].startsWith("http") ? urlList[0]
						: this.adInfo.getBaseUrl() + urlList[0];
				bitmapPath = (String) AdUtils.downloadFile(getContext(), imgurl,
						1);
				if (bitmapPath != null) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString(file_key, bitmapPath);
					edit.commit();
					return true;
				}
				return true;
			case 4:
				return this.adInfo.getHtmlContent() != null
						&& !TextUtils.isEmpty(this.adInfo.getHtmlContent());
			default:
				if (this.adInfo.getImageUrls() == null
						|| this.adInfo.getImageUrls().trim().equals(""))
					break;
				String[] purlList = this.adInfo.getImageUrls().split(",");
				final String pfile_key = purlList[0];
				SharedPreferences psp = getContext().getSharedPreferences(
						"sp_bitmap_local", Context.MODE_PRIVATE);
				bitmapPath = psp.getString(pfile_key, null);
				if (bitmapPath != null && bitmapPath.length() > 0
						&& new File(bitmapPath).exists())
					break;
				final String pimgurl = purlList[0]
						.startsWith("http") ? purlList[0]
						: this.adInfo.getBaseUrl() + purlList[0];
				bitmapPath = (String) AdUtils.downloadFile(getContext(), pimgurl,
						1);
				if (bitmapPath != null) {
					SharedPreferences.Editor edit = psp.edit();
					edit.putString(pfile_key, bitmapPath);
					edit.commit();
					break;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapPath != null;
	}

	/**
	 * Views 20001, 20005 and 20006 count as ad clicks and are ignored without a click URL or
	 * network. Click mode 1 goes to jumpToUrl with no explicit URL, and other modes go to
	 * handleClick. A click on any view then closes the dialog.
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case 20001:
		case 20005:
		case 20006:
			if (adInfo.getClickUrl() == null
					|| !AdUtils.isNetworkAvailable(getContext()))
				break;
			if (adState.getClickMode() == 1) {
				jumpToUrl(getContext(), null,true);
				break;
			}
			this.handleClick(null, -2, -2, null);
			break;
		default:
			break;
		}
		if (showDialog != null && showDialog.isShowing()) {
			showDialog.cancel();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is not handled here
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
