/*
 * Represents one recording segment as a pair of files in a session directory, a video (.mp4) and a
 * track file (.mcd), both named by the formatted start date. Both constructors run setup, so each
 * clip has both paths and a start time before any other call. getInfo opens the track file lazily
 * and caches it, while getEndMillis opens a separate copy and closes it. getDuration reads the
 * video's length through MediaMetadataRetriever. The start offset and start distance are supplied
 * by the caller; RecordingSession passes its running session totals.
 */
package com.zenrimex.carcamcorder.core;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class Clip {
    private File videoFile;
    private File metaFile;
    private Date startTime;
    /**
     * Milliseconds of session video before this clip; RecordingSession passes its totalDuration,
     * which sums getDuration values.
     */
    private long startOffset;
    /**
     * Cached by getInfo; it stays null after a null or failed open, so the next getInfo call tries
     * again.
     */
    private TrackFile info;
    /**
     * Stays 0.0 when the three-argument constructor is used.
     */
    private double startDistance;

    public Clip(
            File dir, Date date, long off) {
        this.setup(dir, date, off);
    }

    public Clip(File dir, Date date,
                long off, double startDistance) {
        this.setup(dir, date, off);
        this.startDistance = startDistance;
    }

    /**
     * The results of delete are ignored, so a file that is already gone does not stop the other
     * file from being deleted.
     */
    public final void deleteFiles() {
        File file = videoFile;
        if (file == null)
            throw new NullPointerException();
        file.delete();
        file = metaFile;
        if (file == null)
            throw new NullPointerException();
        file.delete();
    }

    /**
     * Both names come from the same formatted date, so the .mp4 and .mcd of a clip share a base
     * name, which RecordingSession.reload relies on when pairing files. A failed mkdirs is only
     * logged, and the paths are still assigned.
     */
    public final void setup(File dir
            , Date date, long off) {
        String time = SessionPool.Companion.getDateFormat().format(date);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("SessionClip", "failed to create directory");
        }
        videoFile = new File(dir.getAbsolutePath() + File.separator + time + ".mp4");
        metaFile = new File(dir.getAbsolutePath() + File.separator + time + ".mcd");
        startTime = date;
        startOffset = off;
    }

    /**
     * The comparison is strict, so a clip with the same start time gives false.
     */
    public final boolean isStartedAfter(Clip clip) {
        Date date = startTime;
        if (date == null) {
            throw new NullPointerException();
        }
        return date.after(clip.startTime);
    }

    /**
     * Returns the track's end time when the track file opens, and closes it again. It falls back
     * to the clip's start time when open returns null or throws IOException.
     */
    public final long getEndMillis() {
        try {
            File metaFile = this.metaFile;
            if (metaFile == null) {
                throw new NullPointerException();
            }
            // The clip opens its own instance instead of using the cached info, and closes it
            // before returning its end time.
            TrackFile info = TrackFile.Companion.open(metaFile);
            Date startTime;
            if (info != null) {
                info.close();
                return info.getEndTime();
            } else {
                startTime = this.startTime;
                if (startTime == null) {
                    throw new NullPointerException();
                }
                return startTime.getTime();
            }
        } catch (Exception e) {
            // open() may throw IOException without declaring it
            if (!(e instanceof IOException))
                throw e;
            e.printStackTrace();
            Date startTime = this.startTime;
            if (startTime == null) {
                throw new NullPointerException();
            }

            return startTime.getTime();
        }
    }

    public final File getMetaFile() {
        return metaFile;
    }

    /**
     * The cached instance is not closed here and is handed to every caller.
     */
    public final TrackFile getInfo() {
        if (info == null)
            try {
                File metaFile = this.metaFile;
                if (metaFile == null) {
                    throw new NullPointerException();
                }
                info = TrackFile.Companion.open(metaFile);
            } catch (Exception e) {
                // open() may throw IOException without declaring it
                if (!(e instanceof IOException))
                    throw e;
                e.printStackTrace();
            }

        return info;
    }

    public final double getStartDistance() {
        return startDistance;
    }

    public final long getStartOffset() {
        return startOffset;
    }

    public final Date getStartTime() {
        return startTime;
    }

    /**
     * A zero-length or missing video gives 0 without opening a retriever. A file without duration
     * metadata makes Long.decode throw, after the retriever is released.
     */
    public final long getDuration() {
        File videoFile = this.videoFile;
        if (videoFile == null) {
            throw new NullPointerException();
        }
        long ms = 0;
        // A missing file also reports length 0, so it gives a duration of 0.
        if (videoFile.length() != 0L) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            File videoFile1 = this.videoFile;
            if (videoFile1 == null) {
                throw new NullPointerException();
            }
            try {
                retriever.setDataSource(videoFile1.getAbsolutePath());
                // The duration key returns milliseconds as a decimal string, so clip durations and
                // offsets are in milliseconds.
                Long timeInMillisec = Long.decode(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                ms = timeInMillisec.longValue();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    // Since API 29 release() may throw; the data was read already.
                    e.printStackTrace();
                }
            }
        }
        return ms;
    }

    public final File getVideoFile() {
        return videoFile;
    }
}
