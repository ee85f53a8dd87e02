/*
 * Robolectric tests for c against a bound service faked through the shadow application, which
 * either hands out an ICore.Stub for the analytics ComponentName or declares that component
 * unbindable. The first test runs init on its own thread while the main looper is idled, then
 * checks that each call reaches the stub in order, that the stub's answers come back, and that
 * close unbinds exactly one connection. The second test checks how long init takes when nothing
 * can bind, and what the same calls give then.
 */
package com.xiaomi.analytics.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.miui.analytics.ICore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cTest {
    /**
     * The component that both tests register with the shadow application, as bindable or as
     * unbindable.
     */
    private static final ComponentName SERVICE =
            new ComponentName("com.miui.analytics", "com.miui.analytics.AnalyticsService");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records, in order, each void call that reaches the stub.
     */
    private final List calls = new ArrayList();

    @Test
    public void connectsAndCallsTheService() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new ICore.Stub() {
            public String getVersionName() { return "2.1"; }
            public void trackEvent(String event) { calls.add("event " + event); }
            public void trackEvents(String[] events) { calls.add("events " + events.length); }
            public void setDefaultPolicy(String key, String value) { calls.add(key + "=" + value); }
            public void setDebugOn(boolean debug) { calls.add("debug " + debug); }
            // Returns true only for the key "ready", which the assertion on x below depends on.
            public boolean isPolicyReady(String pkg, String key) { return key.equals("ready"); }
            public String getClientExtra(String pkg, String key) { return pkg + "/" + key; }
        });
        final c analytics = new c(app);
        // init runs on its own thread while this thread keeps idling the main looper, where
        // Robolectric posts the service connection.
        Thread init = new Thread() {
            public void run() {
                analytics.init();
            }
        };
        init.start();
        while (init.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            // join waits at most 10 ms per round, so the main looper is idled about every 10 ms
            // until init ends.
            init.join(10);
        }

        analytics.trackEvent("a");
        analytics.trackEvents(new String[]{"b", "c"});
        analytics.setDefaultPolicy("k", "v");
        analytics.setDebugOn(true);
        assertEquals(Arrays.asList("event a", "events 2", "k=v", "debug true"), calls);
        assertTrue(analytics.x("ready"));
        assertEquals(app.getPackageName() + "/k", analytics.w("k"));
        assertEquals("2.1", analytics.ay().toString());
        analytics.close();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withNoServiceInitReturnsAfterItsWaitAndCallsDoNothing() {
        shadowOf(app).declareComponentUnbindable(SERVICE);
        c analytics = new c(app);
        long start = System.currentTimeMillis();
        analytics.init();
        // At least 3000 ms must pass before init returns when the service cannot be bound.
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // None of these calls may throw while no service is bound.
        analytics.trackEvent("a");
        analytics.trackEvents(new String[]{"b"});
        analytics.setDefaultPolicy("k", "v");
        analytics.setDebugOn(true);
        assertFalse(analytics.x("ready"));
        assertNull(analytics.w("k"));
        assertNull(analytics.ay());
    }
}
