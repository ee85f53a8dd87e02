package com.galribex.interfaces;

import java.util.List;

/**
 * 原生广告回调，参数为应用key
 */
public interface AdViewNativeListener {
	/** ads 为 NativeAdInfo 列表 */
	void onAdRecieved(String key, List ads);

	/**
	 * Called when every ration has been tried, including when the server returned none.
	 */
	void onAdFailed(String key);

	/** 下载状态：4 下载中，8 已下载，16 失败 */
	void onAdStatusChanged(String key, int status);
}
