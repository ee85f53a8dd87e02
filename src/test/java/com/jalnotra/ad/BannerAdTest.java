/*
 * Tests BannerAd against the local AdServer. load builds a banner for mcc-app-key and type 998,
 * sets it as the activity's content and waits for a Recorder word. With the shipped data,
 * successive banners get b-icon first and then the image ad. tap sends a DOWN and UP pair with a
 * chosen press time. The tests check that each show is reported once whatever the order of attach
 * and arrival, the view ids of each layout, failure reasons, that long presses and expired ads
 * give no click, that loading waits while the app is in the background or the screen is locked,
 * and that an HTML ad given as an https address opens that page.
 */
package com.jalnotra.ad;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import adserver.AdServer;

import com.calvilix.madcrimecity.Start;
import com.jalnotra.AdBaseView;
import com.jalnotra.obj.AdInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private AdServer server;
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Recorder recorder = new Recorder();

    @Before
    public void framesFollowTheClock() {
        Start.framesFollowTheClock(); // b-icon's title switching runs without end
    }

    @After
    public void stop() {
        server.stop();
    }

    private BannerAd load(String event) throws Exception {
        BannerAd banner = new BannerAd(activity, "mcc-app-key", 998, 0);
        banner.adListener = recorder;
        // Attaching happens right away, usually before the ad arrives.
        activity.setContentView(banner);
        assertTrue(recorder.events.toString(), waitForEvent(recorder, event));
        return banner;
    }

    /**
     * pressMillis is the time from DOWN to UP: 100 ms counts as a click in these tests and 1500 ms
     * does not.
     */
    private void tap(View view, long pressMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + pressMillis, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void showsTheBannerReportsItOnceAndOpensItsUrlOnATap() throws Exception {
        server = startServer(null);
        load("received"); // b-icon, then the image ad
        recorder.events.clear();
        BannerAd banner = load("received");
        assertNotNull(banner.findViewById(10001));
        assertTrue(waitForRequest(server, "ev=show&id=b-image"));
        tap(banner.findViewById(10001), 100);
        assertTrue(waitForRequest(server, "ev=click&id=b-image"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/land/b-image"));
        // The click did not cause a second show report.
        assertEquals(1, server.received("ev=show&id=b-image").size());
        // 10006 is the banner's close view, and tapping it reports close.
        tap(banner.findViewById(10006), 100);
        assertTrue(recorder.events.contains("close"));
    }

    @Test
    public void eachShowIsReportedOnceWhateverTheOrderOfAttachAndArrival() throws Exception {
        server = startServer(null);
        // attached first, and the ad arrives before the main looper runs what the attach posted
        BannerAd banner = new BannerAd(activity, "mcc-app-key", 998, 0);
        banner.adListener = recorder;
        activity.setContentView(banner);
        // Polls up to 100 times 20 ms until adInfo is set off the main thread, then waits 300 ms
        // more without idling the looper. The ad thus arrives before the work posted by the attach
        // runs.
        for (int i = 0; i < 100 && banner.adInfo == null; i++)
            Thread.sleep(20);
        Thread.sleep(300);
        assertTrue(waitForRequest(server, "ev=show&id=b-icon"));
        // the ad arrives and is loaded first, then the banner is attached
        recorder.events.remove("received");
        banner = new BannerAd(activity, "mcc-app-key", 998, 0);
        banner.adListener = recorder;
        assertTrue(waitForEvent(recorder, "received"));
        activity.setContentView(banner);
        assertTrue(waitForRequest(server, "ev=show&id=b-image"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two show requests in all, b-icon and b-image, and exactly two displayed words.
        assertEquals(2, server.received("ev=show").size());
        assertEquals(2, java.util.Collections.frequency(recorder.events, "displayed"));
    }

    @Test
    public void buildsTheLayoutOfEachAdType() throws Exception {
        server = startServer(null);
        // The first ad shows a title at 10002, the next an image at 10001, then 10002 again, then
        // the WebView at 20003.
        TextView title = (TextView) load("received").findViewById(10002);
        assertEquals("Mad Crime City", title.getText().toString());
        recorder.events.clear();
        assertNotNull(load("received").findViewById(10001));
        recorder.events.clear();
        assertNotNull(load("received").findViewById(10002));
        recorder.events.clear();
        assertNotNull(load("received").findViewById(20003));
    }

    @Test
    public void noAdAndAMissingImageFail() throws Exception {
        // An image under /none/ fails with CONTENT NOT READY, and "{}" then fails with NO_FILL.
        server = startServer("{\"mcc-app-key\": {\"banner\": [{\"id\": \"x\", \"adType\": 0,"
                + " \"baseUrl\": \"https://{host}/none/\", \"imageUrls\": \"a.png\"}]}}");
        load("failed CONTENT NOT READY");
        server.stop();
        server = startServer("{}");
        load("failed NO_FILL");
    }

    @Test
    public void longPressesAndExpiredAdsAreNoClicks() throws Exception {
        server = startServer(null);
        load("received");
        recorder.events.clear();
        BannerAd banner = load("received");
        // A 1500 ms press sends no click report.
        tap(banner.findViewById(10001), 1500);
        Thread.sleep(300);
        assertTrue("long", server.received("ev=click").isEmpty());
        // Reflection moves createTime back 21 minutes, so the ad counts as expired and even a 100
        // ms tap sends no report and no clicked word.
        Field created = AdInfo.class.getDeclaredField("createTime");
        created.setAccessible(true);
        created.setLong(banner.adInfo, created.getLong(banner.adInfo) - 21 * 60 * 1000);
        tap(banner.findViewById(10001), 100);
        Thread.sleep(300);
        assertTrue(server.received("ev=click").isEmpty());
        assertFalse(recorder.events.contains("clicked"));
    }

    private void appIn(int importance) {
        // Robolectric is given a single running process for this package, with the chosen
        // importance.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        app.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
    }

    /** the SDK's seconds run as 10 ms here */
    @Test
    public void aBannerMadeInTheBackgroundWithTheScreenLockedLoadsOnceBothAreOver() throws Exception {
        server = startServer(null);
        ScheduledExecutorService real = AdBaseView.scheduler;
        // Delays are divided by 100 once they are in milliseconds, so one SDK second waits 10 ms.
        // Only the Runnable schedule overload is changed.
        AdBaseView.scheduler = new ScheduledThreadPoolExecutor(2) {
            public ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
                return super.schedule(task, unit.toMillis(delay) / 100, TimeUnit.MILLISECONDS);
            }
        };
        try {
            appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
            ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE));
            // Restricted input mode makes the keyguard report the screen as locked.
            keyguard.setinRestrictedInputMode(true);
            new BannerAd(activity, "mcc-app-key", 998, 0).adListener = recorder;
            Thread.sleep(300);
            appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            Thread.sleep(500);
            // The app is in the foreground but the screen is still locked, and 500 ms on no ad
            // request has gone out.
            assertTrue(server.received("/ad/998").isEmpty());
            keyguard.setinRestrictedInputMode(false);
            // Once the screen unlocks, the banner loads.
            assertTrue(recorder.events.toString(), waitForEvent(recorder, "received"));
        } finally {
            // shutdownNow stops the pending tasks, and the static scheduler is set back so later
            // tests use it.
            AdBaseView.scheduler.shutdownNow();
            AdBaseView.scheduler = real;
        }
    }

    @Test
    public void anHtmlAdThatIsAnHttpsAddressOpensThePage() throws Exception {
        server = startServer("{\"mcc-app-key\": {\"banner\": [{\"id\": \"b-page\", \"adType\": 4,"
                + " \"html\": \"https://{host}/land/b-page\", \"clickUrl\": \"https://{host}/land/b-page\"}]}}");
        WebView web = (WebView) load("received").findViewById(20003);
        // An https address in the html field is loaded as a URL, not as HTML data.
        assertEquals("https://localhost:18180/land/b-page", shadowOf(web).getLastLoadedUrl());
    }
}
