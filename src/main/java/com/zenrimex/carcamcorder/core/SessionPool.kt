package com.zenrimex.carcamcorder.core

import android.content.Context
import com.zenrimex.carcamcorder.core.FileNames.StorageUtils
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The folder of recordings: one subfolder per session, named by its start time, holding the
 * session's clips.
 */
class SessionPool(private val root: File) {

    /**
     * Created for the first clip asked for and kept for the life of the pool, so every clip
     * recorded until the process ends lands in the same session folder.
     */
    private var currentSession: RecordingSession? = null

    /**
     * A new clip of the current session, stamped now; its folder exists, its files do not yet.
     */
    val currentClip: Clip
        get() {
            val session = currentSession ?: RecordingSession(File(root, dateFormat.format(Date())))
            currentSession = session
            return session.createClip()
        }

    /**
     * The bytes free for recording, or a negative value when the storage is not mounted.
     */
    fun getFreeStorageBudget(context: Context): Long {
        return StorageUtils.getAvailableStorage()
    }

    /**
     * Every folder whose name parses as a session, reloaded, newest first; sessions left with no
     * clip are dropped.
     */
    fun listSessions(): Array<RecordingSession> {
        val sessions = ArrayList<RecordingSession>()
        for (dir in root.listFiles() ?: emptyArray()) {
            if (!dir.isDirectory) continue
            try {
                val session = RecordingSession(dir)
                session.reload()
                if (session.clips.isNotEmpty()) sessions.add(session)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        sessions.sortWith { a, b -> if (a.isStartedAfter(b)) -1 else if (b.isStartedAfter(a)) 1 else 0 }
        return sessions.toTypedArray()
    }

    /**
     * The distance of all the sessions, in metres: a session's totalDistance sums its tracks'
     * distances.
     */
    fun totalDistance(sessions: Array<RecordingSession>): Double {
        return sessions.sumOf { it.totalDistance }
    }

    /**
     * The duration of all the sessions, in milliseconds.
     */
    fun totalDuration(sessions: Array<RecordingSession>): Long {
        return sessions.sumOf { it.totalDuration }
    }

    companion object {
        /**
         * Names session folders and clip base names; it has no dot, and its names sort as strings
         * in time order. A new one on each call: the session list and the thumbnail loads parse
         * names on several threads at once, and a SimpleDateFormat is not safe to share.
         */
        val dateFormat: SimpleDateFormat
            get() = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US)
    }
}
