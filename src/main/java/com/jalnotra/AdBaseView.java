/*
 * Base view for ads served by this SDK. A subclass sets adSizeType, calls calcAdSize and submits a
 * RequestTask to the shared scheduler. The task fetches and parses the server's JSON answer on a
 * worker thread, stores it in adInfo and adState, lets prepareContent do slow work, and posts the
 * outcome through notifyResult to handleMessage on the main thread. Only the most recently created
 * task may publish a result, because each task claims currentTask in its constructor. Static
 * helpers build request strings, send HTTP requests, and report impressions and clicks as
 * background GETs to the same server, whose address is read from the manifest.
 */
package com.jalnotra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jalnotra.notify.AdUtils;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdState;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 
 * @ClassName: AdBaseView 
 * @description 广告视图基类：向广告服务器请求广告、解析、上报展示与点击
 */
public class AdBaseView extends RelativeLayout {
	/** 计费方式 */
	public enum AdMode {
		CPM
	}

	/** 广告回调，由应用设置 */
	public interface AdListener {
		void onReceivedAd(AdBaseView ad);

		void onConnectFailed(AdBaseView ad, String reason);

		void onDisplayed(AdBaseView ad);

		void onAdClicked(AdBaseView ad);

		void onAdClose(AdBaseView ad);

		void onAdClosedByUser(AdBaseView ad);

		void onAdNotifyCustomCallback(RelativeLayout layout, int showDelay,
				int closeDelay);

		void onAdReady(AdBaseView ad);
	}

