/*
 * Interface for an analytics backend: setup and close, event tracking, default policies, a debug
 * switch and lookups.
 */
package com.xiaomi.analytics.a.c;

import com.xiaomi.analytics.a.j;

public interface a {

    void init();

    boolean x(String key);

    void trackEvent(String event);

    void trackEvents(String[] events);

    void setDefaultPolicy(String key, String value);

    void setDebugOn(boolean debug);

    void close();

    String w(String key);

    j ay();
}
