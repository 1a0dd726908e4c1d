/*
 * Shows the stored driving sessions and replays one of them as a single timeline. LoadSessionsTask
 * lists the sessions off the main thread, then fills a horizontal thumbnail strip and selects the
 * first session. Selecting a session resets playback and refreshes the statistics, the start and
 * end addresses, the sensor overlay and the map. Playback positions are kept in session time
 * (playPosition) and converted to a position inside one clip's file by subtracting that clip's
 * start offset; when a file ends, the completion listener moves on to the next clip. A background
 * thread posts a message to a main-thread Handler once a second, which hides idle controls and
 * refreshes the position, seek bar, overlay and map marker.
 */
package com.zenrimex.carcamcorder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.carcamcorder.core.CaptureView;
import com.zenrimex.carcamcorder.core.Clip;
import com.zenrimex.carcamcorder.core.CoreApplication;
import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils;
import com.zenrimex.carcamcorder.core.FileNames.PathCallback;
import com.zenrimex.carcamcorder.core.LocationMapView;
import com.zenrimex.carcamcorder.core.RecordingSession;
import com.zenrimex.carcamcorder.core.SensorSample;
import com.zenrimex.carcamcorder.core.TrackFile;
import com.zenrimex.carcamcorder.core.thumbnail.ThumbCache;
import com.zenrimex.carcamcorder.core.thumbnail.ThumbnailLoaderImpl;
import com.zenrimex.carcamcorder.core.ui.HorizontalListView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Everything here runs on the main thread except progressThread. That thread reads playing,
 * lastTouchTime and the control panel's visibility, but it changes views only through uiHandler.
 */
public class LibraryActivity extends FragmentActivity {
    AppBootstrap bootstrap;
    DisplayMetrics metrics;

