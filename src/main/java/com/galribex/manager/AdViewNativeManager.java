/*
 * Native ad manager that tries platforms in turn for each application key. request records a
 * NativeRequest, fetches the platform list for the key from the ad server on a worker thread, then
 * returns to the main thread to call tryNext. tryNext walks the list, creating and starting the
 * adapter registered under "<type>_native". An adapter failure or an empty result calls tryNext
 * again, until one entry returns ads or the list runs out and the listener's onAdFailed fires.
 * Only the latest request per key is kept.
 */
package com.galribex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewNativeListener;
import com.galribex.natives.ad.GdtNativeAdapter;
import com.galribex.natives.ad.JalnotraNativeAdapter;
import com.galribex.util.AdLog;
import com.galribex.util.obj.Ration;
import com.jalnotra.AdBaseView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @ClassName: AdViewNativeManager 
 * @description 原生广告管理器：从广告服务器取应用key的平台配置，按顺序请求各平台，直到有广告
 */
public class AdViewNativeManager extends AdViewManager {
	private static AdViewNativeManager instance;
	private AdapterRegistry registry = new AdapterRegistry();
	/** 应用key → 最近的请求 */
	private HashMap requests = new HashMap();

	/** 一次原生广告请求 */
	private class NativeRequest {
		List rations = new ArrayList();
		/**
		 * Index of the next entry to try; it only moves forward, so each entry is tried at most
		 * once per request.
		 */
		int next = 0;
		int count;
		AdViewNativeListener listener;
		/** 交来广告的平台；只转发它的下载状态 */
		Ration shown;
	}

	public static AdViewNativeManager getInstance(Context context) {
		if (instance == null)
			instance = new AdViewNativeManager();
		instance.context = context;
		return instance;
	}

	/**
	 * 各平台适配器自行登记
	 */
	private AdViewNativeManager() {
		GdtNativeAdapter.load(registry);
		JalnotraNativeAdapter.load(registry);
	}

	/**
	 * 请求 count 条原生广告，结果交给 listener
	 */
	public void request(Context context, final String key, int count,
			AdViewNativeListener listener) {
		this.context = context;
		final NativeRequest request = new NativeRequest();
		request.count = count;
		request.listener = listener;
		requests.put(key, request);
		// The host comes from the manifest value that AdBaseView reads once and caches.
		final String url = "https://" + AdBaseView.readServer(context)
				+ "/rations?aid=" + key;
		AdBaseView.scheduler.execute(new Runnable() {
			public void run() {
				try {
					JSONArray json = new JSONArray(AdBaseView.postRequest(url,
							null));
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						Ration ration = new Ration();
						ration.type = item.getInt("type");
						ration.key = item.optString("key");
						ration.key2 = item.optString("key2");
						ration.adKey = key;
						request.rations.add(ration);
					}
				} catch (Exception e) {
					// A failed fetch or bad JSON leaves the list empty or partly filled; tryNext
					// then tries what was parsed or reports failure.
					AdLog.log("no rations for " + key + ": " + e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// If request ran again for this key in the meantime, this older request is
						// dropped and only the newest proceeds.
						if (requests.get(key) == request)
							tryNext(key);
					}
				});
			}
		});
	}

	/**
	 * 用下一个平台请求；没有平台了就失败
	 */
	private void tryNext(String key) {
		NativeRequest request = (NativeRequest) requests.get(key);
		while (request.next < request.rations.size()) {
			Ration ration = (Ration) request.rations.get(request.next++);
			// Entries whose type has no registered adapter are skipped; for example, type 3 looks
			// up "3_native".
			Class adapterClass = registry.get(ration.type + "_native");
			if (adapterClass == null)
				continue;
			try {
				AdViewAdapter adapter = (AdViewAdapter) adapterClass
						.newInstance();
				adapter.initAdapter(this, ration);
				adapter.handle();
				// Stops at the first adapter that starts without throwing; its result callback
				// decides whether to go on.
				return;
			} catch (Exception e) {
				AdLog.log("adapter " + ration.type + " failed: " + e);
			}
		}
		// Reached when the list is empty or every remaining entry was skipped or threw.
		request.listener.onAdFailed(key);
	}

	public int getAdCount(String key) {
		// Valid only after request has been called for this key.
		return ((NativeRequest) requests.get(key)).count;
	}

	public void onAdReturned(String key, Ration ration, List ads) {
		// A null or empty list counts as a failure and moves on to the next entry.
		if (ads == null || ads.isEmpty()) {
			tryNext(key);
			return;
		}
		NativeRequest request = (NativeRequest) requests.get(key);
		request.shown = ration;
		request.listener.onAdRecieved(key, ads);
	}

	public void onAdFailed(String key, Ration ration) {
		tryNext(key);
	}

	public void onAdStatusChange(String key, Ration ration, int status) {
		NativeRequest request = (NativeRequest) requests.get(key);
		// Status changes from any entry other than the one whose ads were delivered are ignored.
		if (request.shown == ration)
			request.listener.onAdStatusChanged(key, status);
	}
}
