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
    private AdView2 interstitial;

    ClickHandler(final AdView2.AdHandler handler, final Context context,
                        final AdInfo adView, final AdState adState,
                        final AdRequest adRequest, final AdView2 interstitial,
                        final Message message) {
        super(context, adView, adState, adRequest);
        this.handler = handler;
        this.interstitial = interstitial;
        this.message = message;
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        interstitial.adInfo.setTouchX(Integer.valueOf((int) event.getX()));
        interstitial.adInfo.setTouchY(Integer.valueOf((int) event.getY()));
        interstitial.adInfo.setClickX(Integer.valueOf((int) event.getX()));
        interstitial.adInfo.setClickY(Integer.valueOf((int) event.getY()));
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
        super.onTouchUp(event);
        handler.onClicked(message);
    }

}