    /**
     * Toggles the map panel. Hiding releases the controller before hiding the container. Showing
     * starts the controller and then draws the selected session, and the button background marks
     * the state (0 clears it).
     */
    private View.OnClickListener mapButtonClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mapVisible) {
                mapVisible = false;
                mapController.release();
                mapContainer.setVisibility(View.GONE);
                view.setBackgroundResource(0);
            } else {
                mapVisible = true;
                mapContainer.setVisibility(View.VISIBLE);
                mapController.start();
                // Before the sessions have loaded, or with none, there is no session to draw.
                mapController.onFrame(selectedIndex < 0 ? null : sessions[selectedIndex]);
                view.setBackgroundResource(R.drawable.map_selected);
            }
        }
    };

    /**
     * Set once in LoadSessionsTask.onPostExecute and null until then; the adapter and the first
     * selection are set up only after it is assigned.
     */
    private RecordingSession[] sessions;
    private HorizontalListView thumbList;
    private TextView startingTimeText;
    private TextView endingTimeText;
    private TextView distanceText;
    private TextView durationText;
    private TextView averageSpeedText;
    private TextView maxSpeedText;
    private TextView minSpeedText;
    private TextView videoInfoText;
    private TextView curPositionText;
    private TextView totalDurationText;
    private TextView startingPointText;
    private TextView endingPointText;
    private View mediaControlPanel;
    private SeekBar seekBar;
    private View roundPlayButton;
    private ProgressBar loadProgress;
    private View playPauseButton;
    /**
     * Index into sessions of the session on screen. It is -1 until the first selectSession call
     * and stays -1 when no sessions exist.
     */
    private int selectedIndex = -1;
    private boolean zoomed;
    private ViewGroup mapContainer;
    private CaptureView mapController;
    /**
     * Becomes true on the first press of the round play button. Pausing does not clear it; only
     * the end of the last clip or a new selection does. While it is true, the progress thread
     * keeps posting refreshes.
     */
    private boolean playing = false;
    private ThumbnailLoaderImpl thumbLoader;
    /**
     * Thumbnail size in pixels, set in onCreate from the strip height at a 4:3 ratio and given to
     * each session in getView.
     */
    int thumbWidth = 0;
    int thumbHeight = 0;

    /**
     * Size of the video panel when not zoomed; selectSession requests session thumbnails at this
     * size.
     */
    int panelWidth = 0, panelHeight = 0;
    /**
     * Measured from the start of the whole session, not of the current clip. Subtract
     * currentClip.getStartOffset() to get the position inside the clip's file, e.g. 95000 with an
     * offset of 60000 seeks to 35000.
     */
    long playPosition = 0;  //in milliseconds
    private VideoView videoView;
    private boolean mapVisible = false;
    /**
     * currentClip, currentTrack and currentPoint are kept in step: the track comes from the clip,
     * and the point from the track at the clip-relative position. Whenever the clip changes, the
     * other two are recomputed.
     */
    private Clip currentClip;
    private TrackFile currentTrack;
    private SensorSample currentPoint;
    /**
     * Video view size taken from the session thumbnail and restored when leaving zoom; 0 until a
     * session with a non-null thumbnail is selected.
     */
    private int originalWidth, originalHeight;
    /**
     * Size the video takes when zoomed to full screen, computed in selectSession.
     */
    private int fittedWidth, fittedHeight;
    /**
     * Last interaction with the controls; the progress thread hides the control panel once 3000 ms
     * have passed since this time.
     */
    private long lastTouchTime;

    /**
     * Chains clips. When one file ends, playback continues with the session's next clip from that
     * clip's start offset. After the last clip, everything returns to the stopped-at-start state,
     * with the clip at time 0 as current.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Clip clip = sessions[selectedIndex].findNextClip(currentClip);
            if (clip == null) {
                playPosition = 0;
                playing = false;
                playPauseButton.setBackgroundResource(R.drawable.play_button);
                roundPlayButton.setVisibility(View.VISIBLE);
                mediaControlPanel.setVisibility(View.GONE);
                curPositionText.setText(ConversionUtils.formatDuration(playPosition));
                currentClip = sessions[selectedIndex].clipAtTime(playPosition);
                currentTrack = currentClip.getInfo();
                seekBar.setProgress(0);
            } else {
                currentClip = clip;
                currentTrack = currentClip.getInfo();
                playPosition = clip.getStartOffset();
                videoView.setVideoPath(clip.getVideoFile().getAbsolutePath());
                videoView.start();
            }
            // Runs after either branch, so currentPoint follows the clip and position chosen
            // above.
            currentPoint = currentTrack.findClosestRecord(playPosition - currentClip.getStartOffset());
        }
    };

    /**
     * Resets playback and refreshes every panel for the session at position. Order matters: the
     * clip is found from playPosition, the track from the clip and the point from the track, all
     * before updateVideoInfo and updateStatistics read them.
     */
    private void selectSession(int position) {
        selectedIndex = position;
        playPosition = 0;
        playing = false;
        // Only a running video is stopped; a source is set again anyway when play is next pressed,
        // because playing is now false.
        if (videoView.isPlaying())
            videoView.stopPlayback();
        roundPlayButton.setVisibility(View.VISIBLE);
        mediaControlPanel.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);
        playPauseButton.setBackgroundResource(R.drawable.play_button);
        // The thumbnail both shows in the idle video view and fixes its size. With a null bitmap,
        // the previous sizes and background stay.
        Bitmap bmp = sessions[selectedIndex].createThumbnail(panelWidth, panelHeight);
        if (bmp != null) {
            originalWidth = videoView.getLayoutParams().width = bmp.getWidth();
            originalHeight = videoView.getLayoutParams().height = bmp.getHeight();
            videoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
            // size the video would take in full screen, keeping its aspect ratio
            if ((float) originalWidth / originalHeight < (float) metrics.widthPixels / metrics.heightPixels) {
                // Example on a 1920x1080 screen: a 640x480 thumbnail has ratio 1.33 < 1.78, so the
                // height is fitted to 1080 and the width becomes 1440. A 1280x720 one takes the
                // else branch and gets width 1920 and height 1080.
                fittedHeight = metrics.heightPixels;
                fittedWidth = (int) (fittedHeight * ((float) originalWidth / originalHeight));
            } else {
                fittedWidth = metrics.widthPixels;
                fittedHeight = (int) (fittedWidth * ((float) originalHeight / originalWidth));
            }
        }
        // Redraws the strip so the selection highlight moves to this session.
        sessionAdapter.notifyDataSetChanged();
        totalDurationText.setText(ConversionUtils.formatDuration(sessions[selectedIndex].getTotalDuration()));
        curPositionText.setText(ConversionUtils.formatDuration(playPosition));
        currentClip = sessions[selectedIndex].clipAtTime(playPosition);
        currentTrack = currentClip.getInfo();
        currentPoint = currentTrack.findClosestRecord(playPosition - currentClip.getStartOffset());
        // The seek bar counts whole seconds: a session of 125400 ms gives a max of 125.
        seekBar.setMax((int) (sessions[selectedIndex].getTotalDuration() / 1000));
        seekBar.setProgress(0);

        // Only the current sample is pushed here; the whole session is drawn at the end, once all
        // state is ready.
        if (mapVisible)
            mapController.onSample(currentPoint);

        // An IOException from either track lookup or address resolution leaves both address labels
        // empty.
        startingPointText.setText("");
        endingPointText.setText("");
        try {
            final TrackFile startTrack = sessions[selectedIndex].findFirstClipInfo();
            TrackFile endTrack = sessions[selectedIndex].findLastClipInfo();
            // Each callback writes its text into its label. The labels were cleared first, so a
            // previous session's addresses do not remain when a lookup throws.
            mapController.onSampleWithListener(startTrack.readFirstRecord(), new PathCallback() {
                @Override
                public void onPathSelected(String s) {
                    startingPointText.setText(s);
                }
            });
            mapController.onSampleWithListener(endTrack.readLastRecord(), new PathCallback() {
                @Override
                public void onPathSelected(String s) {
                    endingPointText.setText(s);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        // currentPoint is set again here with seekClosestRecord, and this value is the one
        // updateVideoInfo reads.
        currentPoint = currentTrack.seekClosestRecord(playPosition - currentClip.getStartOffset());

        updateVideoInfo();
        updateStatistics();

        if (mapVisible)
            mapController.onFrame(sessions[selectedIndex]);
    }

    /**
     * Builds the overlay lines: wall-clock time, then speed and distance, then heading, then
     * altitude. The time is the track's start time plus the VideoView's position inside the
     * current file, so it follows playback without using playPosition.
     */
    private void updateVideoInfo() {
        String text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(currentTrack.getStartTime() + videoView.getCurrentPosition())) + "\n";
        if (currentPoint != null) {
            // Speed is multiplied by 3.6 and truncated, e.g. 12.5 shows 45. With no sample, 0 is
            // shown.
            text += Integer.toString((int) (currentPoint.getSpeed() * 3.6)) + getString(R.string.speed_unit) + "  ";
        } else {
            text += "0" + getString(R.string.speed_unit) + "  ";
        }
        // The distance shown is the clip's start distance within the session plus this track's
        // total distance.
        text += ConversionUtils.formatDistance((currentTrack.getTotalDistance() + currentClip.getStartDistance()),
                getString(R.string.km), getString(R.string.meter)) + "\n";

        // Without a sample, the heading falls back to the north label, 0° and altitude 0.
        if (currentPoint != null) {
            text += ConversionUtils.getCompassDirection(this, currentPoint.getYaw()) + "  ";
            text += Integer.toString((int) currentPoint.getYaw()) + "°\n";
            text += getString(R.string.altitude) + " " + Integer.toString((int) currentPoint.getAltitude()) + getString(R.string.meter);
        } else {
            text += getString(R.string.north) + "  ";
            text += "0°\n";
            text += getString(R.string.altitude) + " 0" + getString(R.string.meter);
        }
        videoInfoText.setText(text);
    }

    /**
     * Supplies one thumbnail view per session to the strip. getCount reads sessions.length, so the
     * adapter must be attached only after sessions is set, as LoadSessionsTask does.
     */
    private BaseAdapter sessionAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sessions.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views skip inflation. Size, image and background are all set again below,
            // so a reused view never keeps another session's highlight.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.view_session_thumbs, null);
            }
            ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
            // Width is 4/3 of the strip height, matching thumbWidth; e.g. a 230 px strip gives 306
            // with integer division.
            thumb.getLayoutParams().width = thumbList.getLayoutParams().height * 4 / 3;
            sessions[position].setThumbnailSize(thumbWidth, thumbHeight);
            thumbLoader.loadImage(sessions[position], thumb);
            if (position == selectedIndex)
                thumb.setBackgroundResource(R.drawable.thumb_selected);
            else
                thumb.setBackgroundResource(0);
            return convertView;
        }
    };
    /**
     * Set in onDestroy and read by the progress thread. It is volatile so the background loop sees
     * the change and ends after its current sleep.
     */
    private volatile boolean destroyed;

    /**
     * Runs once the file is ready. It removes the thumbnail background so frames show, hides the
     * spinner shown by the round play button and shows the pause icon.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            videoView.setBackgroundResource(0);
            loadProgress.setVisibility(View.GONE);
            playPauseButton.setBackgroundResource(R.drawable.pause_button);
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("VideoView", "what: " + Integer.toString(what) + ", extra: " + Integer.toString(extra));
            return false;
        }
    };

    // Once a second: hides the media controls after 3 s without touch and refreshes the playback position
    private Thread progressThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!destroyed) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Posts only while playing. Since pausing leaves playing true, refreshes keep
                // arriving, and the handler for message 1 skips them while the video is paused.
                if (playing) {
                    // Message 0 hides the panel; visibility is only read on this thread and
                    // changed on the main thread.
                    if(mediaControlPanel.getVisibility() == View.VISIBLE)
                        if(System.currentTimeMillis() - lastTouchTime >= 3000) {
                            Message msg = new Message();
                            msg.what = 0;
                            uiHandler.sendMessage(msg);
                        }
                    // Message 1 is posted every second of playback, whether or not the panel was
                    // hidden.
                    Message msg = new Message();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                }
            }
        }
    });

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    mediaControlPanel.setVisibility(View.GONE);
                    break;
                case 1:
                    if (videoView.isPlaying()) {
                        // Converts the file position back to session time: 35000 in a clip with
                        // offset 60000 gives 95000, shown as 95 on the seek bar.
                        playPosition = videoView.getCurrentPosition() + currentClip.getStartOffset();
                        curPositionText.setText(ConversionUtils.formatDuration(playPosition));
                        // setProgress also calls onProgressChanged when the value changes, and
                        // that resets playPosition to whole seconds, e.g. 95400 becomes 95000.
                        seekBar.setProgress((int) (playPosition / 1000));
                        currentPoint = currentTrack.seekClosestRecord(playPosition - currentClip.getStartOffset());
                        if (currentPoint != null && mapVisible)
                            mapController.onSample(currentPoint);
                        updateVideoInfo();
                    }
                    break;
            }
        }
    };

    /**
     * Fills the statistics panel for the selected session: start time is the first clip's start
     * and end time is the latest clip's end.
     */
    public void updateStatistics() {
        startingTimeText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(sessions[selectedIndex].findFirstClip().getStartTime()));
        endingTimeText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(sessions[selectedIndex].findLatestClip().getEndMillis()));
        double dist = sessions[selectedIndex].getTotalDistance();
        long dura = sessions[selectedIndex].getTotalDuration();
        distanceText.setText(ConversionUtils.formatDistance(dist,
                getString(R.string.km), getString(R.string.meter)));
        durationText.setText(ConversionUtils.formatDuration(dura));
        // e.g. a distance of 45000 over 1800000 ms gives 45 / 0.5 = 90. A zero duration divides by
        // 0f: with a distance above 0, the infinity casts to Integer.MAX_VALUE and clamps to 240;
        // with a distance of 0, the NaN casts to 0.
        int avg = (int) (dist / 1000 / (dura / 3600000f));
        // Each speed shown is clamped to the range 0 to 240.
        if (avg > 240)
            avg = 240;
        if (avg < 0)
            avg = 0;
        averageSpeedText.setText(Integer.toString(avg) + getString(R.string.speed_unit));
        int max = (int) (3.6 * sessions[selectedIndex].getMaxSpeed());
        if (max > 240)
            max = 240;
        if (max < 0)
            max = 0;
        maxSpeedText.setText(Integer.toString(max) + getString(R.string.speed_unit));
        int min = (int) (3.6 * sessions[selectedIndex].getMinSpeed());
        if (min > 240)
            min = 240;
        if (min < 0)
            min = 0;
        // A minimum clamped to 240 is shown as 0, so any minimum of 240 or more appears as 0.
        if (min == 240)
            min = 0;
        minSpeedText.setText(Integer.toString(min) + getString(R.string.speed_unit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        bootstrap = new AppBootstrap(this);
        bootstrap.init();

        mapContainer = (ViewGroup) findViewById(R.id.mapContainer);
        mapController = new LocationMapView(this, mapContainer);

        metrics = new DisplayMetrics();
        // Screen size in pixels; the layout fractions below and the zoomed size are based on it.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // view sizes and margins are fractions of the screen size
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) findViewById(R.id.allSessionStatistic).getLayoutParams();
        params.width = (int) (0.7171875 * metrics.widthPixels);
        params.height = (int) (0.05185185185185 * metrics.heightPixels);
        params.leftMargin = (int) (0.0375 * metrics.widthPixels);
        params.topMargin = (int) (0.02777777777778 * metrics.heightPixels);

        params = (RelativeLayout.LayoutParams) findViewById(R.id.sessionThumbs).getLayoutParams();
        params.width = (int) (0.94895833333333 * metrics.widthPixels);
        // The strip height is also the thumbnail height, and thumbWidth is 4/3 of it, e.g. 230 px
        // high gives 306 px wide.
        params.height = thumbHeight = (int) (0.21296296296296 * metrics.heightPixels);
        params.leftMargin = (int) (0.0296875 * metrics.widthPixels);
        params.topMargin = (int) (0.08333333333333 * metrics.heightPixels);
        thumbWidth = thumbHeight * 4 / 3;

        params = (RelativeLayout.LayoutParams) findViewById(R.id.mapButton).getLayoutParams();
        params.width = (int) (0.06979166666667 * metrics.widthPixels);
        params.height = params.width;
        params.leftMargin = 0;
        params.bottomMargin = 0;

        params = (RelativeLayout.LayoutParams) findViewById(R.id.videoPanel).getLayoutParams();
        // panelWidth and panelHeight feed thumbnail sizing in selectSession; the zoom toggle
        // writes the same values back when leaving full screen.
        params.width = panelWidth = (int) (0.57395833333333 * metrics.widthPixels);
        params.height = panelHeight = (int) (0.67037037037037 * metrics.heightPixels);
        params.rightMargin = (int) (0.00260416666667 * metrics.widthPixels);
        params.bottomMargin = (int) (0.00648148148148 * metrics.heightPixels);

        params = (RelativeLayout.LayoutParams) findViewById(R.id.roundPlayButton).getLayoutParams();
        params.width = (int) (0.10677083333333 * metrics.widthPixels);
        params.height = params.width;

        params = (RelativeLayout.LayoutParams) findViewById(R.id.playPause).getLayoutParams();
        params.width = (int) (0.08541666666667 * metrics.widthPixels);
        params.height = (int) (0.1212962962963 * metrics.heightPixels);

        params = (RelativeLayout.LayoutParams) findViewById(R.id.leftPanel).getLayoutParams();
        params.width = (int) (0.36197916666667 * metrics.widthPixels);
        params.height = (int) (0.59351851851852 * metrics.heightPixels);
        params.leftMargin = (int) (0.02916666666667 * metrics.widthPixels);
        params.topMargin = (int) (0.34444444444444 * metrics.heightPixels);

        params = (RelativeLayout.LayoutParams) findViewById(R.id.mapContainer).getLayoutParams();
        params.width = (int) (0.41510416666667 * metrics.widthPixels);
        params.height = (int) (0.67222222222222 * metrics.heightPixels);
        params.leftMargin = (int) (0.003125 * metrics.widthPixels);
        params.topMargin = (int) (0.32222222222222 * metrics.heightPixels);

        findViewById(R.id.mapButton).setOnClickListener(mapButtonClicker);

        startingTimeText = (TextView) findViewById(R.id.startingTime);
        endingTimeText = (TextView) findViewById(R.id.endingTime);
        distanceText = (TextView) findViewById(R.id.sessionDistance);
        durationText = (TextView) findViewById(R.id.sessionDuration);
        averageSpeedText = (TextView) findViewById(R.id.sessionAverageSpeed);
        maxSpeedText = (TextView) findViewById(R.id.sessionMaxSpeed);
        minSpeedText = (TextView) findViewById(R.id.sessionMinSpeed);
        videoInfoText = (TextView) findViewById(R.id.videoInfo);
        curPositionText = (TextView) findViewById(R.id.curPosition);
        totalDurationText = (TextView) findViewById(R.id.totalDuration);

        videoView = ((VideoView) findViewById(R.id.videoView));
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        startingPointText = (TextView) findViewById(R.id.startingPoint);
        endingPointText = (TextView) findViewById(R.id.endingPoint);
        // During playback, tapping the video brings the controls back and restarts the 3 s hide
        // timer.
        findViewById(R.id.videoPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playing) {
                    lastTouchTime = System.currentTimeMillis();
                    mediaControlPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Switches between a full-screen black panel with the fitted video size and the normal
        // panel with the thumbnail size. Both sizes come from selectSession, so zooming before any
        // selection applies zeros.
        findViewById(R.id.zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomed = !zoomed;
                RelativeLayout.LayoutParams params;
                params = (RelativeLayout.LayoutParams) findViewById(R.id.videoPanel).getLayoutParams();
                if (zoomed) {
                    params.width = metrics.widthPixels;
                    params.height = metrics.heightPixels;
                    params.rightMargin = 0;
                    params.bottomMargin = 0;
                    videoView.getLayoutParams().width = fittedWidth;
                    videoView.getLayoutParams().height = fittedHeight;
                    findViewById(R.id.videoPanel).setBackgroundColor(Color.BLACK);
                    view.setBackgroundResource(R.drawable.zoomdown);
                } else {
                    // Repeats the onCreate values so the panel returns to exactly its first size.
                    params.width = panelWidth = (int) (0.57395833333333 * metrics.widthPixels);
                    params.height = panelHeight = (int) (0.67037037037037 * metrics.heightPixels);
                    params.rightMargin = (int) (0.00260416666667 * metrics.widthPixels);
                    params.bottomMargin = (int) (0.00648148148148 * metrics.heightPixels);
                    videoView.getLayoutParams().width = originalWidth;
                    videoView.getLayoutParams().height = originalHeight;
                    findViewById(R.id.videoPanel).setBackgroundResource(0);
                    view.setBackgroundResource(R.drawable.zoomup);
                }
            }
        });
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                playPosition = progress * 1000;
                curPositionText.setText(ConversionUtils.formatDuration(playPosition));
                if (fromUser) {
                    lastTouchTime = System.currentTimeMillis();
                    mediaControlPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(videoView.isPlaying())
                    videoView.pause();
                lastTouchTime = System.currentTimeMillis();
                mediaControlPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Before the first play, no file is loaded and the position is only kept in
                // playPosition. When playing, the clip at that time is looked up and the source is
                // switched only if it differs; the seek is then clip-relative.
                if(playing) {
                    playPosition = seekBar.getProgress() * 1000;
                    Clip clip = sessions[selectedIndex].clipAtTime(playPosition);
                    if (clip != currentClip) {
                        currentClip = clip;
                        currentTrack = currentClip.getInfo();
                        videoView.stopPlayback();
                        videoView.setVideoPath(currentClip.getVideoFile().getAbsolutePath());
                    }
                    videoView.seekTo((int) (playPosition - currentClip.getStartOffset()));
                    videoView.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause_button);
                    roundPlayButton.setVisibility(View.GONE);
                    currentPoint = currentTrack.findClosestRecord(playPosition - currentClip.getStartOffset());
                    if (currentPoint != null && mapVisible)
                        mapController.onSample(currentPoint);

                    updateVideoInfo();
                }
                lastTouchTime = System.currentTimeMillis();
                mediaControlPanel.setVisibility(View.VISIBLE);
            }
        });
        mediaControlPanel = findViewById(R.id.mediaControlPanel);
        roundPlayButton = findViewById(R.id.roundPlayButton);
        roundPlayButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The first press loads the current clip and shows the spinner until
                // preparedListener hides it. Later presses, after a pause, resume at playPosition
                // inside the current clip.
                if (!playing) {
                    loadProgress.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(currentClip.getVideoFile().getAbsolutePath());
                    videoView.start();
                    playing = true;
                    v.setVisibility(View.GONE);
                    lastTouchTime = System.currentTimeMillis();
                    mediaControlPanel.setVisibility(View.VISIBLE);
                } else {
                    videoView.seekTo((int) (playPosition - currentClip.getStartOffset()));
                    videoView.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause_button);
                    roundPlayButton.setVisibility(View.GONE);
                }
            }
        });
        loadProgress = (ProgressBar) findViewById(R.id.loadProgressBar);

        playPauseButton = findViewById(R.id.playPause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing saves the session position, so resuming here or with the round button
                // seeks back to it.
                if (videoView.isPlaying()) {
                    playPosition = currentClip.getStartOffset() + videoView.getCurrentPosition();
                    videoView.pause();
                    playPauseButton.setBackgroundResource(R.drawable.play_button);
                    roundPlayButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.seekTo((int) (playPosition - currentClip.getStartOffset()));
                    videoView.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause_button);
                    roundPlayButton.setVisibility(View.GONE);
                }
                lastTouchTime = System.currentTimeMillis();
                mediaControlPanel.setVisibility(View.VISIBLE);
            }
        });

        ThumbCache.ThumbCacheConfig cache = new ThumbCache.ThumbCacheConfig(this, "thumbs");
        cache.setMemCacheSizePercent(0.1f);

        // The loader receives thumbWidth, so thumbWidth must be computed above first.
        thumbLoader = new ThumbnailLoaderImpl(this, thumbWidth);
        thumbLoader.setLoadingImage(R.drawable.empty_photo);
        thumbLoader.addImageCache(getSupportFragmentManager(), cache);
        thumbLoader.setImageFadeIn(true);
        thumbLoader.closeCache();

        thumbList = (HorizontalListView) findViewById(R.id.sessionThumbs);
        thumbList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the session already shown does nothing, so its playback is not reset.
                if (selectedIndex != position)
                    selectSession(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Started last, after every view and listener it uses has been set up.
        new LoadSessionsTask().execute();
    }

    /**
     * Lists sessions off the main thread. Then, on the main thread, it attaches the adapter,
     * writes the all-session summary, starts the progress thread and selects the first session.
     */
    private class LoadSessionsTask extends AsyncTask<Void, Void, RecordingSession[]> {
        @Override
        protected RecordingSession[] doInBackground(Void... params) {
            return CoreApplication.companion.getStorage().listSessions();
        }

        @Override
        protected void onPostExecute(RecordingSession[] sr) {
            sessions = sr;
            thumbList.setAdapter(sessionAdapter);

            double totalDist = CoreApplication.companion.getStorage().totalDistance(sessions);
            long totalDura = CoreApplication.companion.getStorage().totalDuration(sessions);
            // Summary line of trip count, total distance and total duration over all sessions; an
            // empty list shows a count of 0.
            String text = getText(R.string.a_total_of) + " " + Integer.toString(sessions.length) + " " + getText(R.string.trips) + ", " +
                    ConversionUtils.formatDistance(totalDist, getString(R.string.km), getString(R.string.meter)) + ", " +
                    getString(R.string.duration) + ": " + ConversionUtils.formatDuration(totalDura);
            ((TextView) findViewById(R.id.allSessionStatistic)).setText(text);
            // A Thread can be started only once. This relies on LoadSessionsTask running once per
            // activity, from onCreate. A screen closed before the load ends starts none.
            if (!destroyed)
                progressThread.start();

            // With no sessions, nothing is selected and selectedIndex stays -1.
            if (sessions.length != 0)
                selectSession(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the progress thread loop end after its current sleep.
        destroyed = true;
        mapController.stop();
        thumbLoader.closeCache();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Thumbnail work pauses while the screen is not in the foreground, and the cache is
        // flushed; onResume allows work again.
        thumbLoader.setPauseWork(true);
        thumbLoader.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        thumbLoader.setPauseWork(false);
    }
}
