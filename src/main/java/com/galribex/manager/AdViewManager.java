/*
 * Base for the ad managers. init stores the configuration and key list, and each subclass sets the
 * context in its getInstance. The result callbacks do nothing here, so only managers that override
 * them react to adapter results.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.InitConfiguration;
import com.galribex.util.obj.Ration;

import java.util.List;

/**
 * 
 * @ClassName: AdViewManager 
 * @description 各类广告管理器的基类：保存配置、应用key与上下文
 */
public class AdViewManager {
	protected Context context;
	protected InitConfiguration config;
	protected String[] keys;

	public void init(InitConfiguration config, String[] keys) {
		this.config = config;
		this.keys = keys;
	}

	/** 请求广告所用的上下文 */
	public Context getAdRationContext(String key) {
		return context;
	}

	/** 一次请求的广告条数 */
	public int getAdCount(String key) {
		return 1;
	}

	public void onAdReturned(String key, Ration ration, List ads) {
	}

	public void onAdFailed(String key, Ration ration) {
	}

	public void onAdStatusChange(String key, Ration ration, int status) {
	}
}
