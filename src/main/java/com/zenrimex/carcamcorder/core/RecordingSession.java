/*
 * Models one recording session as a directory whose name parses as a date and which holds
 * .mp4/.mcd clip pairs named by their start dates. The constructor leaves the clip list empty and
 * the totals at zero until reload scans the directory, removes broken pairs, and rebuilds the
 * sorted clips and the duration, distance, speed and record totals. clipAtTime, findNextClip and
 * the track-info lookups read that list. findFirstClip and findLatestClip instead rescan the
 * directory on each call and build new Clip objects. Thumbnails come from the earliest clip's
 * video.
 */
package com.zenrimex.carcamcorder.core;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.zenrimex.carcamcorder.core.FileNames.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 同一个时间段，本来是连续的录制视频，最大限度是由一个或多个片段组成，每个片段存放在一个文件中，
 * 当同一个时间段的所有片段存放在对应的同一个文件夹中，一个文件夹表示一个会话（session）。
 */
public final class RecordingSession {
    private final File sessionDir;
    private final Date startTime;
    private final List<Clip> clips;
    /**
     * This total and the ones below are recomputed only by reload.
     */
    private long totalDuration;
    private double totalDistance;
    private long totalRecordCount;
    /**
     * reload starts minSpeed at 240 and maxSpeed at 0; with no readable track files they keep
     * those values.
     */
    private float minSpeed;
    private float maxSpeed;
    /**
     * Used only by createCoverThumbnail and changed through setThumbnailSize.
     */
    private int thumbWidth = 96;
    private int thumbHeight = 96;

    public RecordingSession(File sessionDir) throws ParseException {
        this.sessionDir = sessionDir;
        // An unparsable directory name throws ParseException; a null result falls back to the
        // current time.
        Date date = SessionPool.Companion.getDateFormat().parse(sessionDir.getName());
        if (date == null)
            date = new Date();
        startTime = date;
        clips = new ArrayList<>();
    }

    /**
     * Scales the first clip's opening frame to fit inside w x h with the video's aspect ratio
     * kept. It throws when the directory has no parsable clip or that clip's video cannot be read,
     * releasing the retriever first, and returns null when that clip's video is zero length.
     */
    public final Bitmap createThumbnail(int w, int h) {
        Bitmap videoThumbnail = null;
        Clip clip = findFirstClip();
        if (clip == null) {
            throw new NullPointerException();
        }
        File videoFile = clip.getVideoFile();
        if (videoFile == null || videoFile.length() != 0L) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            clip = findFirstClip();
            if (clip == null) {
                throw new NullPointerException();
            }
            videoFile = clip.getVideoFile();
            try {
                retriever.setDataSource(videoFile != null ? videoFile.getAbsolutePath() : null);
                int videoW = Integer.decode(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoH = Integer.decode(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                float videoRatio = ((float) videoW) / ((float) videoH);
                float ratio = ((float) w) / ((float) h);
                int bmpWidth = w;
                int bmpHeight = h;
                // Example with w = h = 96: a 1920x1080 video has ratio 1.78, not below 1, so the
                // height becomes 96 * 1080 / 1920 = 54 and the size is 96x54; a 1080x1920 video
                // has ratio 0.5625, so the width becomes 54 and the size is 54x96.
                if (videoRatio < ratio) {
                    bmpWidth = (int) (((float) h) * videoRatio);
                    bmpHeight = h;
                } else {
                    bmpHeight = (int) (((float) w) * (((float) videoH) / ((float) videoW)));
                }
                videoThumbnail = retriever.getFrameAtTime(0);
                // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy exists.
                videoThumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, bmpWidth, bmpHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    // Since API 29 release() may throw; the data was read already.
                    e.printStackTrace();
                }
            }
        }
        return videoThumbnail;
    }

