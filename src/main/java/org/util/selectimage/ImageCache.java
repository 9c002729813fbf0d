/*
 * Process-wide in-memory bitmap cache measured in kilobytes: one instance, created when the class
 * loads, wraps an LruCache whose budget is a tenth of the VM's maximum heap. Callers store, look
 * up, remove or flush bitmaps by string key.
 */
package org.util.selectimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import org.sample.widget.util.LogUtil;

/**
 * 图片缓存管理
 *
 */
public class ImageCache {
    private static ImageCache mInstance = new ImageCache();
    private LruCache<String, Bitmap> mMemoryCache;

    private ImageCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget and sizeOf both count kilobytes, so they match: with a 256 MB heap, maxMemory
        // is 262144 KB and the cache holds up to 26214 KB.
        int cacheSize = maxMemory / 10;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public static ImageCache getInstance() {
        return mInstance;
    }

    public void evictAll() {
        LogUtil.i("ImageCache evictAll!");
        LogUtil.i("mMemoryCache.size();!" + mMemoryCache.size());
        mMemoryCache.evictAll();
        LogUtil.i("mMemoryCache.size();!" + mMemoryCache.size());
    }

    public boolean isContains(String textureKeyName) {
        return mMemoryCache.get(textureKeyName) != null;
    }

    public int size() {
        return mMemoryCache.size();
    }

    public boolean containsKey(String key) {
        return mMemoryCache.get(key) != null;
    }

    public Bitmap getBitmap(String path, String url) {
        return mMemoryCache.get(path);
    }

    public void addBitmap(String key, Bitmap bmp) {
        if (bmp != null) {
            mMemoryCache.put(key, bmp);
        }
    }

    /**
     * Returns whether a bitmap was stored under the key. With isClean it also recycles that
     * bitmap, so that bitmap must no longer be drawn anywhere.
     */
    public boolean removeBmp(String textureKeyName, boolean isClean) {
        if (textureKeyName != null) {
            Bitmap bitmap = mMemoryCache.remove(textureKeyName);
            if (isClean && bitmap != null) {
                bitmap.recycle();
            }
            return bitmap != null;
        } else {
            return false;
        }
    }
}
