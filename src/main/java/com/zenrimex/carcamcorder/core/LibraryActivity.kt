/*
 * Shows recorded driving sessions as a strip of thumbnails and plays the selected session back
 * clip by clip in a VideoView, with a text overlay of time, speed, distance, heading and altitude
 * and an optional map. onCreate sizes every panel as fixed fractions of the screen and wires the
 * controls, then runs SessionLoadTask. Its onPostExecute fills sessions, attaches the adapter,
 * starts playbackThread and shows the first session. playbackPosition is milliseconds from the
 * session start, and each clip's startOffset turns it into a position inside that clip's video.
 * playbackThread ticks once a second and posts messages to handler, which runs on the main thread
 * and refreshes the seek bar, overlay and map from currentClip, currentTrack and currentPoint.
 */
package com.zenrimex.carcamcorder.core

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import com.zenrimex.carcamcorder.core.databinding.PlaybackScreenBindingBase
import com.zenrimex.carcamcorder.core.thumbnail.ThumbCache
import com.zenrimex.carcamcorder.core.thumbnail.ThumbnailLoaderImpl
import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils
import com.zenrimex.carcamcorder.core.FileNames.PathCallback
import java.io.IOException
import java.text.DateFormat
import java.util.Date

class LibraryActivity : FragmentActivity() {
    private var binding : PlaybackScreenBindingBase? = null

    init {
        VideoErrorLogger
    }

    /**
     * Index into sessions of the shown session, -1 before any is shown. showSession sets it first,
     * so a later onItemSelected for the same position is ignored.
     */
    private var selectedIndex = -1
    /**
     * Set once in onCreate from the screen height, with the width kept at 4:3 of the height. The
     * adapter and the thumbnail loader use them.
     */
    var thumbWidth = 0
        private set
    var thumbHeight = 0
        private set
    /**
     * Windowed size of the video panel, used as the bounding size for the first-frame thumbnail.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Size of the first-frame bitmap, which the video view goes back to when leaving fullscreen.
     */
    private var frameWidth = 0
    private var frameHeight = 0
    /**
     * Fullscreen video size, computed in showSession to keep the frame's aspect ratio on the whole
     * screen.
     */
    private var displayWidth = 0
    private var displayHeight = 0
    /**
     * Milliseconds from the start of the session across all its clips, not from the start of the
     * current clip.
     */
    var playbackPosition : Long = 0L
    private var fullscreen : Boolean = false
    private var metrics : DisplayMetrics? = null

    private var thumbLoader: ThumbnailLoaderImpl? = null
    private var sessions : Array<RecordingSession>? = null
    private var playing : Boolean = false
    private var currentClip : Clip? = null
    private var currentTrack : TrackFile? = null
    private var currentPoint : SensorSample? = null
    /**
     * Wall-clock milliseconds of the last touch on the controls. playbackThread hides the panel
     * 3000 ms after it.
     */
    private var lastInteraction : Long = 0L
    /**
     * Ends the loop in playbackThread, which does not start at all once the screen is destroyed.
     */
    @Volatile
    private var destroyed : Boolean = false

    /**
     * Whether the map panel is shown. Map updates are sent only while it is true.
     */
    private var mapVisible : Boolean = false
    private var mapController: CaptureView? = null

    private var adBanner : AdProvider? = null

    /**
     * Adapter for the thumbnail strip, with one view per session and a highlight on selectedIndex.
     * It reads sessions and binding when each view is built, so notifyDataSetChanged redraws the
     * highlight.
     */
    private val adapter = object : BaseAdapter() {

        override fun getCount(): Int {
            return sessions?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(
            position: Int, convertView: View?, parent: ViewGroup
        ): View {
            val v = convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.view_session_thumbs, null)

            // Without loaded sessions or a binding, the bare inflated view is returned.
            val session = sessions?.getOrNull(position) ?: return v

            val b = binding ?: return v

            val view = v.findViewById<View>(R.id.thumb) as ImageView

            val layoutParams = view.layoutParams
            // Keeps the thumb at 4:3 of the strip height. For example, a strip 229 px high gives
            // 229 * 4 / 3 = 305 px.
            layoutParams.width = b.sessionThumbs.layoutParams.height * 4 / 3

            // The thumbnail size is set on the session before the asynchronous load starts, so the
            // loader builds it at the strip's size.
            session.setThumbnailSize(thumbWidth, thumbHeight)
            thumbLoader?.loadImage(session, view)

            if (position == selectedIndex) {
                view.setBackgroundResource(R.drawable.thumb_selected)
            } else
                view.setBackgroundResource(0)

            return v
        }
    }

