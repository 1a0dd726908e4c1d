/*
 * Writes and reads a binary track of location samples: a header, fixed 48-byte records and a
 * footer holding speed, distance and end-time totals. Writing goes through the four-argument
 * constructor, then writeHeader, addLocation for each sample and writeFooter, with the totals kept
 * in memory as samples arrive. Reading goes through open, which checks the header, works out where
 * records start and how many there are, and reads the footer. currentIndex is shared state: the
 * search methods set it, seekClosestRecord starts from it and totalDistance sums up to it.
 */
package com.zenrimex.carcamcorder.core

import android.location.Location
import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class TrackFile {
    /**
     * header
     * byte (4b)      magic
     * int  (4b)      version - 4b
     * string         name - 4b (length) + string
     * string         description - 4b (length) + string
     * int  (4b)      location interval - 4b
     * long (8b)      start time - 8b
     * data
     * coordinates
     * footer
     * float (4b)     max speed - 4b
     * float (4b)     min speed - 4b
     * double (8b)    distance - 8b
     * long (8b)      end time - 8b
     */
    private var file: File? = null
    private var stream: FileOutputStream? = null
    private var dataStart: Long = 0 //where the data start
    /**
     * Holds the whole file length until open subtracts header and footer, leaving the byte count
     * of the records.
     */
    private var fileLength: Long = 0 //length of the data
    private var raf: RandomAccessFile? = null

    var fileVersion = 0

    private set
    var startTime: Long = 0

    private set
    var maxSpeed = 0f

    private set
    var minSpeed = 240f

    private set
    var distance = 0.0

    private set
    var endTime: Long = 0

    private set
    var recordCount: Long = 0

    private set
    private var lastLocation: Location? = null
    /**
     * Index of the record last matched by findClosestRecord or seekClosestRecord; open resets it
     * to 0.
     */
    var currentIndex: Long = 0

    private set
    var name: String? = null

    var description: String? = null

    var interval = 0

    /**
     * Used by open, which fills the fields from the file.
     */
    constructor()

    constructor(
        file: File?,
        name: String?,
        description: String?,
        interval: Int
    ) //initial status for writing mode
    {
        this.file = file
        this.name = name
        this.description = description
        this.interval = interval
    }

    val totalDistance: Double
        get() {
            var totalDistance = 0.0
            // Fewer than two records, or no match past the first record, gives 0.0.
            if (recordCount <= 1 || currentIndex < 1) return totalDistance
            try {
                val pre = Location("A")
                val cur = Location("B")
                val first = readRecord(0)!!
                pre.latitude = first.latitude
                pre.longitude = first.longitude
                // Adds the distances between consecutive records 0 through currentIndex inclusive;
                // e.g. currentIndex 3 reads records 0 to 3 and adds three steps.
                for (l in 1..currentIndex) {
                    val now = readRecord(l)
                    cur.latitude = now!!.latitude
                    cur.longitude = now.longitude
                    val d = pre.distanceTo(cur).toDouble()
                    if (d > 0) totalDistance += d
                    pre.latitude = now.latitude
                    pre.longitude = now.longitude
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            return totalDistance
        }

    @Throws(IOException::class)
    fun addLocation(sample: SensorSample) {
        // minSpeed starts at 240, so any lower value replaces it.
        if (sample.speed > maxSpeed) maxSpeed = sample.speed
        if (sample.speed < minSpeed) minSpeed = sample.speed
        // The first sample only seeds lastLocation and adds no distance; each later sample adds
        // its distance from the previous one.
        if (lastLocation != null) //has a previous location
        {
            val cur = Location("cur")
            cur.latitude = sample.latitude
            cur.longitude = sample.longitude
            val d = lastLocation!!.distanceTo(cur).toDouble()
            if (d > 0) distance += d
        } else  //first location
        {
            lastLocation = Location("pre")
        }
        lastLocation!!.latitude = sample.latitude
        lastLocation!!.longitude = sample.longitude
        // Needs the stream opened by writeHeader; samples are written as they arrive, while the
        // totals reach the file only when writeFooter runs.
        sample.writeTo(stream)
    }

    /**
     * Releases the file that open keeps for reading records.
     */
    fun close() {
        raf?.close()
    }

    fun readRecord(index: Long): SensorSample? {
        // Needs an instance from open, since only open sets raf; indexes at or past recordCount
        // return null instead of reading footer bytes.
        if (index >= recordCount) return null
        // A record starts at dataStart + index * 48: dataStart 40 puts record 2 at byte 136.
        raf!!.seek(dataStart + index * 48)
        val data = ByteArray(48)
        raf!!.read(data, 0, 48)
        return SensorSample.companion.fromBytes(data)
    }

    @Throws(IOException::class)
    fun readLastRecord(): SensorSample? {
        if (recordCount == 0L) return null
        raf!!.seek(dataStart + (recordCount - 1) * 48)
        val data = ByteArray(48)
        raf!!.read(data, 0, 48)
        return SensorSample.companion.fromBytes(data)
    }

    // record whose timestamp is closest to startTime + offset
    fun findClosestRecord(offset: Long): SensorSample? {
        var minimum = Long.MAX_VALUE
        var loc: SensorSample? = null
        // Scans every record; the strict comparison keeps the earliest record on ties, and an
        // empty track returns null with currentIndex unchanged.
        for (i in 0 until recordCount) {
            try {
                val now = readRecord(i)!!
                // offset counts from startTime, in the same units as the sample timestamps.
                val timeDis = Math.abs(now.timestamp - (startTime + offset))
                if (timeDis < minimum) {
                    minimum = timeDis
                    loc = now
                    currentIndex = i
                }
            } catch (e: IOException) {
                // A record that fails to read is printed and skipped, and the scan goes on.
                e.printStackTrace()
            }
        }
        return loc
    }

    // same as findClosestRecord, but starts searching at currentIndex
    fun seekClosestRecord(offset: Long): SensorSample? {
        var minimum = Long.MAX_VALUE
        var loc: SensorSample? = null
        // Starting at currentIndex skips records before the last match, which suits calls with
        // rising offsets; it still scans to the end, and a record before currentIndex is never
        // returned.
        for (i in currentIndex until recordCount) {
            try {
                val now = readRecord(i)!!
                val timeDis = Math.abs(now.timestamp - (startTime + offset))
                if (timeDis < minimum) {
                    minimum = timeDis
                    loc = now
                    currentIndex = i
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return loc
    }

    @Throws(IOException::class)
    fun readFirstRecord(): SensorSample? {
        if (recordCount == 0L) return null
        raf!!.seek(dataStart)
        val data = ByteArray(48)
        raf!!.read(data, 0, 48)
        return SensorSample.companion.fromBytes(data)
    }

    @Throws(IOException::class)
    fun writeHeader() {
        // startTime is taken here, so it marks when the header was written, in milliseconds.
        startTime = System.currentTimeMillis()
        stream = FileOutputStream(file)
        stream!!.write(
            byteArrayOf(
                magic1,
                magic2,
                magic3,
                magic4
            ), 0, 4
        )
        // Writes the companion's version, not fileVersion, which only open fills.
        ConversionUtils.writeInt(stream!!, version)
        // name and description must be set; a null throws after the magic and version have already
        // been written.
        ConversionUtils.writeString(stream!!, name!!)
        ConversionUtils.writeString(stream!!, description!!)
        ConversionUtils.writeInt(stream!!, interval)
        ConversionUtils.writeLong(stream!!, startTime)
    }

    @Throws(IOException::class)
    fun writeFooter() {
        // No file is open when writeHeader could not create it.
        if (stream == null) throw IOException("no header written to $file")
        endTime = System.currentTimeMillis()
        ConversionUtils.writeFloat(stream!!, maxSpeed)
        ConversionUtils.writeFloat(stream!!, minSpeed)
        ConversionUtils.writeDouble(stream!!, distance)
        ConversionUtils.writeLong(stream!!, endTime)
        stream!!.close()
    }

    /**
     * writeHeader stamps version and the four magic bytes into each header, and open rejects a
     * file whose first four bytes differ from the magic.
     */
    companion object {
        //static part for validation
        //version 1
        var version = 1

        var magic1: Byte = 40
            private set
        var magic2: Byte = 227.toByte()
            private set
        var magic3: Byte = 122
            private set
        var magic4: Byte = 198.toByte()
            private set

        fun open(recFile: File): TrackFile? {
            val trackFile = TrackFile()
            trackFile.fileLength = recFile.length()
            // Files shorter than 28 bytes are rejected before any file is opened.
            if (trackFile.fileLength < 28) return null
            trackFile.raf = RandomAccessFile(recFile, "r")
            // A header cut short throws; the file is closed before the exception goes on.
            try {
                // dataStart counts header bytes as each field is read, ending at the offset of
                // record 0.
                trackFile.dataStart = 0
                val magic = ByteArray(4)
                trackFile.raf!!.read(magic, 0, 4)
                // A mismatch closes the file and returns null.
                if (!(magic[0] == magic1 && magic[1] == magic2 && magic[2] == magic3 && magic[3] == magic4)) {
                    trackFile.raf!!.close()
                    return null
                }
                trackFile.dataStart += 4
                trackFile.fileVersion = trackFile.raf!!.readInt()
                trackFile.dataStart += 4

                var strObj = ConversionUtils.readLengthPrefixedString(trackFile.raf!!)  //name
                // The first element is added to dataStart as the string's byte count; the second
                // is the string.
                trackFile.dataStart += (strObj[0] as Int)
                trackFile.name = strObj[1] as String?

                strObj = ConversionUtils.readLengthPrefixedString(trackFile.raf!!) //description
                trackFile.dataStart += (strObj[0] as Int)
                trackFile.description = strObj[1] as String?

                trackFile.interval = trackFile.raf!!.readInt()
                trackFile.dataStart += 4

                trackFile.startTime = trackFile.raf!!.readLong()
                trackFile.dataStart += 8

                trackFile.fileLength -= (24 + trackFile.dataStart) //24 = 2*4 (max speed, min speed) + 2*8 (distance and end time)
                // Bytes that do not form whole records reject the file; e.g. a 1024-byte file with
                // dataStart 40 leaves 1024 - 64 = 960 bytes, which is 20 records.
                if (trackFile.fileLength % 48 != 0L) {
                    trackFile.raf!!.close()
                    return null
                }
                trackFile.recordCount = trackFile.fileLength / 48

                //footer
                trackFile.raf!!.seek(trackFile.dataStart + trackFile.fileLength)
                trackFile.maxSpeed = trackFile.raf!!.readFloat()

                trackFile.minSpeed = trackFile.raf!!.readFloat()
                trackFile.distance = trackFile.raf!!.readDouble()
                trackFile.endTime = trackFile.raf!!.readLong()

                trackFile.currentIndex = 0
            } catch (e: IOException) {
                trackFile.raf!!.close()
                throw e
            }

            return trackFile
        }
    }
}
