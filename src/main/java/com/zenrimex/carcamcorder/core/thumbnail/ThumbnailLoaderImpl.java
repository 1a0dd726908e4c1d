package com.zenrimex.carcamcorder.core.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.zenrimex.carcamcorder.core.Clip;
import com.zenrimex.carcamcorder.core.RecordingSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts session cover thumbnails into image views, decoding them off the main thread and keeping
 * them in a ThumbCache. Every method is called on the main thread.
 */
public final class ThumbnailLoaderImpl {
    private static final int FADE_IN_MS = 200;

    private final Context context;
    private final int imageSize;
    private final Object pauseLock = new Object();
    private final Set<CoverTask> pending = new HashSet<>();
    private boolean pauseWork;
    private boolean fadeIn = true;
    private int loadingResId;
    private ThumbCache cache;

    public ThumbnailLoaderImpl(Context context, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        loadingResId = resId;
    }

    /**
     * The FragmentManager is not used: both screens empty the cache right after adding it, so
     * nothing would be worth keeping across a configuration change.
     */
    public void addImageCache(FragmentManager fragmentManager, ThumbCache.ThumbCacheConfig config) {
        cache = new ThumbCache(config);
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * A memory hit is shown at once. Otherwise the loading image is shown and the cover is read
     * from disk or decoded in the background; it is set only if the view still waits for this
     * session, since adapters recycle their views. A session with no clip, or a cover that does
     * not decode, keeps the loading image.
     */
    public void loadImage(RecordingSession session, ImageView view) {
        List<Clip> clips = session.getClips();
        // The first clip's video path names the session; the size keeps other sizes apart.
        String key = clips.isEmpty() ? null
                : clips.get(0).getVideoFile().getAbsolutePath() + "@" + imageSize;
        Object tag = view.getTag();
        if (tag instanceof CoverTask) {
            CoverTask task = (CoverTask) tag;
            if (!task.isCancelled() && task.key.equals(key))
                return;
            task.cancel(false);
            pending.remove(task);
        }
        Bitmap bitmap = key == null ? null : cache.getFromMemory(key);
        if (bitmap != null) {
            view.setTag(null);
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(loadingResId);
        if (key == null) {
            view.setTag(null);
            return;
        }
        CoverTask task = new CoverTask(session, view, key);
        view.setTag(task);
        pending.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While true, background loads wait before decoding; false lets them go on.
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause)
                pauseLock.notifyAll();
        }
    }

    /**
     * Writes the thumbnails the disk lacks, in the background.
     */
    public void flushCache() {
        final ThumbCache c = cache;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                c.flush();
            }
        });
    }

    /**
     * Empties memory and disk and cancels the pending loads (a paused one would otherwise wait
     * for good). Later loadImage calls work as before.
     */
    public void closeCache() {
        for (CoverTask task : new ArrayList<>(pending))
            task.cancel(true);
        pending.clear();
        cache.clear();
    }

    private final class CoverTask extends AsyncTask<Void, Void, Bitmap> {
        final RecordingSession session;
        final ImageView view;
        final String key;

        CoverTask(RecordingSession session, ImageView view, String key) {
            this.session = session;
            this.view = view;
            this.key = key;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled())
                return null;
            Bitmap bitmap = cache.getFromDisk(key);
            if (bitmap == null) {
                try {
                    bitmap = session.createCoverThumbnail();
                } catch (RuntimeException e) {
                    Log.w("ThumbnailLoader", "no cover for " + key, e);
                }
                if (bitmap != null)
                    cache.putOnDisk(key, bitmap);
            }
            if (bitmap != null)
                cache.putInMemory(key, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            pending.remove(this);
            if (bitmap == null || view.getTag() != this)
                return;
            view.setTag(null);
            if (!fadeIn) {
                view.setImageBitmap(bitmap);
                return;
            }
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                    context.getDrawable(loadingResId), new BitmapDrawable(context.getResources(), bitmap)});
            view.setImageDrawable(drawable);
            drawable.startTransition(FADE_IN_MS);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            pending.remove(this);
        }
    }
}
