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
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        synchronized (this.dG) {
            if (!this.dF) {
                try {
                    this.dG.wait(WAIT_MILLIS);
                } catch (InterruptedException localInterruptedException) {
                }
            }
        }
        Log.d(TAG, "init connected " + this.dF);
    }


    @Override
    public boolean x(String key) {
        try {
            if (this.dF) {
                return this.dH.isPolicyReady(this.context.getPackageName(), key);
            }
        } catch (Exception localException) {
            Log.e(TAG, "x", localException);
        }
        return false;
    }


    @Override
    public void trackEvent(String event) {
        try {
            if (this.dF) {
                this.dH.trackEvent(event);
            }
        } catch (Exception localException) {
            Log.e(TAG, "trackEvent", localException);
        }
    }


    @Override
    public void trackEvents(String[] events) {
        try {
            if (this.dF) {
                this.dH.trackEvents(events);
            }
        } catch (Exception localException) {
            Log.e(TAG, "trackEvents", localException);
        }
    }


    @Override
    public void setDefaultPolicy(String key, String value) {
        try {
            if (this.dF) {
                this.dH.setDefaultPolicy(key, value);
            }
        } catch (Exception localException) {
            Log.e(TAG, "setDefaultPolicy", localException);
        }
    }


    @Override
    public void setDebugOn(boolean debug) {
        try {
            if (this.dF) {
                this.dH.setDebugOn(debug);
            }
        } catch (Exception localException) {
            Log.e(TAG, "setDebugOn", localException);
        }
    }


    @Override
    public void close() {
        this.context.unbindService(this.connection);
    }


    @Override
    public String w(String key) {
        try {
            if (this.dF) {
                return this.dH.getClientExtra(this.context.getPackageName(), key);
            }
        } catch (Exception localException) {
            Log.e(TAG, "w", localException);
        }
        return null;
    }


    @Override
    public j ay() {
        try {
            if (this.dF) {
                return new j(this.dH.getVersionName());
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
    boolean dF;
    final Object dG = new Object();
    ICore dH;
}
