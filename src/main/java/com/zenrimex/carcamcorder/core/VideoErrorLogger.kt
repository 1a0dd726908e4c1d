/*
 * Logs MediaPlayer errors with their what and extra codes, and returns false so the error counts
 * as not handled.
 */
package com.zenrimex.carcamcorder.core

import android.media.MediaPlayer
import android.util.Log

object VideoErrorLogger : MediaPlayer.OnErrorListener {
    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.e("VideoView", "what: $what, extra: $extra")
        return false
    }

}
