/*
 * Immutable holder for a version string, which toString returns unchanged.
 */
package com.xiaomi.analytics.a;

public class j {
    public j(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return this.version;
    }

    private final String version;
}
