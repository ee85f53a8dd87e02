/*
 * Click handler for the banner that acts only when a click URL exists and the network is up,
 * choosing jumpToUrl in click mode 1 and handleClick otherwise.
 */
package com.jalnotra.banner;

import android.view.View;

import com.jalnotra.notify.AdUtils;

final class BannerClickListener implements View.OnClickListener {
	private BannerAdView2 bannerView = null;

	BannerClickListener(BannerAdView2 bv) {
		bannerView = bv;
	}

	@Override
	public final void onClick(View v) {

		if (null != bannerView.adInfo.getClickUrl() && AdUtils.isNetworkAvailable(bannerView.getContext())) {

			if (bannerView.adState.getClickMode() == 1) {

				bannerView.jumpToUrl(bannerView.getContext(), null, true);
			} else {
				bannerView.handleClick(null, -2, -2, null);
			}
		}
	}
}
