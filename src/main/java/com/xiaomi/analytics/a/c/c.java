/*
 * Binds to a system analytics service by explicit component name and forwards tracking, policy and
 * debug calls to its ICore interface. init blocks until connected turns true or 3000 ms pass.
 * Every later call checks connected first, so before a connection exists, calls are dropped and
 * queries return false or null. Nothing in this class sets connected or core.
 */
package com.xiaomi.analytics.a.c;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.analytics.ICore;
import com.xiaomi.analytics.a.j;

public class c
        implements a {
    public c(Context context) {
        this.context = context;
    }


    @Override
    public void init() {
        Intent intent = new Intent();
        intent.setClassName("com.miui.analytics", "com.miui.analytics.AnalyticsService");
        this.connection = new d(this);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        // Checking connected under the lock means a connection flagged before this point skips the
        // wait; otherwise the wait ends on notify, interrupt or the 3000 ms timeout.
        synchronized (this.connectLock) {
            if (!this.connected) {
                try {
                    this.connectLock.wait(WAIT_MILLIS);
                } catch (InterruptedException localInterruptedException) {
                }
            }
        }
        Log.d(TAG, "init connected " + this.connected);
    }


    @Override
    public boolean x(String key) {
        try {
            if (this.connected) {
                // Asks the service whether the policy for this app's package and key is ready; a
                // remote failure is logged and gives false.
                return this.core.isPolicyReady(this.context.getPackageName(), key);
            }
        } catch (Exception localException) {
            Log.e(TAG, "x", localException);
        }
        return false;
    }


    @Override
    public void trackEvent(String event) {
        try {
            if (this.connected) {
                this.core.trackEvent(event);
            }
        } catch (Exception localException) {
            Log.e(TAG, "trackEvent", localException);
        }
    }


    @Override
    public void trackEvents(String[] events) {
        try {
            if (this.connected) {
                this.core.trackEvents(events);
            }
        } catch (Exception localException) {
            Log.e(TAG, "trackEvents", localException);
        }
    }


    @Override
    public void setDefaultPolicy(String key, String value) {
        try {
            if (this.connected) {
                this.core.setDefaultPolicy(key, value);
            }
        } catch (Exception localException) {
            Log.e(TAG, "setDefaultPolicy", localException);
        }
    }


    @Override
    public void setDebugOn(boolean debug) {
        try {
            if (this.connected) {
                this.core.setDebugOn(debug);
            }
        } catch (Exception localException) {
            Log.e(TAG, "setDebugOn", localException);
        }
    }


    @Override
    public void close() {
        // Unbinds the connection made in init.
        this.context.unbindService(this.connection);
    }


    @Override
    public String w(String key) {
        try {
            if (this.connected) {
                return this.core.getClientExtra(this.context.getPackageName(), key);
            }
        } catch (Exception localException) {
            Log.e(TAG, "w", localException);
        }
        return null;
    }


    @Override
    public j ay() {
        try {
            if (this.connected) {
                // Wraps the service's version name in j; the result is null when not connected or
                // when the call fails.
                return new j(this.core.getVersionName());
            }
        } catch (Exception localException) {
            Log.e(TAG, "ay", localException);
        }
        return null;
    }

    private static final String TAG = "Analytics-SysAnalytics";
    private static final long WAIT_MILLIS = 3000;

    private final Context context;
    private d connection;
    /**
     * Read by every forwarding method; package-visible, like connectLock and core.
     */
    boolean connected;
    final Object connectLock = new Object();
    ICore core;
}
