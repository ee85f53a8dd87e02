package com.jalnotra.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotra.notify.AdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * The web client of {@link AdView2}. For ads with a positive action type it takes over
 * the URL loading and passes the click on to the ad view.
 */
final class InterstitialRedirectClient extends WebViewClient {

    private AdView2 interstitial;

    InterstitialRedirectClient(final AdView2.AdHandler handler, final AdView2 interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (interstitial.adInfo.getAdSource().intValue() == 4) {
            try {
                if(url.contains("?url=")) {
                    String prefix = url.substring(0, url.indexOf("?url="));
                    String param = url.substring(url.indexOf("?url=") + 5);
                    url = prefix + "?url=" + URLEncoder.encode(param, Charset.forName("UTF-8").name());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        boolean isLoadSuccess = false;
        if(interstitial.adInfo.getActionType().intValue() > 0) {
            isLoadSuccess =true;
            if(AdUtils.isNetworkAvailable(interstitial.getContext()) &&
                    AdUtils.checkAction(interstitial.getContext(),
                            interstitial.adInfo.getTargetType(), interstitial.adInfo.getTargetValue())
                    && AdUtils.isAdValid(interstitial.adInfo, false)) {
                if(interstitial.adState.getClickMode() == 1) {
                    interstitial.openLinkAndReport(interstitial.getContext(), interstitial.adInfo, url, false);
                } else {
                    interstitial.handleClick(null, -2, -2,url);
                }
            }
        }
        return isLoadSuccess;
    }

}
