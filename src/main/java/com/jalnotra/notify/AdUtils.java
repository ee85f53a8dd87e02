/*
 * Static helpers for ad code: connectivity, foreground and lock checks, screen metrics, button and
 * text styling, app and device values for requests, a cached file download, opening links, quiet
 * stream closing and debug logging. The only shared state is the lazily set session id.
 * downloadFile relies on close and log, and createButtonBackground relies on getDensity.
 */
package com.jalnotra.notify;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalnotra.obj.AdInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: AdUtils 
 * @description 广告工具类：设备信息、屏幕、网络、点击检查与图片下载
 */
public final class AdUtils {
	/** SDK版本 */
	public static final String sdkVersion = "2.0";
	/** 会话ID */
	private static int sessionId = 0;

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 点击目标检查：有目标类型的广告必须有目标地址
	 */
	public static boolean checkAction(Context ctx, int type, String value) {
		// Non-positive types pass with any value; a positive type needs a non-empty value, so (2,
		// "") fails and (0, null) passes.
		return type <= 0 || !TextUtils.isEmpty(value);
	}

	/**
	 * 广告是否有效：需要时检查20分钟有效期
	 */
	public static boolean isAdValid(AdInfo ad, boolean checkExpiry) {
		// The limit is 1,200,000 ms and inclusive: an ad made 1,199,999 ms ago is valid, one made
		// 1,200,001 ms ago is not, and a null ad never is.
		return ad != null && (!checkExpiry
				|| System.currentTimeMillis() - ad.getCreateTime() <= 1000 * 60 * 20);
	}

