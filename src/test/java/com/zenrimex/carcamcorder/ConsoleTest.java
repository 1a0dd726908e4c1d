/*
 * Drives the console activity under Robolectric after Device.setUp has prepared the camera,
 * storage and permissions, and checks what its screen shows as inputs arrive. Each test builds the
 * activity through start(), then feeds it one kind of input: a broadcast, a simulated location
 * fix, a sensor event or a permission result. It then runs the main looper so queued callbacks
 * land, and reads view text, rotation or animation state. finish() tears the activity down after
 * every test. Clock and GPS checks poll with Device.waitFor until the text or animation state
 * changes.
 */
package com.zenrimex.carcamcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenrimex.carcamcorder.core.ConsoleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSensor;

import java.text.DateFormat;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    /**
     * These are the integer results onRequestPermissionsResult receives, and they match
     * PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int GRANTED = 0, DENIED = -1;
    private ActivityController<ConsoleActivity> controller;
    private ConsoleActivity console;

    /**
     * setup() takes the activity through create, start, resume and visible, so the screen is laid
     * out before any input is fed. It must run after Device.setUp so the activity starts with the
     * prepared camera, storage and permissions.
     */
    private void start() {
        controller = Robolectric.buildActivity(ConsoleActivity.class).setup();
        console = controller.get();
    }

    @After
    public void finish() {
        // The null check covers a test that fails before start() has assigned the controller.
        if (controller != null) controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) console.findViewById(id)).getText().toString();
    }

    /**
     * Builds a GPS-provider fix. Speed is in metres per second, which the console shows in km/h,
     * so 20 m/s is expected as "72". The timestamp is the current wall-clock time.
     */
    static Location fix(double lat, double lon, double altitude, float speed, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(altitude);
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static void simulate(Application app, Location location) {
        // Pushes the fix to the shadowed LocationManager's listeners, then idles the main looper
        // so callbacks posted there run before the caller asserts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsThroughApplicationShowingClockBatteryAndBanner() throws Exception {
        Device.setUp(true);
        start();
        assertTrue(console.getApplication() instanceof MyApplication);
        // Polls until the clock view has text, then parses it back with the same short-date,
        // medium-time format and requires it within five seconds of now.
        Device.waitFor(() -> text(R.id.localTime).length() > 0);
        long shown = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).parse(text(R.id.localTime)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 5000);
        // Level 45 on a scale of 50 is 45/50 = 90 %. Idling the looper delivers the broadcast
        // before the view is read.
        console.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90%", text(R.id.batterPercentage));
        // With no ad-free period stored, the ad container must hold exactly one AdView.
        ViewGroup ads = console.findViewById(R.id.adView);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void noBannerWhileAdsFreeTimeLiesAhead() {
        // Stores an ad-free deadline one hour (3,600,000 ms) ahead before the activity starts, so
        // the banner container is expected to stay empty.
        PreferenceManager.getDefaultSharedPreferences(Device.setUp(true)).edit()
                .putLong("ads_free_time", System.currentTimeMillis() + 3_600_000L).commit();
        start();
        assertEquals(0, ((ViewGroup) console.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void locationFixesTurnNeedleAndShowSpeedAltitudeAndSummedDistance() {
        Application app = Device.setUp(true);
        start();
        View needle = console.findViewById(R.id.speedometer_pointer);
        // Three fixes lie along 48° N, each 0.01° of longitude (about 745 m) east of the last.
        // Their speeds of 20, 100 and 0 m/s are 72, 360 and 0 km/h, and the expected reading caps
        // 360 at 240.
        Location a = fix(48.0, 11.0, 123.6, 20f, 5f), b = fix(48.0, 11.01, 80, 100f, 5f), c = fix(48.0, 11.02, 95, 0f, 5f);
        simulate(app, a);
        // The expected needle angle is speed in km/h minus 120: 72 gives -48, the capped 240 gives
        // 120, and 0 gives -120.
        assertEquals(-48f, needle.getRotation(), 0.01f);
        // Altitude 123.6 m is expected truncated to 123m, and the first fix adds no distance.
        assertEquals(Arrays.asList("72", "Altitude: 123m", "0m"),
                Arrays.asList(text(R.id.speedReading), text(R.id.altitude), text(R.id.distance)));
        simulate(app, b);
        assertEquals(120f, needle.getRotation(), 0.01f);
        assertEquals("240", text(R.id.speedReading));
        // After two fixes, the distance is the whole metres between them.
        assertEquals((int) a.distanceTo(b) + "m", text(R.id.distance));
        simulate(app, c);
        assertEquals(-120f, needle.getRotation(), 0.01f);
        // With a second leg the total is about 1490 m. It is expected in kilometres with one
        // decimal, for example "1.5km".
        double sum = (double) a.distanceTo(b) + b.distanceTo(c);
        assertEquals(Arrays.asList("0", "Altitude: 95m", String.format("%.1fkm", (float) sum / 1000)),
                Arrays.asList(text(R.id.speedReading), text(R.id.altitude), text(R.id.distance)));
    }

    /** Sends an orientation event; returns the compass dial's final angle. */
    private float turn(SensorManager sensors, Sensor orientation, float value) {
        // Delivers an event carrying only the azimuth in values[0] to every registered listener,
        // then idles the looper so the console reacts and starts the dial's animation.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {value, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        Animation rotation = console.findViewById(R.id.compass_button).getAnimation();
        // The animation is initialised against a 100x100 view and parent, and evaluated at its
        // full duration from start time 0. The transformation therefore holds the final matrix,
        // whatever the real clock says.
        rotation.initialize(100, 100, 100, 100);
        rotation.setStartTime(0);
        Transformation t = new Transformation();
        rotation.getTransformation(rotation.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // In a rotation matrix, MSKEW_Y is sin θ and MSCALE_X is cos θ, so atan2 recovers θ.
        // Adding 360 before the remainder maps -100° to 260°.
        return (float) ((Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) + 360) % 360);
    }

    @Test
    public void orientationEventTurnsCompassAndShowsHeading() {
        SensorManager sensors = (SensorManager) Device.setUp(true).getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        start();
        // The expected heading is the azimuth plus 90 modulo 360, and the dial turns to minus that
        // heading. Azimuth 10 gives 100°, E, and a dial at 260°. Azimuth 300 gives 30°, NE, and a
        // dial at 330°.
        assertEquals(260f, turn(sensors, orientation, 10f), 0.5f);
        assertEquals("100°", text(R.id.compass_degree));
        assertEquals("E", text(R.id.compass_direction));
        assertEquals(330f, turn(sensors, orientation, 300f), 0.5f);
        assertEquals("30°", text(R.id.compass_degree));
        assertEquals("NE", text(R.id.compass_direction));
    }

    @Test
    public void deniedPermissionsShowSnackbarWhoseOkAsksAgain() {
        Device.setUp(false);
        start();
        // With nothing granted by setUp(false), the activity has asked for its three permissions
        // under request code 3, which the results below reuse.
        PermissionsRequest asked = shadowOf(console).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        View decor = console.getWindow().getDecorView();
        // When all three are granted, no snackbar text view exists in the decor view.
        console.onRequestPermissionsResult(3, asked.requestedPermissions, new int[] {GRANTED, GRANTED, GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(decor.findViewById(com.google.android.material.R.id.snackbar_text));

        // Denying only the camera brings up the snackbar. Its action must send a new request for
        // the same three permissions.
        console.onRequestPermissionsResult(3, asked.requestedPermissions, new int[] {GRANTED, DENIED, GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = decor.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(console.getString(R.string.permissions_not_granted), message.getText().toString());
        decor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        PermissionsRequest again = shadowOf(console).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(Arrays.asList(asked.requestedPermissions), Arrays.asList(again.requestedPermissions));
    }

    @Test
    public void gpsIconBlinksUntilFixesArriveAndClockTicks() {
        Application app = Device.setUp(true);
        start();
        View gps = console.findViewById(R.id.gps);
        // Before any fix the GPS icon carries a blinking alpha animation, and it still has one
        // after the clock has ticked. The first fix is expected to clear it; the test polls
        // because the change can take several looper passes.
        assertTrue(gps.getAnimation() instanceof AlphaAnimation);
        Device.waitFor(() -> text(R.id.localTime).length() > 0);
        assertNotNull(gps.getAnimation());
        simulate(app, fix(48.0, 11.0, 100, 10f, 5f));
        Device.waitFor(() -> gps.getAnimation() == null);
    }
}
