/*
 * Stand-in for Xiaomi's interstitial ads (an ad service that can't be had here). A request loads (onAdLoaded)
 * when AdSdk was initialised with an app id and the position id is not empty, else it fails (onAdError).
 * showInterstitialAd shows only a ready ad, as a plain dialog over the Activity, and reports the AdEvents
 * (shown, then clicked or dismissed) to the request's listener.
 */
package com.xiaomi.ad.puppet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

import java.util.HashMap;
import java.util.Map;

public class AdPuppetManager {
    private static final Map activities = new HashMap();
    private static final Map listeners = new HashMap();

    public static void requestInterstitialAd(final Activity activity, final String positionId,
            final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (AdSdk.getAppId() == null || AdSdk.getAppId().length() == 0) {
                    listener.onAdError(new AdError("AdSdk is not initialized"));
                } else if (positionId == null || positionId.length() == 0) {
                    listener.onAdError(new AdError("empty position id"));
                } else {
                    activities.put(positionId, activity);
                    listeners.put(positionId, listener);
                    listener.onAdLoaded();
                }
            }
        });
    }

    public static boolean isInterstitialAdReady(String positionId) {
        return activities.containsKey(positionId);
    }

    public static void showInterstitialAd(String positionId) {
        Activity activity = (Activity) activities.remove(positionId);
        final AdListener listener = (AdListener) listeners.remove(positionId);
        if (activity == null)
            return;
        new AlertDialog.Builder(activity).setTitle("Xiaomi interstitial " + positionId)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdEvent(new AdEvent(AdEvent.TYPE_CLICK));
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onAdEvent(new AdEvent(AdEvent.TYPE_DISMISS));
                    }
                }).show();
        listener.onAdEvent(new AdEvent(AdEvent.TYPE_VIEW));
    }
}
