/*
 * When the ad dialog is shown, this reports an impression and locks the activity to the
 * orientation that matches the current screen rotation. The orientation that was requested before
 * is kept in the ad's savedOrientation. The context must be an Activity, or each cast throws
 * ClassCastException.
 */
package com.jalnotra.ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.jalnotra.AdBaseView;

/**
 * An {@link android.content.DialogInterface.OnShowListener} that reports the shown ad,
 * saves the requested orientation and locks the activity to its current rotation.
 */
final class DialogOrientationListener implements DialogInterface.OnShowListener {

    private AdView ad;
    private Context context;

    DialogOrientationListener(final AdView ad, final Context context) {
        this.ad = ad;
        this.context = context;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        AdBaseView.reportImpression(ad.adInfo, ad.adState,
                ad.adRequest, true);
        // This must come before any setRequestedOrientation call, or the saved value would be the
        // locked orientation instead of the earlier one.
        ad.savedOrientation = ((Activity) context).getRequestedOrientation();
        // Each rotation maps to a fixed orientation: 0 to portrait, 180 to reverse portrait, 90 to
        // landscape and 270 to reverse landscape. Any other value leaves the orientation as it
        // was.
        switch (((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case Surface.ROTATION_180: {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            }
            case Surface.ROTATION_270: {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
            case Surface.ROTATION_90: {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
        }

    }

}
