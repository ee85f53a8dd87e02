/*
 * Touch handler for the type 4 web view: when a finger lifts and the click URL is non-empty and
 * the network is up, it opens the link through openLinkAndReport in click mode 1, and through
 * handleClick otherwise.
 */
package com.jalnotra.banner;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jalnotra.notify.AdUtils;

final class ContentTouchListener implements View.OnTouchListener {
	private BannerAdView2 bannerView = null;

	ContentTouchListener(BannerAdView2 bv) {
		bannerView = bv;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			String adData = bannerView.adInfo.getClickUrl();
			if (!TextUtils.isEmpty(adData)) {
				if (AdUtils.isNetworkAvailable(bannerView.getContext())) {
					if (bannerView.adState.getClickMode() == 1) {
						bannerView.openLinkAndReport(bannerView.getContext(),
								bannerView.adInfo, adData, true);
					} else {
						bannerView.handleClick(null, -2, -2, adData);
					}
				}
				// The lift is consumed whenever a URL exists, even offline, so the web view does
				// not also handle it.
				return true;
			}
		}
		return false;
	}
}
