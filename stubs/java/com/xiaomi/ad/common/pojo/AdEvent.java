/*
 * Stand-in for Xiaomi's ad SDK event (see com.xiaomi.ad.AdSdk): mType 1 shown, 2 clicked, 4 dismissed.
 */
package com.xiaomi.ad.common.pojo;

public class AdEvent {
    public static final int TYPE_VIEW = 1;
    public static final int TYPE_CLICK = 2;
    public static final int TYPE_DISMISS = 4;

    public final int mType;

    public AdEvent(int type) {
        mType = type;
    }

    public String name() {
        return mType == TYPE_VIEW ? "VIEW" : mType == TYPE_CLICK ? "CLICK" : "DISMISS";
    }
}
