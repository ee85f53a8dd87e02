/*
 * Banner ad view that loads one ad over HTTPS on a background thread, builds its child views on
 * the UI thread, and reports impressions and clicks. The constructor fills an AdRequest and starts
 * AdLoader, which posts the payload, parses the reply into adInfo, downloads any image through
 * prepareContent and passes a result code to notifyResult. On code 0, handleMessage adds the ad
 * view, a title and a logo line, chosen by ad type. onMeasure and onLayout place these children by
 * ad type, notifyDisplayed sends at most one impression report, and the click and touch listeners
 * route taps to handleClick.
 */
package com.jalnotra.banner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.AdBaseView;
import com.jalnotra.notify.AdUtils;
import com.jalnotra.notify.AdWebView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdState;

import java.io.InputStream;

public class BannerAdView2 extends AdBaseView {

	/**
	 * Caller-supplied ID; when null, resolveAppId falls back to the APP_ID manifest meta-data.
	 */
	private String appId = null;

	/**
	 * Host name from which the constructor builds all three endpoint URLs.
	 */
	private String address = null;

	private AdRequest adRequest = null;

	/**
	 * The agent1 endpoints receive the ad request, the test one when test mode is 1; agent2Url
	 * receives the impression and click reports.
	 */
	private String agent1Url = null;
	private String agent2Url = null;
	private String agent1TestUrl = null;

	/**
	 * Raw reply from postRequest; it stays null when no payload was built or no reply came, which
	 * AdLoader reports as code 2.
	 */
	private String responseText = null;

	private String requestPayload = null;

	private String cleanedXml = null;

	/**
	 * Decoded image for types 1 and 2, filled on the loader thread by prepareContent and shown
	 * later by handleMessage.
	 */
	private Bitmap adBitmap = null;
	private ImageView adImageView = null;
	private TextView titleView = null;
	private TextView descriptionView = null;
	/**
	 * Full display size in pixels, passed to each child's measure call in onMeasure and onLayout.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	private Thread loadThread = null;

	private AdWebView webView = null;
	/**
	 * Local path of the downloaded file for type 3 ads.
	 */
	private String imagePath = null;

	/**
	 * Holds the most recent report thread, impression or click; each report starts a new one.
	 */
	private Thread clickThread = null;

	/**
	 * Text shown in the small description view.
	 */
	private String logo = null;

	/**
	 * One-shot guard so notifyDisplayed sends at most one impression report per view.
	 */
	private boolean impressionSent = false;
	boolean reported = false;
	
	/**
	 * Shared listener installed for every ad type except 4.
	 */
	private OnClickListener clickListener = new BannerClickListener(this);

	private int backgroundColor;
	private int textColor;

	/**
	 * Runs on loadThread. It builds the payload, posts it, strips CR and LF from the reply, parses
	 * it and downloads content, then reports code 0 when an AdInfo was parsed, 1 when none was, or
	 * 2 when there was no reply.
	 */
	public final class AdLoader implements Runnable {
		private BannerAdView2 bv = BannerAdView2.this;

		public final void run() {
			requestPayload = buildRequestData(adRequest);
			if (null != requestPayload) {
				// The constructor always sets test mode to 0 or 1, so the Integer is not null
				// here.
				if (adRequest.getTestMode().intValue() == 1) {
					responseText = postRequest(agent1TestUrl, requestPayload);
				} else {
					responseText = postRequest(agent1Url, requestPayload);
				}
			}
			if (null != responseText) {
				cleanedXml = responseText.replaceAll("\\n", "");
				cleanedXml = cleanedXml.replaceAll("\\r", "");
				// Keep escaped ampersands intact for the XML parser
				cleanedXml = cleanedXml.replace("&amp;", "#$amp;");

				// A fresh AdState replaces any earlier one; its load and show states become 1 only
				// after an AdInfo is parsed.
				adState = new AdState();
				if (null != cleanedXml) {
					adInfo = parseAdInfo(cleanedXml);
				} else {
					adInfo = null;
				}
				if (null != adInfo) {
					// The downloads run here, off the UI thread, so adBitmap or imagePath is ready
					// before code 0 is reported.
					prepareContent(adInfo);
					adState.setLoadState(1);
					adState.setShowState(1);
					bv.notifyResult(0, "OK");
				} else {
					if (null != cleanedXml) {
						bv.notifyResult(1, "XMLCP IS NULL");
					}
				}
			} else {
				bv.notifyResult(2, "RESULT IS NULL");
			}
		}
	}

