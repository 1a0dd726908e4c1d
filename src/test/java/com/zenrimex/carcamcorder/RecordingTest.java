/*
 * Robolectric tests that drive ConsoleActivity's record button and the recorder's info and error
 * callbacks, then check the MediaRecorder shadow, the .mp4 clip and the .mcd track file written
 * beside it, and how SessionPool reads such folders back. startRecording fills the shared
 * controller, console and app fields, and finish tears the activity down after each test. A clip
 * lives at root/session/clip.mp4, and its track has the same path with .mcd. The last tests build
 * session folders by hand without the activity, and check the sign of numbers written by
 * ConversionUtils.
 */
package com.zenrimex.carcamcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.carcamcorder.core.ConsoleActivity;
import com.zenrimex.carcamcorder.core.CoreApplication;
import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils;
import com.zenrimex.carcamcorder.core.RecordingSession;
import com.zenrimex.carcamcorder.core.SensorSample;
import com.zenrimex.carcamcorder.core.SessionPool;
import com.zenrimex.carcamcorder.core.TrackFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /** Magic, version, name and description (UTF-8), interval, start time. */
    private static final int HEADER = 4 + 4 + (4 + 6) + (4 + 3) + 4 + 8;
    private ActivityController<ConsoleActivity> controller;
    private ConsoleActivity console;
    private Application app;

    /** Starts the console facing azimuth 100 and taps record. */
    private MediaRecorder startRecording() throws Exception {
        app = Device.setUp(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the activity is built, and the event is sent only after
        // setup, because the shadow delivers events only to listeners registered at that moment.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        controller = Robolectric.buildActivity(ConsoleActivity.class).setup();
        console = controller.get();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {10f, 0f, 0f}).build());
        tapRecord();
        return recorder();
    }

    @After
    public void finish() {
        // The session-pool and number tests never build the activity, so the controller can be
        // null.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void tapRecord() {
        console.findViewById(R.id.rec_button).performClick();
        // Idling the main looper runs the work the click posted, so the assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaRecorder recorder() throws Exception {
        // The private field is read again after each rollover or error because those swap in a new
        // recorder.
        Field field = ConsoleActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(console);
    }

    private void assertReady() {
        assertEquals(console.getString(R.string.ready), ((TextView) console.findViewById(R.id.recTime)).getText().toString());
        assertEquals(R.drawable.recordbutton, shadowOf(console.findViewById(R.id.rec_button).getBackground()).getCreatedFromResId());
    }

    private static File clipFile(MediaRecorder recorder) {
        return new File(shadowOf(recorder).getOutputPath());
    }

    private static File track(File mp4) {
        // Every ".mp4" in the path is replaced, not only the extension.
        return new File(mp4.getPath().replace(".mp4", ".mcd"));
    }

    private static File root(Application app) {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Road Recorder");
    }

    @Test
    public void recordButtonRecordsClipWithTrackAndStops() throws Exception {
        long before = System.currentTimeMillis();
        MediaRecorder recorder = startRecording();
        ShadowMediaRecorder shadow = shadowOf(recorder);
        File mp4 = clipFile(recorder), mcd = track(mp4);
        assertEquals(root(app), mp4.getParentFile().getParentFile());
        // parse throws if the session folder's name does not follow the pool's date format.
        SessionPool.Companion.getDateFormat().parse(mp4.getParentFile().getName());
        // The maximum duration is 5*60*1000 = 300000 ms, and the size limit is the free space
        // Device reports.
        assertEquals(Arrays.asList(STATE_RECORDING, 1280, 5 * 60 * 1000, Device.FREE_BYTES),
                Arrays.asList(shadow.getState(), shadow.getVideoWidth(), shadow.getMaxDuration(), shadow.getMaxFileSize()));
        assertEquals("00:00", ((TextView) console.findViewById(R.id.recTime)).getText().toString());
        // A new track holds only its 37-byte header until the first fix arrives.
        assertEquals(HEADER, mcd.length());
        Location[] fixes = {ConsoleTest.fix(48.0, 11.0, 500.5, 10f, 5f), ConsoleTest.fix(48.0, 11.001, 510, 20f, 4f),
                ConsoleTest.fix(48.001, 11.001, 505, 15f, 3f)};
        for (Location fix : fixes) ConsoleTest.simulate(app, fix);
        // Each fix appends one 48-byte record: 37 + 3*48 = 181 bytes.
        assertEquals(HEADER + 3 * 48, mcd.length());

        tapRecord();
        long after = System.currentTimeMillis();
        assertEquals(STATE_RELEASED, shadow.getState());
        assertReady();

        TrackFile read = TrackFile.Companion.open(mcd);
        assertEquals(Arrays.asList("device", "1.0", SensorSample.defaultInterval(), 3L),
                Arrays.asList(read.getName(), read.getDescription(), read.getInterval(), read.getRecordCount()));
        // The start and end times must fall within the wall-clock window around the recording.
        assertTrue(before <= read.getStartTime() && read.getEndTime() <= after);
        ByteBuffer raw = ByteBuffer.wrap(Files.readAllBytes(mcd.toPath()));
        long time = read.getStartTime();
        for (int i = 0; i < 3; i++) {
            SensorSample s = read.readRecord(i);
            Location f = fixes[i];
            // Timestamps must not go backwards and must not pass the end time.
            assertTrue(time <= s.getTimestamp() && s.getTimestamp() <= read.getEndTime());
            time = s.getTimestamp();
            // In record i the int at byte 8 must be 1, and the float at byte 40 must be the fix's
            // accuracy. For i = 2 that float is at 37 + 96 + 40 = 173.
            assertEquals(Arrays.asList(f.getLatitude(), f.getLongitude(), f.getAltitude(), f.getSpeed(), f.getAccuracy(), 1, 100f),
                    Arrays.asList(s.getLatitude(), s.getLongitude(), s.getAltitude(), s.getSpeed(),
                            raw.getFloat(HEADER + i * 48 + 40), raw.getInt(HEADER + i * 48 + 8), s.getYaw()));
        }
        // The cast makes the sum a double, so the boxed value equals the Double the track reports.
        // The maximum and minimum are the fix speeds 20 and 10.
        double distance = (double) fixes[0].distanceTo(fixes[1]) + fixes[1].distanceTo(fixes[2]);
        assertEquals(Arrays.asList(20f, 10f, distance), Arrays.asList(read.getMaxSpeed(), read.getMinSpeed(), read.getDistance()));
    }

    @Test
    public void maxDurationInfoClosesClipAndOpensNextInSameSession() throws Exception {
        MediaRecorder first = startRecording();
        Thread.sleep(2); // clip names count milliseconds
        // The info listener is called directly to act as if the clip reached its five-minute
        // limit.
        shadowOf(first).getInfoListener().onInfo(first, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(STATE_RELEASED, shadowOf(first).getState());
        assertNotNull(TrackFile.Companion.open(track(clipFile(first))));
        assertEquals(STATE_RECORDING, shadowOf(recorder()).getState());
        // Without the sleep both clips could get the same millisecond name.
        assertNotEquals(clipFile(first), clipFile(recorder()));
        assertEquals(clipFile(first).getParentFile(), clipFile(recorder()).getParentFile());
        // Two tracks in one folder show that the first was closed and a second opened in the same
        // session.
        assertEquals(2, clipFile(first).getParentFile().listFiles((dir, name) -> name.endsWith(".mcd")).length);

        // A next clip whose track cannot be written ends the recording.
        File session = clipFile(first).getParentFile();
        // The folder must be emptied first because File.delete does not remove a non-empty
        // directory. A plain file is then created at its path, so the next track cannot be created
        // there.
        for (File file : session.listFiles()) file.delete();
        assertTrue(session.delete() && session.createNewFile());
        MediaRecorder second = recorder();
        shadowOf(second).getInfoListener().onInfo(second, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(STATE_RELEASED, shadowOf(second).getState());
        assertReady();
    }

    @Test
    public void pausingWhileRecordingStopsItAndAQuickReturnIsReadyToRecordAgain() throws Exception {
        MediaRecorder recorder = startRecording();
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                main.interrupt(); // frees a resume stuck joining the old clock thread
            } catch (InterruptedException e) {
                // resumed in time
            }
        });
        watchdog.start();
        long before = System.currentTimeMillis();
        controller.pause().resume();
        // Interrupting the watchdog ends its sleep, so it cannot interrupt the main thread later
        // in the test.
        watchdog.interrupt();
        // 4000 ms is under the watchdog's 5000, so a resume that only returned because the
        // watchdog interrupted it fails here.
        assertTrue(System.currentTimeMillis() - before < 4000);
        assertEquals(STATE_RELEASED, shadowOf(recorder).getState());
        assertReady();
        // After the resume the preview container must hold exactly one view.
        assertEquals(1, ((ViewGroup) console.findViewById(R.id.camera_preview)).getChildCount());
        tapRecord();
        assertEquals(STATE_RECORDING, shadowOf(recorder()).getState());
    }

    @Test
    public void recorderErrorDeletesClipFilesAndRecordsAgain() throws Exception {
        MediaRecorder failed = startRecording();
        File clip = clipFile(failed);
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        assertTrue(track(clip).exists());
        // The sleep gives the replacement clip a different millisecond name from the failed one.
        Thread.sleep(2);
        shadowOf(failed).getErrorListener().onError(failed, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertFalse(clip.exists());
        assertFalse(track(clip).exists());
        assertEquals(STATE_RECORDING, shadowOf(recorder()).getState());
        // The replacement clip's track holds only its header, since no fix has been sent.
        assertEquals(HEADER, track(clipFile(recorder())).length());
    }

    /** Writes a two-fix track and a video of that duration (none if negative); returns the distance. */
    private static double clip(File session, String name, long durationMs, double toLongitude) throws Exception {
        session.mkdirs();
        File mp4 = new File(session, name + ".mp4");
        // A positive duration gives a 1-byte video; zero or a negative duration gives an empty
        // file.
        Files.write(mp4.toPath(), new byte[durationMs > 0 ? 1 : 0]);
        // The shadow retriever reports this duration for the absolute path, whatever the file
        // holds.
        ShadowMediaMetadataRetriever.addMetadata(mp4.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // A negative duration deletes the video and leaves only the track.
        if (durationMs < 0) mp4.delete();
        TrackFile track = new TrackFile(track(mp4), "device", "1.0", SensorSample.defaultInterval());
        track.writeHeader();
        track.addLocation(new SensorSample(1L, 48.0, 11.0, 100, 10f, 5f, SensorSample.defaultType(), 0f));
        track.addLocation(new SensorSample(2L, 48.0, toLongitude, 100, 12f, 5f, SensorSample.defaultType(), 0f));
        track.writeFooter();
        float[] distance = new float[1];
        // distanceBetween writes the metres into distance[0].
        Location.distanceBetween(48.0, 11.0, 48.0, toLongitude, distance);
        return distance[0];
    }

    @Test
    public void sessionPoolListsSessionsNewestFirstWithTotalsAndDropsBrokenClips() throws Exception {
        File root = root(Device.setUp(true));
        File older = new File(root, "2024-05-01_08-00-00-000"), newer = new File(root, "2024-05-02_09-00-00-000");
        double distance = clip(older, "2024-05-01_08-00-00-000", 60_000, 11.001)
                + clip(newer, "2024-05-02_09-00-00-000", 30_000, 11.002)
                + clip(newer, "2024-05-02_09-05-00-000", 45_000, 11.003);
        File broken = new File(root, "2024-05-03_10-00-00-000");
        clip(broken, "2024-05-03_10-00-00-000", -1, 11.001); // track without video
        clip(broken, "2024-05-03_10-05-00-000", 0, 11.001); // empty video
        Files.write(new File(broken, "2024-05-03_10-10-00-000.mp4").toPath(), new byte[] {1}); // empty track
        new File(broken, "2024-05-03_10-10-00-000.mcd").createNewFile();
        // The thumbs folder must not count as a session.
        new File(root, "thumbs").mkdirs();

        SessionPool pool = CoreApplication.companion.getStorage();
        RecordingSession[] sessions = pool.listSessions();
        // Only the two sound folders are listed; the broken one, whose clips all fail, and thumbs
        // are not.
        assertEquals(2, sessions.length);
        assertEquals(2, sessions[0].getClips().size());
        assertEquals(newer, sessions[0].getClips().get(0).getVideoFile().getParentFile());
        // The second clip of the newer session starts 30000 ms in, the length of the clip before
        // it.
        assertEquals(30_000, sessions[0].getClips().get(1).getStartOffset());
        assertEquals(older, sessions[1].getClips().get(0).getVideoFile().getParentFile());
        assertEquals(distance, pool.totalDistance(sessions), 1e-6);
        assertEquals(135_000, pool.totalDuration(sessions));
        // The pool deletes the broken clips' files as it drops them.
        assertEquals(0, broken.listFiles().length);

        // The end time shown for a session is read without leaving its track file open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) sessions[0].findLatestClip().getEndMillis();
        // Leaking one descriptor per call would add 20, well over the allowed 10.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void trackNumbersKeepTheirSign() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The int takes 4 bytes, so the long is read back from offset 4.
        ConversionUtils.writeInt(out, -1);
        ConversionUtils.writeLong(out, -2L);
        assertEquals(-1, ConversionUtils.readInt(out.toByteArray(), 0));
        assertEquals(-2L, ConversionUtils.readLong(out.toByteArray(), 4));
    }
}
