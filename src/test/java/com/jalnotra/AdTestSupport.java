/*
 * Shared helpers for these Robolectric tests. startServer starts an AdServer on port 18180 with
 * the shipped data file or with JSON passed in. waitFor polls a Check while advancing the main
 * looper. Recorder turns each ad callback into a word in a list. waitForEvent and waitForRequest
 * are Checks on a Recorder's words and on the requests the server has logged.
 */
package com.jalnotra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import adserver.AdServer;

import com.jalnotra.callback.ResultListener;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the ad server stand-in on the manifest's port, a listener that records, and a wait. */
public class AdTestSupport {
    public interface Check {
        boolean done();
    }

    /** the stand-in with the given data (JSON text), or the shipped ads.json when null */
    public static AdServer startServer(String data) throws Exception {
        // The path is relative to the working directory the tests run in.
        File file = new File("stubs/server/ads.json");
        if (data != null) {
            // Given JSON goes to a temp file that is deleted when the JVM exits. "{}" gives a
            // server with no ad data, which the tests use for NO_FILL.
            file = File.createTempFile("ads", ".json");
            file.deleteOnExit();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
            out.close();
        }
        // Port 18180 matches the localhost:18180 addresses the tests expect in click URLs.
        return new AdServer(18180, file);
    }

    /** runs the main looper until the check passes, for 5 seconds at most */
    public static boolean waitFor(Check check) throws Exception {
        // Runs 100 rounds, each moving the looper clock 50 ms and then sleeping 50 ms of real
        // time, so about five seconds in all. A timeout returns false instead of throwing, so
        // callers can assert with their own message.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (check.done())
                return true;
            // The real sleep gives threads off the main looper time to post their results.
            Thread.sleep(50);
        }
        return false;
    }

    public static boolean waitForEvent(final Recorder recorder, final String event) throws Exception {
        return waitFor(new Check() {
            public boolean done() {
                return recorder.events.contains(event);
            }
        });
    }

    public static boolean waitForRequest(final AdServer server, final String text) throws Exception {
        return waitFor(new Check() {
            public boolean done() {
                // Passes once any logged request contains the text, for example
                // "ev=show&id=b-image".
                return server.received(text).size() > 0;
            }
        });
    }

    /** records each callback as a word ("failed NO_FILL" with its reason) */
    public static class Recorder implements AdBaseView.AdListener, ResultListener {
        public final List events = new ArrayList();
        /**
         * The last list passed to onLoaded.
         */
        public List loaded;

        public void onReceivedAd(AdBaseView ad) { events.add("received"); }
        /**
         * onConnectFailed and onFailed write the same word, so a "failed" entry does not tell
         * which of the two was called.
         */
        public void onConnectFailed(AdBaseView ad, String reason) { events.add("failed " + reason); }
        public void onDisplayed(AdBaseView ad) { events.add("displayed"); }
        public void onAdClicked(AdBaseView ad) { events.add("clicked"); }
        public void onAdClose(AdBaseView ad) { events.add("close"); }
        public void onAdClosedByUser(AdBaseView ad) { events.add("closedByUser"); }
        public void onAdNotifyCustomCallback(RelativeLayout layout, int showDelay, int closeDelay) { events.add("custom"); }
        public void onAdReady(AdBaseView ad) { events.add("ready"); }
        public void onLoaded(List list) { loaded = list; events.add("loaded"); }
        public void onCode(int code) { events.add("code " + code); }
        public void onFailed(String reason) { events.add("failed " + reason); }
    }
}
