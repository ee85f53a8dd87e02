/*
 * Turns link navigation inside the banner's web view into an ad click. For ad source 4 it first
 * URL-encodes the value after "?url=". Then, for a positive action type, it hands the click to the
 * banner once the network, action and validity checks pass.
 */
package com.jalnotra.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotra.notify.AdUtils;
import com.jalnotra.obj.AdInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The web client of {@link BannerAd}. For ads with a positive action type it takes over
 * the URL loading and passes the click on to the banner.
 */
final class BannerRedirectClient extends WebViewClient {

    private BannerAd banner;
    private AdInfo adConfig;

    BannerRedirectClient(final BannerAd banner, final AdInfo adConfig) {
        this.banner = banner;
        this.adConfig = adConfig;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (adConfig.getAdSource().intValue() == 4) {
            try {
                if (url.contains("?url=")) {
                    String prefix = url.substring(0, url.indexOf("?url="));
                    String param = url.substring(url.indexOf("?url=") + 5);
                    url = prefix + "?url=" + URLEncoder.encode(param, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A true return stops the web view from loading the URL; with an action type of zero or
        // below, it loads the page itself.
        boolean isLoadSuccess = false;
        if (adConfig.getActionType().intValue() > 0) {
            // This is set before the checks, so the load is swallowed even when a check fails and
            // no click is made.
            isLoadSuccess = true;
            if (AdUtils.isNetworkAvailable(banner.getContext()) &&
                    AdUtils.checkAction(banner.getContext(),
                            adConfig.getTargetType(), adConfig.getTargetValue())
                    && AdUtils.isAdValid(adConfig, true)) {
                if (banner.adState.getClickMode() == 1) {
                    banner.openLinkAndReport(banner.getContext(), adConfig, url, true);
                } else {
                    banner.handleClick(null, -2, -2, url);
                }
            }
        }
        return isLoadSuccess;
    }

}
