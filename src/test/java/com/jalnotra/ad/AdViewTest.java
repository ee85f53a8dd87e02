/*
 * Tests the AdView interstitial against the local AdServer. receive builds an AdView for an app id
 * with the Recorder, waits for one word and then clears the list, so later assertions see only
 * what follows. content returns the root inside the AdView's dialog, whose first child is the
 * WebView and whose second closes the ad. The tests check the request sent, the portrait lock
 * while the dialog shows, show and click reports, failure reasons for bad data, closing an expired
 * ad on going to the background, and HTML escaping of the click URL.
 */
package com.jalnotra.ad;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private AdServer server;
    /**
     * The controller is kept so the background test can pause, stop, restart and resume the
     * activity.
     */
    private ActivityController controller = Robolectric.buildActivity(Activity.class).setup();
    private Activity activity = (Activity) controller.get();
    private Recorder recorder = new Recorder();

    @After
    public void stop() {
        server.stop();
    }

    private AdView receive(String appId, String event) throws Exception {
        AdView ad = new AdView(activity, appId);
        ad.adListener = recorder;
        assertTrue(recorder.events.toString(), waitForEvent(recorder, event));
        recorder.events.clear();
        return ad;
    }

    private static ViewGroup content(AdView ad) {
        return (ViewGroup) ((ViewGroup) ad.dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsTheServersInterstitial() throws Exception {
        server = startServer(null);
        AdView ad = receive("mcc-app-key", "received");
        // Exactly one ad request went to /ad/998 with rt=5.
        assertEquals(1, server.received("/ad/998?rt=5&").size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        ad.show();
        assertTrue(waitForRequest(server, "ev=show&id=i-image&aid=mcc-app-key"));
        assertTrue(ad.dialog.isShowing());
        // While the dialog shows, orientation is locked to portrait, and closing sets it back to
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        WebView web = (WebView) content(ad).getChildAt(0);
        String url = "https://localhost:18180/land/i-image";
        // The image ad is loaded as HTML data with a link around the img pointing at the click
        // URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href=\"" + url + "\"><img"));
        // The WebViewClient takes over the link: it returns true and starts an ACTION_VIEW intent,
        // and that counts as a click.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        assertTrue(waitForRequest(server, "ev=click&id=i-image&aid=mcc-app-key"));

        content(ad).getChildAt(1).performClick();
        assertTrue(waitForEvent(recorder, "close"));
        assertFalse(ad.dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // receive cleared the list, so only the click and the close remain.
        assertEquals("[clicked, close]", recorder.events.toString());
    }

    @Test
    public void showsAnHtmlAdAndReportsFailures() throws Exception {
        server = startServer(null);
        // This first receive takes one ad, so the second gets the HTML one.
        receive("mcc-app-key", "received");
        AdView html = receive("mcc-app-key", "received");
        html.show();
        assertTrue(waitForRequest(server, "ev=show&id=i-html"));
        WebView web = (WebView) content(html).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("/land/i-html'>Mad Crime City</a>"));
        // An unknown app id fails with NO_FILL.
        receive("no-such-app", "failed NO_FILL");
        server.stop();
        // Under "bad", the first entry's image lies under /none/ and the second entry has no
        // imageUrls. Each receive fails with CONTENT NOT READY.
        server = startServer("{\"bad\": {\"instl\": [{\"id\": \"i-bad\", \"adType\": 0,"
                + " \"baseUrl\": \"https://{host}/none/\", \"imageUrls\": \"1.png\"},"
                + " {\"id\": \"fx-noimage\", \"adType\": 0, \"baseUrl\": \"https://{host}/img/\"}]}}");
        receive("bad", "failed CONTENT NOT READY");
        receive("bad", "failed CONTENT NOT READY");
    }

    /** instrumented so that the SDK's System.currentTimeMillis() follows Robolectric's clock */
    @Test
    @Config(instrumentedPackages = "com.jalnotra")
    public void closesAnExpiredAdWhenTheAppGoesToTheBackground() throws Exception {
        server = startServer(null);
        AdView ad = receive("mcc-app-key", "received");
        ad.show();
        assertTrue(waitForRequest(server, "ev=show&id=i-image"));
        // Going to the background right after showing leaves a fresh ad open.
        controller.pause().stop();
        assertTrue(ad.dialog.isShowing());
        controller.restart().resume();
        // Twenty-one minutes on, the same stop closes the dialog, reports close and sets
        // orientation back. BannerAdTest also treats 21 minutes as expired.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(21));
        controller.pause().stop();
        assertTrue(waitForEvent(recorder, "close"));
        assertFalse(ad.dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void theClickUrlStaysWholeInTheLinkAroundTheImage() throws Exception {
        server = startServer("{\"mcc-app-key\": {\"instl\": [{\"id\": \"i-q\", \"adType\": 0, \"baseUrl\": \"https://{host}/img/\","
                + " \"imageUrls\": \"300x250.png\", \"clickUrl\": \"https://{host}/land/i-q?q=\\\"Mad City\\\"&a=1\"}]}}");
        AdView ad = receive("mcc-app-key", "received");
        ad.show();
        WebView web = (WebView) content(ad).getChildAt(0);
        // Inside href the quotes become &quot; and & becomes &amp;, so q="Mad City"&a=1 stays one
        // attribute value.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(
                "<a href=\"https://localhost:18180/land/i-q?q=&quot;Mad City&quot;&amp;a=1\"><img"));
    }
}
