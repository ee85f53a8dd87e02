package com.jalnotra.ad;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import adserver.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private AdServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsTheServersBanner() throws Exception {
        server = startServer(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = new BannerAd(activity, "mcc-app-key", 998, 0);
        Recorder recorder = new Recorder();
        banner.adListener = recorder;
        activity.setContentView(banner);
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "received"));
        assertTrue(waitForRequest(server, "ev=show&id=b-image"));
        assertEquals(1, server.received("/ad/998").size());
    }
}
