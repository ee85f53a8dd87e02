/*
 * A banner view that repeatedly asks for an ad, builds the view for whatever comes back, and
 * reports when it is shown, clicked or closed. The constructor calls scheduleRefresh(0), which
 * queues a RefreshTask on the shared scheduler. That task checks window visibility, foreground
 * state and screen lock, then fills an AdRequest, builds the query string and queues a
 * RequestTask. handleMessage then either reports a failure or runs AdLoader.load, which rebuilds
 * the child views, starts the title/subtitle animation loop and queues the next refresh. The
 * loadScheduled flag keeps at most one refresh pending, so every path that ends a cycle must clear
 * it before calling scheduleRefresh again.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.AdBaseView;
import com.jalnotra.notify.AdUtils;
import com.jalnotra.notify.AdWebView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @ClassName: BannerAd 
 * @description banner广告
 */
public class BannerAd extends AdBaseView implements View.OnTouchListener {
	/** 广告列表 */
	private ArrayList activeViews = null;
	/** 广告请求 */
	private AdRequest requestInfo = null;
	/** 广告图片地址 */
	private String imagePath = null;
	/** 广告刷新时间 */
	private int refreshInterval = 30;
	/** 广告计数器 */
	private int count = 1;
	/** 广告类型 */
	private int adType = 998;
	/** 是否显示关闭按钮 */
	private boolean closeVisible = true;
	private boolean requested = false;
	/** 标志位 */
	private boolean windowVisible = false;
	/**
	 * Stays true until scheduleRefresh is called with a nonzero delay; while it is true,
	 * onWindowVisibilityChanged does not queue a refresh.
	 */
	private boolean firstLoad = true;
	/**
	 * Set when a RefreshTask is queued and cleared only by RescheduleTask, handleMessage,
	 * AdLoader.load or a hidden-window RefreshTask; scheduleRefresh does nothing while it is set.
	 */
	private boolean loadScheduled = false;
	/**
	 * Makes notifyDisplayed report at most once; only AdLoader.load resets it, and only for
	 * instances that do not auto-show.
	 */
	private boolean impressionSent = false;
	private boolean initialized = false;
	/**
	 * Static, so every banner shares it; AdLoader sets it to adHeight - 1 and TextSwitchListener
	 * reads it at each step, so the banner loaded last decides the slide height for all of them.
	 */
	private static int slideDistance = 30;
	private String appId;
	/** 自动显示广告 */
	boolean autoShow = true;

	/**
	 * @Constructor: BannerAd 
	 * @param context 上下文
	 * @param AppID 应用程序ID
	 * @param adType 广告类型
	 */
	public BannerAd(Context context, String AppID, int adType, int initW) {
		// The public constructor always passes mode -1 and then clears autoShow, so each completed
		// load forces a fresh impression report through notifyDisplayed.
		this(context, AppID, adType, initW, -1);
		autoShow = false;
	}

