/*
 * Closes the banner dialog when the close button is tapped; cancelling runs DialogCancelListener,
 * which restores the orientation and notifies the ad listener.
 */
package com.jalnotra.banner;

import android.view.View;

final class CloseClickListener implements View.OnClickListener{
	private BannerAdView  owner;
	CloseClickListener(BannerAdView owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		if (owner.showDialog != null && owner.showDialog.isShowing()) {
			owner.showDialog.cancel();
		}
		
	}

}
