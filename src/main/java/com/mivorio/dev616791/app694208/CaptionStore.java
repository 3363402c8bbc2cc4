package com.mivorio.dev616791.app694208;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's memory cache of decoded images, keyed by asset path.
 */
public final class CaptionStore
{
    private static CaptionStore instance;

    /**
     * Holds up to an eighth of the heap, counted in kilobytes.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
    {
        @Override
        protected int sizeOf(String assetPath, BitmapDrawable drawable)
        {
            return drawable.getBitmap().getByteCount() / 1024;
        }
    };

    public static synchronized CaptionStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CaptionStore();
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset. Otherwise starts the task, which decodes the
     * asset and puts it here, and returns null.
     */
    public BitmapDrawable load(String assetPath, ImageLoadTask task)
    {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null)
        {
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable)
    {
        cache.put(assetPath, drawable);
    }
}
