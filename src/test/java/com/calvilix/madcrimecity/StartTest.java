/*
 * Launches the Start activity with Start.launch against a local AdServer serving the shipped data,
 * and checks the view tree, dialogs and toasts that launch writes to the given PrintStream. The
 * first test reads that printout for the banner's nested layout and for the interstitial dialogs.
 * It then blanks the "mikey" manifest meta-data and launches again to see the error toast. The
 * second test taps the banner's close view and runs the main looper past 30 simulated seconds to
 * see one more dialog.
 */
package com.calvilix.madcrimecity;

import static com.jalnotra.AdTestSupport.startServer;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import adserver.AdServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheBannerAndTheInterstitials() throws Exception {
        AdServer server = startServer(null);
        try {
            ByteArrayOutputStream screen = new ByteArrayOutputStream();
            Start.launch(40, new PrintStream(screen, true));
            String shown = screen.toString();
            assertTrue(shown, shown.contains("FrameLayout gravity=0x51\n    FrameLayout scale=0.9x0.9\n      BannerAd #10007"));
            assertTrue(shown, shown.contains("dialog: AlertDialog \"Xiaomi interstitial mi-interstitial-pos\""));
            // the interstitial on receipt, and again at Ad2's first timed show (30 s)
            assertTrue(shown, shown.split("dialog: Dialog\n").length > 2);
            // Writes an empty "mikey" value into Robolectric's package info for this app, so the
            // next launch finds it empty and must print the error checked below.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("mikey", "");
            // The buffer is cleared so the second assertion sees only the second launch's output.
            screen.reset();
            Start.launch(1, new PrintStream(screen, true));
            assertTrue(screen.toString(), screen.toString().contains("toast: AdError: empty position id"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theBannersCloseViewTakesItOffTheScreenAndTheOtherAdsGoOn() throws Exception {
        AdServer server = startServer(null);
        try {
            Activity activity = Start.launch(1, new PrintStream(new ByteArrayOutputStream()));
            View close = activity.findViewById(10006);
            long now = SystemClock.uptimeMillis();
            // A DOWN and then an UP 100 ms later at (1,1) form a tap inside the close view.
            close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            close.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
            // 10007 is the id the first test's printout shows for BannerAd, so a null lookup means
            // the banner left the view hierarchy.
            assertNull(activity.findViewById(10007));
            // The count is taken after the close, so the final check counts only dialogs shown
            // since then.
            int dialogs = ShadowDialog.getShownDialogs().size();
            // Ad2's first timed interstitial (30 s)
            for (int second = 0; second < 35; second++) {
                // Each round gives threads off the main looper 20 ms of real time and then moves
                // the looper clock one second, so 35 rounds pass the 30 s mark with room to spare.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertTrue(ShadowDialog.getShownDialogs().size() > dialogs);
        } finally {
            server.stop();
        }
    }
}