	/**
	 * 屏幕尺寸，real为false时按dp计算
	 */
	public static int[] getScreenSize(Context ctx, boolean real) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		if (real)
			return new int[] { dm.widthPixels, dm.heightPixels };
		// Pixels are divided by density and truncated: 1080x1920 px at density 2.0 gives 540x960.
		return new int[] { (int) (dm.widthPixels / dm.density),
				(int) (dm.heightPixels / dm.density) };
	}

	public static double getDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	public static Rect createRect(int left, int top, int right, int bottom) {
		return new Rect(left, top, right, bottom);
	}

	/**
	 * 圆角按钮背景，按下时颜色加深
	 */
	public static Drawable createButtonBackground(Context ctx, String color) {
		int normal = Color.parseColor(color);
		// The pressed colour scales each channel by 3/4 with integer division and is fully opaque:
		// #ff8040 becomes (191, 96, 48).
		int[] colors = { Color.rgb(Color.red(normal) * 3 / 4, Color.green(normal) * 3 / 4,
				Color.blue(normal) * 3 / 4), normal };
		// The pressed state comes first because StateListDrawable uses the first matching entry,
		// and the empty set matches every state.
		int[][] states = { { android.R.attr.state_pressed }, {} };
		StateListDrawable background = new StateListDrawable();
		for (int i = 0; i < colors.length; i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(colors[i]);
			// This is 4 dp in pixels, e.g. 8 px at density 2.0.
			drawable.setCornerRadius((float) (4 * getDensity(ctx)));
			background.addState(states[i], drawable);
		}
		return background;
	}

	/**
	 * 用颜色标出文字中被括起的关键字（括号本身去掉）
	 */
	public static CharSequence highlightKeywords(String text, String regex,
			int color) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// The regex needs a capturing group: group 1 is kept and coloured, and the rest of each
		// match is dropped. For example, "buy [now]" with \[(.+?)\] gives "buy now" with "now"
		// coloured.
		Matcher m = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (m.find()) {
			sb.append(text.substring(last, m.start()));
			int start = sb.length();
			sb.append(m.group(1));
			sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), 0);
			last = m.end();
		}
		// Text after the last match, or the whole text when nothing matches, is copied unstyled.
		sb.append(text.substring(last));
		return sb;
	}

	public static String getAppName(Context ctx) {
		return String.valueOf(ctx.getApplicationInfo().loadLabel(
				ctx.getPackageManager()));
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// An empty string stands for a failed package lookup.
			return "";
		}
	}

	public static String getDeviceModel(Context ctx) {
		return Build.MODEL;
	}

	/** 业务ID */
	public static int getBusinessId() {
		return 1;
	}

	/** 本进程的会话ID */
	public static synchronized int getSessionId() {
		// Zero means unset: the first call stores the current time in whole seconds, and every
		// later call returns that same value. The method is synchronized so racing first calls
		// agree.
		if (sessionId == 0)
			sessionId = (int) (System.currentTimeMillis() / 1000L);
		return sessionId;
	}

	public static int getSystemVersion(Context ctx) {
		return Build.VERSION.SDK_INT;
	}

	public static String getSdkVersion(Context ctx) {
		// Returns the Android release string, not the sdkVersion constant.
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备号与用户号，取不到时为null
	 */
	public static String[] getDeviceIds(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String imsi = tm.getSubscriberId();
			// Both values are needed; if either is null, or the lookup throws, the result is null.
			if (imei == null || imsi == null)
				return null;
			return new String[] { imei, imsi };
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 移动国家码与网络码，取不到时为null
	 */
	public static int[] getCellInfo(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String op = tm.getNetworkOperator();
			// The operator string's first three digits become the first number and the rest the
			// second, so "12345" gives {123, 45}; a short or empty string throws and yields null.
			return new int[] { Integer.parseInt(op.substring(0, 3)),
					Integer.parseInt(op.substring(3)) };
		} catch (Exception e) {
			return null;
		}
	}

	/** 是否已root：1 是，0 否 */
	public static int getRootStatus(Context ctx) {
		return new File("/system/bin/su").exists()
				|| new File("/system/xbin/su").exists() ? 1 : 0;
	}

	/** 运营商名称 */
	public static String getCarrier(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	/** 设备等级：处理器核数 */
	public static int getDeviceGrade() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getUserAgent(Context ctx) {
		return System.getProperty("http.agent");
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppForeground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (Iterator it = processes.iterator(); it.hasNext();) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) it
					.next();
			// Only the process named exactly like the package decides; processes with a suffixed
			// name are skipped, and no match gives false.
			if (info.processName.equals(ctx.getPackageName()))
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	public static boolean isScreenLocked(Context ctx) {
		KeyguardManager km = (KeyguardManager) ctx
				.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.inKeyguardRestrictedInputMode();
	}

	/**
	 * 下载文件到应用缓存目录，已下载过则直接使用
	 * @param mode 0 返回输入流，1 返回本地路径
	 */
	public static Object downloadFile(Context ctx, String url, int mode) {
		if (url == null)
			return null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The file is cached under ad_ plus the hex of url.hashCode(); an existing file is
			// reused without any network access.
			File file = new File(ctx.getCacheDir(), "ad_"
					+ Integer.toHexString(url.hashCode()));
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Any status other than 200 returns null and writes nothing.
				if (conn.getResponseCode() != 200)
					return null;
				in = conn.getInputStream();
				// Bytes go to a .part file that is renamed only after a full read, so the final
				// name never holds a partial download.
				File part = new File(file.getPath() + ".part");
				out = new FileOutputStream(part);
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				out.close();
				part.renameTo(file);
			}
			// Mode 0 hands the caller an open stream that the caller must close; any other mode
			// returns the path.
			if (mode == 0)
				return new FileInputStream(file);
			return file.getPath();
		} catch (Exception e) {
			log("download failed: " + url + " " + e);
			return null;
		} finally {
			// Closing out again after the earlier close does nothing.
			close(out);
			close(in);
		}
	}

	public static Bitmap decodeBitmap(InputStream in) {
		// The stream is left open.
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	/**
	 * 用浏览器打开地址
	 */
	public static void openUrl(Context ctx, String url) {
		if (TextUtils.isEmpty(url))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-activity context start the viewing activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** 关闭流，忽略错误；null 时什么也不做 */
	public static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}

	public static void log(String msg) {
		Log.d("jalnotra", msg);
	}
}
