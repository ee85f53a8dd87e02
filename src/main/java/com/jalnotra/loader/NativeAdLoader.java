/*
 * Builds a native-ad URL from the stored server, key, key2 and count, then runs the request on
 * AdBaseView.scheduler and parses the answer into a list of string maps. It then posts the outcome
 * to the main thread, which either reports failure or swaps the slot's DownloadController and
 * calls onLoaded.
 */
package com.jalnotra.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnotra.AdBaseView;
import com.jalnotra.callback.ResultListener;
import com.jalnotra.download.DownloadController;
import com.jalnotra.notify.AdUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 原生广告加载器：向广告服务器请求原生广告，在主线程把结果交给监听器
 */
public class NativeAdLoader {
	private Context context;
	private String key;
	private String key2;
	private ResultListener listener;
	/** 广告位 (key/key2) → 它最近的下载状态控制器；每个广告位只留一个接收器 */
	private static HashMap controllers = new HashMap();

	public NativeAdLoader(Context context, String key, String key2,
			ResultListener listener) {
		this.context = context;
		this.key = key;
		this.key2 = key2;
		this.listener = listener;
	}

	/**
	 * 请求至多 count 条原生广告；每条为 HashMap（id, title, desc, images 与 icon 为 JSON 文本）
	 */
	public void loadAds(int count) {
		final String url = "https://" + AdBaseView.readServer(context)
				+ "/native?aid=" + key + "&key2=" + key2 + "&count=" + count;
		AdBaseView.scheduler.execute(new Runnable() {
			public void run() {
				final String answer = AdBaseView.postRequest(url, null);
				final List ads = new ArrayList();
				try {
					// A null or non-array answer throws here and is caught. If a later element is
					// not an object, the ads parsed before it are kept, so two objects followed by
					// a number still yields two ads.
					JSONArray json = new JSONArray(answer);
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						HashMap ad = new HashMap();
						for (Iterator it = item.keys(); it.hasNext();) {
							String name = (String) it.next();
							// Every value becomes a string: numbers as decimal text, nested arrays
							// or objects as their JSON text.
							ad.put(name, item.get(name).toString());
						}
						ads.add(ad);
					}
				} catch (Exception e) {
					AdUtils.log("no native ad: " + e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Parse errors and an empty array both give NO_FILL; only a null answer
						// gives RESULT IS NULL.
						if (ads.isEmpty())
							listener.onFailed(answer == null ? "RESULT IS NULL"
									: "NO_FILL");
						else {
							// 有广告时，下载状态交给监听器的 onCode
							DownloadController old = (DownloadController) controllers
									.put(key + "/" + key2, new DownloadController(context, listener));
							if (old != null)
								old.release();
							listener.onLoaded(ads);
						}
					}
				});
			}
		});
	}
}
