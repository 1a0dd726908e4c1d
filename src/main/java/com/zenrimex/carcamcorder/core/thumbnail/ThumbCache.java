package com.zenrimex.carcamcorder.core.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Thumbnails kept twice: in memory, least recently used first out, and as one PNG file per key
 * in a folder of the app's cache directory. The disk methods may block, so they are for
 * background threads.
 */
public final class ThumbCache {

    /**
     * Names the disk folder (under getCacheDir()) and sizes the memory part.
     */
    public static final class ThumbCacheConfig {
        final File diskDir;
        float memCachePercent = 0.1f;

        public ThumbCacheConfig(Context context, String name) {
            diskDir = new File(context.getCacheDir(), name);
        }

        /**
         * The share of Runtime.maxMemory() the memory part may hold: 0.1f is 10 percent.
         */
        public void setMemCacheSizePercent(float percent) {
            memCachePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> memCache;
    private final File diskDir;

    public ThumbCache(ThumbCacheConfig config) {
        diskDir = config.diskDir;
        long bytes = (long) (config.memCachePercent * Runtime.getRuntime().maxMemory());
        memCache = new LruCache<String, Bitmap>((int) Math.min(bytes, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getFromMemory(String key) {
        return memCache.get(key);
    }

    public void putInMemory(String key, Bitmap bitmap) {
        memCache.put(key, bitmap);
    }

    /**
     * Returns null when the key has no file or the file does not decode.
     */
    public synchronized Bitmap getFromDisk(String key) {
        File file = fileOf(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * A failed write is only logged; the half-written file is removed.
     */
    public synchronized void putOnDisk(String key, Bitmap bitmap) {
        File file = fileOf(key);
        diskDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("ThumbCache", "cannot write " + file, e);
            file.delete();
        }
    }

    /**
     * Writes every memory entry that has no file yet.
     */
    public synchronized void flush() {
        for (Map.Entry<String, Bitmap> e : memCache.snapshot().entrySet()) {
            if (!fileOf(e.getKey()).exists())
                putOnDisk(e.getKey(), e.getValue());
        }
    }

    /**
     * Empties memory and disk; the cache stays usable.
     */
    public synchronized void clear() {
        memCache.evictAll();
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File f : files)
                f.delete();
        }
    }

    /**
     * Keys are file paths; every character a file name can't hold becomes '_'.
     */
    private File fileOf(String key) {
        return new File(diskDir, key.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
    }
}
