/*
 * Stand-in for one of Tencent GDT's native ads (see NativeAD): its texts and images are made from its name.
 */
package com.qq.e.ads.nativ;

public class NativeADDataRef {
    private final String name;

    NativeADDataRef(String name) {
        this.name = name;
    }

    public int getAPPStatus() {
        return 0;
    }

    public String getTitle() {
        return "GDT " + name;
    }

    public String getDesc() {
        return "GDT ad " + name;
    }

    public String getIconUrl() {
        return "http://gdt.invalid/icon/" + name.hashCode() + ".png";
    }

    public String getImgUrl() {
        return "http://gdt.invalid/img/" + name.hashCode() + ".png";
    }
}