	/**
	 * requestMode becomes the request position, uiStyle the ad size type and isTest the test mode
	 * flag. The constructor ends by starting the loader, so the network call begins as soon as the
	 * view is built.
	 */
	public BannerAdView2(Context context, String appId, String afAddress,
			int requestMode, int bgColor, int textColor, String logo,
			int uiStyle, boolean isTest) {
		super(context);
		webView = null;
		this.appId = appId;

		address = afAddress;

		AdUtils.getUserAgent(context);
		this.backgroundColor = bgColor;
		this.textColor = textColor;

		adSizeType = uiStyle;

		// adWidth and adHeight are read below, after this call, to build the ad size string.
		calcAdSize();

		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		this.logo = logo;

		adRequest = new AdRequest();
		adRequest.setAppId(resolveAppId(getContext()));
		adRequest.setRequestType(Integer.valueOf(0));
		adRequest.setVersion(Integer.valueOf(0));
		adRequest.setAdSize(adWidth + "x" + adHeight);
		adRequest.setPlatform(Integer.valueOf(0));
		adRequest.setPosition(Integer.valueOf(requestMode));
		// The signature is built at this point, before the user agent, resolution and test mode
		// are set on the request.
		adRequest.setSign(buildSignature(adRequest));
		adRequest.setUserAgent(AdUtils.getUserAgent(getContext()));
		int[] screenSize = AdUtils.getScreenSize(getContext(), true);
		adRequest.setResolution(screenSize[0] + "x" + screenSize[1]);
		if (isTest) {
			adRequest.setTestMode(Integer.valueOf(1));
		} else {
			adRequest.setTestMode(Integer.valueOf(0));
		}

		// All three endpoints share the host in address and differ only in the script path.
		agent1Url = "https://" + address + "/nusoap/nusoap_agent1.php";
		agent2Url = "https://" + address + "/nusoap/nusoap_agent2.php";
		agent1TestUrl = "https://" + address + "/nusoap/nusoap_agent1_test.php";

		loadThread = new Thread(new AdLoader());
		loadThread.start();
	}

