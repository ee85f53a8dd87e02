/*
 * Touch handler for the type 3 image web view: when a finger lifts with a non-empty click URL and
 * the network available, it opens the link through openLinkAndReport in click mode 1, and through
 * handleClick otherwise.
 */
package com.jalnotra.banner;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jalnotra.notify.AdUtils;

final class ImageTouchListener implements View.OnTouchListener {
	private BannerAdView2 bannerView = null;

	ImageTouchListener(BannerAdView2 bv) {
		bannerView = bv;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			String clickUrl = bannerView.adInfo.getClickUrl();
			if (!TextUtils.isEmpty(clickUrl)) {
				if (AdUtils.isNetworkAvailable(bannerView.getContext())) {

					if (bannerView.adState.getClickMode() == 1) {

						bannerView.openLinkAndReport(bannerView.getContext(),
								bannerView.adInfo, clickUrl, true);
					} else {
						bannerView.handleClick(null, -2, -2, clickUrl);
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
