/*
 * Stand-in for Xiaomi's ad SDK listener (see AdSdk).
 */
package com.xiaomi.ad;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public interface AdListener {
    void onAdEvent(AdEvent event);

    void onAdError(AdError error);

    void onAdLoaded();
}
