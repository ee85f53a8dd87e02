package com.jalnotra.ad;

import android.view.View;

/**
 * A click listener that dismisses the dialog or popup of the given ad view; if neither
 * is showing, the ad listener is notified of the close event instead.
 */
final class CloseClickListener implements View.OnClickListener {

    private AdView ad;

    CloseClickListener(final AdView ad) {
        this.ad = ad;
    }

    @Override
    public final void onClick(View v) {
        // If both the dialog and the popup are showing, both are closed. onAdClose fires only when
        // neither was showing.
        boolean clicked = false;
        if (ad.dialog != null && ad.dialog.isShowing()) {
            ad.dialog.cancel();
            clicked = true;
        }
        if (ad.popup != null && ad.popup.isShowing()) {
            ad.popup.dismiss();
            clicked = true;
        }
        if (!clicked) {
            if (ad.adListener != null) {
                ad.adListener.onAdClose(ad);
            }
        }
    }

}
