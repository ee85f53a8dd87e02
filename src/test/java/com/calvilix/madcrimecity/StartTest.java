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
            assertTrue(shown, shown.contains("t=0s dialog: AlertDialog \"Xiaomi interstitial mi-interstitial-pos\""));
            assertTrue(shown, shown.contains("t=0s dialog: Dialog\n"));
            assertTrue(shown, shown.contains("t=30s dialog: Dialog\n"));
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
