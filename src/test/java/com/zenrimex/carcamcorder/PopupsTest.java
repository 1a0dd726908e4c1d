/*
 * Opens the console's more popup and the popups reached from it, reads their rows and texts, taps
 * rows, and checks the intents, preferences, broadcasts and recorder settings that follow. Each
 * interaction idles the main looper before shown() reads the latest popup, so anything the tap
 * posted has already run. The settings test follows one change through the whole chain: picker
 * tap, saved preferences, refreshed estimates, and the MediaRecorder set up by the next recording.
 */
package com.zenrimex.carcamcorder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenrimex.carcamcorder.core.ConsoleActivity;
import com.zenrimex.carcamcorder.core.LibraryActivity;
import com.zenrimex.carcamcorder.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The popups opened from the console's top-right button: more, settings with its two pickers, and
 * about.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private ConsoleActivity console;

    @Before
    public void setUp() {
        Device.setUp(true);
        // Device.setUp runs first so the activity starts with the camera, profiles, free space and
        // permissions in place.
        console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
    }

    /** The popup shown last, after the main looper has run. */
    private static PopupWindow shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recently shown popup, so it must be called right after the action that
        // opens the one wanted.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private PopupWindow more() {
        console.findViewById(R.id.top_right).performClick();
        return shown();
    }

    private static List<String> rows(PopupWindow popup, int listId) {
        ListView list = popup.getContentView().findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "text" entry is the row label.
            rows.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("text").toString());
        }
        return rows;
    }

    private static void tap(PopupWindow popup, int listId, int position) {
        ListView list = popup.getContentView().findViewById(listId);
        // Clicks with no row view and the position as the id, then idles so the work the click
        // handler posted runs.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreListsItsRowsAndLibraryRowOpensLibrary() {
        PopupWindow more = more();
        assertTrue(more.isShowing());
        // Row 0 opens the library, row 1 settings, row 2 about and row 3 remove ads, and the other
        // tests tap these positions.
        assertEquals(asList("Recordings", "Settings", "About", "Remove ads"), rows(more, R.id.listview));
        tap(more, R.id.listview, 0);
        Intent started = shadowOf(console).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(more.isShowing());
    }

    @Test
    public void chosenQualityAndClipLengthAreSavedAndUsedByNextRecording() throws Exception {
        tap(more(), R.id.listview, 1);
        // Sizes are shown in GiB: 3,657,600,000 / 2^30 ≈ 3.41, shown as 3.4G. 2.3485 hours shows
        // as 2h 20min, with the minutes truncated. At 1080p, 7,257,600,000 / 2^30 ≈ 6.76 gives
        // 6.8G.
        PopupWindow settings = shown();
        // Defaults: the middle profile and 5 minutes. 720p: 8,128,000 bit/s is 3,657,600,000 bytes an hour,
        // and 8 GiB free holds 2.35 hours of it.
        assertEquals(asList("Settings", "Resolution", "720p (1280 x 720)", "Clip length", "5 minutes",
                "Estimated size per hour: 3.4G", "Estimated record time: 2h  20min"),
                Device.texts(settings.getContentView()));

        settings.getContentView().findViewById(R.id.resolutionRow).performClick();
        PopupWindow quality = shown();
        assertEquals(asList("1080p (1920 x 1080)", "720p (1280 x 720)", "480p (720 x 480)"),
                rows(quality, R.id.listview));
        // Picking 1080p (row 0), then row 2 of the clip-length list (10 minutes), must close both
        // pickers.
        tap(quality, R.id.listview, 0);
        settings.getContentView().findViewById(R.id.clipLengthRow).performClick();
        PopupWindow clipLength = shown();
        tap(clipLength, R.id.listview, 2);
        assertFalse(quality.isShowing() || clipLength.isShowing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(console);
        // The picks are stored as the camcorder quality constant and as the clip length in
        // milliseconds, and a resolution-change broadcast is sent.
        assertEquals(CamcorderProfile.QUALITY_1080P, prefs.getInt("VIDEO_CLIP_QUALITY", -1));
        assertEquals(10 * 60 * 1000, prefs.getInt("MAX_DURATION_MS", -1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zenrimex.resolutionChanged".equals(i.getAction())));
        // 1080p: 16,128,000 bit/s is 7,257,600,000 bytes an hour; 8 GiB holds 1.18 hours.
        assertEquals(asList("Settings", "Resolution", "1080p (1920 x 1080)", "Clip length", "10 minutes",
                "Estimated size per hour: 6.8G", "Estimated record time: 1h  11min"),
                Device.texts(settings.getContentView()));

        console.findViewById(R.id.rec_button).performClick();
        // The recorder is private, so it is read by reflection after the record button has set it
        // up. Its shadow then reports the 1080p width and the 10-minute limit.
        Field field = ConsoleActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(console);
        assertEquals(1920, shadowOf(recorder).getVideoWidth());
        assertEquals(10 * 60 * 1000, shadowOf(recorder).getMaxDuration());
    }

    @Test
    public void aboutShowsVersionAndOpensOfficialSite() {
        tap(more(), R.id.listview, 2);
        PopupWindow about = shown();
        TextView version = about.getContentView().findViewById(R.id.appVersion);
        // The version text is the app name followed by the version name.
        assertEquals(console.getString(R.string.app_name) + " 1.0", version.getText().toString());
        // The about popup's list uses R.id.listView, and its row 0 opens the official site in a
        // VIEW intent.
        tap(about, R.id.listView, 0);
        Intent started = shadowOf(console).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(console.getString(R.string.official_site)), started.getData());
        assertFalse(about.isShowing());
    }

    @Test
    public void storeLinksWithoutAnAppStoreOnlyClose() {
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // nothing resolves. The store rows (about row 1, more row 3) therefore find no store app,
        // and must only dismiss their popups.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(more(), R.id.listview, 2);
        PopupWindow about = shown();
        tap(about, R.id.listView, 1);
        assertFalse(about.isShowing());
        PopupWindow more = more();
        tap(more, R.id.listview, 3);
        assertFalse(more.isShowing());
    }
}
