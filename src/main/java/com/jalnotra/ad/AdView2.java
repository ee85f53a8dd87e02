/*
 * Displays one ad inside a caller-supplied container and drives its lifecycle. The constructor
 * fills an AdRequest with app and device details, attaches the NotifyAdView layout, arms a
 * 3-second timeout and starts a fetch: a fresh network request, or the response cached in
 * SharedPreferences if the last one is under five seconds old. When handleMessage gets what 0 for
 * layout types 2, 4 or 5, it queues a LoadTask off the main thread. LoadTask fetches the image or
 * checks the HTML, sizes the ad and its click rectangle, then posts to AdHandler. AdHandler
 * renders on the main looper, reports impressions and runs show, countdown and close timers.
 * onTouch filters taps through clickArea before handleClick.
 */
package com.jalnotra.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotra.AdBaseView;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.notify.AdUtils;
import com.jalnotra.notify.AdWebView;
import com.jalnotra.notify.NotifyAdView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

public class AdView2 extends AdBaseView implements View.OnTouchListener {
	/**
	 * Holds the decoded bitmap that LoadTask stores under adInfo.getImageUrl(); what 1 in
	 * AdHandler reads it back with the same key. Stays null if the support-library probe in the
	 * constructor fails.
	 */
	private LruCache bitmapCache = null;
	private AdRequest adRequest = null;
	private String key = null;
	/**
	 * Request spec (997, 998 or 996); the constructor always replaces this default.
	 */
	private int adType = 998;
	/**
	 * Screen density; replaced in the constructor and used to turn HTML ad sizes into pixels.
	 */
	private double scale = 1.5d;
	private Drawable logo = null;
	private RelativeLayout parentLayout = null;
	private NotifyAdView viewBuilder = null;
	/**
	 * Tappable region in view pixels, set by LoadTask after scaleRect. While it is null, onTouch
	 * ignores taps on the ad.
	 */
	private Rect clickArea = null;
	/**
	 * Backs the five-second response cache and the "notify_type" setting that chooses the
	 * close-button behaviour.
	 */
	private SharedPreferences cachePrefs = null;
	/**
	 * Created with the view, so its soft reference points at this instance from the start.
	 */
	private AdHandler handler = new AdHandler(this);

