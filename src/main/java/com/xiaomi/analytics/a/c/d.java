package com.xiaomi.analytics.a.c;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.miui.analytics.ICore;

class d
        implements ServiceConnection {
    d(c owner) {
        this.dJ = owner;
    }


    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("Analytics-SysAnalytics", "onServiceDisconnected");
        this.dJ.dF = false;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.d("Analytics-SysAnalytics", "onServiceConnected");
        this.dJ.dF = true;
        this.dJ.dH = ICore.Stub.asInterface(binder);
        Log.d("Analytics-SysAnalytics", "onServiceConnected " + this.dJ.dH);
        synchronized (this.dJ.dG) {
            try {
                this.dJ.dG.notifyAll();
            } catch (Exception localException) {
            }
        }
    }

    final c dJ;
}
