/*
 * Touch listener for the web view of AdView2. A touch-down stores its point in the view's ad info.
 * A touch-up sends the stored Message to the view's handler as a click.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;

import com.jalnotra.notify.AdWebView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdState;

final class ClickHandler extends AdWebView.AdTouchListener {

    private AdView2.AdHandler handler;
    private Message message;
    private AdView2 spread;

    ClickHandler(final AdView2.AdHandler handler, final Context context,
                        final AdInfo adInfo, final AdState adState,
                        final AdRequest adRequest, final AdView2 spread,
                        final Message message) {
        super(context, adInfo, adState, adRequest);
        this.handler = handler;
        this.spread = spread;
        this.message = message;
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        // The coordinates are cut to ints and written to both the touch and the click fields,
        // ready for the click that follows the touch-up.
        spread.adInfo.setTouchX(Integer.valueOf((int) event.getX()));
        spread.adInfo.setTouchY(Integer.valueOf((int) event.getY()));
        spread.adInfo.setClickX(Integer.valueOf((int) event.getX()));
        spread.adInfo.setClickY(Integer.valueOf((int) event.getY()));
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
        super.onTouchUp(event);
        // The same Message instance is passed on every touch-up, and only after the parent
        // listener has handled the event.
        handler.onClicked(message);
    }

}
