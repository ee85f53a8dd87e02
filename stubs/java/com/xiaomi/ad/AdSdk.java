/*
 * Stand-in for Xiaomi's ad SDK (an ad service that can't be had here): it keeps the app id it is initialised
 * with; AdPuppetManager answers from it.
 */
package com.xiaomi.ad;

import android.content.Context;

public class AdSdk {
    static String appId;

    public static void initialize(Context context, String appId) {
        AdSdk.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }
}
