/*
 * Stand-in for Xiaomi's ad SDK error (see com.xiaomi.ad.AdSdk).
 */
package com.xiaomi.ad.common.pojo;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String toString() {
        return "AdError: " + message;
    }
}
