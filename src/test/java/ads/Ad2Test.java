/*
 * Robolectric test that starts a local ad server and runs the startup call and a banner request
 * inside a set-up activity. It then checks that the banner reports a received event and contains a
 * view with id 10001. The server is stopped after each test.
 */
package ads;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;

import adserver.AdServer;

import com.calvilix.madcrimecity.Start;
import com.galribex.manager.AdViewBannerManager;
import com.jalnotra.ad.BannerAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Ad2Test {
    private AdServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void startAdSetsUpTheBannerWhoseLayoutShowsTheServersAd() throws Exception {
        server = startServer(null);
        Start.framesFollowTheClock(); // the first banner's title switching runs without end
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ad2.startAD(activity, new String[] {"mcc-app-key"});
        AdViewBannerManager.getInstance(activity).requestAd(activity, "mcc-app-key");
        ViewGroup layout = (ViewGroup) AdViewBannerManager.getInstance(activity).getAdViewLayout(activity, "mcc-app-key");
        BannerAd banner = (BannerAd) layout.getChildAt(0);
        Recorder recorder = new Recorder();
        // The recorder is attached before the layout is shown, so events after setContentView are
        // captured.
        banner.adListener = recorder;
        activity.setContentView(layout);
        // On failure the message lists every recorded event.
        assertTrue(recorder.events.toString(), waitForEvent(recorder, "received"));
        assertNotNull(banner.findViewById(10001));
    }
}
