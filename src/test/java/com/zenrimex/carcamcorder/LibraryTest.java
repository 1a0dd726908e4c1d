/*
 * Builds a recordings folder with two sessions of clips and their track files, opens the library
 * activity on it, and checks the statistics, the playback across clips and the map route it shows.
 * setUp writes each clip's video file, its shadow metadata and a TrackFile with one fix every 15
 * s, collecting the newer session's fixes into route in order. Places answers geocoder lookups for
 * the route's first and last latitude. Each test waits through Device.waitFor for the activity's
 * loading, then drives taps, seek drags and completion callbacks and reads views or the GoogleMap.
 */
package com.zenrimex.carcamcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenrimex.carcamcorder.core.LibraryActivity;
import com.zenrimex.carcamcorder.core.R;
import com.zenrimex.carcamcorder.core.SensorSample;
import com.zenrimex.carcamcorder.core.SessionPool;
import com.zenrimex.carcamcorder.core.TrackFile;
import com.zenrimex.carcamcorder.core.ui.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The library over two sessions: the newer of two clips (60 s, 45 s), the older of three of 30 s. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryTest.Places.class)
public class LibraryTest {
    /** The device's geocoder (ShadowGeocoder keeps addresses per Geocoder; the app makes one per lookup). */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Street names are keyed by exact latitude. The map is static so every shadow instance
         * sees it, and setUp fills it before the activity starts.
         */
        static final Map<Double, String> NAMES = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, NAMES.get(lat));
            a.setAddressLine(1, "Munich");
            return NAMES.containsKey(lat) ? Collections.singletonList(a) : Collections.emptyList();
        }
    }

    /**
     * Session and clip names follow the pattern SessionPool's date format parses. In the thumbnail
     * strip, the newer session comes first.
     */
    private static final String NEW = "2024-05-02_09-00-00-000", OLD = "2024-05-01_08-00-00-000";
    private final List<String> videos = new ArrayList<>();
    private final List<LatLng> route = new ArrayList<>();
    private File root;
    private TrackFile first, last;
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clips live in the app's external Movies directory under "Road Recorder", with one
        // subfolder per session named by its start time.
        root = new File(Device.setUp(true).getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Road Recorder");
        // The newer session holds 4 + 3 = 7 fixes, so route indexes run from 0 to 6. Route 0 is
        // the first clip's first fix, and route 6 is the second clip's last fix.
        first = clip(NEW, NEW, 60000, 48.100, 10f, 11f, 12f, 13f);
        last = clip(NEW, "2024-05-02_09-01-00-000", 45000, 48.108, 14f, 16f, 15f);
        clip(OLD, OLD, 30000, 47.000, 9f, 10f, 11f);
        clip(OLD, "2024-05-01_08-00-30-000", 30000, 47.004, 10f, 11f, 12f);
        clip(OLD, "2024-05-01_08-01-00-000", 30000, 47.008, 11f, 12f, 13f);
        // Route 0 (48.100) and route 6 (48.108 + 2 × 0.002 = 48.112) are the only latitudes the
        // geocoder names.
        Places.NAMES.put(route.get(0).latitude, "Marienplatz 1");
        Places.NAMES.put(route.get(6).latitude, "Leopoldstrasse 9");
        controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        activity = controller.get();
        // Waits for both session thumbnails, which appear only after the activity's loading has
        // finished.
        Device.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.sessionThumbs)).getChildCount() == 2);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** A 640x480 clip; its track has a fix every 15 s, each 0.002° N and 0.001° E of the last. */
    private TrackFile clip(String session, String name, long ms, double lat, float... speeds) throws Exception {
        File dir = new File(root, session);
        dir.mkdirs();
        // The video file holds only four bytes. Its duration and first frame come from the shadow
        // retriever entries registered below under the same path.
        String path = new File(dir, name + ".mp4").getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        videos.add(path);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(ms));
        addMetadata(path, 18, "640");
        addMetadata(path, 19, "480");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // The track sits next to the clip under the same name with .mcd. writeHeader comes before
        // the samples and writeFooter after them.
        TrackFile track = new TrackFile(new File(dir, name + ".mcd"), "device", "1.0", SensorSample.defaultInterval());
        track.writeHeader();
        for (int i = 0; i < speeds.length; i++) {
            LatLng at = new LatLng(lat + i * 0.002, 11.5 + i * 0.001);
            // Fix i comes i × 15 s after the track's start, at altitude 500 + 2i m, with the given
            // speed in m/s, accuracy 5 m and heading 90°.
            track.addLocation(new SensorSample(track.getStartTime() + i * 15000L, at.latitude, at.longitude, 500 + i * 2,
                    speeds[i], 5f, SensorSample.defaultType(), 90f));
            // Only the newer session's fixes are collected, in clip order and then fix order.
            if (NEW.equals(session)) route.add(at);
        }
        track.writeFooter();
        return track;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String date(Object time) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(time);
    }

    @Test
    public void totalsAndStatisticsOfTheNewestSession() throws Exception {
        Device.waitFor(() -> text(R.id.startingPoint).length() > 0 && text(R.id.endingPoint).length() > 0);
        // The duration is 60 + 45 + 3 × 30 = 195 s, shown as 3:15. Each fix step is about 234 m
        // (0.002° N ≈ 222 m combined with 0.001° E ≈ 75 m). Five steps in the newer session make
        // about 1.17 km and six in the older about 1.41 km, 2.6 km together. The gap between one
        // clip's last fix and the next clip's first is not counted.
        assertEquals("A total of 2 trips, 2.6km, Duration: 3:15", text(R.id.allSessionStatistic));
        assertEquals(date(SessionPool.Companion.getDateFormat().parse(NEW)), text(R.id.startingTime));
        assertEquals(date(last.getEndTime()), text(R.id.endingTime));
        assertEquals("1.2km", text(R.id.sessionDistance));
        assertEquals("1:45", text(R.id.sessionDuration));
        // The average matches distance over duration: about 1172 m in 105 s is 40.2 km/h, not the
        // 46.8 km/h mean of the fix speeds. The maximum of 16 m/s is 57.6 km/h and the minimum of
        // 10 m/s is 36 km/h, both truncated.
        assertEquals("40km/h", text(R.id.sessionAverageSpeed));
        assertEquals("57km/h", text(R.id.sessionMaxSpeed));
        assertEquals("36km/h", text(R.id.sessionMinSpeed));
        assertEquals("Marienplatz 1", text(R.id.startingPoint));
        assertEquals("Leopoldstrasse 9", text(R.id.endingPoint));
        View video = activity.findViewById(R.id.videoView);
        // The poster is the first clip's 640x480 frame, sized to the video view's width with its
        // 4:3 ratio kept.
        Bitmap poster = ((BitmapDrawable) video.getBackground()).getBitmap();
        assertEquals(video.getLayoutParams().width, poster.getWidth());
        assertEquals(poster.getWidth() * 3 / 4, poster.getHeight());
        // The overlay describes the first fix: 10 m/s is 36 km/h, no distance covered yet, heading
        // 90° shown as E, and altitude 500 m.
        assertEquals(date(first.getStartTime()) + "\n36km/h  0m\nE  90\u00b0\nAltitude:  500m", text(R.id.videoInfo));
    }

    @Test
    public void selectingAndPlayingAcrossAClipBoundary() {
        ViewGroup thumbs = activity.findViewById(R.id.sessionThumbs);
        // A tap 20 px inside the second thumbnail selects the older session, whose three 30 s
        // clips make 1:30.
        float x = thumbs.getChildAt(1).getLeft() + 20;
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 20, 0));
        assertEquals("1:30", text(R.id.sessionDuration));

        VideoView video = activity.findViewById(R.id.videoView);
        View play = activity.findViewById(R.id.roundPlayButton);
        // Playback starts with that session's first clip, which is index 2 in videos.
        play.performClick();
        assertEquals(videos.get(2), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // 40 s into the session is 10 s into its second 30 s clip, so the path switches to
        // videos[3] at 10,000 ms and playback continues.
        seek(40);
        assertEquals(videos.get(3), shadowOf(video).getVideoPath());
        assertEquals(10000, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        // Completing a clip loads the next one. Completing the last one resets the session: the
        // play button shows again, the seek bar and position read zero, and the next play restarts
        // from the first clip.
        MediaPlayer.OnCompletionListener end = shadowOf(video).getOnCompletionListener();
        end.onCompletion(new MediaPlayer());
        assertEquals(videos.get(4), shadowOf(video).getVideoPath());

        end.onCompletion(new MediaPlayer());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekVideo)).getProgress());
        assertEquals("0:00", text(R.id.curPosition));
        play.performClick();
        assertEquals(videos.get(2), shadowOf(video).getVideoPath());
    }

    @Test
    public void theMapShowsTheRouteAfterTheMapButton() {
        View button = activity.findViewById(R.id.mapButton);
        button.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapContainer).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        Device.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.mapContainer) != null);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        // The route is drawn only once the map is ready, so the test polls until a polyline
        // exists.
        Device.waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        List<LatLng> points = map[0].getPolylines().get(0).getPoints();
        assertEquals(route.size(), points.size());
        for (int i = 0; i < points.size(); i++) assertAt(route.get(i), points.get(i));
        // There are three markers: the start icon on the first fix, the end icon on the last fix,
        // and the player icon, which begins on the first fix.
        assertEquals(3, map[0].getMarkers().size());
        assertAt(route.get(0), marker(map[0], R.drawable.icon_st));
        assertAt(route.get(6), marker(map[0], R.drawable.icon_en));
        assertAt(route.get(0), marker(map[0], R.drawable.icon_player));
        assertAt(route.get(0), map[0].getCamera().getBounds().southwest);
        // The bounds span the route's extremes. The lowest latitude and longitude both lie at
        // route 0. The highest latitude is at route 6 (48.112), but the highest longitude is at
        // route 3 (11.503), because the second clip starts back at 11.5.
        assertAt(new LatLng(route.get(6).latitude, route.get(3).longitude), map[0].getCamera().getBounds().northeast);

        // The player follows playback: 70 s is 10 s into the second clip, at its second fix.
        activity.findViewById(R.id.roundPlayButton).performClick();
        seek(70);
        assertAt(route.get(5), marker(map[0], R.drawable.icon_player));

        // A second tap on the same button hides the map again.
        button.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mapContainer).getVisibility());
    }

    @Test
    public void aSessionWithoutAReadableFirstTrackDrawsAnEmptyMap() throws Exception {
        // Adds a third, oldest session. Its first clip's track is overwritten with bytes that are
        // not a track, while its second clip keeps a valid track.
        File oldest = new File(root, "2024-04-30_07-00-00-000");
        clip(oldest.getName(), oldest.getName(), 30000, 46.000, 9f);
        try (FileOutputStream out = new FileOutputStream(new File(oldest, oldest.getName() + ".mcd"))) {
            out.write(new byte[64]); // not a track
        }
        clip(oldest.getName(), "2024-04-30_07-00-30-000", 30000, 46.004, 10f, 11f);
        // Rebuilding the activity makes it scan the folder again and pick up the new session.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        activity = controller.get();
        Device.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.sessionThumbs)).getChildCount() > 0);

        activity.findViewById(R.id.mapButton).performClick();
        GoogleMap[] map = new GoogleMap[1];
        Device.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.mapContainer) != null);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        Device.waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        HorizontalListView thumbs = activity.findViewById(R.id.sessionThumbs);
        // Position 2 is the third and oldest session. Selecting it must leave the map with no
        // polyline and no markers.
        thumbs.getOnItemSelectedListener().onItemSelected(thumbs, thumbs.getChildAt(0), 2, 0);
        Device.waitFor(() -> map[0].getPolylines().isEmpty() && map[0].getMarkers().isEmpty());
    }

    /** A drag of the seek bar that ends at the given second. */
    private void seek(int s) {
        SeekBar seek = activity.findViewById(R.id.seekVideo);
        // Mimics a drag: the listener sees tracking start, the new progress in seconds, and then
        // tracking stop, which is where the video is expected to jump.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(s);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    private static LatLng marker(GoogleMap map, int icon) {
        // Returns the position of the first marker whose icon has that resource id, or null when
        // none matches.
        for (Marker m : map.getMarkers()) if (m.getIcon().getResourceId() == icon) return m.getPosition();
        return null;
    }

    private static void assertAt(LatLng expected, LatLng actual) {
        // Positions must match within 1e-9 degrees, so the points are expected to reach the map
        // unrounded.
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }
}