	/**
	 * 广告初始化
	 * @Constructor: BannerAd 
	 * @param context
	 * @param AppID
	 * @param adType 广告类型
	 * @param initW
	 * @param mode
	 */
	private BannerAd(Context context, String AppID, int adType,
			int initW, int mode) {
		super(context);
		// 设定广告尺寸并计算宽高
		adSizeType = initW;
		// adWidth and adHeight are read just below and during every load, so the size must be
		// computed before anything else.
		calcAdSize();
		// Replaces the field default of 30. With -1, handleMessage skips rescheduling after
		// failures, and the RefreshTask that load queues stops at its delay check.
		refreshInterval = -1;
		this.adType = adType;
		initialized = false;
		appId = AppID;
		windowVisible = true;
		firstLoad = true;
		if (activeViews == null)
			activeViews = new ArrayList();
		// A zero delay asks for the first ad at once and leaves firstLoad true.
		scheduleRefresh(0);
		// A blank placeholder that holds the banner height until the first load calls
		// removeAllViews.
		RelativeLayout rl = new RelativeLayout(getContext());
		addView(rl, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, adHeight));
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, adHeight));
		invalidate();
	}

	/**
	 * 创建广告动画
	 * @MethodName: buildAnimation 
	 * @param fromX	横向移动起始点
	 * @param toX	横向移动目标点
	 * @param fromY	竖向移动起始点
	 * @param toY	竖向移动目标点
	 * @param AlphaFrom	透明度起始点
	 * @param AlphaTo	透明度目标点
	 * @param durationTime	动画时长
	 * @param startOffset	动画开始时间
	 */
	private static AnimationSet buildAnimation(int fromX, int toX, int fromY,
			int toY, float AlphaFrom, float AlphaTo, int durationTime,
			int startOffset) {
		// Stays null only if building the animations throws, in which case the exception is
		// printed and null is returned.
		AnimationSet set = null;
		try {
			// Passing false lets each child keep its own interpolator. The translate and the alpha
			// share duration and offset, so the view moves and fades together. Example:
			// (0,0,0,-49,1,0,300,3000) waits 3 s, then over 300 ms moves the view 49 px up while
			// fading it out.
			set = new AnimationSet(false);
			AlphaAnimation alpha = new AlphaAnimation(AlphaFrom, AlphaTo);
			TranslateAnimation translate = new TranslateAnimation(
					fromX, toX, fromY, toY);
			alpha.setStartOffset(startOffset);
			alpha.setDuration(durationTime);
			translate.setDuration(durationTime);
			translate.setStartOffset(startOffset);
			set.addAnimation(translate);
			set.addAnimation(alpha);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}

	/**
	 * 定期发送广告请求
	 * @MethodName: scheduleRefresh 
	 * @param sleep 间隔时间（秒）
	 */
	private void scheduleRefresh(int sleep) {
		// sleep:间隔
		if (sleep != 0) {
			// Any nonzero delay, including -1, marks the first load as done, which lets
			// onWindowVisibilityChanged reschedule later.
			firstLoad = false;
		}
		if (!loadScheduled) {
			// The scheduler is a static shared by all instances; a negative delay is treated as
			// zero, so the task runs at once.
			scheduler.schedule(new RefreshTask(sleep), sleep, TimeUnit.SECONDS);
			loadScheduled = true;
		}
	}

	/**
	 * 通知广告展现
	 * 如果布局中广告可见，并且没有发送过展示广告的统计请求
	 * 发送展示广告报告
	 * @MethodName: notifyDisplayed 
	 */
	final void notifyDisplayed() {
		// isShown needs this view and all its ancestors to be visible and attached. A call made
		// before that is simply skipped and can succeed later from onVisibilityChanged.
		if (isShown() && !impressionSent) {
			if (adListener != null)
				adListener.onDisplayed(this);
			reportImpression(adInfo, adState, requestInfo, true);
			impressionSent = true;
		}
	}

	/**
	 * Used while the app is in the background: after the wait it re-enters the normal refresh path
	 * with the same delay.
	 */
	final class RescheduleTask implements Runnable {
		private BannerAd owner = BannerAd.this;
		private int delaySeconds = -1;

		public RescheduleTask(int delaySeconds) {
			this.delaySeconds = delaySeconds;
		}

		public final void run() {
			// The flag must be cleared first, or scheduleRefresh would see a pending task and do
			// nothing.
			this.owner.loadScheduled = false;
			this.owner.scheduleRefresh(delaySeconds);

		}
	}

	/**
	 * 广告加载类
	 * 	1、构建广告视图
	 * 		1.1 构建按钮
	 * 		1.2 构建文字说明布局
	 * 		1.3 构建背景布局
	 * 	2、设定广告动画 
	 * @TypeName: AdLoader 
	 */
	final class AdLoader {
		/**
		 * Builds one ad's views inside the owner. The fields below are filled by findViewById
		 * after the layout is built and then drive content loading and animation.
		 */
		private BannerAd owner = BannerAd.this;
		private AdInfo adData = null;
		private String titleText = null;
		private String subText = null;
		private AdWebView adWebView = null;
		private WebView webView = null;
		private TextView titleView = null;

		public AdLoader(AdInfo adInfo) {
			this.adData = adInfo;
		}

		/**
		 * 构建广告布局
		 * 	1、构建网页容器
		 * 	2、构建广告相对布局
		 * 	3、构建并放置关闭按钮
		 * @MethodName: load 
		 */
		public final void load() {
			// Drops the previous ad, the placeholder and the old close button, so every load
			// rebuilds the banner from scratch.
			owner.removeAllViews();
			// The product lies in [0,10); taking it mod 6 maps [0,6) to 0-5 and [6,10) to 0-3.
			// Example: 7.3 % 6 = 1.3, which becomes theme 1. Themes 0-3 are therefore picked twice
			// as often as 4 and 5.
			final int theme = (int) ((Math.random() * 10) % 6);
			final HashMap colors = BannerAd.getColorScheme(theme);
			View adView = null;
			if (adData != null) {
				final double density = AdUtils.getDensity(owner.getContext());
				// 网页广告展示容器
				AdWebView htmlWebView = new AdWebView(owner.getContext());
				// 广告触摸区域相对布局
				RelativeLayout adBigWrapper = new RelativeLayout(owner
						.getContext());
				//广告展现宽度
				final int showWidth = owner.adWidth > 0 ? owner.adWidth
						: RelativeLayout.LayoutParams.WRAP_CONTENT;
				// The logo is read from the classpath asset. BitmapDrawable decodes the stream in
				// its constructor, so the stream can be closed right after.
				InputStream is = owner.getClass().getResourceAsStream(
						"/assets/logo_banner.png");
				BitmapDrawable logoDrawable = new BitmapDrawable(is);
				AdUtils.close(is);

				RelativeLayout.LayoutParams widthParams = new RelativeLayout.LayoutParams(showWidth,
						RelativeLayout.LayoutParams.FILL_PARENT);
				RelativeLayout.LayoutParams wFillParams = new RelativeLayout.LayoutParams(showWidth,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The icon is 60% of the height, with integer division done first. Example: a
				// height of 55 gives 55/10*6 = 30.
				RelativeLayout.LayoutParams iconWarpParams = new RelativeLayout.LayoutParams(
						owner.adHeight / 10 * 6, owner.adHeight / 10 * 6);
				RelativeLayout.LayoutParams bigWarpParams = new RelativeLayout.LayoutParams(
						owner.adWidth, owner.adHeight);

				RelativeLayout.LayoutParams imageWarpParams = new RelativeLayout.LayoutParams(
						owner.adWidth, owner.adHeight);
				RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(
						owner.adWidth, owner.adHeight);

				RelativeLayout.LayoutParams bigPicParams = null;
				RelativeLayout.LayoutParams wrap = new RelativeLayout.LayoutParams(
						owner.adHeight, owner.adHeight);

				RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(
						owner.adHeight, owner.adHeight);
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						owner.adWidth, owner.adHeight);
	
				// 根据屏幕密度决定标识图片的显示大小
				if (density == 2) {
					int picWidth = logoDrawable.getBitmap().getWidth();
					int picHeight = logoDrawable.getBitmap().getHeight();
					bigPicParams = new RelativeLayout.LayoutParams(picWidth,
							picHeight);
				} else if (density == 3) {
					int picWidth = (int) (logoDrawable.getBitmap().getWidth() * 1.5);
					int picHeight = (int) (logoDrawable.getBitmap().getHeight() * 1.5);
					bigPicParams = new RelativeLayout.LayoutParams(picWidth,
							picHeight);
				} else if (density > 3) {
					int picWidth = (int) (logoDrawable.getBitmap().getWidth() * 3);
					int picHeight = (int) (logoDrawable.getBitmap().getHeight() * 3);
					bigPicParams = new RelativeLayout.LayoutParams(picWidth,
							picHeight);
				} else {
					int picWidth = logoDrawable.getBitmap().getWidth() / 4 * 3;
					int picHeight = logoDrawable.getBitmap().getHeight() / 4 * 3;
					bigPicParams = new RelativeLayout.LayoutParams(picWidth,
							picHeight);
				}

				WebView webContainer = new WebView(owner.getContext());
				TextView titleView = new TextView(owner.getContext());
				TextView subtitleView = new TextView(owner.getContext());
				ImageView logoView = new ImageView(owner.getContext());
				RelativeLayout contentWrap = new RelativeLayout(owner
						.getContext());
				RelativeLayout iconContainer = new RelativeLayout(owner
						.getContext());
				RelativeLayout iconWrapper = new RelativeLayout(owner
						.getContext());
				ImageView bigImage = new ImageView(owner.getContext());
				// The logo sits at the bottom-right corner. Each layout branch adds it after the
				// content, so it draws on top.
				bigImage.setBackgroundDrawable(logoDrawable);
				bigWarpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageWarpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				bigPicParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bigPicParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// These fixed ids let the findViewById calls after the switch find the views, and
				// let onTouch recognise the close button (10006).
				htmlWebView.setId(20003);
				webContainer.setId(10001);
				titleView.setId(10002);
				subtitleView.setId(10003);
				logoView.setId(10004);
				contentWrap.setId(10005);
				iconWrapper.setId(10008);
				iconContainer.setId(10009);
				owner.setId(10007);
				subtitleView.setVisibility(View.GONE);
				// setLayerType only exists from API 11, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					htmlWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				htmlWebView.setBackgroundColor(Color.TRANSPARENT);
				webContainer.setBackgroundColor(Color.TRANSPARENT);
				webContainer.setVerticalScrollBarEnabled(false);
				webContainer.setHorizontalScrollBarEnabled(false);
				titleView.setTextSize(14.0F);
				subtitleView.setTextSize(12.0F);
				titleView.setMaxLines(2);
				subtitleView.setMaxLines(2);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				subtitleView.setEllipsize(TextUtils.TruncateAt.END);
				// 设定标题颜色
				if (adData.getTitleColor() != null
						&& !adData.getTitleColor().equals(""))
					titleView
							.setTextColor(Color.parseColor(adData
									.getTitleColor()));
				else
					titleView.setTextColor(Color.parseColor((String) colors
							.get("title")));
				// 设定描述颜色
				if (adData.getSubtitleColor() != null
						&& !adData.getSubtitleColor().equals(""))
					subtitleView.setTextColor(Color.parseColor(adData
							.getSubtitleColor()));
				else
					subtitleView.setTextColor(Color.parseColor((String) colors
							.get("subtitle")));
				// 根据广告类型构建不同的广告布局
				switch (adData.getAdType()) {
				// By this point, ad-supplied colors have taken priority over the random theme.
				// Color.parseColor throws on a malformed value, and nothing in load catches it, so
				// it reaches handleMessage's outer catch. Type 0 fills the banner with
				// webContainer, which shows the downloaded image once the HTML template is loaded
				// further down, and sends its touches to onTouch.
				case 0:
					owner.addView(webContainer, imageWarpParams);
					owner.addView(bigImage, bigPicParams);
					adView = owner;
					webContainer.setOnTouchListener(owner);
					break;
				// Types 1 and 2 are text banners: an optional image tile on the left, the title,
				// and an action button on the right. imagePath comes from prepareContent, and the
				// image tile is colored only when an image exists.
				case 1:
				case 2:
					if (owner.imagePath != null) {
						if (adData.getBgColor() != null
								&& !adData.getBgColor().equals(""))
							iconWrapper.setBackgroundColor(Color.parseColor(adData
									.getBgColor()));
						else
							iconWrapper.setBackgroundColor(Color.parseColor((String) colors
									.get("icon")));
					}

					if (adData.getBgColor() != null
							&& !adData.getBgColor().equals(""))
						contentWrap.setBackgroundColor(Color.parseColor(adData
								.getBgColor()));
					else
						contentWrap.setBackgroundColor(Color.parseColor((String) colors
								.get("parent")));
					// 设定标题颜色
					if (adData.getTitleColor() != null
							&& !adData.getTitleColor().equals(""))
						titleView.setTextColor(Color.parseColor(adData
								.getTitleColor()));
					else
						titleView.setTextColor(Color.parseColor((String) colors
								.get("title")));
					// 设定描述颜色
					if (adData.getSubtitleColor() != null
							&& !adData.getSubtitleColor().equals(""))
						subtitleView.setTextColor(Color.parseColor(adData
								.getSubtitleColor()));
					else
						subtitleView.setTextColor(Color.parseColor((String) colors
								.get("subtitle")));
					// 设定按钮背景颜色
					if (adData.getBehaveColor() != null
							&& !adData.getBehaveColor().equals(""))
						iconContainer.setBackgroundColor(Color.parseColor(adData
								.getBehaveColor()));
					else
						iconContainer.setBackgroundColor(Color.parseColor((String) colors
								.get("behave")));
					// 设定按钮布局参数
					int iconSideSize = (owner.adHeight << 3) / 10;
					// The side is 80% of the height. Example: a height of 50 gives (50<<3)/10 =
					// 400/10 = 40. For these types, webContainer is shown inside the left tile
					// instead of filling the banner.
					RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
							iconSideSize, iconSideSize);
					iconWrapper.setGravity(Gravity.CENTER);
					iconWrapper.addView(webContainer, iconParams);
					// 设定按钮所示图片
					String fileName = "";
					// Picks a bundled button icon from the icon type; any value not listed uses
					// the same icon as 1.
					switch (adData.getIconType()) {
					case 1:
						fileName = "icon_web.png";
						break;
					case 2:
						fileName = "icon_down.png";
						break;
					case 4:
						fileName = "icon_maps.png";
						break;
					case 8:
						fileName = "icon_ems.png";
						break;
					case 16:
						fileName = "icon_email.png";
						break;
					case 32:
						fileName = "icon_call.png";
						break;
					case 64:
						fileName = "icon_video.png";
						break;
					default:
						fileName = "icon_web.png";
					}
					InputStream iconIs = owner.getClass().getResourceAsStream(
							"/assets/" + fileName);
					BitmapDrawable iconDrawable = new BitmapDrawable(iconIs);
					AdUtils.close(iconIs);
					logoView.setBackgroundDrawable(iconDrawable);
					// 调整按钮布局大小
					iconWarpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					iconContainer.addView(logoView, iconWarpParams);
					// The button column is an adHeight-sized square at the right edge.
					wrap.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					contentWrap.addView(iconContainer, wrap);

					// 放置标题文字
					widthParams.width = showWidth - owner.adHeight;
					iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					if (owner.imagePath != null)
						widthParams.addRule(RelativeLayout.RIGHT_OF,
								iconWrapper.getId());
					else
						widthParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// The title starts adWidth/64 from its left neighbour. The widths set below
					// replace the one set above.
					widthParams.setMargins(owner.adWidth / 64, 0, 0, 0);
					// Each adHeight-wide square, plus adWidth/32, is taken off the width. Example:
					// with adWidth 640 and adHeight 100, the title is 640-200-20 = 420 px wide
					// with an image and 640-100-20 = 520 px without one.
					if (owner.imagePath != null) {
						widthParams.width = showWidth - (owner.adHeight << 1)
								- owner.adWidth / 32;
						wFillParams.width = showWidth - (owner.adHeight << 1)
								- owner.adWidth / 32;
					} else {
						widthParams.width = showWidth - owner.adHeight
								- owner.adWidth / 32;
						wFillParams.width = showWidth - owner.adHeight
								- owner.adWidth / 32;
					}
					titleView.setGravity(Gravity.CENTER_VERTICAL);
					contentWrap.addView(iconWrapper, fill);
					contentWrap.addView(titleView, widthParams);
					owner.addView(contentWrap, bigWarpParams);

					// A transparent full-size overlay added after the content. Later children get
					// touches first, so taps anywhere on the banner reach onTouch.
					owner.addView(adBigWrapper, linearParams);
					adBigWrapper.setOnTouchListener(owner);
					owner.addView(bigImage, bigPicParams);
					adView = owner;
					break;
				// HTML ads send their touches to BannerTouchTracker instead of owner.onTouch, so
				// onTouch's click checks do not run for them.
				case 4:
					htmlWebView.loadAd(owner.getContext(), adData);
					htmlWebView.setWebViewClient(new BannerRedirectClient(
							owner, adData));
					htmlWebView.setOnTouchListener(new BannerTouchTracker(owner,
							owner.getContext(), adData, owner.adState, owner.requestInfo, adData));
					owner.addView(htmlWebView, bigParams);
					owner.addView(bigImage, bigPicParams);
					adView = owner;
					break;
				}
			}

			// 放置关闭按钮
			if (owner.closeVisible) {
				ImageView closeView = new ImageView(owner.getContext());
				closeView.setId(10006);
				InputStream closeIs = owner.getClass().getResourceAsStream(
						"/assets/close_ad_btn.png");
				BitmapDrawable closeDrawable = new BitmapDrawable(closeIs);
				AdUtils.close(closeIs);
				closeView.setClickable(true);
				closeView.setOnTouchListener(owner);
				closeView.setBackgroundDrawable(closeDrawable);
				RelativeLayout.LayoutParams closePosition = new RelativeLayout.LayoutParams(
						owner.adHeight / 3, owner.adHeight / 3);
				closePosition.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closePosition.addRule(RelativeLayout.CENTER_VERTICAL);
				owner.addView(closeView, closePosition);
			}
			// 寻找相应的布局
			this.adWebView = ((AdWebView) adView.findViewById(20003));
			this.webView = ((WebView) adView.findViewById(10001));
			this.titleView = ((TextView) adView.findViewById(10002));
			// 设定广告的标题和描述
			switch (adData.getAdType()) {

			// Type 1 titles come from the title field and type 2 titles from the text field; both
			// use the subtitle as the second line.
			case 1:
				titleText = adData.getAdTitle();
				subText = adData.getAdSubTitle();
				break;
			case 2:
				titleText = adData.getAdText();
				subText = adData.getAdSubTitle();
				break;
			}
			if (adData.getAdType() == 4) {
				if ((adWebView != null) && (adData.getHtmlContent() != null))
					if (!adData.getHtmlContent().startsWith("http://")
							&& !adData.getHtmlContent().startsWith("https://")) {
						adWebView.loadData(adData.getHtmlContent(),
								"text/html; charset=UTF-8", null);
					} else {
						adWebView.loadUrl(adData.getHtmlContent());
					}
			} else {
				if ((webView != null) && (owner.imagePath != null)) {
					String htmlTemplate = AdWebView.htmlTemplate;
					String fileName = owner.imagePath
							.substring(owner.imagePath.lastIndexOf("/") + 1,
									owner.imagePath.length());
					String html = htmlTemplate
							.replace("image_path", fileName)
							.replace("bitmap_width", "" + owner.adWidth)
							.replace("bitmap_height", "" + owner.adHeight);
					final String basePath = "file://"
							+ owner.imagePath.substring(0, owner.imagePath
									.lastIndexOf("/") + 1);
					webView.loadDataWithBaseURL(basePath, html, "text/html",
							"UTF-8", "");
				}
				// 实现文字动画效果
				if ((titleText != null) && (titleView != null)
						&& (titleText.length() > 0)) {

					// Title size by length: under 10 characters gives 18, 10-14 gives 16, 15-20
					// gives 14, and longer titles get 12. Example: a 19-character title is shown
					// at 14.
					if (titleText.length() < 10) {
						titleView.setTextSize(18);
					} else if (titleText.length() > 9
							&& titleText.length() <= 14) {
						titleView.setTextSize(16);
					} else if (titleText.length() > 14
							&& titleText.length() <= 20) {
						titleView.setTextSize(14);
					} else {
						titleView.setTextSize(12);
					}
					// Text inside braces, as matched by the pattern, is colored with the theme's
					// keyword color.
					titleView.setText(AdUtils.highlightKeywords(titleText,
							"\\{([^\\}]*)\\}",
							Color.parseColor((String) colors.get("keyword"))));
					// The title/subtitle loop starts only if the subtitle has non-blank text;
					// otherwise the title stays still.
					if ((subText != null) && (subText.trim().length() > 0)) {
						BannerAd.slideDistance = owner.adHeight - 1;
						// Example: with adHeight 50 the slide distance is 49, so the title waits 3
						// s, then slides 49 px up and fades out over 300 ms. TextSwitchListener
						// then takes over.
						AnimationSet aniSet = buildAnimation(0, 0, 0,
								-BannerAd.slideDistance, 1.0F, 0.0F, 300, 3000);
						aniSet.setAnimationListener(owner.new TextSwitchListener(
								titleView, titleText, subText, Color
										.parseColor((String) colors
												.get("keyword")), 0, 0, 0));
						titleView.setAnimation(aniSet);
						titleView.startAnimation(aniSet);
					}
				}
			}
			// Closes this cycle and queues the next one. With the constructor's refreshInterval of
			// -1, the queued RefreshTask does nothing.
			owner.loadScheduled = false;
			owner.scheduleRefresh(owner.refreshInterval);
			// Instances built without auto-show report an impression after every load, not just
			// the first.
			if (!owner.autoShow) {
				owner.impressionSent = false;
				owner.notifyDisplayed();
			}
			owner.invalidate();
		}
	}

	/**
	 * Cycles through four steps, each started when the previous animation ends. The constructor
	 * ignores the offset and type arguments, so it always starts at step 0 with zero offsets.
	 */
	final class TextSwitchListener implements Animation.AnimationListener {
		private String text2 = "";
		private String text1 = "";
		private TextView textView = null;
		private int type = 0;
		private int color = 0;
		private int offsetX = 0;
		private int offsetY = 0;
		private BannerAd owner = BannerAd.this;

		public TextSwitchListener(TextView text, String text1, String text2,int color, int offsetX, int offsetY,
				int type) {
			this.textView = text;
			this.text1 = text1;
			this.text2 = text2;
			this.offsetX = 0;
			this.offsetY = 0;
			this.type = 0;
			this.color = color;
		}
 
		/**
		 * With d = slideDistance: step 0 slides text2 in from +d after 100 ms; step 1 holds it for
		 * 3.1 s and slides it out to +d; step 2 slides text1 in from -d; step 3 holds it for 3.1 s
		 * and slides it out to -d, then back to step 0. Font size uses the same length buckets as
		 * AdLoader.
		 */
		public final void onAnimationEnd(Animation animation) {
			AnimationSet animSet = null;
			String text = "";
			switch (this.type) {
			case 0:
				text = this.text2;
				type = 1;
				if (this.text2.length() < 10) {
					textView.setTextSize(18);
				} else if (this.text2.length() > 9 && this.text2.length() <= 14) {
					textView.setTextSize(16);
				} else if (this.text2.length() > 14
						&& this.text2.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}

				animSet = buildAnimation(this.offsetX, this.offsetX,
						this.offsetY + slideDistance, this.offsetY, 0.0F, 1.0F,
						300, 100);
				break;
			case 1:
				text = this.text2;
				type = 2;
				animSet = buildAnimation(this.offsetX, this.offsetX,
						this.offsetY, this.offsetY + slideDistance, 1.0F, 0.0F,
						300, 3100);
				if (text2.length() < 10) {
					textView.setTextSize(18);
				} else if (text2.length() > 9 && text2.length() <= 14) {
					textView.setTextSize(16);
				} else if (text2.length() > 14 && text2.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				break;
			case 2:
				text = this.text1;
				type = 3;
				if (this.text1.length() < 10) {
					textView.setTextSize(18);
				} else if (this.text1.length() > 9 && this.text1.length() <= 14) {
					textView.setTextSize(16);
				} else if (this.text1.length() > 14
						&& this.text1.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				animSet = buildAnimation(this.offsetX, this.offsetX,
						this.offsetY - slideDistance, this.offsetY, 0.0F, 1.0F,
						300, 100);
				break;
			case 3:
				text = this.text1;
				type = 0;
				animSet = buildAnimation(this.offsetX, this.offsetX,
						this.offsetY, this.offsetY - slideDistance, 1.0F, 0.0F,
						300, 3100);
				if (text1.length() < 10) {
					textView.setTextSize(18);
				} else if (text1.length() > 9 && text1.length() <= 14) {
					textView.setTextSize(16);
				} else if (text1.length() > 14 && text1.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				break;
			default:
				break;
			}

			// The text is set before the next animation starts, so a slide-in begins with the new
			// text already in place.
			this.textView.setText(AdUtils.highlightKeywords(text,
                            "\\{([^\\}]*)\\}", this.color));
			// animSet is null only if buildAnimation failed, which ends the loop.
			if (animSet != null) {
				animSet.setAnimationListener(this);
				this.textView.setAnimation(animSet);
				this.textView.startAnimation(animSet);
			}
			return;
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}

	/*
	 * <p>Title: handleMessage</p> 
	 * <p>Description: 处理广告消息</p> 
	 * @param message
	 * @see com.jalnotra.AdBaseView#handleMessage(android.os.Message)
	 */
	@Override
	protected final void handleMessage(Message message) {
		// A null adInfo counts as no fill whatever the message says. The flag is cleared so a
		// later refresh can be queued.
		try {
			if (this.adInfo == null) {
				if (this.adListener != null) {
					this.adListener.onConnectFailed(this, "NO_FILL");
				}
				this.loadScheduled = false;
				if (this.refreshInterval != -1) {
					scheduleRefresh(this.refreshInterval);
				}

			} else {
				switch (message.what) {
				// what 0 means an ad arrived: the listener is told first, then the views are
				// built.
				case 0:
					if (this.adListener != null) {
						this.adListener.onReceivedAd(this);
					}
					new AdLoader(this.adInfo).load();
					break;
				//接收失败
				case 1:
					// The finally block always tells the listener. A null obj becomes the string
					// "null", so only an empty string is replaced by UNKNOW_ERROR.
					String msg = "";
					try {
						this.loadScheduled = false;
						if (this.refreshInterval != -1) {
							scheduleRefresh(this.refreshInterval);
						}
						msg = String.valueOf(message.obj);
						if (msg.equals("")) {
							msg = "UNKNOW_ERROR";
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg = e.toString();
					} finally {
						if (adListener != null) {
							adListener.onConnectFailed(this, msg);
						}
					}
					break;
				}
			}
		} catch (Exception e) {

			// This also catches exceptions thrown in AdLoader.load, such as a bad color string or
			// an unknown ad type, and reports them as a connection failure.
			e.printStackTrace();
			if (this.adListener != null)
				this.adListener.onConnectFailed(this, e.toString());
		}
	}

	/*
	 * <p>Title: handleClick</p> 
	 * <p>Description: 处理广告点击</p> 
	 * @param event
	 * @param x
	 * @param y
	 * @param clickUrl
	 * @see com.jalnotra.AdBaseView#handleClick(android.view.MotionEvent, int, int, java.lang.String)
	 */
	@Override
	protected final void handleClick(MotionEvent event,
			int x, int y, String clickUrl) {
		// 20分钟后广告失效
		if (System.currentTimeMillis() - this.adInfo.getCreateTime() > 1200000) {
			AdUtils.log("ad has expired");
		} else {
			// An ad that is still valid is tracked first, then its link is opened, and only then
			// is the listener told.
			trackTouch(event, x, y, this.requestInfo,
					this.adInfo, this.adState);
			openLink(getContext(), this.adInfo, clickUrl);
			if (this.adListener != null)
				this.adListener.onAdClicked(this);

		}

	}

	/**
	 * 不显示关闭按钮
	 * @MethodName: disableClose 
	 * @param disable
	 */
	public final void disableClose(boolean disable) {
		// The close button is built during load, so the change shows from the next load on.
		this.closeVisible = !disable;
	}

	final class RefreshTask implements Runnable {
		/**
		 * Runs on the scheduler thread and does the request side of a refresh cycle; delay is the
		 * interval this cycle was queued with.
		 */
		private BannerAd owner = BannerAd.this;
		/** 任务执行时间 */
		private int delay = 0;

		public RefreshTask(int delay) {
			this.delay = delay;
		}

		public final void run() {
			// The scheduler is rebuilt if it is missing or was shut down, so later schedule calls
			// in this run work.
			if ((scheduler == null) || (scheduler.isTerminated()))
				scheduler = Executors.newScheduledThreadPool(1);
			// 不可见不执行
			if (!owner.windowVisible) {
				owner.loadScheduled = false;
				return;
			}
			// A delay of -1 skips everything below and leaves loadScheduled set.
			if (this.delay != -1) {
				// In the background the request is skipped and retried through RescheduleTask.
				// Example: a first load (delay 0) waits 15 s.
				if (!AdUtils.isAppForeground(owner.getContext())) {
					int interval = this.delay;
					if (interval <= 0)
						interval = 15;
					// 间隔后重新安排刷新
					scheduler.schedule(owner.new RescheduleTask(interval),
							interval, TimeUnit.SECONDS);
					return;
				}
				// 屏幕未锁屏，发送请求
				if (!AdUtils.isScreenLocked(owner.getContext())) {
					// 将广告加入到显示列表
					if (!owner.activeViews.contains(owner)) {
						owner.activeViews.add(owner);
					}
					// Fields are filled in order. Session id, system version and client version
					// are set more than once, and the last call wins; the client version ends as
					// requestMode.
					String urlString = buildUrl(owner.adType);
					long time = System.currentTimeMillis() / 1000L;
					String[] deviceIds = AdUtils.getDeviceIds(owner
							.getContext());
					owner.requestInfo = new AdRequest();
					owner.requestInfo.setAppId(owner.appId);
					owner.requestInfo.setSystemVersion(1);
					owner.requestInfo.setStatus(0);
					owner.requestInfo.setBusinessId(0);
					owner.requestInfo.setTimeMode(0);
					owner.requestInfo.setAdCount(AdUtils.sdkVersion);
					owner.requestInfo.setAppName(AdUtils.getAppName(owner
							.getContext()));
					owner.requestInfo.setPackageName(owner.getContext()
							.getPackageName());
					owner.requestInfo.setAppVersion(AdUtils
							.getAppVersion(owner.getContext()));
					owner.requestInfo.setDeviceModel(AdUtils
							.getDeviceModel(owner.getContext()));
					owner.requestInfo.setTime(String.valueOf(time));
					if (owner.adType == 997) {
						owner.requestInfo.setClientVersion(0);
					} else if (owner.adType == 998) {
						owner.requestInfo.setClientVersion(1);
					} else if (owner.adType == 996) {
						owner.requestInfo.setClientVersion(2);
					}
					owner.requestInfo.setBusinessId(AdUtils.getBusinessId());
					owner.requestInfo.setSessionId(AdUtils.getSessionId());
					owner.requestInfo
							.setSource(Integer.valueOf(27));
					owner.requestInfo.setSystemVersion(AdUtils
							.getSystemVersion(owner.getContext()));
					owner.requestInfo.setSdkVersion(AdUtils
							.getSdkVersion(owner.getContext()));
					// Without device ids both fields become empty; otherwise the first two entries
					// are URL-encoded.
					if (deviceIds != null) {
						owner.requestInfo
								.setPrimaryDeviceId(URLEncoder.encode(deviceIds[0]));
						owner.requestInfo
								.setSecondaryDeviceId(URLEncoder.encode(deviceIds[1]));
					} else {
						owner.requestInfo.setPrimaryDeviceId("");
						owner.requestInfo.setSecondaryDeviceId("");
					}
					owner.requestInfo.setSessionId(0);
					owner.requestInfo.setAdSize(owner.adWidth + "x"
							+ owner.adHeight);
					owner.requestInfo.setAdWidth(owner.adWidth);
					owner.requestInfo.setAdHeight(owner.adHeight);
					int[] results = AdUtils.getCellInfo(owner.getContext());
					if (results != null) {
						owner.requestInfo.setDuration("" + results[0]);
						owner.requestInfo.setCid("" + results[1]);
					}
					int[] ints = AdUtils.getScreenSize(owner.getContext(), true);
					owner.requestInfo.setResolution(ints[0] + "x" + ints[1]);
					// The signature is computed here, before the root flag, carrier, density,
					// html5 flag, grade and device id are set.
					owner.requestInfo
							.setSign(buildSignature(owner.requestInfo));
					owner.requestInfo.setRootFlag(AdUtils
							.getRootStatus(owner.getContext()));
					owner.requestInfo.setClientVersion(requestMode);
					owner.requestInfo.setCarrier(AdUtils
							.getCarrier(owner.getContext()));
					owner.requestInfo.setDensity(AdUtils
							.getDensity(owner.getContext()));
					SharedPreferences getH5 = owner.getContext()
							.getSharedPreferences("sp_dev_info",
									Context.MODE_PRIVATE);
					// The html5 flag comes from shared preferences and defaults to 0.
					owner.requestInfo.setHtml5Flag(getH5.getInt("html5", 0));
					owner.requestInfo
							.setDeviceGrade(AdUtils.getDeviceGrade());
					owner.requestInfo
							.setDeviceId(AdUtils.getDeviceId(owner.getContext()));

					// Values are joined without encoding (only the device ids were encoded above),
					// and all spaces are removed. Example: an app name of "My App" is sent as
					// "MyApp"; a null getter shows up as "null".
					String url = ("bi=" + owner.requestInfo.getBusinessId()
							+ "&an=" + owner.requestInfo.getAppName()
							+ "&aid=" + owner.requestInfo.getAppId() + "&sv="
							+ owner.requestInfo.getSdkVersion() + "&cv="
							+ owner.requestInfo.getClientVersion() + "&sy="
							+ owner.requestInfo.getSystemVersion() + "&st="
							+ owner.requestInfo.getStatus() + "&as="
							+ owner.requestInfo.getAdSize() + "&ac="
							+ owner.requestInfo.getAdCount() + "&tm="
							+ owner.requestInfo.getTimeMode() + "&se="
							+ owner.requestInfo.getSessionId() + "&ti="
							+ owner.requestInfo.getTime() + "&ud="
							+ owner.requestInfo.getUuid() + "&to="
							+ owner.requestInfo.getToken() + "&re="
							+ owner.requestInfo.getRequestId() + "&ro="
							+ owner.requestInfo.getRootFlag() + "&dt="
							+ owner.requestInfo.getDeviceType() + "&db="
							+ owner.requestInfo.getDbVersion() + "&lat="
							+ owner.requestInfo.getLatitude() + "&lon="
							+ owner.requestInfo.getLongitude() + "&nt="
							+ owner.requestInfo.getNetType() + "&src="
							+ owner.requestInfo.getSource() + "&du="
							+ owner.requestInfo.getDuration() + "&gd="
							+ owner.requestInfo.getDeviceGrade() + "&ua="
							+ owner.requestInfo.getUserAgent() + "&andid="
							+ owner.requestInfo.getAndroidId() + "&html5="
							+ owner.requestInfo.getHtml5Flag() + "&deny="
							+ owner.requestInfo.getDeny() + "&blac="
							+ owner.requestInfo.getBlacklist() + "&cid="
							+ owner.requestInfo.getCid() + "&ov="
							+ owner.requestInfo.getOverlay() + "&mc="
							+ owner.requestInfo.getMac()).replace(" ", "");

					// The request runs at once. loadScheduled stays set until handleMessage or
					// load clears it.
					scheduler.schedule(new RequestTask(url, urlString, 0), 0,
							TimeUnit.SECONDS);
					return;
				}

				AdUtils.log("isScreenLocked");
				// 锁屏时按加倍的间隔重试（首次加载按15秒）
				int retry = this.delay > 0 ? this.delay << 1 : 15;
				// Retries continue while this view is registered, or while no request has been
				// built yet.
				if (owner.activeViews.contains(owner) || owner.requestInfo == null) {
					scheduler.schedule(
							owner.new RefreshTask(retry), retry,
							TimeUnit.SECONDS);
					return;
				}

				for (int j = 0; j < owner.activeViews.size(); j++) {
					if (owner.activeViews.get(j)
							.equals(owner)) {
						BannerAd.scheduler.shutdownNow();
						owner.activeViews.remove(j);
					}
				}

				return;
			}
		}
	}

	/**
	 * 加载广告图片
	 * @MethodName: prepareContent 
	 * @param obj
	 */
	@Override
	protected final boolean prepareContent(Object obj) {
		// imagePath is reset so a failed download leaves no stale path from the last ad.
		boolean ret = false;
		this.imagePath = null;
		try {
			String[] imageList = null;
			String imageName = null;
			switch (this.adInfo.getAdType()) {
			// Only the first comma-separated image is downloaded, after adding the base URL.
			// Example: "a.png,b.png" fetches base+"a.png".
			case 0:
				if (adInfo != null && adInfo.getImageUrls() != null) {
					imageList = adInfo.getImageUrls().split(",");
				}
				for (int i = 0; i < imageList.length; i++)
					imageList[i] = (this.adInfo.getBaseUrl() + imageList[i]);
				this.imagePath = ((String) AdUtils.downloadFile(getContext(),
						imageList[0], 1));
				break;
			case 1:
			case 2:
				// A blank image name leaves imageName null, and that null is passed to the
				// download.
				if (this.adInfo.getImageName() != null
						&& !this.adInfo.getImageName().trim().equals(""))
					imageName = this.adInfo.getBaseUrl()
							+ this.adInfo.getImageName();
				this.imagePath = ((String) AdUtils.downloadFile(getContext(),
						imageName, 1));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Types 1, 2 and 4 count as ready even without an image; any other type is ready only if
		// its image was downloaded.
		if (this.adInfo.getAdType() != 1 && this.adInfo.getAdType() != 2
				&& this.adInfo.getAdType() != 4) {
			ret = this.imagePath != null;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 附加到窗口后投递就绪任务
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posting defers the notifier until the attach has finished on the UI thread.
		post(new ReadyNotifier(this));
	}

	/**
	 * 根据广告大小调整展示布局大小
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST caps each side at the ad size. Example: with adWidth 320, children never measure
		// wider than 320, however wide the parent is. A nonpositive size passes the parent's spec
		// through.
		int lpwidth = (adWidth > 0) ? MeasureSpec.makeMeasureSpec(adWidth,
				MeasureSpec.AT_MOST) : widthMeasureSpec;
		int lpheight = (adHeight > 0) ? MeasureSpec.makeMeasureSpec(adHeight,
				MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(lpwidth, lpheight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN keeps this view as the touch target, so the matching
		// ACTION_UP comes back here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				// The press coordinates are stored on the ad; any failure is ignored, so a missing
				// ad never blocks the gesture.
				this.adInfo.setDownX(Integer.valueOf((int) event.getX()));
				this.adInfo.setDownY(Integer.valueOf((int) event.getY()));
			} catch (Exception ignored) {

			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				switch (v.getId()) {
				// The close button only notifies the listener; it does not remove the view.
				case 10006:
					if (this.adListener != null)
						this.adListener.onAdClose(this);
					return false;
				default:
					this.adInfo.setUpX(Integer.valueOf((int) event.getX()));
					this.adInfo.setUpY(Integer.valueOf((int) event.getY()));
					if (AdUtils.isNetworkAvailable(getContext())) {
						// The click goes ahead only if all four checks pass in order: network,
						// press validity using its duration, the action, and ad validity. Click
						// mode 1 opens the link and reports it; any other mode goes through
						// handleClick.
						if (isClickValid(this.adInfo,
								event.getEventTime() - event.getDownTime())) {
							if (AdUtils.checkAction(getContext(),
									this.adInfo.getActionType().intValue(),
									this.adInfo.getActionUrl())) {
								if (AdUtils.isAdValid(this.adInfo, true)) {
									if (this.adState.getClickMode() == 1) {
										openLinkAndReport(getContext(), this.adInfo, null,
												true);
									} else {
										handleClick(event,
												this.adInfo.getUpX().intValue(),
												this.adInfo.getUpY().intValue(),
												null);
									}
								}
							}
						}
					}
					return false;
				}
			} catch (Exception e) {
				// An exception here is printed, and the event is then reported as consumed.
				e.printStackTrace();
			}
			break;
		default:
			return true;
		}
		return true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Every visibility change retries the impression; impressionSent prevents duplicates.
		notifyDisplayed();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// On becoming visible, a refresh is queued unless the first load is still pending.
		// INVISIBLE leaves the flag unchanged; only GONE stops the cycle.
		if (visibility == VISIBLE) {
			windowVisible = true;
			if (!firstLoad)
				scheduleRefresh(refreshInterval);
		} else if (visibility == GONE) {
			windowVisible = false;
		}

	}

	/** 配色方案：标题、描述、图标背景、广告背景、按钮背景、关键字 */
	private static final String[][] colorSchemes = {
			{ "#ffffff", "#dddddd", "#2c91a6", "#1f6f80", "#f39c12", "#ffd700" },
			{ "#000000", "#555555", "#e0e0e0", "#f5f5f5", "#3498db", "#e74c3c" },
			{ "#ffffff", "#cccccc", "#34495e", "#2c3e50", "#27ae60", "#f1c40f" },
			{ "#ffffff", "#eeeeee", "#c0392b", "#962d22", "#2980b9", "#ffeb3b" },
			{ "#333333", "#666666", "#fff3e0", "#ffe0b2", "#ef6c00", "#d84315" },
			{ "#ffffff", "#d0d0ff", "#5e35b1", "#4527a0", "#00897b", "#ffca28" } };

	/**
	 * 取配色方案
	 * @param theme 0-5
	 */
	static HashMap getColorScheme(int theme) {
		// theme must be 0-5 or the array lookup throws. The column order matches the keys put
		// below.
		String[] colors = colorSchemes[theme];
		HashMap scheme = new HashMap();
		scheme.put("title", colors[0]);
		scheme.put("subtitle", colors[1]);
		scheme.put("icon", colors[2]);
		scheme.put("parent", colors[3]);
		scheme.put("behave", colors[4]);
		scheme.put("keyword", colors[5]);
		return scheme;
	}
}
