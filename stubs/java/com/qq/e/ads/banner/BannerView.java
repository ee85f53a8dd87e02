/*
 * Stand-in for Tencent GDT's banner view, which can't be had here: GdtNativeAdapter only checks that the
 * class is there before it registers itself.
 */
package com.qq.e.ads.banner;

public class BannerView {
}