	/** 广告服务器地址（host:port），取自清单的 AD_SERVER */
	protected static String server = null;
	public static AdMode adMode = null;
	/** 请求、下载与上报任务的线程池 */
	public static ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(2);
	public AdInfo adInfo = null;
	public AdState adState = null;
	public AdListener adListener = null;
	protected int adWidth = 0;
	protected int adHeight = 0;
	/** 广告尺寸类型：4 开屏，5 插屏，7 对话框，其他为横幅 */
	protected int adSizeType = 0;
	protected int requestMode = 0;
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	/** 当前请求，置空后不再处理其结果 */
	protected Runnable currentTask = null;
	/** 主线程已接收的广告；工作线程先设置 adInfo，在此之前广告还不在屏幕上 */
	private AdInfo receivedAd = null;
	/**
	 * A message with what 0 marks the current adInfo as received before the subclass hook runs, so
	 * isShown turns true only after the main thread has accepted the ad.
	 */
	private Handler resultHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				receivedAd = adInfo;
			AdBaseView.this.handleMessage(msg);
		}
	};

	public AdBaseView(Context context) {
		super(context);
		readServer(context);
	}

	/** 视图可见且主线程已接收当前广告时，广告才算展示 */
	public boolean isShown() {
		return super.isShown() && adInfo != null && adInfo == receivedAd;
	}

	/** 从清单读取广告服务器地址（只读一次） */
	public static String readServer(Context context) {
		// Caches the first lookup that gives a value. A missing key or any failure leaves the
		// field null, and the next call tries again.
		if (server == null) {
			try {
				server = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA).metaData
						.getString("AD_SERVER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return server;
	}

	/**
	 * 根据尺寸类型计算广告宽高
	 */
	protected void calcAdSize() {
		int[] size = AdUtils.getScreenSize(getContext(), true);
		screenWidth = size[0];
		screenHeight = size[1];
		// On a 1080x1920 screen: splash is 1080x1440 (height/4*3), interstitial or dialog is
		// 900x900 (5/6 of the width, square), and banner is 1080x168 (1080*50/320 = 168.75,
		// rounded down).
		switch (adSizeType) {
		case 4:
			adWidth = screenWidth;
			adHeight = screenHeight / 4 * 3;
			break;
		case 5:
		case 7:
			adWidth = screenWidth * 5 / 6;
			adHeight = adWidth;
			break;
		default:
			adWidth = screenWidth;
			adHeight = screenWidth * 50 / 320;
			break;
		}
	}

	/**
	 * 广告请求地址
	 * @param spec 请求方式 (997/998/996)
	 */
	protected String buildUrl(int spec) {
		return "https://" + server + "/ad/" + spec;
	}

	/**
	 * 请求参数的签名：参数串的MD5
	 */
	protected String buildSignature(AdRequest request) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					buildRequestData(request).getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			// Each byte is masked to 0..255 and 0x100 is added so toHexString always gives three
			// digits. Dropping the first digit leaves a zero-padded pair, for example 0x0A becomes
			// "10a" and then "0a". A digest error, or a null from buildRequestData, gives an empty
			// string.
			for (int i = 0; i < digest.length; i++)
				sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100)
						.substring(1));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 请求参数编码为表单串
	 */
	protected String buildRequestData(AdRequest request) {
		try {
			StringBuffer sb = new StringBuffer();
			// Pairs are joined with '&' in the order the request's iterator gives them. Values are
			// URL-encoded as UTF-8 and keys are left as they are. Any exception, such as a null
			// value, makes the whole result null.
			for (Iterator it = request.keys(); it.hasNext();) {
				String key = (String) it.next();
				if (sb.length() > 0)
					sb.append('&');
				sb.append(key).append('=').append(
						URLEncoder.encode(request.getValue(key), "UTF-8"));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 展示与点击上报的参数
	 */
	protected String buildRequestUrl(AdRequest request, AdInfo ad,
			int requestType, int show, int click) {
		// Values are appended without encoding, for example aid=A&id=7&rt=5&show=1&click=0.
		return "aid=" + request.getAppId() + "&id=" + ad.getId() + "&rt="
				+ requestType + "&show=" + show + "&click=" + click;
	}

	/**
	 * 发送HTTP请求，body为null时用GET
	 * @return 应答内容，失败时为null
	 */
	public static String postRequest(String url, String body) {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Connect and read each time out after 10 seconds; a timeout lands in the catch and
			// yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// With a body the request becomes a form POST; without one the connection stays a GET.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 returns null, so callers cannot tell an error status from
			// a network failure.
			if (conn.getResponseCode() != 200)
				return null;
			in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the body in 4 KB chunks, then decodes the whole of it as UTF-8.
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			AdUtils.log("request failed: " + url + " " + e);
			return null;
		} finally {
			// The input stream is closed on every path, including the early return for a non-200
			// status.
			AdUtils.close(in);
		}
	}

	/**
	 * 解析 nusoap 应答：&lt;ad&gt; 下每个元素为一个字段
	 */
	protected AdInfo parseAdInfo(String xml) {
		// A start tag other than ad names the next field, and the text inside it becomes that
		// field's value, with the server's "#$amp;" turned back into '&'. An end tag clears the
		// name, so whitespace between elements is not stored. For example,
		// <ad><id>7</id><title>A</title></ad> gives id=7 and title=A and counts two fields.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			AdInfo ad = null;
			String key = null;
			int fields = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("ad".equals(parser.getName()))
						ad = new AdInfo();
					else
						key = parser.getName();
				} else if (event == XmlPullParser.TEXT && ad != null
						&& key != null) {
					ad.put(key, parser.getText().replace("#$amp;", "&"));
					fields++;
				} else if (event == XmlPullParser.END_TAG) {
					key = null;
				}
			}
			// 没有字段的 <ad></ad> 表示没有广告
			return fields > 0 ? ad : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把结果交给主线程的 handleMessage
	 */
	protected void notifyResult(int what, String reason) {
		// The code travels as the message's what and the reason as its obj.
		resultHandler.obtainMessage(what, reason).sendToTarget();
	}

	/** 广告文字，没有时为空串 */
	public static String getAdText(AdInfo ad) {
		return ad == null || ad.getAdText() == null ? "" : ad.getAdText();
	}

	/**
	 * 开屏布局：服务器给出的位置（1 上、2 中、3 下、4 居中大图），
	 * 图片加文字条超出屏幕时文字叠在图片底部 (-3)
	 */
	protected int computeViewId(int positionIndex, int bitmapHeight,
			int hasText) {
		// The text strip adds a quarter of the image height. On a 1920-pixel screen, an image 1600
		// high needs 2000 and returns -3, while one 1500 high needs 1875 and falls through.
		// Indices outside 1..4 fall back to 2.
		if (hasText == 1 && bitmapHeight + bitmapHeight / 4 > screenHeight)
			return -3;
		return positionIndex < 1 || positionIndex > 4 ? 2 : positionIndex;
	}

	/** 点击有效：按下时间短于1秒 */
	protected boolean isClickValid(AdInfo ad, long pressTime) {
		// The ad is not consulted. For example, 999 ms is valid, while 1000 ms or a negative time
		// is not.
		return pressTime >= 0 && pressTime < 1000;
	}

	/**
	 * 上报点击
	 */
	protected void trackTouch(MotionEvent event, int x, int y,
			AdRequest request, AdInfo ad, AdState state) {
		// The event and state are not used; only the ad, the request and the coordinates reach the
		// report.
		report("click", ad, request, x, y);
	}

	/**
	 * 上报展示
	 * @param updateState 是否记下展示状态
	 */
	public static void reportImpression(AdInfo ad, AdState state,
			AdRequest request, boolean updateState) {
		// Marks the state as shown before queuing the report, so the state records the impression
		// even if the send fails.
		if (updateState && state != null)
			state.setShowState(1);
		report("show", ad, request, -1, -1);
	}

	private static void report(String event, AdInfo ad, AdRequest request,
			int x, int y) {
		// Without an ad nothing is sent; a null request sends an empty aid.
		if (ad == null)
			return;
		// Callers in this class pass -1 coordinates for an impression and -2 for a click that has
		// no touch position.
		final String url = "https://" + server + "/report?ev=" + event
				+ "&id=" + ad.getId() + "&aid="
				+ (request == null ? "" : request.getAppId()) + "&x=" + x
				+ "&y=" + y;
		// Sent on the shared scheduler so the caller's thread does not wait; the answer is
		// discarded.
		scheduler.execute(new Runnable() {
			public void run() {
				postRequest(url, null);
			}
		});
	}

	/**
	 * 打开广告地址，url为空时用广告的点击地址
	 */
	protected void openLink(Context ctx, AdInfo ad, String url) {
		AdUtils.openUrl(ctx, url == null ? ad.getClickUrl() : url);
	}

	/**
	 * 直接打开广告地址并上报点击
	 */
	public void openLinkAndReport(Context ctx, AdInfo ad, String url,
			boolean report) {
		openLink(ctx, ad, url);
		// Passes a null request, so this click report has an empty aid.
		if (report)
			trackTouch(null, -2, -2, null, ad, adState);
	}

	public void jumpToUrl(Context ctx, String url, boolean report) {
		openLinkAndReport(ctx, adInfo, url, report);
	}

	/**
	 * 处理请求结果：0 收到广告，1 失败（obj 为原因）
	 */
	protected void handleMessage(Message msg) {
	}

	/**
	 * 处理广告点击
	 */
	protected void handleClick(MotionEvent event, int x, int y, String url) {
		// Reports with no request attached, unlike the AdView override; the listener is told after
		// the link opens.
		trackTouch(event, x, y, null, adInfo, adState);
		openLink(getContext(), adInfo, url);
		if (adListener != null)
			adListener.onAdClicked(this);
	}

	/**
	 * 在工作线程中准备广告内容（下载图片等）
	 * @return 是否可以展示
	 */
	protected boolean prepareContent(Object adInfo) {
		return true;
	}

	/**
	 * 向广告服务器请求广告（或解析缓存的应答），结果交给 handleMessage
	 */
	public class RequestTask implements Runnable {
		private String data;
		private String url;
		/** 广告类别：0 横幅，4 开屏，5 插屏 */
		private int type;

		public RequestTask(String data, String url, int type) {
			this.data = data;
			this.url = url;
			this.type = type;
			// Claiming currentTask here means a task created later takes over, even before this
			// one runs.
			currentTask = this;
		}

		public RequestTask(String cachedResponse, int type) {
			this(cachedResponse, null, type);
		}

		public void run() {
			// Without a URL the stored data is the answer itself, so a cached response is parsed
			// without any network call. Otherwise the form data goes as a GET query after rt, with
			// spaces escaped, for example .../ad/998 with type 5 and data a=1 gives
			// .../ad/998?rt=5&a=1.
			String answer = url == null ? data : postRequest((url + "?rt="
					+ type + "&" + data).replace(" ", "%20"), null);
			AdInfo ad = null;
			AdState state = new AdState();
			try {
				JSONObject json = new JSONObject(answer);
				// An empty object {} means no ad; otherwise every key is copied into the AdInfo as
				// is.
				if (json.length() > 0) {
					ad = new AdInfo();
					for (Iterator it = json.keys(); it.hasNext();) {
						String key = (String) it.next();
						ad.put(key, json.get(key));
					}
					state.setClickMode(json.optInt("clickMode"));
				}
			} catch (Exception e) {
				// A null answer or text that is not JSON ends here and leaves ad null.
				AdUtils.log("no ad: " + e);
			}
			// A newer task has claimed the view, so this result is dropped without touching
			// adInfo.
			if (currentTask != this)
				return;
			adInfo = ad;
			adState = state;
			// A null answer gives RESULT IS NULL, an empty or invalid body gives NO_FILL, and
			// prepareContent returning false gives CONTENT NOT READY. prepareContent runs on this
			// worker thread.
			if (ad == null)
				notifyResult(1, answer == null ? "RESULT IS NULL" : "NO_FILL");
			else if (prepareContent(ad))
				notifyResult(0, "OK");
			else
				notifyResult(1, "CONTENT NOT READY");
		}
	}

	/**
	 * 向 nusoap 服务上报展示与点击
	 */
	public class AdRequestTask implements Runnable {
		private String payload;
		private String url;
		private boolean post;

		public AdRequestTask(String payload, String url, boolean post) {
			this.payload = payload;
			this.url = url;
			this.post = post;
		}

		public void run() {
			// With post the payload is sent as a form body; otherwise it is appended as a query
			// string.
			if (post)
				postRequest(url, payload);
			else
				postRequest(url + "?" + payload, null);
		}
	}
}
