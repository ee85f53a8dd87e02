/*
 * Stand-in for ICore, the AIDL interface of MIUI's system analytics service
 * (com.miui.analytics on Xiaomi's phones), which can't be had here.
 * AIDL-shaped: only the calls that com.xiaomi.analytics.a.c.c makes. asInterface
 * returns the local interface of the binder; there is no remote proxy.
 */
package com.miui.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICore extends IInterface {

    String getVersionName() throws RemoteException;

    void trackEvent(String event) throws RemoteException;

    void trackEvents(String[] events) throws RemoteException;

    void setDefaultPolicy(String key, String value) throws RemoteException;

    void setDebugOn(boolean debug) throws RemoteException;

    boolean isPolicyReady(String packageName, String key) throws RemoteException;

    String getClientExtra(String packageName, String key) throws RemoteException;

    public static abstract class Stub extends Binder implements ICore {
        private static final String DESCRIPTOR = "com.miui.analytics.ICore";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICore asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Unlike AIDL's generated stub, there is no proxy: a binder from another process gives
            // null.
            return (ICore) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
