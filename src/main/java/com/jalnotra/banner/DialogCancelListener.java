/*
 * Runs when the banner dialog is cancelled: it puts back the orientation the activity requested
 * before the dialog showed, then tells the ad listener the ad closed. The context must be an
 * Activity, or the cast fails.
 */
package com.jalnotra.banner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private BannerAdView owner;
	private Context context;
	DialogCancelListener(BannerAdView owner,Context context) {
		this.owner = owner;
		this.context=context;
		
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		
		((Activity)context).setRequestedOrientation(owner.originalOrientation);

		if (owner.adListener != null)
			owner.adListener.onAdClose(owner);
	
	}
}
