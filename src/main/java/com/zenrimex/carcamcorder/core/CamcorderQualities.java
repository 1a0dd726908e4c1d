/*
 * Builds the list of recording qualities the device reports profiles for, ordered from highest to
 * lowest resolution: 4K on API 21 and later, then 1080p, 720p, 480p and QVGA. Each VideoQuality
 * reads its CamcorderProfile at construction to estimate the bytes per hour of recording. Callers
 * look qualities up by position or by CamcorderProfile quality id, and getDefaultQualityId picks a
 * middle entry.
 */
package com.zenrimex.carcamcorder.core;

import android.media.CamcorderProfile;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class CamcorderQualities {

    /**
     * A non-static inner class, so each VideoQuality belongs to a CamcorderQualities instance.
     */
    final public class VideoQuality {
        private int id;
        private String name;
        private String shortName;
        public long bytesPerHour;

        public VideoQuality(int qualityId, String qualityName, String shortName) {
            this.id = qualityId;
            this.name = qualityName;
            this.shortName = shortName;

            CamcorderProfile profile = CamcorderProfile.get(qualityId);
            float bitsPerSecond = (profile.videoBitRate + profile.audioBitRate);

            // The combined bit rate times 3600 seconds, divided by 8 bits per byte, computed in
            // float. Example: 16,000,000 video plus 128,000 audio is 16,128,000 bits/s, about
            // 7,257,600,000 bytes per hour.
            bytesPerHour = (long)(bitsPerSecond * 60 * 60/8);
        }

        public final int getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final String getShortName() {
            return this.shortName;
        }
    }

    private final List<VideoQuality> qualities;

    public final int getDefaultQualityId() {
        // Picks the middle entry, rounding toward the higher quality: five entries give index 2,
        // four give 1 and one gives 0. An empty list also gives index 0, and get then throws
        // IndexOutOfBoundsException.
        int middleIndex = (qualities.size() - 1) / 2;

        return this.qualities.get(middleIndex).getId();
    }

    public final VideoQuality getQuality(int index) {
        return this.qualities.get(index);
    }

    public final int getCount() {
        return this.qualities.size();
    }

    public final VideoQuality findQualityById(int qualityId) {
        Iterator<VideoQuality> iterator = this.qualities.iterator();

        VideoQuality quality;
        // Linear scan that returns the first entry with a matching id, or null when none matches
        // or the list is empty.
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            quality = iterator.next();
        } while (quality.getId() != qualityId);

        return quality;
    }

    public CamcorderQualities() {
        this.qualities = new ArrayList<>();
        // QUALITY_2160P is used only from API 21 on. Each quality is added only if the device has
        // a profile for it, so any of them may be absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P)) {
            this.qualities.add(new VideoQuality(CamcorderProfile.QUALITY_2160P, "UHD 4K(3840x2160)", "4K"));
        }

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            this.qualities.add(new VideoQuality(CamcorderProfile.QUALITY_1080P, "1080p (1920 x 1080)", "1080p"));
        }

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            this.qualities.add(new VideoQuality(CamcorderProfile.QUALITY_720P, "720p (1280 x 720)", "720p"));
        }

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            this.qualities.add(new VideoQuality(CamcorderProfile.QUALITY_480P, "480p (720 x 480)", "480p"));
        }

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
            this.qualities.add(new VideoQuality(CamcorderProfile.QUALITY_QVGA, "QVGA (320x240)", "QVGA"));
        }

    }

}