	/**
	 * Static, so the mode is shared by every instance; AdHandler reads it to decide when an
	 * impression counts as displayed.
	 */
	public static void setAdMode(AdBaseView.AdMode adMode) {
		AdBaseView.adMode = adMode;
	}

/**
 * @param key 应用密钥
 * @param container 外部容器
 * @param adSpec 请求方式 (997/998/996)
 */
	@SuppressWarnings({ "deprecation" })
	public AdView2(Context context, String key, View container, int adSpec) {
		super(context);
		adSizeType = 4;
		calcAdSize();
		this.key = key;
		this.adType = adSpec;
		// The context must be an Activity, or this cast throws.
		this.scale = AdUtils.getDensity((Activity) getContext());
		final String urlString = buildUrl(adType);
		final int spec = adType;
		final int[] screenSize = AdUtils.getScreenSize(this.getContext(),
				false);
		// Request time in whole seconds since the epoch.
		final long time = System.currentTimeMillis() / 1000;
		final String[] es = AdUtils.getDeviceIds(getContext());
		adRequest = new AdRequest();
		adRequest.setAppId(this.key);
		adRequest.setSystemVersion(1);
		adRequest.setStatus(4);
		adRequest.setBusinessId(0);
		adRequest.setTimeMode(0);
		adRequest.setAdCount(AdUtils.sdkVersion);
		adRequest.setAppName(AdUtils.getAppName(this.getContext()));
		adRequest.setPackageName(this.getContext().getPackageName());
		adRequest.setAppVersion(AdUtils.getAppVersion(this.getContext()));
		adRequest.setDeviceModel(AdUtils.getDeviceModel(getContext()));
		adRequest.setTime(String.valueOf(time));
		if (spec == 997)
			adRequest.setClientVersion(0);
		else if (spec == 998)
			adRequest.setClientVersion(1);
		else if (spec == 996)
			adRequest.setClientVersion(2);
		adRequest.setBusinessId(AdUtils.getBusinessId());
		adRequest.setSessionId(AdUtils.getSessionId());
		adRequest.setSource(27);
		adRequest.setSystemVersion(AdUtils.getSystemVersion(getContext()));
		adRequest.setSdkVersion(AdUtils.getSdkVersion(getContext()));
		// Device ids are URL-encoded; empty strings are sent when none are available.
		if (es != null) {
			adRequest.setPrimaryDeviceId(URLEncoder.encode(es[0]));
			adRequest.setSecondaryDeviceId(URLEncoder.encode(es[1]));
		} else {
			adRequest.setPrimaryDeviceId("");
			adRequest.setSecondaryDeviceId("");
		}
		adRequest.setSessionId(0);
		adRequest.setAdWidth(adWidth);
		adRequest.setAdHeight(adHeight);
		// Ad size is the full screen width by three quarters of the height, in integer arithmetic:
		// for 1080x1920, 1920 / 4 * 3 gives "1080x1440".
		adRequest.setAdSize(screenSize[0] + "x" + screenSize[1] / 4 * 3);
		// The signature is computed here, before the resolution, cell, root, carrier, density,
		// HTML5 and device fields below are set.
		adRequest.setSign(buildSignature(adRequest));
		adRequest.setResolution(screenSize[0] + "x" + screenSize[1]);
		int[] cell_info = AdUtils.getCellInfo(getContext());
		// Duration and cid are set only when cell info is available; otherwise they keep the
		// request's defaults.
		if (cell_info != null) {
			adRequest.setDuration("" + cell_info[0]);
			adRequest.setCid("" + cell_info[1]);
		}
		adRequest.setRootFlag(AdUtils.getRootStatus(getContext()));
		adRequest.setClientVersion(requestMode);
		adRequest.setCarrier(AdUtils.getCarrier(this.getContext()) == null ? ""
				: AdUtils.getCarrier(this.getContext()));
		adRequest.setDensity(AdUtils.getDensity((Activity) this.getContext()));
		adRequest.setHtml5Flag(getContext().getSharedPreferences("sp_dev_info",
				Context.MODE_PRIVATE).getInt("html5", 0));
		adRequest.setDeviceGrade(AdUtils.getDeviceGrade());
		adRequest.setDeviceId(AdUtils.getDeviceId(getContext()));
		parentLayout = new RelativeLayout(context);
		// The layout is added to the container before any data is loaded. Id 0 and zero sizes give
		// an initial, empty layout that updateLayout rebuilds later.
		viewBuilder = new NotifyAdView(getContext());
		((ViewGroup) container).addView(viewBuilder.createView(parentLayout,
				getContext(), 0, 0, 0, true, 0));
		// Arms the watchdog: AdHandler turns what 0 into a delayed what 3 with arg2 = -1, which
		// reports REQUEST_TIMEOUT unless showText or a failure removes it first.
		handler.sendEmptyMessage(0);
		try {
			// Class.forName throws when a class is missing, so the null checks never decide
			// anything. A missing class ends in the toast and the early return, and then no cache,
			// prefs or request is set up.
			if (Class.forName("android.support.v4.util.LruCache") != null) {
				if (Class.forName("android.support.v4.app.NotificationCompat") != null)
					;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(
					this.getContext(),
					"请添加最新版的android-support-v4 或 v13.jar",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The cache gets a quarter of the maximum heap; for a 256 MB heap that is 64 MB.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		bitmapCache = new BitmapLruCache(this, maxMemory / 4);
		cachePrefs = getContext().getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE);
		long lastTime = cachePrefs.getLong("sp_cacheTime", 0);

		long now = System.currentTimeMillis() / 1000;
		// Goes to the network only when the saved fetch time is more than five seconds old. With
		// lastTime = 100 and now = 104, the gap is 4, so the cached response is replayed. A
		// missing time reads as 0 and always forces a network request.
		if (now - lastTime > 5L) {
			scheduler.execute(new AdBaseView.RequestTask("bi=" + adRequest.getBusinessId()
					+ "&an=" + URLEncoder.encode((String) adRequest.getAppName()) + "&aid=" + adRequest.getAppId()
					+ "&sv=" + adRequest.getSdkVersion() + "&cv=" + adRequest.getClientVersion()
					+ "&sy=" + adRequest.getSystemVersion() + "&st=" + adRequest.getStatus()
					+ "&as=" + adRequest.getAdSize() + "&ac=" + adRequest.getAdCount()
					+ "&tm=" + adRequest.getTimeMode() + "&se=" + adRequest.getSessionId()
					+ "&ti=" + adRequest.getTime() + "&ud=" + adRequest.getUuid()
					+ "&to=" + adRequest.getToken() + "&ro=" + adRequest.getRootFlag()
					+ "&re=" + adRequest.getRequestId() + "&dt=" + adRequest.getDeviceType()
					+ "&db=" + adRequest.getDbVersion() + "&lat=" + adRequest.getLatitude()
					+ "&lon=" + adRequest.getLongitude() + "&nt=" + adRequest.getNetType()
					+ "&src=" + adRequest.getSource() + "&du=" + adRequest.getDuration()
					+ "&gd=" + adRequest.getDeviceGrade() + "&ua=" + URLEncoder.encode((String) adRequest.getUserAgent())
					+ "&andid=" + adRequest.getAndroidId() + "&html5=" + adRequest.getHtml5Flag()
					+ "&deny=" + adRequest.getDeny() + "&blac=" + adRequest.getBlacklist()
					+ "&cid=" + adRequest.getCid() + "&ov=" + adRequest.getOverlay()
					+ "&mc=" + adRequest.getMac(), urlString, 4));
		} else {
			// Replays the cached response string in place of a query; this assumes "sp_cacheData"
			// was stored with the cache time.
			scheduler.execute(new AdBaseView.RequestTask(cachePrefs
					.getString("sp_cacheData", null), 4));
		}
	}

	/**
	 * Runs on the scheduler thread, not the UI thread, because it may download. Returns null for a
	 * null URL, a failed decode or any exception.
	 */
	private Bitmap loadBitmap(String urlString, boolean firstMatchWidth) {
		Bitmap bitmap = null;
		try {
			int[] sizes = AdUtils.getScreenSize(this.getContext(), true);
			if (urlString == null)
				return null;
			int maxWidth = sizes[0];
			SharedPreferences localCache = this.getContext()
					.getSharedPreferences("sp_bitmap_local", Context.MODE_PRIVATE);
			// Downloaded files are indexed by URL in "sp_bitmap_local". The download is repeated
			// when there is no entry or the file has been deleted.
			String fileLocalPath = localCache.getString(urlString, null);
			if (fileLocalPath == null || !new File(fileLocalPath).exists()) {
				fileLocalPath = (String) AdUtils.downloadFile(this
						.getContext(), urlString, 1);
				bitmap = BitmapFactory.decodeFile(fileLocalPath);
				// The path is recorded only after a successful decode, so a broken download is
				// tried again next time.
				if (bitmap != null) {
					SharedPreferences.Editor editor = localCache.edit();
					editor.putString(urlString, fileLocalPath);
					editor.commit();
				}
			} else {
				bitmap = BitmapFactory.decodeFile(fileLocalPath);
			}
			if (bitmap == null) {
				AdUtils.log("CREATE_BITMAP_FAILED");
				return null;
			} else {
				if (firstMatchWidth) {
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					float scaleWidth = (float) maxWidth / bitmapWidth;
					// Multiplying and dividing by the same height makes scaleHeight equal
					// scaleWidth, so scaling keeps the aspect ratio. A 540x300 image on a
					// 1080-wide screen scales by 2.0 to 1080x600.
					float scaleHeight = ((float) bitmapHeight * scaleWidth)
							/ bitmapHeight;
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postScale(scaleWidth, scaleHeight);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
							bitmapHeight, matrix, true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Static and bound to the main looper, so all UI work happens on the UI thread. It keeps only
	 * a soft reference to the view, and each method rebuilds that reference from msg.obj when it
	 * has been cleared. That is why senders put the view into msg.obj.
	 */
	static final class AdHandler extends Handler {
		SoftReference adRef = null;
		/**
		 * Set by what 2 (automatic close); once set, later render messages 1 and 4 are ignored.
		 */
		private boolean closed = false;

		/**
		 * Finds a child of the current layout; returns null if the view or layout is gone or the
		 * lookup throws.
		 */
		private View getViewById(int id, Message msg) {
			View v = null;
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				v = ((AdView2) adRef.get()).parentLayout.findViewById(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		public AdHandler(AdView2 adView2) {
			super(Looper.getMainLooper());
			adRef = new SoftReference(adView2);
		}

		void onClicked(Message msg) {
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				AdView2 ad = (AdView2) adRef.get();
				if (ad.adListener != null)
					ad.adListener.onAdClicked(ad);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Passes the ad data to the view builder, then rebuilds the layout. The layout id depends
		 * on the position index, the content height, and a flag that is 1 when tips is non-empty.
		 * A null tips throws and is only logged, so callers must pass text.
		 */
		private void updateLayout(String tips, int bitmapWidth,
				int bitmapHeight, Message msg) {
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				AdView2 ad = (AdView2) adRef.get();
				ad.viewBuilder.setAdData(ad.adInfo, ad.adRequest, ad);
				int layoutId = ad.computeViewId(
						ad.adInfo.positionIndex(), bitmapHeight, tips
								.length() > 0 ? 1 : 0);
				ad.viewBuilder.createView(ad.parentLayout, ad.getContext(),
						layoutId, bitmapWidth, bitmapHeight,
						ad.adInfo.template() == 1,
						ad.adInfo.getLayoutType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Applies the text and colour scheme and the logo. It then always replaces any pending
		 * what 3 and what 2 with one what 3 after showDelay seconds, which cancels the 3-second
		 * timeout once rendering has run.
		 */
		private void showText(String tips, Message msg) {
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				AdView2 ad = (AdView2) adRef.get();
				TextView tx = (TextView) ad.parentLayout
						.findViewById(70005);
				try {
					if (adRef.get() == null)
						adRef = new SoftReference(((AdView2) msg.obj));
					ad = (AdView2) adRef.get();
					// With no visible text view or blank text, the block with id 70006 is hidden,
					// but only when a logo was set.
					if (tx == null || !tx.isShown() || tips == null
							|| tips.trim().length() <= 0) {
						if (ad.parentLayout.findViewById(70006) != null) {
							if (ad.logo != null)
								ad.parentLayout.findViewById(70006)
										.setVisibility(View.GONE);
						}
					} else {
						tx.setText(tips);
						// Grey background and black text are used unless both colours are
						// non-empty. A colour that Color.parseColor rejects is logged, and the
						// view keeps whatever was set before it.
						if (ad.adInfo.textColor() == null
								|| ad.adInfo.textBgColor() == null
								|| ad.adInfo.textBgColor().length() == 0
								|| ad.adInfo.textColor().length() == 0) {
							if (ad.parentLayout.findViewById(70006) != null)
								ad.parentLayout
										.findViewById(70006)
										.setBackgroundColor(
												Color.parseColor("#dadada"));
							tx.setTextColor(Color.BLACK);
						} else {
							try {
								tx.setTextColor(Color
										.parseColor(ad.adInfo.textColor()));
								if (ad.parentLayout.findViewById(70006) != null)
									ad.parentLayout
											.findViewById(70006)
											.setBackgroundColor(
													Color
															.parseColor(ad.adInfo
																	.textBgColor()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (adRef.get() == null)
						adRef = new SoftReference(((AdView2) msg.obj));
					ad = (AdView2) adRef.get();
					// Template 2 hides view 70004 when a logo exists; other templates show the
					// logo in view 70002.
					if (ad.adInfo.template() == 2) {
						if (ad.parentLayout.findViewById(70004) != null)
							if (ad.logo != null)
								ad.parentLayout.findViewById(70004)
										.setVisibility(View.GONE);
					} else {
						if (ad.parentLayout.findViewById(70002) != null)
							if (ad.logo != null)
								((ImageView) ad.parentLayout
										.findViewById(70002))
										.setImageDrawable(ad.logo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.removeMessages(3);
				this.removeMessages(2);
				Message msg1 = new Message();
				msg1.what = 3;
				// arg1 carries "notify_type" so that what 3 can decide whether to reveal the close
				// button (type 2). arg2 stays 0, so this message does not report a timeout.
				msg1.arg1 = ad.cachePrefs.getInt("notify_type", 0);
				this.sendMessageDelayed(msg1, ad.adInfo
						.showDelay() * 1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Starts the countdown flow for notify types 1 to 3, styles the close button and notifies
		 * the listener. Other types skip the countdown message.
		 */
		private void onAdReceived(Message msg) {
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				AdView2 ad = (AdView2) adRef.get();
				// Countdown covers the show and close delays together: 3 + 5 gives 5 ticks
				// starting at 8.
				int countdown = ad.adInfo.showDelay()
						+ ad.adInfo.closeDelay();
				int type = ad.cachePrefs.getInt("notify_type", 0);
				switch (type) {
				case 1:
				case 2:
				case 3:
					Message msg1 = new Message();
					msg1.what = 5;
					msg1.arg1 = countdown;
					msg1.arg2 = type;
					this.sendMessage(msg1);
					break;
				}
				TextView cross = (TextView) ad.parentLayout
						.findViewById(70008);
				if (cross != null) {
					int[] ss = AdUtils
							.getScreenSize(ad.getContext(), true);
					int defColor = Color.parseColor("#779a9a9a");
					// The radius is an eighth of the screen width, divided as an integer before
					// the float cast: 1080 gives 135.
					float r = (float) (ss[0] / 8);
					float[] outerR = { r, r, r, r, r, r, r, r };
					GradientDrawable drawable = new GradientDrawable();
					drawable.setColor(defColor);
					drawable.setCornerRadii(outerR);
					cross.setBackgroundDrawable(drawable);
				}
				if (ad.adListener != null) {
					ad.adListener.onReceivedAd(ad);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void onFailed(String reason, Message msg) {
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				AdView2 ad = (AdView2) adRef.get();
				if (ad.adListener != null)
					ad.adListener.onConnectFailed(ad,
							reason);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Listener callback first, then the impression report; what 3, 4, 1 and 7 route here.
		 */
		private void onDisplayed(Message msg) {
			try {
				if (adRef.get() == null)
					adRef = new SoftReference(((AdView2) msg.obj));
				AdView2 ad = (AdView2) adRef.get();
				if (ad.adListener != null)
					ad.adListener.onDisplayed(ad);
				AdBaseView.reportImpression(ad.adInfo, ad.adState,
						ad.adRequest, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void handleMessage(Message msg) {
			// The view is read before the switch; if it has been collected and msg.obj is empty, c
			// is null, and that is not caught here.
			super.handleMessage(msg);
			if (adRef.get() == null)
				adRef = new SoftReference(((AdView2) msg.obj));
			AdView2 c = (AdView2) adRef.get();
			switch (msg.what) {
			// Fetch or load failure: stops the show and close timers, then reports "failed".
			case -1:
				this.removeMessages(3);
				this.removeMessages(2);
				onFailed("failed", msg);
				break;
			// Reached after showDelay (from showText) or after 3 s as a timeout (from what 0). It
			// always schedules the automatic close.
			case 3:
				TextView cross = (TextView) getViewById(70008, msg);
				if (msg.arg1 == 2 && cross != null) {
					cross.setOnTouchListener((View.OnTouchListener) adRef
							.get());
					cross.setVisibility(View.VISIBLE);
				}
				// Only the watchdog message from what 0 sets arg2 to -1.
				if (msg.arg2 == -1) {
					onFailed("REQUEST_TIMEOUT", msg);
				}
				// Closes after closeDelay seconds, or after 1 ms when no ad info arrived.
				long time = c.adInfo == null ? 1L
						: c.adInfo.closeDelay() * 1000L;
				sendEmptyMessageDelayed(2, time);
				// In CPM mode, the impression is counted here, when the show timer fires and an ad
				// view is on screen.
				if (AdBaseView.adMode == AdBaseView.AdMode.CPM) {
					if ((getViewById(70001, msg) != null && getViewById(70001, msg).isShown())
						|| (getViewById(70010, msg) != null && getViewById(70010, msg).isShown())
						|| (getViewById(70007, msg) != null && getViewById(70007, msg).isShown())) {
						onDisplayed(msg);
					}
				}
				break;
			// HTML ad: height keeps the original aspect ratio across the full screen width. For
			// 600x250 on 1080 px, cH = 1080 * 250 / 600 = 450; a zero width falls back to
			// adHeight.
			case 4:
				if (closed)return;
				String text = AdBaseView.getAdText(c.adInfo);
				int h = c.adInfo.originalHeight();
				int w = c.adInfo.originalWidth();
				int cH = w > 0 ? c.screenWidth * h / w : c.adHeight;
				int cW = c.screenWidth;
				updateLayout(text, cW, cH, msg);
				AdWebView webView = (AdWebView) getViewById(70007, msg);
				// The web view exists only in layouts that include id 70007. Without it, only the
				// text step runs, and no receive or display callback fires.
				if (webView != null) {
					webView.setWebViewClient(new SpreadRedirectClient(
							this, c));
					webView.loadAd(c.getContext(), c.adInfo);
					webView
							.setOnTouchListener(new ClickHandler(
									this, c.getContext(), c.adInfo,
									c.adState, c.adRequest, c, msg));
					webView
							.loadData(c.adInfo.getHtmlContent(),
									"text/html; charset=UTF-8", null);
					onAdReceived(msg);
					// Outside CPM mode the impression is counted at once if the web view is
					// visible.
					if (AdBaseView.adMode != AdBaseView.AdMode.CPM) {
						if (getViewById(70007, msg) != null && getViewById(70007, msg).isShown()) {
							onDisplayed(msg);
						}
					}
				}
				showText(text, msg);
				break;
			// Image ad: the bitmap must already be in the cache under the image URL that LoadTask
			// used as its key. If it is missing, nothing renders, but showText(null) still runs
			// and reschedules the timers.
			case 1:
				if (closed)return;
				Bitmap bitmap = (Bitmap) c.bitmapCache
						.get(c.adInfo.getImageUrl());
				String tips = null;
				if (bitmap != null) {
					tips = AdBaseView.getAdText(c.adInfo);
					updateLayout(tips, bitmap.getWidth(), bitmap
							.getHeight(), msg);
					ImageView mainImage = (ImageView) getViewById(70010, msg);
					ImageView smallImage = (ImageView) getViewById(70001, msg);
					// Layout type 2 draws the image as the background of view 70010; the others
					// set it into view 70001.
					if (c.adInfo.getLayoutType() == 2) {
						if (mainImage != null)
							mainImage.setBackgroundDrawable(new BitmapDrawable(
									c.getResources(), bitmap));
					} else {
						if (smallImage != null)
							smallImage.setImageBitmap(bitmap);
					}
					onAdReceived(msg);
					if (AdBaseView.adMode != AdBaseView.AdMode.CPM) {
						if ((smallImage != null && smallImage.isShown())
							|| (mainImage != null && mainImage.isShown())
							|| (getViewById(70007, msg) != null && getViewById(70007, msg).isShown())) {
							onDisplayed(msg);
						}
					}
				}
				showText(tips, msg);
				break;
			// Watchdog for the constructor's fetch: without a later showText or failure, this what
			// 3 reports REQUEST_TIMEOUT after 3 s.
			case 0:
				Message msg1 = new Message();
				msg1.what = 3;
				msg1.arg2 = -1;
				sendMessageDelayed(msg1, 3000L);
				break;
			// Automatic close: blocks any later rendering and drops the listener and the current
			// task, so callbacks that arrive afterwards reach no one.
			case 2:
				closed=true;
				this.removeMessages(3);
				try {
					if (adRef.get() == null)
						adRef = new SoftReference(((AdView2) msg.obj));
					AdView2 ad = (AdView2) adRef.get();
					if (ad.adListener != null)
						ad.adListener.onAdClose(ad);
					ad.currentTask = null;
					ad.adListener = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Close by the user (close() or a tap on view 70008): cancels both timers but does not
			// set closed.
			case 6:
				try {
					if (adRef.get() == null)
						adRef = new SoftReference(((AdView2) msg.obj));
					AdView2 ad = (AdView2) adRef.get();
					this.removeMessages(3);
					this.removeMessages(2);
					if (ad.adListener != null)
						ad.adListener.onAdClosedByUser(ad);
					ad.currentTask = null;
					ad.adListener = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				TextView cross_tx = (TextView) getViewById(70008, msg);
				// arg2 is the notify type from onAdReceived: type 2 shows the skip label, type 1
				// counts down and type 3 hands the container 70009 to the listener.
				switch (msg.arg2) {
				case 2:
					if (cross_tx != null)
						cross_tx.setText("跳过");
					break;
				case 1:
					// Shows the number and posts the next tick one second later. Starting at 3, it
					// shows 3, 2, 1, then the 0 tick stops the loop.
					if (msg.arg1 > 0) {
						if (cross_tx != null)
							cross_tx.setText(msg.arg1 + "");
						Message next = new Message();
						next.what = 5;
						next.arg1 = msg.arg1 - 1;
						next.arg2 = 1;
						this.sendMessageDelayed(next, 1000L);
					}
					break;
				case 3:
					try {
						if (adRef.get() == null)
							adRef = new SoftReference(((AdView2) msg.obj));
						AdView2 ad = (AdView2) adRef.get();
						if (ad.adListener != null) {
							ad.adListener.onAdNotifyCustomCallback(
									(RelativeLayout) ad.parentLayout
											.findViewById(70009),
									ad.adInfo.showDelay(),
									ad.adInfo.closeDelay());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Impression triggered by a click when clickAction is 1 (see handleClick).
			case 7:
				onDisplayed(msg);
				break;
			}
		}
	}

	/**
	 * Runs on the scheduler. It sizes the ad from the loaded image or HTML, parses the click area,
	 * caches the bitmap under key, then posts what 1, 4 or -1 to AdHandler with the view in
	 * msg.obj.
	 */
	final class LoadTask implements Runnable {
		private AdView2 adView = AdView2.this;
		private String key = null;

		public LoadTask(String key) {
			this.key = key;
		}

		@Override
		public final void run() {
			switch (adView.adInfo.getLayoutType()) {
			// Banner: the image keeps its size, and the ad is treated as screen width by five
			// sixths of it. On 1080 px that is 1080x900.
			case 2:
				String imageUrl = this.adView.adInfo.getBannerUrl();
				boolean shouldMatchParentWidth = false;
				int[] sizes = AdUtils.getScreenSize(this.adView
						.getContext(), true);
				Rect rect = new Rect();
				Message msg = new Message();
				Bitmap computedBitmap = null;
				if (imageUrl != null)
					computedBitmap = loadBitmap(imageUrl,
							shouldMatchParentWidth);
				if (computedBitmap != null) {
					adView.bitmapCache.put(key, computedBitmap);
					Rect computedRect = null;
					if (shouldMatchParentWidth) {
						computedRect = new Rect(0, 0, computedBitmap
								.getWidth(), computedBitmap
								.getHeight());
					} else {
						computedRect = new Rect(0, 0, sizes[0],
								sizes[0] * 5 / 6);
					}
					// adWidth and adHeight take the bitmap's real size, while the request and ad
					// info receive the computed banner box.
					adView.adWidth = computedBitmap.getWidth();
					adView.adHeight = computedBitmap.getHeight();
					if (!shouldMatchParentWidth) {
						adView.adRequest.setAdWidth(sizes[0]);
						adView.adRequest.setAdHeight(sizes[0] * 5 / 6);
						adView.adInfo.setWidth(sizes[0]);
						adView.adInfo.setHeight(sizes[0] * 5 / 6);
					} else {
						adView.adRequest.setAdWidth(adView.adWidth);
						adView.adRequest.setAdHeight(adView.adHeight);
						adView.adInfo.setWidth(adView.adWidth);
						adView.adInfo.setHeight(adView.adHeight);
					}
					try {
						if (adView.adInfo.getClickArea() != null) {
							// Expects the form "(l, t, r, b)" with four integers. Any other count
							// leaves clickArea as it was, and a parse error clears it, which makes
							// the whole ad tappable.
							String click_area = adView.adInfo.getClickArea()
									.replace("(", "").replace(")", "");
							String[] rs = click_area.split(",");
							if (rs.length == 4) {
								adView.clickArea = AdUtils.createRect(Integer
										.valueOf(rs[0].trim()),
										Integer.valueOf(rs[1]
												.trim()),
										Integer.valueOf(rs[2]
												.trim()),
										Integer.valueOf(rs[3]
												.trim()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						adView.clickArea = null;
					}
					// Converts the thousandths-based area into pixels of the computed box.
					rect = scaleRect(computedRect, adView.clickArea);
					adView.clickArea = rect;
					msg.what = 1;
					msg.obj = adView;
					adView.handler.sendMessage(msg);
				} else {
					msg.what = -1;
					msg.obj = adView;
					adView.handler.sendMessage(msg);
				}
				break;
			// HTML ad: no image is loaded, and empty content fails at once with -1.
			case 4:
				String htmlContent = adView.adInfo.getHtmlContent();
				msg = new Message();
				if (htmlContent == null || htmlContent.length() <= 0) {
					msg.what = -1;
					msg.obj = adView;
					adView.handler.sendMessage(msg);
				} else {
					Rect computedRect = null;
					try {
						// Original size times density: 320 x 50 at scale 1.5 becomes 480 x 75
						// pixels.
						double width = adView.adInfo.originalWidth() * adView.scale;
						double height = adView.adInfo.originalHeight()
								* adView.scale;
						adView.adWidth = (int) width;
						adView.adHeight = (int) height;
						adView.adInfo.setWidth((int) width);
						adView.adInfo.setHeight((int) height);
						computedRect = new Rect(0, 0,
								(int) width, (int) height);
						if (adView.adInfo.getClickArea() != null) {
							String click_area = adView.adInfo.getClickArea()
									.replace("(", "").replace(")", "");
							String[] rs = click_area.split(",");
							if (rs.length == 4) {
								adView.clickArea = AdUtils.createRect(Integer
										.valueOf(rs[0].trim()),
										Integer.valueOf(rs[1]
												.trim()),
										Integer.valueOf(rs[2]
												.trim()),
										Integer.valueOf(rs[3]
												.trim()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						adView.clickArea = null;
					}
					adView.clickArea = scaleRect(computedRect, adView.clickArea);
					msg.what = 4;
					msg.obj = adView;
					adView.handler.sendMessage(msg);
				}
				break;
			// Other layouts: only the first of the comma-separated image URLs is used, scaled to
			// the screen width. The ad box is the scaled bitmap itself.
			default:
				// Throws if getImageUrls() is null; prepareContent rejects blank URL lists for
				// these layouts.
				String[] imgs = this.adView.adInfo.getImageUrls().split(",");
				imageUrl = imgs[0];
				shouldMatchParentWidth = true;
				sizes = AdUtils.getScreenSize(this.adView.getContext(), true);
				rect = new Rect();
				msg = new Message();
				computedBitmap = null;
				if (imageUrl != null)
					computedBitmap = loadBitmap(imageUrl,
							shouldMatchParentWidth);
				if (computedBitmap != null) {
					adView.bitmapCache.put(key, computedBitmap);
					Rect computedRect = null;
					if (shouldMatchParentWidth) {
						computedRect = new Rect(0, 0, computedBitmap
								.getWidth(), computedBitmap
								.getHeight());
					} else {
						computedRect = new Rect(0, 0, sizes[0],
								sizes[0] * 5 / 6);
					}
					adView.adWidth = computedBitmap.getWidth();
					adView.adHeight = computedBitmap.getHeight();
					if (!shouldMatchParentWidth) {
						adView.adRequest.setAdWidth(sizes[0]);
						adView.adRequest.setAdHeight(sizes[0] * 5 / 6);
						adView.adInfo.setWidth(sizes[0]);
						adView.adInfo.setHeight(sizes[0] * 5 / 6);
					} else {
						adView.adRequest.setAdWidth(adView.adWidth);
						adView.adRequest.setAdHeight(adView.adHeight);
						adView.adInfo.setWidth(adView.adWidth);
						adView.adInfo.setHeight(adView.adHeight);
					}
					try {
						if (adView.adInfo.getClickArea() != null) {
							String click_area = adView.adInfo.getClickArea()
									.replace("(", "").replace(")", "");
							String[] rs = click_area.split(",");
							if (rs.length == 4) {
								adView.clickArea = AdUtils.createRect(Integer
										.valueOf(rs[0].trim()),
										Integer.valueOf(rs[1]
												.trim()),
										Integer.valueOf(rs[2]
												.trim()),
										Integer.valueOf(rs[3]
												.trim()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						adView.clickArea = null;
					}
					rect = scaleRect(computedRect, adView.clickArea);
					adView.clickArea = rect;
					msg.what = 1;
					msg.obj = adView;
					adView.handler.sendMessage(msg);
				} else {
					msg.what = -1;
					msg.obj = adView;
					adView.handler.sendMessage(msg);
				}
				break;
			}
		}
	}

	
	/**
	 * Maps a click area given in thousandths onto a box in pixels. Box (0,0,1080,900) and area
	 * (0,500,1000,1000) give (0,450,1080,900). The arithmetic is integer, multiplying before
	 * dividing.
	 */
	private static Rect scaleRect(Rect should, Rect is) {
		if (should == null || is == null)
			return should; // 没有点击区域时整个广告可点
		return new Rect(is.left * should.right / 1000, is.top * should.bottom
				/ 1000, is.right * should.right / 1000, is.bottom * should.bottom
				/ 1000);
	}

	private ImageView getLogoView() {
		return (ImageView) parentLayout.findViewById(70002);
	}

	public final RelativeLayout getParentLayout() {
		return this.parentLayout;
	}

	@Override
	protected final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			switch (adInfo.getLayoutType()) {
			case 2:
			case 4:// HTML5 广告在LoadTask中处理
			case 5:
				scheduler.execute(new LoadTask(this.adInfo.getImageUrl()));
				break;
			default:
				break;
			}
			break;
		// The finally block always posts what -1, so this branch reports a failure whatever
		// msg.obj holds.
		case 1:
			try {
				if (msg.obj == null)
					msg.obj = "";
			} catch (Exception e) {
			} finally {
				Message msg1 = new Message();
				msg1.what = -1;
				msg1.obj = this;
				handler.sendMessage(msg1);
			}
			break;
		}
	}

	@Override
	protected final void handleClick(MotionEvent ev, int upX, int upY, String url) {
		// Records the touch and opens the link before the listener is told, so that tracking runs
		// even when no listener is set.
		trackTouch(ev, upX, upY, adRequest, adInfo, adState);
		openLink(this.getContext(), adInfo, url);
		if (adInfo.clickAction() == 1) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = this;
			handler.sendMessage(msg);
		}
		if (adListener != null)
			adListener.onAdClicked(this);
		// Unless clickAction is 2, a click cancels the pending timeout, render and close messages,
		// so the ad stays up.
		if (adInfo.clickAction() != 2) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(3);
			handler.removeMessages(2);
		}
	}

	@Override
	protected final boolean prepareContent(Object data) {
		boolean res = true;
		switch (adInfo.getLayoutType()) {
		case 4:// HTML5 广告没有图片，内容在LoadTask中检查
			break;
		case 2:
			if (adInfo.getBannerUrl() != null
					&& !adInfo.getBannerUrl().trim().equals(""))
				break;
			// 横幅地址为空时继续检查图片地址
		default:
			if (adInfo.getImageUrls() == null
					|| adInfo.getImageUrls().trim().equals(""))
				res = false;
			break;
		}
		return res;
	}

	/**
	 * Posts what 6 so the close runs on the main looper, whichever thread calls this.
	 */
	public final void close() {
		try {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = this;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (view.getId()) {
			// A tap on view 70008 closes the ad through what 6, without the click checks below.
			case 70008:
				Message msg = new Message();
				msg.what = 6;
				msg.obj = this;
				handler.sendMessage(msg);
				return flag;
			default:
				break;
			}
			adInfo.setUpX((int) event.getX());
			adInfo.setUpY((int) event.getY());

			Rect rect = clickArea;
			if(rect != null){
				int currentX=(int) event.getX();
				int currentY=(int) event.getY();
				// Views 70006 and 20005 count as clicks anywhere; other views only inside
				// clickArea.
				if (rect.contains(currentX, currentY)
					||view.getId() == 70006
					|| view.getId() == 20005
						) {
					if (AdUtils.isNetworkAvailable(this.getContext())) {
						long dt = event.getEventTime() - event.getDownTime();
						// The press duration from down to up is checked by isClickValid before the
						// action and ad checks run.
						if (isClickValid(adInfo, dt)) {
							if (AdUtils.checkAction(this.getContext(), adInfo
									.adIndex(), adInfo.getImageUrl())) {
								if (AdUtils.isAdValid(
										adInfo, true)) {
									// A tap on view 70006 moves the event to (-999, -999). The hit
									// size becomes the full ad width by a quarter of its height:
									// 900 high gives 225.
									if (view.getId() == 70006) {
										event.setLocation(-999.0F, -999.0F);
										adInfo.setHitWidth(adInfo.getWidth());
										adInfo.setHitHeight(adInfo.getHeight()
												.intValue() / 4);
									}
									// Click mode 1 opens and reports the link directly; other
									// modes go through handleClick and its timer handling.
									if (adState.getClickMode() == 1) {
										openLinkAndReport(
												this.getContext(), adInfo, null, true);
									} else {
										handleClick(event, adInfo.getUpX(),
												adInfo.getUpY(), null);
									}
								}
							}
						}
					}
				}
			}
			return flag;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
		default:
			flag = true;
			return flag;
		case MotionEvent.ACTION_DOWN:
			adInfo.setDownX((int) event.getX());
			adInfo.setDownY((int) event.getY());
			flag = true;
			return flag;
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Routed through setBackgroundDrawable so the colour applies to the inner layout, not this
		// view.
		setBackgroundDrawable(new ColorDrawable(color));
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		// Calls made before the constructor builds parentLayout are ignored.
		if (parentLayout != null)
			parentLayout.setBackgroundDrawable(drawable);
	}

	/**
	 * A null drawable is ignored. If the logo view exists yet, the logo shows at once; otherwise
	 * showText applies it after the layout is built.
	 */
	public final void setLogo(Drawable drawable) {
		if (drawable != null) {
			logo = drawable;
			if (getLogoView() != null)
				getLogoView().setImageDrawable(this.logo);
		}
	}
}
