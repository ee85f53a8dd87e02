/*
 * Registers a receiver for three download-status broadcast actions and passes each status code to
 * the listener's onCode on the main thread; release unregisters it, and NativeAdLoader keeps one
 * controller per ad slot this way.
 */
package com.jalnotra.download;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnotra.callback.ResultListener;

/**
 * 下载控制器：接收下载状态广播，把状态 (4 下载中, 8 已下载, 16 状态) 交给监听器的 onCode
 */
public class DownloadController {
	/** DownloadStatusReceiver 把状态消息发到这里，arg1 为状态 */
	Handler handler;
	private Context context;
	private DownloadStatusReceiver receiver;

	public DownloadController(Context context, final ResultListener listener) {
		// Built on the main looper, so onCode runs on the main thread whatever thread sends the
		// message.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				listener.onCode(msg.arg1);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("download_status_downloaded");
		filter.addAction("download_status_downloading");
		filter.addAction("download_status_status");
		this.context = context;
		receiver = new DownloadStatusReceiver(this);
		context.registerReceiver(receiver, filter);
	}

	/** 不再接收下载状态 */
	public void release() {
		// A second release also throws IllegalArgumentException here and is swallowed, so repeat
		// calls have no further effect.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 注册它的 Activity 已销毁，接收器已随之注销
		}
	}
}
