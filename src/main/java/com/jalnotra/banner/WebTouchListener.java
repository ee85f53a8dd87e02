/*
 * Makes the image web view set up by buildLayout clickable. When a finger lifts and there is both
 * a click URL and network, click mode 1 opens that URL through jumpToUrl and other modes use
 * handleClick. It returns false on every path, so the view still handles each touch.
 */
package com.jalnotra.banner;

import android.view.MotionEvent;
import android.view.View;

import com.jalnotra.notify.AdUtils;
import com.jalnotra.obj.AdInfo;

final class WebTouchListener implements View.OnTouchListener {
	private BannerAdView owner;
	private AdInfo adInfo;

	WebTouchListener(BannerAdView owner, AdInfo adInfo) {
		this.owner = owner;
		this.adInfo = adInfo;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String url = adInfo.getClickUrl();
			if (url == null
					|| !AdUtils.isNetworkAvailable(owner.getContext()))
				return false;
			if (owner.adState.getClickMode() == 1) {
				owner.jumpToUrl(owner.getContext(),url, true);
			} else {
				owner.handleClick(null, -2, -2, null);
			}
		}
		return false;
	}

}
