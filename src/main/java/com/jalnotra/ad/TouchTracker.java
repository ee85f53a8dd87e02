/*
 * Records where a touch lands on the AdView's web view into the given ad info, then leaves the
 * rest of the touch handling to the parent listener.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.view.MotionEvent;

import com.jalnotra.notify.AdWebView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdState;

final class TouchTracker extends AdWebView.AdTouchListener {

    private AdInfo adConfig;

    TouchTracker(final AdView ad, final Context context,
                               final AdInfo adInfo, final AdState adState,
                               final AdRequest adRequest, final AdInfo adConfig) {
        super(context, adInfo, adState, adRequest);
        this.adConfig = adConfig;
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        // The coordinates are cut to ints and stored as both the click and the touch point; an
        // exception from a setter is not caught here.
        adConfig.setClickX(Integer.valueOf((int) event.getX()));
        adConfig.setClickY(Integer.valueOf((int) event.getY()));
        adConfig.setTouchX(Integer.valueOf((int) event.getX()));
        adConfig.setTouchY(Integer.valueOf((int) event.getY()));
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
        // Only delegates, so no extra work is done on release.
        super.onTouchUp(event);
    }
}