    /**
     * Background loop that sleeps one second per pass and does UI work only through handler. While
     * playing, it posts what 0 to hide idle controls and what 1 to refresh progress.
     */
    private val playbackThread = Thread(object : Runnable {
        override fun run() {
            while (!destroyed) {
                try {
                    // An interrupt is only logged. The loop then rechecks destroyed, so it ends
                    // within about a second of onDestroy.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                if (playing) {
                    binding?. let {
                        // hide the media controls after three seconds without interaction
                        if (it.mediaControlPanel?.visibility == View.VISIBLE) {
                            if (System.currentTimeMillis() - lastInteraction >= 3000) {
                                val message = Message()
                                message.what = 0
                                handler.sendMessage(message)
                            }
                        }
                    }

                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                }
            }
        }
    })

    /**
     * Created during activity construction, so it handles messages on the main thread. What 0
     * hides the media controls. What 1 refreshes position, seek bar, track sample, map and
     * overlay, but only while the video is actually playing.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            binding?. let {
                when (msg.what) {
                    0 -> it.mediaControlPanel?.visibility = View.GONE
                    1 -> {
                        if (it.videoView.isPlaying) {
                            // Turns the clip position into a session position. For example, 12 500
                            // ms into a clip with startOffset 60 000 gives 72 500, and the seek
                            // bar shows 72. This needs currentClip to be set.
                            playbackPosition =
                                (it.videoView.currentPosition + currentClip!!.startOffset).toLong()
                            it.curPosition.text =
                                ConversionUtils.formatDuration(playbackPosition)
                            it.seekVideo.progress = (playbackPosition / 1000).toInt()
                            // The track is searched with a clip-relative time, so startOffset is
                            // taken back off.
                            currentPoint =
                                currentTrack?.seekClosestRecord(playbackPosition - currentClip!!.startOffset)
                            currentPoint?. let { point ->
                                if (mapVisible)
                                    mapController!!.onSample(point)
                            }
                            updateVideoInfo()
                        }
                    }
                }
                Unit
            }
        }
    }

    /**
     * Resets playback to the start of session index, stops the video and restores the play-button
     * state. It then builds the session's first frame as a placeholder and sizes the video view
     * from it. Clip, track, seek bar, start and end place names, overlay and stats are all set
     * from that point. When createThumbnail returns no bitmap, only the reset is done.
     */
    private fun showSession(index: Int) {
        selectedIndex = index

        playbackPosition = 0L
        playing = false

        binding?. let {
            if (it.videoView.isPlaying)
                it.videoView.stopPlayback()
            it.roundPlayButton.visibility = View.VISIBLE
            it.mediaControlPanel.visibility = View.GONE
            it.loadProgressBar.visibility = View.GONE
            it.playPause.setBackgroundResource(R.drawable.play_button)

            sessions?.getOrNull(selectedIndex)?.also { session ->
                val firstFrame = session.createThumbnail(videoWidth, videoHeight)

                firstFrame?.also { b ->
                    frameWidth = b.width
                    it.videoView.layoutParams.width = frameWidth
                    frameHeight = b.height
                    it.videoView.layoutParams.height = frameHeight

                    // The first frame is shown as the background until the video is prepared. The
                    // prepared listener removes it.
                    it.videoView.setBackgroundDrawable(BitmapDrawable(resources, b))

                    // A frame narrower than the screen fills the height, otherwise the width. On
                    // 1920×1080, a 800×600 frame gives 1440×1080, and a 1000×500 frame gives
                    // 1920×960.
                    if (frameWidth.toFloat() / frameHeight < metrics!!.widthPixels.toFloat() / metrics!!.heightPixels) {
                        displayHeight = metrics?.heightPixels ?: 720
                        displayWidth =
                            (displayHeight * (frameWidth.toFloat() / frameHeight)).toInt()
                    } else {
                        displayWidth = metrics?.widthPixels ?: 1280
                        displayHeight =
                            (displayWidth * (frameHeight.toFloat() / frameWidth)).toInt()
                    }

                    // Redraws the strip so the highlight moves to the new selection.
                    adapter.notifyDataSetChanged()

                    it.totalDuration.text = ConversionUtils.formatDuration(session.totalDuration)

                    it.curPosition.text = ConversionUtils.formatDuration(playbackPosition)

                    // The session always opens at position 0, so this is the clip that starts the
                    // session.
                    currentClip = session.clipAtTime(playbackPosition)
                    currentClip?.also { clip ->
                        currentTrack = clip.info
                        currentPoint =
                            currentTrack?.findClosestRecord(playbackPosition - clip.startOffset)
                        // The seek bar runs in whole seconds, and its progress is multiplied by
                        // 1000 to get back to milliseconds.
                        it.seekVideo.max = (session.totalDuration / 1000).toInt()
                        it.seekVideo.progress = 0

                        if (mapVisible)
                            mapController?.onSample(currentPoint)

                        // A read failure on the first or last record is logged; the stats and info
                        // below are still updated, and the labels keep no earlier session's places.
                        it.startingPoint.text = ""
                        it.endingPoint.text = ""
                        // The place lookups go through the map controller. The callbacks write the
                        // text into startingPoint and endingPoint when they are called.
                        try {
                            val startTrack = session.findFirstClipInfo()
                            val endTrack = session.findLastClipInfo()
                            mapController?.onSampleWithListener(startTrack?.readFirstRecord(),
                                StartingPointCallback(session, it, this@LibraryActivity)
                            )
                            mapController?.onSampleWithListener(endTrack?.readLastRecord(),
                                EndingPointCallback(session, it, this@LibraryActivity)
                            )
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        currentPoint =
                            currentTrack?.seekClosestRecord(playbackPosition - clip.startOffset)
                    }

                    // Overlay and stats are refreshed even when the session has no clip at
                    // position 0.
                    updateVideoInfo()
                    updateSessionStats()
                    if (mapVisible)
                        mapController?.onFrame(session)
                }
            }
            Unit
        }
    }

    /**
     * Fills the session panel with start and end times, distance, duration and average, maximum
     * and minimum speed. Every speed is clamped to the range 0 to 240.
     */
    private fun updateSessionStats() {
        binding?. let { bind ->
            sessions?. let { all ->
                all.getOrNull(selectedIndex)?. let { current ->
                    bind.startingTime.text = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.MEDIUM
                    ).format(current.findFirstClip()?.startTime)
                    bind.endingTime.text = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.MEDIUM
                    ).format(current.findLatestClip()?.endMillis)

                    val distance = current.totalDistance
                    val duration = current.totalDuration
                    // Speed is distance divided by 1000 over duration in hours. For example, 45
                    // 000 over 1 800 000 ms (0.5 h) gives 90. A zero duration gives Infinity,
                    // which toInt turns into Int.MAX_VALUE and the clamp into 240, or NaN when the
                    // distance is also zero, which toInt turns into 0.
                    var averageSpeed =
                        ((distance / 1000) / (duration.toFloat() / (60L * 60 * 1000))).toInt()
                    if (averageSpeed > 240) {
                        averageSpeed = 240
                    }
                    if (averageSpeed < 0) {
                        averageSpeed = 0
                    }


                    bind.sessionDistance.text = ConversionUtils.formatDistance(distance, getString(R.string.km), getString(R.string.meter))
                    bind.sessionDuration.text = ConversionUtils.formatDuration(duration)

                    bind.sessionAverageSpeed.text = "$averageSpeed${getString(R.string.speed_unit)}"

                    // Speeds are scaled by 3.6, as from metres per second to kilometres per hour,
                    // and truncated.
                    var v = (current.maxSpeed * 3.6).toInt()
                    if (v > 240) {
                        v = 240
                    }
                    if (v < 0) {
                        v = 0
                    }
                    bind.sessionMaxSpeed.text = "$v${getString(R.string.speed_unit)}"

                    v = (current.minSpeed * 3.6).toInt()
                    if (v > 240) {
                        v = 240
                    }
                    if (v < 0) {
                        v = 0
                    }
                    // A minimum that reached the 240 cap is shown as 0. For example, minSpeed 70
                    // gives 252, then 240, then 0.
                    if (v == 240) v = 0

                    bind.sessionMinSpeed.text = "$v${getString(R.string.speed_unit)}"

                }
            }
        }
    }

    /**
     * Builds the four-line overlay: time, speed and distance, heading, altitude. Dereferences
     * currentClip with !!, so it must be set first. A clip without a readable track counts its
     * time from its own start and adds no distance of its own.
     */
    private fun updateVideoInfo() {
        binding?. let { bind ->
            var pointStr = ""
            // Clock time is the track start, or the clip start when there is no track, plus the
            // player's position inside the current clip.
            pointStr += (DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.MEDIUM
            ).format(Date((currentTrack?.startTime ?: currentClip!!.startTime.time) + bind.videoView.currentPosition)) + "\n")
            // Speed is truncated after scaling by 3.6, and shows 0 when no sample is known.
            pointStr += ((currentPoint?.let { (it.speed * 3.6).toInt().toString() } ?: "0") + getString(R.string.speed_unit) + "  ")
            // Adds the clip's startDistance to the track total so the figure runs across the
            // whole session.
            pointStr += (ConversionUtils.formatDistance((currentTrack?.totalDistance ?: 0.0) + currentClip!!.startDistance, getString(R.string.km), getString(R.string.meter)) + "\n")

            // Heading and altitude come from the current sample. Without one, the overlay shows
            // north, 0° and 0 m.
            currentPoint?. let {
                pointStr += (ConversionUtils.getCompassDirection(this, it.yaw) + "  ")
                pointStr += ((it.yaw.toInt()).toString() + "°\n")
                pointStr += (getString(R.string.altitude) + " " + it.altitude.toInt().toString() + getString(R.string.meter))
            } ?: run {
                pointStr += (getString(R.string.north) + "  ")
                pointStr += "0°\n"
                pointStr += (getString(R.string.altitude) + " " + "0" + getString(R.string.meter))
            }

            bind.videoInfo.setText(pointStr)
        }
    }

    /**
     * Builds the screen, lays every panel out as fractions of the display size and wires all
     * playback controls. Loading the sessions is started last. The binding field is set only at
     * the end, so the adapter and the update methods do nothing until onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<PlaybackScreenBindingBase>(this, R.layout.activity_library)

        // The ad banner is created only when the factory exists.
        ProVersionChecker.instance.adProviderFactory?. let { factory ->
            val banner = factory.createProvider(this)
            adBanner = banner
            banner?.showAds(this, binding.adView)
        }

        mapController = LocationMapView(this, binding.mapContainer)

        // All later sizes are fractions of these metrics, which every metrics!! below relies on.
        metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        (binding.allSessionStatistic.layoutParams as RelativeLayout.LayoutParams).also {
            // On a 1920 px wide screen this is 1377 px wide with a left margin of 72 px.
            it.width = (0.7171875 * metrics!!.widthPixels).toInt()
            it.height = (0.05185185185185 * metrics!!.heightPixels).toInt()
            it.leftMargin = (0.0375 * metrics!!.widthPixels).toInt()
            it.topMargin = (0.02777777777778 * metrics!!.heightPixels).toInt()
        }

        (binding.sessionThumbs.layoutParams as RelativeLayout.LayoutParams).also {
            it.width = (0.94895833333333 * metrics!!.widthPixels).toInt()
            // On a 1080 px high screen the truncated fraction gives 229.99…, which toInt makes
            // 229. thumbWidth then becomes 229 * 4 / 3 = 305.
            thumbHeight = (0.21296296296296 * metrics!!.heightPixels).toInt()
            it.height = thumbHeight
            it.leftMargin = (0.0296875 * metrics!!.widthPixels).toInt()
            it.topMargin = (0.08333333333333 * metrics!!.heightPixels).toInt()
            thumbWidth = thumbHeight * 4 / 3
        }

        (binding.mapButton.layoutParams as RelativeLayout.LayoutParams).also {
            // Square button whose side is a fraction of the screen width for both dimensions.
            it.width = (0.06979166666667 * metrics!!.widthPixels).toInt()
            it.height = (0.06979166666667 * metrics!!.widthPixels).toInt()
            it.leftMargin = 0
            it.bottomMargin = 0
        }

        (binding.videoPanel.layoutParams as RelativeLayout.LayoutParams).also {
            // On 1920×1080 this gives 1101×723, because the truncated fractions land just under
            // 1102 and 724. The same sizes are recomputed when leaving fullscreen.
            it.width = (0.57395833333333 * metrics!!.widthPixels).toInt()
            videoWidth = it.width
            it.height = (0.67037037037037 * metrics!!.heightPixels).toInt()
            videoHeight = it.height
            it.rightMargin = (0.00260416666667 * metrics!!.widthPixels).toInt()
            it.bottomMargin = (0.00648148148148 * metrics!!.heightPixels).toInt()
        }

        (binding.roundPlayButton.layoutParams as RelativeLayout.LayoutParams). also {
            it.width = (0.10677083333333 * metrics!!.widthPixels).toInt()
            it.height = it.width
        }

        (binding.playPause.layoutParams as RelativeLayout.LayoutParams). also {
            it.width = (0.08541666666667 * metrics!!.widthPixels).toInt()
            it.height = (0.1212962962963 * metrics!!.heightPixels).toInt()
        }

        (binding.leftPanel.layoutParams as RelativeLayout.LayoutParams). also {
            it.width = (0.36197916666667 * metrics!!.widthPixels).toInt()
            it.height = (0.59351851851852 * metrics!!.heightPixels).toInt()
            it.leftMargin = (0.02916666666667 * metrics!!.widthPixels).toInt()
            it.topMargin = (0.34444444444444 * metrics!!.heightPixels).toInt()
        }

        (binding.mapContainer.layoutParams as RelativeLayout.LayoutParams). also {
            it.width = (0.41510416666667 * metrics!!.widthPixels).toInt()
            it.height = (0.67222222222222 * metrics!!.heightPixels).toInt()
            it.leftMargin = (0.003125 * metrics!!.widthPixels).toInt()
            it.topMargin = (0.32222222222222 * metrics!!.heightPixels).toInt()
        }


        // Hiding the map releases the controller. Showing it starts the controller and draws the
        // selected session, which is null when none is loaded.
        binding.mapButton.setOnClickListener {
            if (mapVisible) {
                mapVisible = false
                mapController?.release()
                binding.mapContainer.visibility = View.GONE

                it.setBackgroundResource(0)
            }
            else {
                mapVisible = true
                binding.mapContainer.visibility = View.VISIBLE
                mapController?.start()
                mapController?.onFrame(sessions?.getOrNull(selectedIndex))

                it.setBackgroundResource(R.drawable.map_selected)
            }
        }

        // At the end of a clip, plays the next one from findNextClip; without one, rewinds the session
        // to its first clip and stops.
        binding.videoView.setOnCompletionListener { mediaPlayer ->
            val session = sessions?.getOrNull(selectedIndex)
            val nextClip = session?.findNextClip(currentClip)

            nextClip?.also {
                currentClip = it
                currentTrack = it.info
                // The position jumps to the new clip's start within the session, so the next tick
                // continues from there.
                playbackPosition = it.startOffset

                binding.videoView.setVideoPath(it.videoFile?.absolutePath)
                binding.videoView.start()
            } ?: run {
                playbackPosition = 0L
                playing = false
                binding.playPause.setBackgroundResource(R.drawable.play_button)
                binding.roundPlayButton.visibility = View.VISIBLE
                binding.mediaControlPanel.visibility = View.GONE
                binding.curPosition.text = ConversionUtils.formatDuration(playbackPosition)
                currentClip = session?.clipAtTime(playbackPosition)
                currentTrack = currentClip?.info
                binding.seekVideo.progress = 0
            }
            // The sample is looked up for the new clip or for the rewound first clip, which needs
            // currentClip to be non-null.
            currentPoint =
                currentTrack?.findClosestRecord(playbackPosition - currentClip!!.startOffset)
        }

        // Once the video is ready, the placeholder frame and spinner go away and the button shows
        // pause.
        binding.videoView.setOnPreparedListener { mp ->
            binding.videoView.setBackgroundResource(0)
            binding.loadProgressBar.visibility = View.GONE
            binding.playPause.setBackgroundResource(R.drawable.pause_button)
        }

        // Taps on the video show the controls only while playing, and restart the three-second
        // hide timer.
        binding.videoPanel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (playing) {
                    lastInteraction = System.currentTimeMillis()
                    binding.mediaControlPanel.visibility = View.VISIBLE
                }
            }
        })

        // Toggles between the windowed panel and a full-screen black panel. In full screen the
        // video is sized to displayWidth×displayHeight. In windowed mode it goes back to
        // frameWidth×frameHeight from showSession.
        binding.zoom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                fullscreen = !fullscreen
                (binding.videoPanel.layoutParams as RelativeLayout.LayoutParams).also {
                    val imgResId: Int
                    if (fullscreen) {
                        it.width = metrics!!.widthPixels
                        it.height = metrics!!.heightPixels
                        it.rightMargin = 0
                        it.bottomMargin = 0
                        binding.videoView.layoutParams.width = displayWidth
                        binding.videoView.layoutParams.height = displayHeight
                        binding.videoPanel.setBackgroundColor(Color.BLACK)
                        imgResId = R.drawable.zoomdown
                    } else {
                        videoWidth = (0.57395833333333 * metrics!!.widthPixels).toInt()
                        it.width = videoWidth
                        videoHeight = (0.67037037037037 * metrics!!.heightPixels).toInt()
                        it.height = videoHeight
                        it.rightMargin = (0.00260416666667 * metrics!!.widthPixels).toInt()
                        it.bottomMargin = (0.00648148148148 * metrics!!.heightPixels).toInt()
                        binding.videoView.layoutParams.width = frameWidth
                        binding.videoView.layoutParams.height = frameHeight
                        binding.videoPanel.setBackgroundResource(0)
                        imgResId = R.drawable.zoomup
                    }
                    view.setBackgroundResource(imgResId)
                }
            }
        })

        binding.seekVideo.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            // Also fires when handler sets progress. Only user drags count as interaction.
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                playbackPosition = progress.toLong() * 1000

                binding.curPosition.text = ConversionUtils.formatDuration(playbackPosition)
                if (fromUser) {
                    lastInteraction = System.currentTimeMillis()
                    binding.mediaControlPanel.visibility = View.VISIBLE
                }
            }

            // Pauses during a drag, so handler, which acts only while the video is playing, does
            // not move the bar under the finger.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (binding.videoView.isPlaying)
                    binding.videoView.pause()
                lastInteraction = System.currentTimeMillis()
                binding.mediaControlPanel.visibility = View.VISIBLE
            }

            // While playing, finds the clip holding the dropped time, loads its file only if the
            // clip changed, then seeks within it. For example, 95 s in a clip whose startOffset is
            // 60 000 seeks to 35 000. When not playing, only playbackPosition is kept for the next
            // start.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (playing) {
                    playbackPosition = seekBar.progress.toLong() * 1000
                    // With no clip at that time, the handler returns here and skips showing the
                    // controls.
                    val nextClip = sessions
                        ?.getOrNull(selectedIndex)
                        ?.clipAtTime(playbackPosition)
                        ?: return

                    if (nextClip != currentClip) {
                        currentClip = nextClip
                        currentTrack = nextClip.info
                        binding.videoView.stopPlayback()
                        binding.videoView.setVideoPath(nextClip.videoFile?.absolutePath)
                    }

                    binding.videoView.seekTo((playbackPosition - nextClip.startOffset).toInt())
                    binding.videoView.start()
                    binding.playPause.setBackgroundResource(R.drawable.pause_button)
                    binding.roundPlayButton.visibility = View.GONE

                    currentPoint = currentTrack?.findClosestRecord(playbackPosition - nextClip.startOffset)
                    if (mapVisible && currentPoint != null)
                        mapController?.onSample(currentPoint)

                    updateVideoInfo()
                }
                lastInteraction = System.currentTimeMillis()
                binding.mediaControlPanel.visibility = View.VISIBLE
            }
        })

        // The first press loads the current clip's file and starts it from its own beginning,
        // without seeking to playbackPosition. Later presses resume at playbackPosition inside
        // currentClip.
        binding.roundPlayButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!playing) {
                    binding.loadProgressBar.visibility = View.VISIBLE
                    binding.videoView.setVideoPath(currentClip?.videoFile?. let { file->
                        file.absolutePath
                    })
                    binding.videoView.start()
                    playing = true
                    view.visibility = View.GONE

                    lastInteraction = System.currentTimeMillis()
                    binding.mediaControlPanel.visibility = View.VISIBLE
                } else {
                    binding.videoView.seekTo((playbackPosition - currentClip!!.startOffset).toInt())
                    binding.videoView.start()
                    binding.playPause.setBackgroundResource(R.drawable.pause_button)
                    binding.roundPlayButton.visibility = View.GONE
                }
            }
        })

        // Pausing stores the session position, which is clip start plus player position. Resuming
        // seeks back to that position inside the clip.
        binding.playPause.setOnClickListener { view ->
            if (binding.videoView.isPlaying) {
                playbackPosition = currentClip!!.startOffset + binding.videoView.currentPosition
                binding.videoView.pause()
                view.setBackgroundResource(R.drawable.play_button)
                binding.roundPlayButton.visibility = View.VISIBLE
            } else {
                binding.videoView.seekTo((playbackPosition - currentClip!!.startOffset).toInt())
                binding.videoView.start()
                binding.playPause.setBackgroundResource(R.drawable.pause_button)
                binding.roundPlayButton.visibility = View.GONE
            }
            lastInteraction = System.currentTimeMillis()
            binding.mediaControlPanel.visibility = View.VISIBLE
        }

        // Thumbnail cache named "thumbs", with its memory part set to 10 percent.
        val config = ThumbCache.ThumbCacheConfig(this, "thumbs")
        config.setMemCacheSizePercent(0.1f)
        thumbLoader = ThumbnailLoaderImpl(this, thumbWidth)
        thumbLoader?. let {
            it.setLoadingImage(R.drawable.empty_photo)
            it.addImageCache(supportFragmentManager, config)
            it.setImageFadeIn(true)
            it.closeCache()
        }

        // Switching thumbnails shows that session unless it is already the selected one.
        binding.sessionThumbs.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    if (selectedIndex != position)
                        showSession(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })

        // Lists sessions off the main thread. The rest of the setup happens in onPostExecute.
        SessionLoadTask().execute()

        this.binding = binding
    }

    /**
     * Setting destroyed ends playbackThread's loop and keeps it from starting if loading finishes
     * later. Both controllers are non-null here because onCreate created them.
     */
    override fun onDestroy() {
        super.onDestroy()

        destroyed = true
        mapController!!.stop()
        thumbLoader!!.closeCache()
        // The track files that the clips keep open for playback and the map are released.
        sessions?.forEach { session -> session.clips.forEach { it.info?.close() } }
    }

    /**
     * Thumbnail work pauses and the cache is flushed while the screen is in the background.
     * onResume restarts the work.
     */
    override fun onPause() {
        super.onPause()
        thumbLoader!!.setPauseWork(true)
        thumbLoader!!.flushCache()
    }

    public override fun onResume() {
        super.onResume()
        thumbLoader!!.setPauseWork(false)
    }

    /**
     * Writes the place text from the map lookup into the ending label.
     */
    class EndingPointCallback internal constructor(
        session: RecordingSession,
        private val binding: PlaybackScreenBindingBase,
        private val activity: LibraryActivity
    ) : PathCallback {
        override fun onPathSelected(path: String) {
            binding.endingPoint.text = path
        }
    }

    /**
     * Writes the place text from the map lookup into the starting label.
     */
    class StartingPointCallback internal constructor(
        session: RecordingSession,
        private val binding: PlaybackScreenBindingBase,
        private val activity: LibraryActivity
    ) : PathCallback {
        override fun onPathSelected(path: String) {
            binding.startingPoint.text = path
        }
    }

    /**
     * Loads the session list from storage in the background, then fills the screen on the main
     * thread. With no storage or no result, the strip stays empty and playbackThread never starts.
     */
    inner class SessionLoadTask : AsyncTask<Void?, Void?, Array<RecordingSession>?>() {
        override fun doInBackground(vararg params: Void?) : Array<RecordingSession>? {
            return CoreApplication.companion.storage?.listSessions()
        }
        override fun onPostExecute(result: Array<RecordingSession>?) {
            sessions = result
            sessions?. let {
                binding?.sessionThumbs?.adapter = adapter

                // If storage cannot give either total, this returns before starting playbackThread
                // or showing a session.
                val distance = CoreApplication.companion.storage?.run {
                    this.totalDistance(it)
                } ?: return
                val duration = CoreApplication.companion.storage?.run {
                    this.totalDuration(it)
                } ?: return

                val statistic = "${getText(R.string.a_total_of)} " +
                    "${it.size} ${getText(R.string.trips)}, " +
                    "${ConversionUtils.formatDistance(distance, getString(R.string.km), getString(R.string.meter))}, " +
                    "${getString(R.string.duration)}: ${ConversionUtils.formatDuration(duration)}"
                (findViewById<View>(R.id.allSessionStatistic) as TextView).text = statistic

                // A Thread can be started only once, and this task runs once per onCreate. The
                // check skips starting the thread after onDestroy.
                if (!destroyed)
                    playbackThread.start()
                // An empty list leaves nothing selected and the player idle.
                if (it.isNotEmpty())
                    showSession(0)
            }
        }
    }
}
