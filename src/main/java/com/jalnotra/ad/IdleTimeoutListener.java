package com.jalnotra.ad;

import com.jalnotra.callback.CountListener;
import com.jalnotra.obj.AdInfo;

/**
 * A listener that closes the ad when the count drops to zero and the ad
 * is older than twenty minutes.
 */
final class IdleTimeoutListener implements CountListener {

    private AdView ad;
    private AdInfo adConfig;

    IdleTimeoutListener(final AdView ad, final AdInfo adConfig) {
        this.ad = ad;
        this.adConfig = adConfig;
    }

    @Override
    public void onCountChanged(int value) {
        // Dismisses only when the count reaches exactly zero and over 1,200,000 ms (20 minutes)
        // have passed since creation. Otherwise nothing happens.
        if (value == 0 && System.currentTimeMillis() - adConfig.getCreateTime() > 1000 * 60 * 20) {
            ad.dismissAll();
        }
    }

}
