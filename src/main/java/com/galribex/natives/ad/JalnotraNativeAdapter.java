/*
 * Adapts the jalnotra NativeAdLoader to the AdViewAdapter flow. initAdapter stores the ad key and
 * the Activity, and handle creates a loader with this object as listener and requests the
 * manager's ad count for that key. The loader then reports one of three things through the
 * callbacks: a failure, a status code that is passed through unchanged, or a list of HashMaps.
 * parseAdInfos turns those HashMaps into NativeAdInfo objects.
 */
package com.galribex.natives.ad;

import android.app.Activity;

import com.jalnotra.callback.ResultListener;
import com.jalnotra.loader.NativeAdLoader;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JalnotraNativeAdapter extends AdViewAdapter implements ResultListener {
	/**
	 * Registers under "998_native" only when NativeAdLoader can be loaded; a
	 * ClassNotFoundException is printed and nothing is registered.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			Class<?> clazz = Class.forName("com.jalnotra.loader.NativeAdLoader");
			if (clazz != null) {
				registry.add(998 + "_native", JalnotraNativeAdapter.class);
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Activity activity = null;
	private String key;
	/**
	 * 快游原生广告加载器
	 */
	private NativeAdLoader loader;

	@Override
	public void handle() {
		super.handle();
		// A new loader replaces the field on each call, and the newest one is what parseAdInfos
		// stores as the origin of every parsed ad.
		loader=new NativeAdLoader(activity, ration.key, ration.key2,this);
		loader.loadAds(adViewManagerReference.get().getAdCount(key));
	}
	@Override
	public void initAdapter(AdViewManager adViewManager, com.galribex.util.obj.Ration ration) {
		super.initAdapter(adViewManager, ration);
		this.key = ration.adKey;
		this.activity = (Activity) adViewManager.getAdRationContext(key);
	}
	@Override
	public final void onFailed(String errorString) {
		try {
			AdLog.log("AdviewBID failure, ErrorCode=" + errorString);
			super.onAdFailed(key, ration);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public final void onLoaded(List adListener) {
		try {
			super.onAdReturned(key, ration, parseAdInfos(adListener));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public final void onCode(int iCode) {
		// Every code is forwarded as is, with no filtering.
		super.onAdStatusChange(key, ration, iCode);
	}
	/**
	 * 解析Listener回来的数据
	 */
	@SuppressWarnings("unchecked")
	private List parseAdInfos(List adListener) {
		List<NativeAdInfo> results = new ArrayList<NativeAdInfo>();
		try {
			for (int i = 0; i < adListener.size(); i++) {
				// Each element must be a HashMap with string values. An absent key leaves the
				// matching NativeAdInfo field unset, and a missing "id" gives a null id.
				java.util.HashMap temp = (java.util.HashMap) adListener.get(i);
				NativeAdInfo info = new NativeAdInfo();
				info.setRation(ration);
				info.setOrigin(loader);
				info.setId((String) temp.get("id"));
				AdLog.log("desc "+temp.containsKey("desc"));
				if(temp.containsKey("desc")){
				info.setDescription((String) temp.get("desc"));
				}
				AdLog.log("title "+temp.containsKey("title"));
				if(temp.containsKey("title")){
				info.setTitle((String) temp.get("title"));
				}
				if(temp.containsKey("images")){
				// "images" holds the text of a JSON array and only its first object is read. In
				// [{"url":...,"width":640},{...}] the second entry is ignored, and url, height and
				// width are each set only if present.
				String images = (String) temp.get("images");
				JSONArray jArray = new JSONArray(images);
				if (jArray != null && jArray.length() > 0) {
					JSONObject jObject = (JSONObject) jArray.get(0);
					if (jObject.has("url")) {
						info.setImageUrl(jObject.getString("url"));
					}
					if (jObject.has("height")) {
						info.setImageHeight(jObject.getInt("height"));
					}
					if (jObject.has("width")) {
						info.setImageWidth(jObject.getInt("width"));
					}
				}
				}
				AdLog.log("icon "+temp.containsKey("icon"));
				if(temp.containsKey("icon")){
				// "icon" holds the text of a single JSON object rather than an array.
				String icon = (String) temp.get("icon");
				JSONObject jIconObject = new JSONObject(icon);
				if (jIconObject.has("url")) {
					info.setIconUrl(jIconObject.getString("url"));
				}
				if (jIconObject.has("height")) {
					info.setIconHeight(jIconObject.getInt("height"));
				}
				if (jIconObject.has("width")) {
					info.setIconWidth(jIconObject.getInt("width"));
				}
				}
				results.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON or a wrong value type in any one item discards the whole list, so
			// onAdReturned receives null.
			results = null;
		}
		return results;
	}
}