    public final Clip clipAtTime(long time) {
        long ms = 0;
        Clip clip = null;
        // Only times below totalDuration - 1 are searched. Durations are added up clip by clip,
        // rereading each video. Example with clips of 1000 ms and 2000 ms: time 999 gives the
        // first clip, 1000 gives the second, and 2999 gives null.
        if (time < totalDuration - 1) {
            for (Clip c : clips) {
                ms += c.getDuration();
                if (ms - 1 >= time) {
                    clip = c;
                    break;
                }
            }
        }

        return clip;
    }

    /**
     * Returns the first clip in list order that started strictly after current. Returns null when
     * none did or current is null.
     */
    public final Clip findNextClip(Clip current) {
        Clip result = null;
        if (current != null) {
            for (Clip c : clips) {
                // result is cleared for each clip that does not qualify, so when the loop ends
                // without a break the method returns null.
                result = c;
                if (!c.isStartedAfter(current)) {
                    result = null;
                } else
                    break;
            }
        }
        return result;
    }

    /**
     * Only the earliest clip's files are removed per call, and the method returns while other
     * files remain. The directory delete is reached once nothing is left, or when no file name
     * parses as a date.
     */
    public final void deleteSession() {
        Clip firstClip = findFirstClip();
        if (firstClip != null) {
            firstClip.deleteFiles();
            File[] files = sessionDir.listFiles();
            if (files != null && files.length != 0)
                return;
        }
        sessionDir.delete();
    }

    public final boolean isStartedAfter(RecordingSession session) {
        return startTime.after(session.startTime);
    }

    public final Clip createClip() {
        Date newClipTime = new Date();
        // The new clip is named by the current time and starts at the current total duration. It
        // is not added to clips until reload.
        Clip clip = new Clip(sessionDir, newClipTime, totalDuration);
        return clip;
    }

    public final void setThumbnailSize(int width, int height) {
        thumbWidth = width;
        thumbHeight = height;
    }

    public final List<Clip> getClips() {
        return clips;
    }

    public final long getTotalDuration() {
        return totalDuration;
    }

