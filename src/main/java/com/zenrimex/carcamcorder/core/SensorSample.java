/*
 * Record of one sensor fix: time, position, altitude, speed, accuracy, source type and yaw. Its
 * fields are set only by the constructor. writeTo serializes it as a fixed 48-byte record through
 * ConversionUtils, and the companion's fromBytes rebuilds a sample from exactly such a record. The
 * companion also exposes the static format version 3 and format flags 0.
 */
package com.zenrimex.carcamcorder.core;

import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils;

import java.io.OutputStream;

final public class SensorSample {
    private long timestamp;
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float accuracy;
    private int sourceType;
    private float yaw;

    public final double getAltitude() {
        return this.altitude;
    }

    /**
     * Writes 48 bytes in this order: timestamp 8, sourceType 4, yaw 4, then longitude, latitude
     * and altitude at 8 each, then accuracy 4 and speed 4. fromBytes relies on this layout.
     */
    public final void writeTo(OutputStream os) {
        // A null stream throws NullPointerException before any byte is written.
        if (os != null) {
            ConversionUtils.writeLong(os, this.timestamp);
            ConversionUtils.writeInt(os, this.sourceType);
            ConversionUtils.writeFloat(os, this.yaw);
            ConversionUtils.writeDouble(os, this.longitude);
            ConversionUtils.writeDouble(os, this.latitude);
            ConversionUtils.writeDouble(os, this.altitude);
            ConversionUtils.writeFloat(os, this.accuracy);
            ConversionUtils.writeFloat(os, this.speed);
        } else {
            throw new NullPointerException();
        }
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final float getYaw() {
        return this.yaw;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The parameter order puts latitude before longitude and speed before accuracy, which is the
     * reverse of their stored order, so fromBytes passes those offsets crosswise.
     */
    public SensorSample(long timestamp, double latitude, double longitude, double altitude, float speed, float accuracy, int sourceType, float yaw) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.accuracy = accuracy;
        this.sourceType = sourceType;
        this.yaw = yaw;
    }

    public static final class Companion {
        /**
         * Delegates to the static getter, so both paths return the same value.
         */
        public final int getFormatVersion() {
            return SensorSample.getFormatVersion();
        }

        /**
         * Argument order follows the constructor, so offset 24 feeds latitude and 16 longitude,
         * and 44 feeds speed and 40 accuracy. Offset sums that start with 4+4 stand for the 8-byte
         * timestamp. A null array throws on the length check.
         */
        public final SensorSample fromBytes(byte[] byteArray) {
            // Any length other than 48 returns null. Offsets follow writeTo: timestamp 0,
            // sourceType 8, yaw 12, longitude 16, latitude 24, altitude 32, accuracy 40, speed 44.
            return byteArray.length != 8 + 4 + 4 + 8 + 8 + 8 + 4 + 4 ? null : new SensorSample(ConversionUtils.readLong(byteArray, 0), ConversionUtils.readDouble(byteArray, 4+4+8+8), ConversionUtils.readDouble(byteArray, 4+4+8), ConversionUtils.readDouble(byteArray, 4+4+8+8+8), ConversionUtils.readFloat(byteArray, 4+4+8+8+8+8+4), ConversionUtils.readFloat(byteArray, 4+4+8+8+8+8), ConversionUtils.readInt(byteArray, 8), ConversionUtils.readFloat(byteArray, 8 + 4));
        }

        public final int getFormatFlags() {
            return SensorSample.getFormatFlags();
        }

        private Companion() {
        }
    }

    public final static Companion companion = new Companion();
    /**
     * Not final, but nothing in this class assigns these after initialization.
     */
    private static int formatVersion = 3;
    private static int formatFlags = 0;

    public static final int getFormatVersion() {
        return formatVersion;
    }

    public static final int getFormatFlags() {
        return formatFlags;
    }

    /**
     * The source type stored with a GPS fix.
     */
    public static final int defaultType() {
        return 1;
    }

    /**
     * The location interval, in milliseconds, written to a new track's header.
     */
    public static final int defaultInterval() {
        return 1000;
    }

}
