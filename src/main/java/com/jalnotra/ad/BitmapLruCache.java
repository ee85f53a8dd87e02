package com.jalnotra.ad;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * An LRU cache for bitmaps that measures each entry by its size in bytes.
 */
final class BitmapLruCache extends LruCache {

    BitmapLruCache(AdView2 ad, int cacheSize) {
        super(cacheSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        // Bytes per row times row count makes cacheSize a byte budget. A 100x50 ARGB_8888 bitmap
        // counts 400 * 50 = 20000.
        return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight();
    }

}
