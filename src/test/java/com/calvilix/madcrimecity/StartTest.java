package com.calvilix.madcrimecity;

import static com.jalnotra.AdTestSupport.startServer;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("mikey", "");
            screen.reset();
            Start.launch(1, new PrintStream(screen, true));
            assertTrue(screen.toString(), screen.toString().contains("toast: AdError: empty position id"));
        } finally {
            server.stop();
        }
    }
}
