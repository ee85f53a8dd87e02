/*
 * Tests AdView2 spread ads in a RelativeLayout, with a Recorder as listener. spread stores
 * notify_type in the "sp_spread_info" preferences, builds a fresh activity and an AdView2 for
 * mcc-app-key and type 998, waits for the first callback and returns the view AdView2 put in the
 * container. The tests then move the main looper clock in whole seconds and send touches to check
 * the countdown, the skip label, clicks and closing. Calling spread again gives a different
 * layout, as the tests that call it more than once rely on.
 */
package com.jalnotra.ad;

import static com.jalnotra.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adserver.AdServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdView2Test {
    private AdServer server;
    private Activity activity;
    private RelativeLayout container;
    private Recorder recorder;

    @After
    public void stop() {
        server.stop();
    }

    /** a spread ad with the given notify_type in a container on screen, once it has its ad */
    private View spread(int notifyType) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes the preference synchronously, before AdView2 is built.
        activity.getSharedPreferences("sp_spread_info", 0).edit().putInt("notify_type", notifyType).commit();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        recorder = new Recorder();
        // The listener is set after the constructor returns, so the tests rely on callbacks coming
        // later from the looper.
        new AdView2(activity, "mcc-app-key", container, 998).adListener = recorder;
        // The result is not checked, and a timeout shows up as wrong events in the caller's
        // assertion.
        waitFor(new Check() {
            public boolean done() {
                return recorder.events.size() > 0;
            }
        });
        // This is null when AdView2 added nothing, as in noAdFromTheServerFails.
        return container.getChildAt(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void tap(View view, int action) {
        // DOWN and UP share time 0 and the point (10,10), so each pair is an instant tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static String text(View layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSpreadAdCountsDownAndClosesItself() throws Exception {
        server = startServer(null);
        View layout = spread(1);
        assertEquals("[received, displayed]", recorder.events.toString());
        assertNotNull(((ImageView) layout.findViewById(70001)).getDrawable());
        assertEquals("Mad Crime City", text(layout, 70005));
        ViewGroup strip = (ViewGroup) layout.findViewById(70006);
        assertNotNull(((ImageView) strip.getChildAt(1)).getDrawable());
        assertTrue(waitForRequest(server, "ev=show&id=s-image"));
        // With notify_type 1, view 70008 counts whole seconds down from 8: 7 after one second, 1
        // after seven. close only arrives with the eighth second.
        assertEquals("8", text(layout, 70008));
        idle(1);
        assertEquals("7", text(layout, 70008));
        idle(6);
        assertEquals("1", text(layout, 70008));
        assertFalse(recorder.events.contains("close"));
        idle(1);
        assertTrue(recorder.events.contains("close"));
    }

    @Test
    public void showsTheHtmlAndCardLayoutsAndTellsOfTapsOnTheHtml() throws Exception {
        server = startServer(null);
        // This first call takes one ad, so the second call gets the HTML layout.
        spread(0);
        View html = spread(0);
        assertEquals("[received, displayed]", recorder.events.toString());
        View web = html.findViewById(70007);
        assertTrue(web.isShown());
        tap(web, MotionEvent.ACTION_DOWN);
        tap(web, MotionEvent.ACTION_UP);
        assertTrue(recorder.events.contains("clicked"));
        View card = spread(0);
        assertEquals("[received, displayed]", recorder.events.toString());
        // The third call gets the card layout, with a background on 70010 and view 20005 shown.
        assertNotNull(card.findViewById(70010).getBackground());
        assertTrue(card.findViewById(20005).isShown());
    }

    @Test
    public void skipShowsAfterTheDelayAndATapClosesTheAd() throws Exception {
        server = startServer(null);
        View skip = spread(2).findViewById(70008);
        // With notify_type 2, view 70008 holds a fixed label instead of a number and stays hidden
        // until three seconds have passed.
        assertEquals("跳过", ((TextView) skip).getText().toString());
        assertFalse(skip.isShown());
        idle(3);
        assertTrue(skip.isShown());
        tap(skip, MotionEvent.ACTION_UP);
        // Ten more seconds pass, yet only closedByUser follows, with no timed close.
        idle(10);
        assertEquals("[received, displayed, closedByUser]", recorder.events.toString());
    }

    @Test
    public void aTapInTheClickAreaOpensTheUrlAndReportsTheClick() throws Exception {
        server = startServer(null);
        View image = spread(0).findViewById(70001);
        tap(image, MotionEvent.ACTION_DOWN);
        tap(image, MotionEvent.ACTION_UP);
        // Tapping the image starts an ACTION_VIEW intent for the ad's clickUrl, with {host} filled
        // in.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://localhost:18180/land/s-image", intent.getDataString());
        assertTrue(waitForRequest(server, "ev=click&id=s-image"));
        // After a click, ten seconds on the list holds clicked but no close.
        idle(10);
        assertEquals("[received, displayed, clicked]", recorder.events.toString());
    }

    @Test
    public void noAdFromTheServerFails() throws Exception {
        server = startServer("{}");
        spread(1);
        // With "{}" there is no spread ad, and the failure reason is itself "failed", which gives
        // the doubled word.
        assertEquals("[failed failed]", recorder.events.toString());
    }

    @Test
    public void anHtmlAdWithoutWidthShowsAndAnAdWithoutClickAreaTakesATap() throws Exception {
        // The first entry is an HTML ad with a height but no width. The second is an image ad
        // whose fields are only those listed.
        server = startServer("{\"mcc-app-key\": {\"spread\": [{\"id\": \"s-html\", \"layoutType\": 4,"
                + " \"html\": \"<html><body>Mad Crime City</body></html>\", \"originalHeight\": 400, \"template\": 1,"
                + " \"showDelay\": 3, \"closeDelay\": 5, \"clickUrl\": \"https://{host}/land/s-html\"},"
                + " {\"id\": \"s-image\", \"layoutType\": 5, \"imageUrls\": \"https://{host}/img/640x800.png\","
                + " \"imageUrl\": \"https://{host}/img/640x800.png\", \"positionIndex\": 1, \"template\": 1,"
                + " \"showDelay\": 3, \"closeDelay\": 5, \"clickUrl\": \"https://{host}/land/s-image\"}]}}");
        assertTrue(spread(0).findViewById(70007).isShown());
        assertEquals("[received, displayed]", recorder.events.toString());
        // The second call gets the image ad, and a tap on 70001 still sends a click report.
        View image = spread(0).findViewById(70001);
        tap(image, MotionEvent.ACTION_DOWN);
        tap(image, MotionEvent.ACTION_UP);
        assertTrue(waitForRequest(server, "ev=click&id=s-image"));
    }
}
