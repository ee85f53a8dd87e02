/*
 * Stand-in for Tencent GDT's native ad loader (an ad service that can't be had here). loadAD(n) answers,
 * on the main thread, with n ads made from its app and position ids, or onNoAD(5004) for an empty id.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List ads);

        void onADStatusChanged(NativeADDataRef ad);

        void onNoAD(int errorCode);
    }

    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || appId.length() == 0 || posId == null || posId.length() == 0) {
                    listener.onNoAD(5004);
                    return;
                }
                List ads = new ArrayList();
                for (int i = 1; i <= count; i++)
                    ads.add(new NativeADDataRef(appId + "/" + posId + " #" + i));
                listener.onADLoaded(ads);
            }
        });
    }
}
