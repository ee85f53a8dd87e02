/*
 * Posted from onAttachedToWindow, it tells the listener the view is ready, then tries the
 * impression while reported is false.
 */
package com.jalnotra.banner;

final class ReadyNotifier implements Runnable {
	private BannerAdView2 bannerView = null;

	ReadyNotifier(BannerAdView2 adView) {
		bannerView = adView;
	}

	@Override
	public final void run() {
		if (bannerView.adListener != null) {
			bannerView.adListener.onAdReady(bannerView);
		}
		if (false == bannerView.reported) {
			bannerView.notifyDisplayed();
		}
	}
}
