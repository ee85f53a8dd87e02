/*
 * Robolectric tests for NativeAdLoader against a local AdServer, covering a known app key, an
 * unknown key, no server at all, and the download-status broadcasts the loader passes on. One
 * Recorder collects every loader's events in order, as strings such as "loaded", "failed NO_FILL"
 * or "code 8", and its loaded list holds the delivered ads. Each test starts its own server, and a
 * test that stops it nulls the field.
 */
package com.jalnotra.loader;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private AdServer server;
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh Activity and Recorder.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();

    @After
    public void stop() {
        // The field is null when the test has already stopped the server itself.
        if (server != null)
            server.stop();
    }

    @Test
    public void loadsAtMostCountNativeAds() throws Exception {
        server = startServer(null);
        new NativeAdLoader(activity, "mcc-app-key", "slot-1", recorder).loadAds(2);
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "loaded"));
        assertEquals(2, recorder.loaded.size());
        // Each ad is a HashMap of strings; images and icon hold JSON text, which is parsed below.
        HashMap ad = (HashMap) recorder.loaded.get(0);
        assertEquals("na-city", ad.get("id"));
        assertEquals("Mad Crime City", ad.get("title"));
        assertEquals("Rule the streets", ad.get("desc"));
        JSONObject image = new JSONArray((String) ad.get("images")).getJSONObject(0);
        assertEquals("https://localhost:18180/img/1200x627.png", image.getString("url"));
        assertEquals(627, image.getInt("height"));
        assertEquals(80, new JSONObject((String) ad.get("icon")).getInt("width"));
        // The request must carry the app key, the slot and the count of 2 asked for, and be made
        // exactly once.
        assertEquals(1, server.received("/native?aid=mcc-app-key&key2=slot-1&count=2").size());
    }

    @Test
    public void failsWithoutAds() throws Exception {
        server = startServer(null);
        new NativeAdLoader(activity, "unknown-key", "slot-1", recorder).loadAds(2);
        // A key with no ads ends in NO_FILL rather than an empty loaded list.
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "failed NO_FILL"));
        server.stop();
        // Cleared so that stop does not stop the server a second time.
        server = null;
        new NativeAdLoader(activity, "mcc-app-key", "slot-1", recorder).loadAds(2);
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "failed RESULT IS NULL"));
    }

    @Test
    public void passesDownloadStatusToOnCodeOnceItHasAds() throws Exception {
        server = startServer(null);
        // Both loads are started before either is awaited, so their answers may come in either
        // order; the two waits below accept both orders.
        new NativeAdLoader(activity, "unknown-key", "slot-1", recorder).loadAds(2);
        new NativeAdLoader(activity, "mcc-app-key", "slot-1", recorder).loadAds(2);
        assertTrue(waitForEvent(recorder, "loaded"));
        assertTrue(waitForEvent(recorder, "failed NO_FILL"));
        // Cleared so that only the broadcast codes remain in the list.
        recorder.events.clear();
        activity.sendBroadcast(new Intent("download_status_downloaded"));
        activity.sendBroadcast(new Intent("download_status_downloading"));
        activity.sendBroadcast(new Intent("download_status_status"));
        assertTrue(waitForEvent(recorder, "code 16"));
        // The three broadcasts give codes 8, 4 and 16 in the order sent, each exactly once,
        // although two loaders ran and one of them failed.
        assertEquals(Arrays.asList("code 8", "code 4", "code 16"), recorder.events);
    }

    @Test
    public void aSlotLoadedAgainKeepsOneReceiverAndPassesEachStatusOnce() throws Exception {
        server = startServer(null);
        new NativeAdLoader(activity, "mcc-app-key", "slot-1", recorder).loadAds(2);
        assertTrue(waitForEvent(recorder, "loaded"));
        recorder.events.clear();
        // A new loader for the same slot and key.
        new NativeAdLoader(activity, "mcc-app-key", "slot-1", recorder).loadAds(2);
        assertTrue(waitForEvent(recorder, "loaded"));
        recorder.events.clear();
        activity.sendBroadcast(new Intent("download_status_downloaded"));
        assertTrue(waitForEvent(recorder, "code 8"));
        // Delivers any remaining main-looper work, so a second receiver would already have added a
        // second code 8.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code 8"), recorder.events);
    }
}
