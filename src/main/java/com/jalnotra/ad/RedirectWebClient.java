/*
 * Turns link navigation inside the AdView's web view into an ad click. For ad source 4 it first
 * URL-encodes the value after "?url=". Then, for a positive action type, it opens the link and
 * reports it, or passes it to the click handler, depending on the click mode.
 */
package com.jalnotra.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotra.notify.AdUtils;
import com.jalnotra.obj.AdInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * The web client of {@link AdView}. For ads with a positive action type it takes over
 * the URL loading and passes the click on to the ad view.
 */
final class RedirectWebClient extends WebViewClient {

    private AdView ad;
    private AdInfo adConfig;

    RedirectWebClient(final AdView ad, final AdInfo adConfig) {
        this.ad = ad;
        this.adConfig = adConfig;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (adConfig.getAdSource().intValue() == 4) {
            try {
            // Only the first "?url=" counts, and all text after it is encoded as a single value,
            // including any later "&" parameters.
            if(url.contains("?url=")) {
                String prefix = url.substring(0, url.indexOf("?url="));
                String param = url.substring(url.indexOf("?url=") + 5);
                url = prefix + "?url=" + URLEncoder.encode(param, Charset.forName("UTF-8").name());
            }} catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        boolean isLoadSuccess = false;
        // When the action type is positive, true is returned even if a check fails, so the web
        // view never loads the URL on its own; otherwise it does.
        if(adConfig.getActionType().intValue() > 0) {
            isLoadSuccess =true;
            if(AdUtils.isNetworkAvailable(ad.getContext()) &&
                    AdUtils.checkAction(ad.getContext(),
                            adConfig.getTargetType(), adConfig.getTargetValue())
                    && AdUtils.isAdValid(adConfig, false)) {
                if(ad.adState.getClickMode() == 1) {
                    ad.openLinkAndReport(ad.getContext(), adConfig, url, false);
                } else {
                    // Null and -2 coordinates mark a click that came from a link rather than from
                    // a touch.
                    ad.handleClick(null, -2, -2,url);
                }
            }
        }
        return isLoadSuccess;
    }

}
