package com.jalnotra.ad;

/**
 * A runnable that notifies the listener of the ad being ready.
 */
final class ReadyNotifier implements Runnable {

    private BannerAd banner;

    ReadyNotifier(BannerAd banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        if (banner.adListener != null) {
            banner.adListener.onAdReady(banner);
        }
        // Without autoShow, the display notice follows the ready callback, even when no listener
        // is set.
        if (!banner.autoShow) {
            banner.notifyDisplayed();
        }
    }

}
