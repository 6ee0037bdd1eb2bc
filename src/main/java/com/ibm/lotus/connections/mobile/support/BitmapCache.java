package com.ibm.lotus.connections.mobile.support;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A simple in-memory cache of Bitmaps.
 * These are stored as weak references, so they'll get garbage collected automatically if we run out of memory, but the
 * bitmap can't be retrieved after that.
 */
public class BitmapCache extends HashMap<String, WeakReference<Bitmap>> {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$

    /**
     * BitmapRefs are queued here once their bitmap has been collected.
     */
    private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

    public Bitmap getBitmap(String key) {
        WeakReference<Bitmap> ref = get(key);
        // Null if the key was never stored or its bitmap has been collected.
        return (ref == null) ? null : ref.get();
    }

    public void putBitmap(String key, Bitmap b) {
        // Cleared entries are purged only on put, so a key may still be present while getBitmap
        // returns null.
        evictCleared();
        if (b != null) {
            put(key, new BitmapRef(key, b, queue));
        }
    }

    private void evictCleared() {
        BitmapRef ref;
        while ((ref = (BitmapRef) queue.poll()) != null) {
            remove(ref.key);
        }
    }

    static class BitmapRef extends WeakReference<Bitmap> {

        /**
         * The key is kept on the reference so the map entry can be found after the bitmap is gone.
         */
        String key;

        public BitmapRef(String key, Bitmap referent, ReferenceQueue<? super Bitmap> q) {
            super(referent, q);
            this.key = key;
        }
    }
}