	/**
	 * Returns the appId passed in when it is non-null; otherwise it reads the APP_ID string from
	 * the manifest meta-data, giving null if the meta-data or the key is missing or the package
	 * lookup fails.
	 */
	private String resolveAppId(Context context) {
		String resultAppId;
		if (null != appId) {
			resultAppId = appId;
		} else {
			resultAppId = null;
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo.metaData != null)
					resultAppId = appInfo.metaData.getString("APP_ID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return resultAppId;
	}

	// Reports the impression once, as soon as the view is shown
	final void notifyDisplayed() {

		// Called from onVisibilityChanged, handleMessage and ReadyNotifier; once the flag is set,
		// later calls do nothing. The report runs on its own thread against agent2Url.
		if (isShown() && (false == impressionSent)) {
			if (null != adListener) {
				adListener.onDisplayed(this);
			}
			String reqPayload = buildRequestUrl(adRequest, adInfo, 0, 1, 0);
			AdRequestTask reportTask = new AdRequestTask(reqPayload, agent2Url, true);
			clickThread = new Thread(reportTask);
			clickThread.start();			
			impressionSent = true;
		}
	}

	/**
	 * The codes match those AdLoader passes to notifyResult: 0 builds the views, while 1 and 2
	 * pass the message text to onConnectFailed. Any exception is caught and printed rather than
	 * thrown to the caller.
	 */
	@Override
	public final void handleMessage(Message msg) {

		try {
			switch (msg.what) {
			case 0:
				String displayText = logo;

				// Types 2 and 3 get a transparent background; all other types use the caller's
				// colour.
				if ((2 == adInfo.getAdType()
						.intValue())
						|| (3 == adInfo
								.getAdType().intValue())) {
					setBackgroundColor(Color.TRANSPARENT);
				} else {
					setBackgroundColor(backgroundColor);

				}

				// A web view is created for every type but added only for types 3 and 4; type 0
				// adds no ad view, and every other type gets the image view.
				webView = new AdWebView(getContext());
				adImageView = new ImageView(getContext());
				// setLayerType exists only from API 11, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				webView.setBackgroundColor(Color.TRANSPARENT);
				switch (adInfo.getAdType()) {
				case 0:
					break;
				case 3:
					addView(webView);
					webView.setOnTouchListener(new ImageTouchListener(this));
					break;
				case 4:
					addView(webView);
					break;
				default:
					addView(adImageView);
					break;
				}

				// Children are added in the order ad view, title, description; onMeasure takes the
				// last two as title and description, and onLayout reads them at indexes 1 and 2
				// for types 1 and 3.
				titleView = new TextView(getContext());
				titleView.setMaxLines(2);
				titleView.setTextColor(textColor);
				titleView.setTextSize(16);

				addView(titleView);

				descriptionView = new TextView(getContext());
				descriptionView.setTextColor(textColor);
				descriptionView.setText(displayText);
				descriptionView.setTextSize(10);

				addView(descriptionView);

				// Type 4 taps are handled by ContentTouchListener instead.
				if (4 != adInfo.getAdType().intValue()) {
					setOnClickListener(clickListener);
				}

				// Without ad text the listener still hears that the ad arrived, but no content is
				// loaded and no impression is attempted here.
				if (null == adInfo.getAdText()) {
					if (null != adListener) {
						adListener.onReceivedAd(this);
					}
				} else {
					if (null != adListener) {
						adListener.onReceivedAd(this);
					}
					String title = adInfo.getAdText();
					// Example: a 20-character text becomes its first 16 characters, a newline,
					// then the last 4.
					if (title.length() > 16)
						title = adInfo.getAdText().substring(0, 16)
								+ "\n"
								+ adInfo.getAdText().substring(16,
										adInfo.getAdText().length());
					titleView.setText(title);
					switch (adInfo.getAdType()) {
					case 1:
					case 2:
						if (null != adBitmap) {
							adImageView.setImageBitmap(adBitmap);
						}
						break;
					case 3: {

						if (null != imagePath) {
							String html = new String(
									AdWebView.htmlTemplate).replace(
									"image_path",
									imagePath.substring(imagePath
											.lastIndexOf("/") + 1,
											imagePath.length())).replace(
									"bitmap_width", adWidth + "").replace(
									"bitmap_height", adHeight + "");
							webView.loadDataWithBaseURL("file://"
									+ imagePath.substring(0, imagePath
											.lastIndexOf("/") + 1), html,
									"text/html", "UTF-8", "");
						}
					}
						break;
					case 4: {
						if (null != webView) {
							// Loads the HTML from adInfo, then hands the whole AdInfo to the web
							// view.
							webView.loadData(adInfo.getHtmlContent(),
									"text/html; charset=UTF-8", null);
							webView.loadAd(getContext(), adInfo);
							webView.setOnTouchListener(new ContentTouchListener(this));
						}
					}
						break;
					default:
						break;
					}
					notifyDisplayed();
				}
				break;
			case 1:
				// A null message object becomes an empty string so that toString does not throw.
				if (null == msg.obj) {
					msg.obj = "";
				}
				if (null != adListener) {
					adListener.onConnectFailed(this, msg.obj.toString());
				}
				break;
			case 2:
				if (null == msg.obj) {
					msg.obj = "";
				}
				if (null != adListener) {
					adListener.onConnectFailed(this, msg.obj.toString());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens adData when it is non-empty, else the ad's click URL, then sends a click report to
	 * agent2Url on a new thread and tells the listener. The listeners call it with a null event
	 * and -2 for both coordinates.
	 */
	@Override
	protected final void handleClick(MotionEvent event, int downX, int downY,
			String adData) {

		if (null != adData && 0 != adData.length()) {
			AdUtils.openUrl(getContext(), adData);
		} else {
			AdUtils.openUrl(getContext(), adInfo.getClickUrl());
		}

		String reportAddr = buildRequestUrl(adRequest, adInfo, 1, 0, 1);
		AdRequestTask reportTask = new AdRequestTask(reportAddr, agent2Url, true);
		clickThread = new Thread(reportTask);
		clickThread.start();
		
		if (null != adListener) {
			adListener.onAdClicked(this);
		}
	}

	/**
	 * Runs on the loader thread. Types 1 and 2 download the image as a stream and decode it into
	 * adBitmap; type 3 downloads it to a file and keeps the path in imagePath; other types need
	 * nothing. Returns false on every path, and AdLoader ignores the result.
	 */
	@Override
	protected final boolean prepareContent(Object adObj) {
		final AdInfo adInfo = (AdInfo) adObj;
		Object adResource = null;
		switch (adInfo.getAdType()) {
		case 1:
		case 2:
			adResource = AdUtils.downloadFile(getContext(), adInfo.getImageUrl(), 0);
			adBitmap = AdUtils.decodeBitmap((InputStream) adResource);
			break;
		case 3:
			adResource = AdUtils.downloadFile(getContext(), adInfo.getImageUrl(), 1);
			imagePath = (String) adResource;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The posted ReadyNotifier runs later on the UI thread, after attachment has finished.
		post(new ReadyNotifier(this));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// nothing to lay out before the ad has arrived
		if (getChildCount() == 0)
			return;
		View child = getChildAt(0);

		// These are the sizes from the last measure pass; the measure calls below do not change
		// them.
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		// Type 1 puts the image at the left, scaled to the view height, with the title filling the
		// rest and the description in the bottom-right corner.
		if (adInfo.getAdType().intValue() == 1) {
			child.measure(screenWidth, screenHeight);
			child.setVisibility(View.VISIBLE);

			View titleView = getChildAt(1);

			titleView.measure(screenWidth, screenHeight);
			titleView.setVisibility(View.VISIBLE);

			int titleWidth = titleView.getMeasuredWidth();
			int titleHeight = titleView.getMeasuredHeight();

			if (titleWidth == 0)
				titleHeight = 0;

			View descriptionView = getChildAt(2);

			descriptionView.measure(screenWidth, screenHeight);

			descriptionView.setVisibility(View.VISIBLE);

			int descriptionWidth = descriptionView.getMeasuredWidth();

			int descriptionHeight = descriptionView.getMeasuredHeight();

			if (descriptionWidth == 0)

				descriptionHeight = 0;

			// The whole view is hidden when neither the title nor the image has any width.
			if ((titleWidth + childWidth) == 0)

				setVisibility(View.INVISIBLE);

			else

				setVisibility(View.VISIBLE);

			int finalChildWidth = childWidth;

			int startLeft = 0;

			// Example: view height 50, image 200x100 and width 320 give 48*200/100 = 96, capped at
			// 320, minus 2 is 94; the image spans x 1 to 95 and y 1 to 49, and the title starts at
			// 96.
			if (childHeight > 0) {
				finalChildWidth = (getHeight() - 2) * childWidth / childHeight;
				finalChildWidth = Math.min(finalChildWidth, getWidth());
				finalChildWidth -= 2;
				startLeft = 1;
				child.layout(startLeft, 1, startLeft + finalChildWidth,
						1 + getHeight() - 2);

				titleView.layout(startLeft + finalChildWidth + 1, 0, getWidth(),
						getHeight());
			} else if (titleHeight > 0) {
				titleView.layout(0, 0, getWidth(),
						getHeight());
	
			}
			// Pins the description to the bottom-right corner, one pixel above the bottom edge.
			if (descriptionWidth > 0 && descriptionHeight > 0) {
				descriptionView
						.layout(getWidth() - descriptionWidth, getHeight()
								- descriptionHeight - 1, getWidth(),
								getHeight());
			}
		} else {
			if (adInfo.getAdType().intValue() == 3) {
				View descriptionView = getChildAt(2);

				descriptionView.measure(screenWidth, screenHeight);

				descriptionView.setVisibility(View.VISIBLE);

				int descriptionWidth = descriptionView.getMeasuredWidth();

				int descriptionHeight = descriptionView.getMeasuredHeight();

				if (descriptionWidth == 0)

					descriptionHeight = 0;

				if ((descriptionWidth > 0) && (descriptionHeight > 0)) {
					// Centres against the ad width: a view 480 wide with adWidth 320 gives 80, so
					// the description ends at x 400.
					int deltaHorizontal = (getWidth() - adWidth) / 2;
					descriptionView.layout(getWidth() - deltaHorizontal
							- descriptionWidth, getHeight() - descriptionHeight
							- 1, getWidth() - deltaHorizontal, getHeight());
				}
			}

			// Type 4 scales by the size given in adInfo rather than by the measured size.
			if (adInfo.getAdType().intValue() == 4) {
				childWidth = adInfo.getWidth();
				childHeight = adInfo.getHeight();
			}

			child.measure(screenWidth, screenHeight);
			child.setVisibility(View.VISIBLE);
			// Scales to the view height and centres: a 300x50 ad in a 480x100 view gives 600,
			// capped at 480, laid from x 0 to 480; a zero width or height skips layout.
			if ((childWidth != 0) && (childHeight != 0)) {
				childWidth = Math.min(childWidth * getHeight() / childHeight,
						getWidth());
				childHeight = getHeight();
				child.layout((getWidth() - childWidth) / 2, 0,
						childWidth + (getWidth() - childWidth) / 2,
						childHeight);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// no children before the ad has arrived
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View child1 = getChildAt(0);

		child1.measure(screenWidth, screenHeight);
		// Height is adHeight unless the parent asks for an exact height.
		int usedHeight = adHeight;
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			usedHeight = heightSpecSize;
		}

		final View titleView = getChildAt(getChildCount() - 2);
		titleView.measure(screenWidth, screenHeight);
		final View descriptionView = getChildAt(getChildCount() - 1);
		descriptionView.measure(screenWidth, screenHeight);

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int usedWidth = widthSpecSize;
		// Without an exact width, the width is title plus description plus padding plus 2, capped
		// at screenWidth and, under AT_MOST, at the spec size; for example a 200-pixel title, a
		// 40-pixel description and no padding give 242.
		if (widthSpecMode != MeasureSpec.EXACTLY) {
			int childrenWidth = titleView.getMeasuredWidth()
					+ descriptionView.getMeasuredWidth() + getPaddingLeft()
					+ getPaddingRight() + 2;
			if (childrenWidth > screenWidth) {
				childrenWidth = screenWidth;
			}
			usedWidth = (widthSpecMode == MeasureSpec.AT_MOST) ? Math.min(
					childrenWidth, widthSpecSize) : childrenWidth;
		}

		setMeasuredDimension(usedWidth, usedHeight);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Each visibility change retries the impression, which is sent the first time the view is
		// shown.
		notifyDisplayed();
	}

}
