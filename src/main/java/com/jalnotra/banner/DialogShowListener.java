/*
 * Runs once the banner dialog appears: it reports the impression for the owner's ad, saves the
 * activity's requested orientation for DialogCancelListener to restore, and locks the orientation
 * to the current display rotation. The context must be an Activity, or the casts fail.
 */
package com.jalnotra.banner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.jalnotra.AdBaseView;

final class DialogShowListener implements DialogInterface.OnShowListener {
	private BannerAdView owner;
	private Context context;
	DialogShowListener(BannerAdView owner,Context context) {
		this.owner = owner;
		this.context=context;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		AdBaseView.reportImpression(
				owner.adInfo, owner.adState, owner.adRequest, false);

		// Saved before the lock below; reading it afterwards would make the restore bring back the
		// locked value.
		owner.originalOrientation = ((Activity)context).getRequestedOrientation();
		// For example, a rotation of 90 degrees maps to landscape and 180 maps to reverse
		// portrait; any other value leaves the orientation unchanged.
		int screenOrientation = ((Activity)context).getWindowManager()
				.getDefaultDisplay().getRotation();

		// lock the orientation to the current rotation while the ad is shown
		switch (screenOrientation) {
		case Surface.ROTATION_0:
			((Activity)context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Surface.ROTATION_90:
			((Activity)context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Surface.ROTATION_180:
			((Activity)context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case Surface.ROTATION_270:
			((Activity)context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		default:
			break;
		}
	
	}
}
