/*
 * Base adapter that a manager creates for one platform entry. initAdapter must run first to store
 * the entry and the manager, then handle starts the request, and the three callbacks pass results
 * back to that manager.
 */
package com.galribex.adapters;

import com.galribex.manager.AdViewManager;
import com.galribex.util.AdLog;
import com.galribex.util.obj.Ration;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * @ClassName: AdViewAdapter 
 * @description 广告平台适配器：向一个平台请求广告并把结果交给管理器
 */
public class AdViewAdapter {
	protected Ration ration;
	/**
	 * Weak so the adapter does not keep the manager alive; the callbacks need it to still be
	 * reachable when they fire.
	 */
	protected WeakReference<AdViewManager> adViewManagerReference;

	public void initAdapter(AdViewManager adViewManager, Ration ration) {
		this.ration = ration;
		this.adViewManagerReference = new WeakReference<AdViewManager>(adViewManager);
	}

	/** 开始请求 */
	public void handle() {
		AdLog.log("request " + ration.type + " for " + ration.adKey);
	}

	protected void onAdReturned(String key, Ration ration, List ads) {
		adViewManagerReference.get().onAdReturned(key, ration, ads);
	}

	protected void onAdFailed(String key, Ration ration) {
		adViewManagerReference.get().onAdFailed(key, ration);
	}

	protected void onAdStatusChange(String key, Ration ration, int status) {
		adViewManagerReference.get().onAdStatusChange(key, ration, status);
	}
}
