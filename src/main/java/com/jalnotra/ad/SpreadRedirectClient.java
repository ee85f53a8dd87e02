/*
 * Turns link navigation inside the AdView2 web view into an ad click, reading the ad info and
 * state from the view at each call. For ad source 4 the value after "?url=" is URL-encoded first.
 * A positive action type makes the click go to the view once the network, action and validity
 * checks pass.
 */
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
final class SpreadRedirectClient extends WebViewClient {

    private AdView2 spread;

    SpreadRedirectClient(final AdView2.AdHandler handler, final AdView2 spread) {
        this.spread = spread;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (spread.adInfo.getAdSource().intValue() == 4) {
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
        if(spread.adInfo.getActionType().intValue() > 0) {
            // true stops the web view from loading the URL; it is set before the checks, so a
            // failed check drops the navigation entirely.
            isLoadSuccess =true;
            if(AdUtils.isNetworkAvailable(spread.getContext()) &&
                    AdUtils.checkAction(spread.getContext(),
                            spread.adInfo.getTargetType(), spread.adInfo.getTargetValue())
                    && AdUtils.isAdValid(spread.adInfo, false)) {
                // Click mode 1 opens the link and reports it directly. Any other mode sends the
                // click through handleClick with no coordinates.
                if(spread.adState.getClickMode() == 1) {
                    spread.openLinkAndReport(spread.getContext(), spread.adInfo, url, false);
                } else {
                    spread.handleClick(null, -2, -2,url);
                }
            }
        }
        return isLoadSuccess;
    }

}
