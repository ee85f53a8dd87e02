/*
 * Robolectric tests that drive BannerAdView, shown in a dialog, and BannerAdView2, a banner view,
 * against a local AdServer, checking both the listener events and the requests the server
 * received. Each test gets a fresh server in start and has it stopped in stop. The helpers receive
 * and banner build an ad, attach a new Recorder as its listener and block until the named event
 * arrives. show and assertClosed drive the dialog through the main looper, and assertOpened checks
 * the landing intent and the click report. The field recorder always belongs to the latest ad
 * built.
 */
package com.jalnotra.banner;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.notify.AdContainer;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BannerAdView (dialog) and BannerAdView2 (banner) against the stand-in */
@RunWith(RobolectricTestRunner.class)
public class NusoapAdTest {
    private static final String AT = "localhost:18180";
    private AdServer server;
    private Activity activity;
    private Recorder recorder;

    @Before
    public void start() throws Exception {
        // The last test replaces this server with one started from its own JSON, so stop acts on
        // whichever server the field holds at the end.
        server = startServer(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The assertion message is the recorded event list, so a timeout shows which events did
     * arrive.
     */
    private BannerAdView receive(String address, boolean test, String event) throws Exception {
        BannerAdView ad = new BannerAdView(activity, null, address, 1, 300, Color.WHITE, "AD", test);
        // recorder is replaced as well, so later waits in the test see this ad's events.
        ad.adListener = recorder = new Recorder();
        assertTrue(recorder.events.toString(), waitForEvent(recorder, event));
        return ad;
    }

    private AdContainer show(BannerAdView ad) {
        // The layout is built from the ad's own adInfo before showDialog is called, and showDialog
        // must then report success.
        ad.buildLayout(ad.adInfo);
        assertTrue(ad.showDialog(activity));
        // Runs the pending main-looper tasks so the dialog is really on screen before isShown and
        // the orientation are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.getView().isShown());
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; assertClosed expects -1,
        // SCREEN_ORIENTATION_UNSPECIFIED, once the dialog closes.
        assertEquals(1, activity.getRequestedOrientation()); // portrait
        return (AdContainer) ad.getView();
    }

    private void assertClosed(BannerAdView ad) {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.showDialog.isShowing());
        assertEquals(-1, activity.getRequestedOrientation());
        // Reads the ad's own Recorder rather than the field, so the check holds even after a later
        // ad replaced recorder.
        assertEquals("[received, clicked, close]", ((Recorder) ad.adListener).events.toString());
    }

    /** the next banner, added to the Activity once it has its ad */
    private BannerAdView2 banner() throws Exception {
        // Successive calls get successive ads from the server, as the test that builds four
        // banners in a row shows.
        BannerAdView2 banner = new BannerAdView2(activity, null, AT, 1, Color.BLUE, Color.WHITE, "AD", 0, false);
        banner.adListener = recorder = new Recorder();
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "received"));
        // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2); ready is awaited only after the
        // banner is attached to the Activity.
        activity.addContentView(banner, new ViewGroup.LayoutParams(-1, -2));
        assertTrue(waitForEvent(recorder, "ready"));
        return banner;
    }

    private static void tap(View view) {
        // A lone ACTION_UP at (1, 1) with down and event times of 0; no ACTION_DOWN is sent before
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** the ad's URL was opened and the click reported */
    private void assertOpened(String id) throws Exception {
        // Takes the next started intent, so clicks must be checked in the order they happened.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://" + AT + "/land/" + id, open.getDataString());
        // The click report must carry this exact run of query parameters for the ad's id.
        assertTrue(waitForRequest(server, "id=" + id + "&rt=1&show=0&click=1"));
    }

    @Test
    public void dialogShowsTheImageAndTheHtmlAd() throws Exception {
        // The two requests return the image ad first and the HTML ad second, as the ids checked
        // below show.
        BannerAdView image = receive(AT, false, "received");
        BannerAdView html = receive(AT, false, "received");
        show(image).getClickLayout().performClick();
        assertTrue(waitForRequest(server, "ev=show&id=n-image"));
        assertOpened("n-image");
        assertClosed(image);
        AdContainer page = show(html);
        tap(page.getAdWebView());
        assertOpened("n-html");
        // A tap on the HTML page opens the link but leaves the dialog showing; only the close
        // button closes it.
        assertTrue(html.showDialog.isShowing());
        page.getCloseButton().performClick();
        assertClosed(html);
    }

    @Test
    public void dialogTestModeTemplateOneAndNoAnswer() throws Exception {
        // A test-mode request goes to nusoap_agent1_test.php, and exactly one such request is
        // expected.
        receive(AT, true, "received");
        assertEquals(1, server.received("nusoap_agent1_test.php").size());
        receive(AT, false, "received");
        // the server's template 2 is shown as template 1: the image in a web page
        WebView web = show(receive(AT, false, "received")).getWebView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"ad_"));
        tap(web);
        assertOpened("n-web");
        // Nothing answers on port 1, so the ad fails with RESULT IS NULL.
        receive("localhost:1", false, "failed RESULT IS NULL");
        // an answer with no ad field, and one that isn't XML
        new BannerAdView(activity, "none", AT, 1, 300, Color.WHITE, "AD", false).adListener = recorder = new Recorder();
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "failed XMLCP IS NULL"));
        receive(AT + "/report", false, "failed XMLCP IS NULL");
        // Neither failed answer may send a report with id=null.
        assertTrue(server.received("id=null").isEmpty());
    }

    @Test
    public void bannerShowsTheImageAd() throws Exception {
        BannerAdView2 banner = banner();
        ImageView image = (ImageView) banner.getChildAt(0);
        View title = banner.getChildAt(1);
        assertNotNull(image.getDrawable());
        assertEquals("Mad Crime City, \nthe game", ((TextView) title).getText().toString());
        // The background colour passed to the constructor, Color.BLUE, is applied to the banner.
        assertEquals(Color.BLUE, ((ColorDrawable) banner.getBackground()).getColor());
        // the banner's height, the image fitted to it, the title beside it
        assertEquals(50, banner.getHeight());
        // The image is 2 px shorter than the 50 px banner, and the title starts 1 px to the right
        // of the image.
        assertEquals(48, image.getHeight());
        assertEquals(image.getRight() + 1, title.getLeft());
        banner.performClick();
        assertOpened("n-image");
        // Exactly one show report for the single banner built here.
        assertEquals(1, server.received("show=1").size());
        assertEquals("[received, displayed, ready, clicked]", recorder.events.toString());
    }

    @Test
    public void bannerHtmlWebImageCentredImageAndNoAnswer() throws Exception {
        // GONE takes each finished banner out of layout, so it does not affect the positions of
        // the banners added after it.
        banner().setVisibility(View.GONE);
        // type 4: the page takes the taps, not the banner
        BannerAdView2 html = banner();
        WebView page = (WebView) html.getChildAt(0);
        assertEquals("<html><body>Mad Crime City</body></html>", shadowOf(page).getLastLoadData().data);
        // The banner has no click listener of its own; the tap on its WebView opens the link.
        assertFalse(html.hasOnClickListeners());
        tap(page);
        assertOpened("n-html");
        html.setVisibility(View.GONE);
        // type 3: the image in a web page
        BannerAdView2 web = banner();
        assertTrue(shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("<img src=\"ad_"));
        tap(web.getChildAt(0));
        assertOpened("n-web");
        web.setVisibility(View.GONE);
        // type 2: the image centred, on no background
        BannerAdView2 pic = banner();
        assertEquals(130, pic.getChildAt(0).getLeft());
        // Colour 0 is fully transparent, although banner() passes Color.BLUE, so a type 2 ad does
        // not use the given background.
        assertEquals(0, ((ColorDrawable) pic.getBackground()).getColor());
        pic.performClick();
        assertOpened("n-pic");
        // Four show reports, one for each banner built in this test, including the hidden first
        // one.
        assertEquals(4, server.received("show=1").size());
        // The failing banners are never attached; only their listener events are checked.
        new BannerAdView2(activity, null, "localhost:1", 1, 0, 0, "AD", 0, false).adListener = recorder = new Recorder();
        assertTrue(waitForEvent(recorder, "failed RESULT IS NULL"));
        new BannerAdView2(activity, "none", AT, 1, 0, 0, "AD", 0, false).adListener = recorder = new Recorder();
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "failed XMLCP IS NULL"));
    }

    @Test
    public void dialogWithoutItsImageFailsAndABannerAttachedBeforeItsAdReportsIt() throws Exception {
        server.stop();
        // Two ads served in order: n-none, which makes the dialog fail with CONTENT NOT READY, and
        // n-early for the banner.
        server = startServer("{\"mcc-app-key\": {\"nusoap\": [{\"id\": \"n-none\", \"templateType\": 2, \"imageUrls\":"
                + " \"https://{host}/none/x.png\"}, {\"id\": \"n-early\", \"adType\": 1, \"text\": \"Mad Crime City\","
                + " \"imageUrl\": \"https://{host}/img/300x250.png\", \"clickUrl\": \"https://{host}/land/n-early\"}]}}");
        receive(AT, false, "failed CONTENT NOT READY");
        // measured and laid out before its ad has arrived
        BannerAdView2 banner = new BannerAdView2(activity, null, AT, 1, Color.BLUE, Color.WHITE, "AD", 0, false);
        banner.adListener = recorder = new Recorder();
        // Attached before any event is awaited, unlike in banner(), so layout runs before the ad
        // exists.
        activity.addContentView(banner, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "displayed"));
        // An early-attached banner reports its show with rt=0, and reports it only once.
        assertTrue(waitForRequest(server, "id=n-early&rt=0&show=1"));
        assertEquals(1, server.received("show=1").size());
        // The banner still reaches its 50 px height when the ad arrives after the first layout.
        assertEquals(50, banner.getHeight());
    }
}