    public final Clip findLatestClip() {
        Date latest = null;
        // Both files of a pair parse to the same date. Files whose names do not parse are logged
        // and skipped.
        for (File file : sessionDir.listFiles()) {
            if (file.isFile()) {
                try {
                    String name = file.getName();
                    String name1 = StorageUtils.instance.removeFileExtension(name);
                    Date d = SessionPool.Companion.getDateFormat()
                            .parse(name1);
                    // Only a strictly later date replaces the current one, so on equal dates the
                    // file listed first is kept.
                    if (latest == null || d.after(latest)) {
                        latest = d;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // The offset is the current totalDuration, not the sum of the clips that come before it.
        return latest != null ? new Clip(sessionDir, latest, totalDuration) : null;
    }

    public final TrackFile findLastClipInfo() {
        TrackFile info = null;
        // The loop walks backwards over clips whose track holds zero records. It stops at the
        // first track that has records or did not open (null). If every track is empty it returns
        // the first clip's track, and with no clips it returns null.
        for (int i = clips.size() - 1; i >= 0; i--) {
            info = clips.get(i).getInfo();
            if (info == null || info.getRecordCount() != 0L)
                break;
        }
        return info;
    }

    public final long getTotalRecordCount() {
        return totalRecordCount;
    }

    public final float getMaxSpeed() {
        return maxSpeed;
    }

    public final float getMinSpeed() {
        return minSpeed;
    }

    public final Clip findFirstClip() {
        Date earliest = null;
        for (File file : sessionDir.listFiles()) {
            if (file.isFile()) {
                try {
                    Date d = SessionPool.Companion.getDateFormat()
                            .parse(StorageUtils.instance.removeFileExtension(file.getName()));
                    if (earliest == null || earliest.after(d)) {
                        earliest = d;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // The earliest clip always starts the session, so its offset is 0.
        return earliest != null ? new Clip(sessionDir, earliest, 0) : null;
    }

    /**
     * 该函数用来找到第一个clip的轨迹，连续多个空clip，直接输出最后一个
     */
    public final TrackFile findFirstClipInfo() {
        TrackFile info = null;
        for (Clip clip : clips) {
            info = clip.getInfo();
            // A clip whose track fails to open ends the search, and null is returned even if later
            // clips have tracks.
            if (info == null || info.getRecordCount() != 0)
                break;
        }
        return info;
    }

    public final Bitmap createCoverThumbnail() {
        Clip clip = findFirstClip();
        if (clip == null) {
            throw new NullPointerException();
        }
        File videoFile = clip.getVideoFile();
        // Takes a MINI_KIND frame of the earliest clip, then scales it to the size set through
        // setThumbnailSize (96x96 unless changed).
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoFile != null ? videoFile.getAbsolutePath() : null, MediaStore.Video.Thumbnails.MINI_KIND);
        bmp = ThumbnailUtils.extractThumbnail(bmp, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bmp;
    }

    public final double getTotalDistance() {
        return totalDistance;
    }

    /**
     * The first pass only sorts files into groups, so nothing is deleted while the listing is
     * walked, except track files with no video beside them. Deleting empty files afterwards
     * removes the whole .mp4/.mcd pair when either half is empty, and lists no clip for it.
     */
    public final void reload() {
        List<String> baseNames = new ArrayList<>();
        List<File> delList = new ArrayList<>();
        for (File file : sessionDir.listFiles()) {
            String fSize = Long.toString(file.length());
            Log.v("size", "file size = " + fSize + " name = " + file.getName());
            // The size check comes first, so an empty .mcd goes to delList rather than to the
            // orphan check below.
            if (file.length() == 0L) {
                delList.add(file);
            } else if (file.getName().endsWith("mcd")) {
                String name = file.getName();
                String baseName = StorageUtils.instance.removeFileExtension(name);
                File video = new File(sessionDir.getAbsolutePath() + File.separator + baseName + ".mp4");
                // A track file with no video beside it is deleted right away.
                if (!video.exists())
                    file.delete();
            } else if (file.isFile()) {
                String name = file.getName();
                if ("mp4".equals(StorageUtils.instance.getFileExtension(name)))
                    baseNames.add(StorageUtils.instance.removeFileExtension(file.getName()));
            }
        }
        // Each empty file removes its whole pair and drops the base name from baseNames, so
        // neither half is listed as a clip.
        for (File f : delList) {
            String fName = f.getName();
            String baseName = StorageUtils.instance.removeFileExtension(fName);
            baseNames.remove(baseName);
            File video = new File(sessionDir.getAbsolutePath() + File.separator + baseName + ".mp4");
            if (video.exists()) {
                video.delete();
            }
            File meta = new File(sessionDir.getAbsolutePath() + File.separator + baseName + ".mcd");
            if (meta.exists()) {
                meta.delete();
            }
        }

        // Clips, their offsets and the running totals follow name order.
        Collections.sort(baseNames, NameComparator.instance);
        maxSpeed = 0;
        minSpeed = 240;

        totalDuration = 0L;
        totalDistance = 0.0;
        totalRecordCount = 0;
        clips.clear();
        for (String baseName : baseNames) {
            try {
                Date date = SessionPool.Companion.getDateFormat()
                        .parse(baseName);
                // The running totals are passed before this clip is added, so each clip records
                // where it starts. Example: durations of 1000 and 2000 ms give offsets 0 and 1000
                // and a total of 3000.
                Clip clip = new Clip(sessionDir, date, totalDuration, totalDistance);

                totalDuration += clip.getDuration();
                TrackFile trackFile = clip.getInfo();
                // A clip whose track does not open is still listed and counted in the duration,
                // but adds no distance, speed or records.
                if (trackFile != null) {
                    totalDistance += trackFile.getDistance();
                    if (trackFile.getMaxSpeed() > maxSpeed) {
                        maxSpeed = trackFile.getMaxSpeed();
                    }
                    if (trackFile.getMinSpeed() < minSpeed) {
                        minSpeed = trackFile.getMinSpeed();
                    }
                    totalRecordCount += trackFile.getRecordCount();
                }
                clips.add(clip);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
