/*
 * Tracks the service binding for its owner c. A disconnect clears owner.connected, while a connect
 * sets it, wraps the binder as an ICore proxy stored in owner.core and wakes the threads waiting
 * on owner.connectLock.
 */
package com.xiaomi.analytics.a.c;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.miui.analytics.ICore;

class d
        implements ServiceConnection {
    d(c owner) {
        this.owner = owner;
    }


    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("Analytics-SysAnalytics", "onServiceDisconnected");
        this.owner.connected = false;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.d("Analytics-SysAnalytics", "onServiceConnected");
        this.owner.connected = true;
        this.owner.core = ICore.Stub.asInterface(binder);
        Log.d("Analytics-SysAnalytics", "onServiceConnected " + this.owner.core);
        // notifyAll runs after core is assigned, so a waiter that wakes already sees the proxy.
        // The call needs the lock held.
        synchronized (this.owner.connectLock) {
            try {
                this.owner.connectLock.notifyAll();
            } catch (Exception localException) {
            }
        }
    }

    final c owner;
}
