/*
 * Drives the interstitial, spread and native ad managers against a local AdServer, with the test
 * class itself as the interstitial and native listener. Each callback appends a word to events,
 * and await runs the main looper until enough words have arrived, so the tests compare the whole
 * ordered list. The native tests go through request, which clears events, asks for two ads for one
 * key and sums up the first answer. JSON server data picks which rations answer, and broadcast
 * intents check that download-status changes reach the listener as status words.
 */
package com.galribex.manager;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import adserver.AdServer;

import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.interfaces.AdViewNativeListener;
import com.galribex.natives.NativeAdInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdViewManagersTest implements AdViewInstlListener, AdViewNativeListener {
    /**
     * Each test assigns this, and stop shuts it down after every test.
     */
    private AdServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Raw list of callback words in arrival order, and its toString is what the assertions
     * compare.
     */
    private final List events = new ArrayList();
    /**
     * Filled by the two-argument onAdRecieved and read by request and the native tests.
     */
    private List ads;

    public void onAdClick(String key) {}
    public void onAdDismiss(String key) { events.add("dismiss"); }
    public void onAdDisplay(String key) { events.add("display"); }
    public void onAdFailed(String key) { events.add("failed " + key); }
    public void onAdRecieved(String key) { events.add("received " + key); }
    public void onAdRecieved(String key, List list) { ads = list; events.add("received " + key); }
    public void onAdStatusChanged(String key, int status) { events.add("status " + status); }

    @After
    public void stop() { server.stop(); }

    /**
     * Fails and shows the words so far when fewer than count have arrived within waitFor's limit
     * of about five seconds.
     */
    private void await(final int count) throws Exception {
        assertTrue(events.toString(), waitFor(new Check() {
            public boolean done() { return events.size() >= count; }
        }));
    }

    @Test
    public void showsTheInterstitialAndKeepsTheKeysListener() throws Exception {
        server = startServer(null);
        AdViewInstlManager manager = AdViewInstlManager.getInstance(activity);
        manager.requestAd(activity, "mcc-app-key", this);
        await(1);
        manager.showAd(activity, "mcc-app-key");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        await(3);
        // This form takes no listener, yet a fourth word "received mcc-app-key" arrives, so the
        // listener given earlier for this key is still used.
        manager.requestAd(activity, "mcc-app-key");
        await(4);
        manager.requestAd(activity, "none", this);
        await(5);
        assertEquals("[received mcc-app-key, display, dismiss, received mcc-app-key, failed none]", events.toString());
    }

    @Test
    public void showsTheSpreadWithTheLogoAndBackground() throws Exception {
        // A single layoutType 5 spread for key "app", and {host} ends up as localhost:18180, as
        // the URLs asserted in the other tests show.
        server = startServer("{\"app\": {\"spread\": [{\"layoutType\": 5, \"positionIndex\": 1,"
                + " \"imageUrls\": \"x\", \"imageUrl\": \"https://{host}/img/640x400.png\"}]}}");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ColorDrawable logo = new ColorDrawable(Color.RED);
        AdViewSpreadManager manager = AdViewSpreadManager.getInstance(activity);
        manager.setSpreadLogo(logo);
        manager.setSpreadBackgroudColor(Color.WHITE);
        Recorder recorder = new Recorder();
        manager.request(activity, "app", container, recorder);
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "displayed"));
        // The spread's view is the first child of the first view the manager put into the
        // container.
        ViewGroup spread = (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // assertSame shows that view 70002 holds the very drawable passed to setSpreadLogo, not a
        // copy.
        assertSame(logo, ((ImageView) spread.findViewById(70002)).getDrawable());
        assertEquals(Color.WHITE, ((ColorDrawable) spread.getBackground()).getColor());
    }

    /** "<count> <ration type> <first title>", or the failure */
    private String request(String key) throws Exception {
        // Events are cleared so that await(1) waits for this request's own answer.
        events.clear();
        AdViewNativeManager.getInstance(activity).request(activity, key, 2, this);
        await(1);
        // The first word is either "received <key>" or a failure word such as "failed nothing",
        // and a failure word is returned as it is.
        if (!events.get(0).equals("received " + key))
            return (String) events.get(0);
        NativeAdInfo ad = (NativeAdInfo) ads.get(0);
        // For example "2 998 " plus the title means two ads came back and the first came from a
        // type 998 ration.
        return ads.size() + " " + ad.getRation().type + " " + ad.getTitle();
    }

    @Test
    public void getsJalnotraNativeAdsAndTellsOfDownloads() throws Exception {
        server = startServer(null);
        assertEquals("2 998 Mad Crime City", request("mcc-app-key"));
        NativeAdInfo ad = (NativeAdInfo) ads.get(0);
        assertEquals("na-city 1200x627 80x80", ad.getId() + " " + ad.getImageWidth() + "x" + ad.getImageHeight() + " "
                + ad.getIconWidth() + "x" + ad.getIconHeight());
        // A downloaded broadcast must reach the native listener as status 8, right after the
        // received word.
        activity.sendBroadcast(new Intent("download_status_downloaded"));
        await(2);
        assertEquals("status 8", events.get(1));
    }

    @Test
    public void aKeyAskedForAgainBeforeItsRationsCameIsAnsweredOnceByTheNewRequest() throws Exception {
        server = startServer(null);
        // The first request is not awaited, and request() asks for the same key at once and clears
        // events. After 500 ms and an idle looper only one received word is left, so the key is
        // answered once.
        AdViewNativeManager.getInstance(activity).request(activity, "mcc-app-key", 2, this);
        assertEquals("2 998 Mad Crime City", request("mcc-app-key"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[received mcc-app-key]", events.toString());
    }

    /**
     * Builds one ration object ending in a comma, with type and key varied and key2 fixed as
     * "feed".
     */
    private static String ration(int type, String key) {
        return "{\"type\":" + type + ",\"key\":\"" + key + "\",\"key2\":\"feed\"},";
    }

    @Test
    public void triesTheRationsInOrderUntilOneHasAdsWhoseStatusAloneIsPassedOn() throws Exception {
        // "gdt" lists a type 24 ration before a 998 one. "fall" lists type 24 with an empty key,
        // 998 "none", type 7 and last 998 "fall", plus two native entries, the first titled
        // "Fall".
        server = startServer("{\"gdt\": {\"rations\": [" + ration(24, "app") + ration(998, "mcc-app-key") + "]},"
                + " \"fall\": {\"rations\": [" + ration(24, "") + ration(998, "none") + ration(7, "x") + ration(998, "fall")
                + "], \"native\": [{\"title\": \"Fall\"}, {}]}}");
        // The first ration, type 24, already has ads, so the 998 ration after it is not reached.
        assertEquals("2 24 GDT app/feed #1", request("gdt"));
        // The first three "fall" rations give nothing and the fourth gives the two native entries.
        // Asking twice gives the same answer.
        assertEquals("2 998 Fall", request("fall"));
        assertEquals("2 998 Fall", request("fall"));
        // A key with no data fails, and request returns that word.
        assertEquals("failed nothing", request("nothing"));
        // once for "fall", whose loaders that found no ad or came before pass nothing on
        activity.sendBroadcast(new Intent("download_status_downloading"));
        // await(2) waits for one status word after the failure, and the idle then lets any further
        // status words arrive. The list must end with exactly one "status 4", as the comment above
        // explains.
        await(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed nothing, status 4]", events.toString());
    }
}
