/*
 * Runs a dashcam console: a camera preview, video clips recorded through MediaRecorder, and an
 * overlay of speed, distance, altitude, heading, battery, clock and recording time. onCreate sizes
 * the overlay views as fractions of the screen and wires the buttons. onResume opens the camera,
 * starts GPS updates and a one-second timer thread that posts to the handler, and onPause stops
 * and releases all of these. startRecording pairs each clip's video file with a TrackFile of GPS
 * samples and stopRecording tears both down, while onInfo chains clips at a duration or size limit
 * and onError drops a failed clip and starts another. GPS fixes, orientation readings and timer
 * ticks meet in shared fields such as lastLocation, lastGpsFixTime and azimuth.
 */
package com.zenrimex.carcamcorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.android.material.snackbar.Snackbar;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.carcamcorder.core.CamcorderQualities;
import com.zenrimex.carcamcorder.core.CameraPreview;
import com.zenrimex.carcamcorder.core.Clip;
import com.zenrimex.carcamcorder.core.CoreApplication;
import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils;
import com.zenrimex.carcamcorder.core.SensorSample;
import com.zenrimex.carcamcorder.core.SettingsPopup;
import com.zenrimex.carcamcorder.core.TrackFile;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the orientation sensor listener and the recorder's info and error
 * listener, so those callbacks arrive in this class.
 */
public class ConsoleActivity extends AppCompatActivity implements SensorEventListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    /**
     * Registered for its action in onCreate and unregistered in onDestroy.
     */
    private ConsoleActivity.ResolutionReceiver resolutionReceiver;
    /**
     * Previous fix. It is null until the first fix, and while null the handler leaves the GPS icon
     * alone.
     */
    private Location lastLocation;
    private View rootView;
    private RelativeLayout speedometer;
    /**
     * Clip of the latest startRecording call; onError deletes its files.
     */
    private Clip clip;
    /**
     * Open track of GPS samples for the current clip. It is non-null only from startRecording
     * until stopRecording, and fixes are written only while it is set.
     */
    private TrackFile locationRecorder;
    private ImageView compassButton;
    private TextView compassDegree;
    private TextView compassDirection;
    private ImageView speedometerPointer;
    private TextView distanceMount;
    private TextView speedReading;
    private TextView batteryPercentage;
    private TextView localTime;
    private TextView altitude;
    private TextView recTime;
    private ImageView gpsIcon;
    /**
     * True only after the record button started a clip and until showStopped runs; rolling over to
     * a new clip in onInfo leaves it true.
     */
    private boolean recording = false;
    /**
     * Volatile because the timer thread reads it in its loop while onPause and onResume write it
     * on the main thread.
     */
    private volatile boolean paused;
    private BatteryReceiver batteryReceiver;
    private Thread timerThread;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    /**
     * Latest heading in degrees, 0 up to but not including 360, set by onSensorChanged and stored
     * in every GPS sample.
     */
    private float azimuth;
    private OrientationEventListener orientationListener = null;
    /**
     * Sum in metres of the steps between consecutive fixes; it only grows.
     */
    private double totalDistance;
    /**
     * Wall-clock milliseconds when the record button last started recording, the base of the
     * on-screen elapsed time.
     */
    private long recordingStartTime;
    /**
     * Device clock time in milliseconds of the last delivered fix, which the handler compares
     * against a 3000 ms window.
     */
    private long lastGpsFixTime;
    private boolean gpsFix = false;
    /**
     * Tracks whether the blink animation runs, so the handler starts or clears it only when the
     * fix state changes.
     */
    private boolean gpsIconBlinking = false;
    AppBootstrap startupHelper;
    private CamcorderQualities qualityHelper;
    /**
     * Looked up once, in onCreate or on the first recording, and then reused for every later clip.
     */
    private CamcorderProfile camcorderProfile;
    private Camera camera;
    private CameraPreview cameraPreview;
    private MediaRecorder mediaRecorder;
    LocationManager locationManager;

    /**
     * Built without a Looper, so it serves the thread that constructs the activity; the timer
     * thread's messages therefore reach the views on the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The only message sent, posted once a second by the timer thread.
                case 0:
                    long millis = System.currentTimeMillis();
                    if (lastLocation != null) {
                        // Fix freshness, for example a fix at 10000 ms: a tick at 12500 gives 2500
                        // < 3000 and counts as a fix, while a tick at 13500 gives 3500 and starts
                        // the blinking.
                        gpsFix = (millis - lastGpsFixTime) < 3000;
                        if (gpsFix) {
                            if (gpsIconBlinking) {
                                gpsIcon.clearAnimation();
                                gpsIconBlinking = false;
                            }
                        } else {
                            if (!gpsIconBlinking) {
                                ConversionUtils.startBlinking(gpsIcon);
                                gpsIconBlinking = true;
                            }
                        }
                    }

                    // Short date with medium time, in the default locale.
                    localTime.setText(DateFormat.getDateTimeInstance(
                            DateFormat.SHORT, DateFormat.MEDIUM).format(
                            new Date(millis)));

                    // The elapsed time is taken in whole seconds, for example 125000 ms gives 125
                    // s, shown as "02:05".
                    if (recording && locationRecorder != null) {
                        recTime.setText(DateUtils.formatElapsedTime((millis - recordingStartTime) / 1000));
                    }
                    break;
            }
        }
    };


    /**
     * Added and removed together with the location updates; it reacts to no event.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;
            }

        }
    };

    /**
     * Runs once for every GPS fix. It writes the fix to the open track and updates the
     * speedometer, altitude and distance.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (location == null)
                return;

            // The device clock, not the fix time, stamps both the sample and the freshness check
            // used by the handler.
            lastGpsFixTime = System.currentTimeMillis();

            try {
                // Only an open TrackFile gets a sample; an IOException from it skips this fix's
                // display updates and leaves lastLocation unchanged.
                if (locationRecorder != null)
                    locationRecorder.addLocation(new SensorSample(
                            lastGpsFixTime,
                            location.getLatitude(), location.getLongitude(),
                            location.getAltitude(), location.getSpeed(),
                            location.getAccuracy(), SensorSample.defaultType(), azimuth));

                // Converts m/s to km/h, so 20 m/s gives 72 km/h.
                float speedKm = (float) ((float) location.getSpeed() * 3.6);
                // Clamps to the dial range 0 to 240.
                if (speedKm > 240)
                    speedKm = 240;
                if (speedKm < 0)
                    speedKm = 0;

                // Maps 0..240 km/h onto a rotation of -120..+120 degrees, so 72 km/h gives -48;
                // -120 matches the zero position set in onCreate.
                speedometerPointer.setRotation(speedKm - 120.0f);
                // Truncates, so 72.9 shows as 72.
                speedReading.setText(Integer.toString((int) speedKm));
                altitude.setText(getString(R.string.altitude) + Integer.toString((int) location.getAltitude()) + getString(R.string.meter));

                // Distance adds up from the second fix on; a step of 0 m leaves the text as it is.
                if (lastLocation != null) {
                    float distance = lastLocation.distanceTo(location);
                    if (distance > 0) {
                        totalDistance += distance;
                        String distanceString = ConversionUtils.formatDistance(totalDistance, getString(R.string.km), getString(R.string.meter));
                        distanceMount.setText(distanceString);
                    }
                }

                lastLocation = location;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    };


    /**
     * Reports the device camera feature, checked in onCreate before a profile is chosen.
     */
    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA))
            return true;
        else
            return false;
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera openCamera() {
        Camera camera = null;
        try {
            // Camera.open() with no argument takes the first back-facing camera; any exception
            // leaves null for the caller to check.
            camera = Camera.open();
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return camera;
    }

    private void startPreview() {
        camera = openCamera();
        // Another app may hold the camera; the console then runs without a preview, and nothing
        // records.
        if (camera == null)
            return;

        // The first supported preview size in list order is used, whatever its dimensions.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> listOfSize = parameters.getSupportedPreviewSizes();
        parameters.setPreviewSize(listOfSize.get(0).width, listOfSize.get(0).height);

        // The hint tells the camera that video recording will follow the preview.
        parameters.setRecordingHint(true);
        camera.setParameters(parameters);

        // The preview of the last resume, on the camera released since, gives way to the new one.
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        // The preview of the last resume, on the camera released since, gives way to the new one.
        preview.removeView(cameraPreview);
        cameraPreview = new CameraPreview(this, camera);
        // Enabled only once a camera is open; each orientation change then re-applies the display
        // rotation, until onPause disables it.
        orientationListener.enable();

        preview.addView(cameraPreview);
    }

    /**
     * Does nothing without fine location permission. The LocationManager is fetched once and kept,
     * so onPause can later remove the listeners.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager == null) {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            }

            locationManager.addGpsStatusListener(gpsStatusListener);
            // A minimum time and distance of 0 deliver every GPS fix.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Sets up and starts one clip: recorder, sources, profile, output file, limits, prepare, track
     * file, start, header. It returns true only if all of these succeed. Each failure path calls
     * stopRecording, which releases and nulls the recorder, so the next call builds a fresh one
     * and unlocks the camera again.
     */
    private boolean startRecording() {
        if (camera == null)
            return false;
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();

            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);

            // MediaRecorder needs the camera unlocked before it takes it over.
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }

        // Set sources
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The per-clip limit defaults to 300000 ms, which is 5 minutes.
        int maxDuration = prefs.getInt("MAX_DURATION_MS", 300000);
        // The sources must be set before setProfile, which then sets the output format and
        // encoders from the profile.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Set a CamcorderProfile
        if (camcorderProfile == null) {
            // The saved quality preference wins, and the helper's default id is the fallback.
            int defaultQuality = qualityHelper.getDefaultQualityId();
            int quality = prefs.getInt("VIDEO_CLIP_QUALITY", defaultQuality);
            camcorderProfile = CamcorderProfile.get(quality);
        }

        mediaRecorder.setProfile(camcorderProfile);
        // Each clip gets a fresh Clip whose file is the output path. It is kept so
        // onError can discard it.
        clip = CoreApplication.companion.getStorage().getCurrentClip();

        // The output path comes from the clip, so every recorder writes into its own clip's files.
        mediaRecorder.setOutputFile(clip.getVideoFile().toString());
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
        // Reaching either this duration or the file size limit below raises onInfo, which rolls
        // over to a new clip.
        mediaRecorder.setMaxDuration(maxDuration);
        // The file size limit is the free storage budget reported by the storage helper.
        mediaRecorder.setMaxFileSize(CoreApplication.companion.getStorage().getFreeStorageBudget(this));

        // Prepare configured MediaRecorder
        try {
            // Nothing has started yet, so stopRecording here finds stop() failing with
            // IllegalStateException, logs it and resets and releases the recorder.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.e("ConsoleActivity", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            stopRecording();
            return false;
        } catch (IOException e) {
            Log.e("ConsoleActivity", "IOException preparing MediaRecorder: " + e.getMessage());
            stopRecording();
            // Only this failure path locks the camera back.
            camera.lock();
            return false;
        }

        // Start location and motion logging.
        locationRecorder = new TrackFile(clip.getMetaFile(), "device", "1.0", SensorSample.defaultInterval());

        // Start recording
        try {
            // If start fails, stopRecording writes the footer of the TrackFile just made and drops
            // it.
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            Log.e("ConsoleActivity", "IOException start MediaRecorder: " + e.getMessage());
            stopRecording();
            return false;
        }

        boolean result = true;

        // Start location and motion recording / logging.
        try {
            // The header is written only after video has started, and its failure stops the video
            // too.
            locationRecorder.writeHeader();
        } catch (IOException e) {
            Log.e("ConsoleActivity", "IOException start LocationRecorder: " + e.getMessage());
            stopRecording();
            result = false;
        }

        return result;
    }

    /**
     * Can be called when nothing is recording: each step checks for null, and stop() on an
     * unstarted recorder throws IllegalStateException, which is logged. The order is stop, reset,
     * track footer, then release, and it leaves mediaRecorder and locationRecorder null.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                Log.e("ConsoleActivity", "IllegalStateException stop MediaRecorder: " + e.getMessage());
            }
            mediaRecorder.reset();   // clear recorder configuration
        }

        if (locationRecorder != null) {
            try {
                // The footer closes the track that pairs with the clip just stopped.
                locationRecorder.writeFooter();
            } catch (IOException e) {
                e.printStackTrace();
            }
            locationRecorder = null;
        }

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Releasing lets the camera go to other apps; camera is set null so that startRecording
     * refuses to run until a camera is open again.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Collects which of fine location, camera and audio are still missing. With ask true, any
     * missing one triggers a request with code 3 and false is returned, and the answer arrives in
     * onRequestPermissionsResult. With ask false it only reports whether all three are granted.
     */
    boolean checkPermissions(boolean ask) {
        List<String> requiredPermissionList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionList.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ask) {
            if (requiredPermissionList.size() > 0) {
                Log.e("ConsoleActivity", "isAllPermissionGranted: " + requiredPermissionList);
                ActivityCompat.requestPermissions(this, requiredPermissionList.toArray(new String[requiredPermissionList.size()]), 3);
                return false;
            } else
                return true;
        } else {
            return requiredPermissionList.size() == 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 matches the request made by checkPermissions.
        if (requestCode == 3) {
            boolean granted = true;
            for (int res : grantResults) {
                // An empty grantResults, as from a cancelled request, leaves granted true.
                granted &= res == PackageManager.PERMISSION_GRANTED;
            }
            // An indefinite snackbar whose OK button asks again for whatever is still missing.
            if (!granted) {
                Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkPermissions(true);
                            }
                        })
                        .show();

            }
        } else {
            // Results of other requests go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the screen once: app bootstrap, receivers, overlay sizes, view lookups, button
     * handlers, sensor lookup, and the first profile lookup when permissions are already there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);
        rootView = findViewById(R.id.root_layout);

        startupHelper = new AppBootstrap(this);
        startupHelper.init();

        qualityHelper = new CamcorderQualities();

        // Created here, but enabled only in startPreview and disabled in onPause.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (camera != null) {
                    ConversionUtils.setCameraDisplayOrientation(ConsoleActivity.this, Camera.CameraInfo.CAMERA_FACING_BACK, camera);
                }
            }
        };

        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so this registration delivers the current level at
        // once.
        registerReceiver(batteryReceiver, batteryIntentFilter);

        // The receiver registers itself for this action; its onReceive does nothing.
        resolutionReceiver = new ResolutionReceiver(this);
        resolutionReceiver.registerAction("com.zenrimex.resolutionChanged");


        // Every size below is a fraction of the screen width or height in pixels, written into
        // layout params before the first layout pass.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        View recBtn = findViewById(R.id.rec_button);
        RelativeLayout.LayoutParams recBtnParam = (RelativeLayout.LayoutParams) recBtn.getLayoutParams();
        // On 1920x1080 the record button is 1920*0.09375 = 180 px square, and leftMargin
        // (1920-180)/2 = 870 centres it; bottomMargin comes to 22.
        recBtnParam.width = (int) (metrics.widthPixels * 0.09375);
        recBtnParam.height = (int) (metrics.widthPixels * 0.09375);
        recBtnParam.leftMargin = (metrics.widthPixels - recBtnParam.width) / 2; //相对于屏幕中中点的距离
        recBtnParam.bottomMargin = (int) (0.02037037037037 * metrics.heightPixels);

        View compassButtonView = findViewById(R.id.compass_button);
        RelativeLayout.LayoutParams compassBtnParam = (RelativeLayout.LayoutParams) compassButtonView.getLayoutParams();
        compassBtnParam.width = (int) (metrics.widthPixels * 0.20989583333333);
        // Square, so on 1920x1080 the compass is 403 by 403.
        compassBtnParam.height = compassBtnParam.width;
        compassBtnParam.leftMargin = (int) (0.00260416666667 * metrics.heightPixels);
        compassBtnParam.bottomMargin = (int) (0.00260416666667 * metrics.heightPixels);

        View compassPointer = findViewById(R.id.compass_pinter);
        RelativeLayout.LayoutParams compassPointerParam = (RelativeLayout.LayoutParams) compassPointer.getLayoutParams();
        compassPointerParam.width = (int) (metrics.widthPixels * 0.05104166666667);
        compassPointerParam.height = (int) (metrics.heightPixels * 0.13518518518519);
        // Centres the pointer across the compass: on 1920x1080 the pointer is 98 wide, (403-98)/2
        // = 152, plus the compass margin of 2 gives 154.
        compassPointerParam.leftMargin = (int) ((compassBtnParam.width - compassPointerParam.width) / 2 + compassBtnParam.leftMargin);
        // Centres it vertically the same way: the pointer is 146 high, (403-146)/2 = 128, plus 2
        // gives a bottom margin of 130.
        int margin = (compassBtnParam.height - compassPointerParam.height) / 2;
        compassPointerParam.bottomMargin = compassBtnParam.bottomMargin + margin;

        View compassDirectionView = findViewById(R.id.compass_direction);
        RelativeLayout.LayoutParams compassDirectionParam = (RelativeLayout.LayoutParams) compassDirectionView.getLayoutParams();
        compassDirectionParam.width = (int) (metrics.widthPixels * 0.084375);
        compassDirectionParam.height = (int) (metrics.heightPixels * 0.08703703703704);
        compassDirectionParam.leftMargin = (int) (0.22135416666667 * metrics.widthPixels);
        compassDirectionParam.bottomMargin = (int) (0.04259259259259 * metrics.heightPixels);

        View compassDegreeView = findViewById(R.id.compass_degree);
        RelativeLayout.LayoutParams compassDegreeParam = (RelativeLayout.LayoutParams) compassDegreeView.getLayoutParams();
        compassDegreeParam.width = (int) (metrics.widthPixels * 0.1421875);
        compassDegreeParam.height = (int) (metrics.heightPixels * 0.10925925925926);
        compassDegreeParam.leftMargin = (int) (0.22135416666667 * metrics.widthPixels);
        compassDegreeParam.bottomMargin = (int) (0.13055555555556 * metrics.heightPixels);

        View speedometerView = findViewById(R.id.speedometer);
        RelativeLayout.LayoutParams speedometerParam = (RelativeLayout.LayoutParams) speedometerView.getLayoutParams();
        speedometerParam.width = (int) (metrics.widthPixels * 0.2265625);
        // Height follows width: on 1920x1080 it is 435 wide and 435*0.89195402 = 388 high.
        speedometerParam.height = (int) (speedometerParam.width * 0.89195402);
        speedometerParam.rightMargin = 0;
        speedometerParam.bottomMargin = 0;

        View distanceMountView = findViewById(R.id.distanceMount);
        RelativeLayout.LayoutParams distanceMountParam = (RelativeLayout.LayoutParams) distanceMountView.getLayoutParams();
        distanceMountParam.width = (int) (metrics.widthPixels * 0.1421875);
        distanceMountParam.height = (int) (metrics.heightPixels * 0.10925925925926);
        distanceMountParam.rightMargin = (int) (0.23 * metrics.widthPixels);
        distanceMountParam.bottomMargin = (int) (0.13055555555556 * metrics.heightPixels);

        View distance = findViewById(R.id.distance);
        RelativeLayout.LayoutParams distanceParam = (RelativeLayout.LayoutParams) distance.getLayoutParams();
        distanceParam.width = (int) (metrics.widthPixels * 0.084375);
        distanceParam.height = (int) (metrics.heightPixels * 0.08703703703704);
        distanceParam.rightMargin = (int) (0.23 * metrics.widthPixels);
        distanceParam.bottomMargin = (int) (0.04259259259259 * metrics.heightPixels);

        View speedReadingView = findViewById(R.id.speedReading);
        RelativeLayout.LayoutParams speedReadingParam = (RelativeLayout.LayoutParams) speedReadingView.getLayoutParams();
        speedReadingParam.width = (int) (metrics.widthPixels * 0.09166666666667);
        // Text sizes here take height from the view's own width, so their proportions hold on any
        // screen.
        speedReadingParam.height = (int) (0.44318181818182 * speedReadingParam.width);
        speedReadingParam.rightMargin = (int) (0.06822916666667 * metrics.widthPixels);
        speedReadingParam.bottomMargin = (int) (0.12685185185185 * metrics.heightPixels);


        View speedReadingUnit = findViewById(R.id.speedReadingUnit);
        RelativeLayout.LayoutParams speedReadingUnitParam = (RelativeLayout.LayoutParams) speedReadingUnit.getLayoutParams();
        speedReadingUnitParam.width = (int) (metrics.widthPixels * 0.06875);
        speedReadingUnitParam.height = (int) (0.31060606060606 * speedReadingUnitParam.width);
        speedReadingUnitParam.rightMargin = (int) (0.08072916666667 * metrics.widthPixels);
        speedReadingUnitParam.bottomMargin = (int) (0.09074074074074 * metrics.heightPixels);


        View gpsImageView = findViewById(R.id.gps);
        RelativeLayout.LayoutParams gpsImageParam = (RelativeLayout.LayoutParams) gpsImageView.getLayoutParams();
        gpsImageParam.width = (int) (0.01666666666667 * metrics.widthPixels);
        gpsImageParam.height = gpsImageParam.width;
        gpsImageParam.leftMargin = (int) (0.62 * metrics.widthPixels);
        gpsImageParam.topMargin = (int) (0.01203703703704 * metrics.heightPixels);


        View batteryImageView = findViewById(R.id.battery);
        RelativeLayout.LayoutParams batteryImageParam = (RelativeLayout.LayoutParams) batteryImageView.getLayoutParams();
        batteryImageParam.width = (int) (0.025 * metrics.widthPixels);
        batteryImageParam.height = (int) (0.52083333333333 * batteryImageParam.width);
        batteryImageParam.leftMargin = (int) (0.65 * metrics.widthPixels);
        batteryImageParam.topMargin = (int) (0.01388888888889 * metrics.heightPixels);


        View batteryText = findViewById(R.id.batterPercentage);
        RelativeLayout.LayoutParams batteryTextParam = (RelativeLayout.LayoutParams) batteryText.getLayoutParams();
        batteryTextParam.width = (int) (0.05 * metrics.widthPixels);
        batteryTextParam.height = (int) (0.58333333333333 * batteryTextParam.width);
        batteryTextParam.leftMargin = (int) (0.683 * metrics.widthPixels);
        batteryTextParam.topMargin = 0;


        View timeText = findViewById(R.id.localTime);
        RelativeLayout.LayoutParams timeTextParam = (RelativeLayout.LayoutParams) timeText.getLayoutParams();
        timeTextParam.width = (int) (0.19 * metrics.widthPixels);
        timeTextParam.height = (int) (0.15 * timeTextParam.width);
        timeTextParam.topMargin = 0;


        View recText = findViewById(R.id.recTime);
        RelativeLayout.LayoutParams recTextParam = (RelativeLayout.LayoutParams) recText.getLayoutParams();
        recTextParam.width = (int) (0.1125 * metrics.widthPixels);
        recTextParam.height = (int) (0.3 * recTextParam.width);
        recTextParam.topMargin = (int) (0.036 * metrics.heightPixels);


        View altitudeView = findViewById(R.id.altitude);
        RelativeLayout.LayoutParams altitudeParam = (RelativeLayout.LayoutParams) altitudeView.getLayoutParams();
        altitudeParam.width = (int) (0.1 * metrics.widthPixels);
        altitudeParam.height = (int) (0.3 * altitudeParam.width);
        altitudeParam.leftMargin = (int) (0.3 * metrics.widthPixels);
        altitudeParam.topMargin = 0;


        View topLeft = findViewById(R.id.top_left);
        RelativeLayout.LayoutParams topLeftParam = (RelativeLayout.LayoutParams) topLeft.getLayoutParams();
        // The corner, top and bottom panels get a width from the screen and a height from that
        // width.
        topLeftParam.width = (int) (0.22017045454545 * metrics.widthPixels);
        topLeftParam.height = (int) (0.68817204301075 * topLeftParam.width);

        View topCenter = findViewById(R.id.top_center);
        RelativeLayout.LayoutParams topCenterParam = (RelativeLayout.LayoutParams) topCenter.getLayoutParams();
        topCenterParam.width = (int) (0.70470328282828 * metrics.widthPixels);
        topCenterParam.height = (int) (0.14893617021277 * topCenterParam.width);

        View topRight = findViewById(R.id.top_right);
        RelativeLayout.LayoutParams topRightParam = (RelativeLayout.LayoutParams) topRight.getLayoutParams();
        topRightParam.width = (int) (0.22017045454545 * metrics.widthPixels);
        topRightParam.height = (int) (0.68817204301075 * topRightParam.width);


        View bottomLeft = findViewById(R.id.bottom_left);
        RelativeLayout.LayoutParams bottomLeftParam = (RelativeLayout.LayoutParams) bottomLeft.getLayoutParams();
        bottomLeftParam.width = (int) (0.42692550505051 * metrics.widthPixels);
        bottomLeftParam.height = (int) (0.68391866913124 * bottomLeftParam.width);


        View bottomCenter = findViewById(R.id.bottom_center);
        RelativeLayout.LayoutParams bottomCenterParam = (RelativeLayout.LayoutParams) bottomCenter.getLayoutParams();
        bottomCenterParam.width = (int) (0.46006944444444 * metrics.widthPixels);
        bottomCenterParam.height = (int) (0.3704974271012 * bottomCenterParam.width);

        View bottomRight = findViewById(R.id.bottom_right);
        RelativeLayout.LayoutParams bottomRightParam = (RelativeLayout.LayoutParams) bottomRight.getLayoutParams();
        bottomRightParam.width = (int) (0.42692550505051 * metrics.widthPixels);
        bottomRightParam.height = (int) (0.68391866913124 * bottomRightParam.width);


        // The overlay views kept for updates from fixes, sensor readings, the battery and the
        // timer.
        gpsIcon = (ImageView) findViewById(R.id.gps);
        compassButton = (ImageView) findViewById(R.id.compass_button);

        // Chinese locales get another compass face.
        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            compassButton.setBackgroundResource(R.drawable.compass_cn);
        }

        compassDegree = (TextView) findViewById(R.id.compass_degree);
        compassDirection = (TextView) findViewById(R.id.compass_direction);
        speedometer = (RelativeLayout) findViewById(R.id.speedometer);
        speedometerPointer = (ImageView) findViewById(R.id.speedometer_pointer);
        distanceMount = (TextView) findViewById(R.id.distanceMount);
        speedReading = (TextView) findViewById(R.id.speedReading);
        batteryPercentage = (TextView) findViewById(R.id.batterPercentage);
        localTime = (TextView) findViewById(R.id.localTime);
        recTime = (TextView) findViewById(R.id.recTime);
        altitude = (TextView) findViewById(R.id.altitude);
        altitude.setText(getString(R.string.altitude) + "0" + getString(R.string.meter));
        // A new activity has totalDistance 0.
        String distanceString = ConversionUtils.formatDistance(totalDistance, getString(R.string.km), getString(R.string.meter));
        distanceMount.setText(distanceString);

        // The icon blinks until the handler sees a fix fresher than 3 seconds.
        gpsIconBlinking = true;
        ConversionUtils.startBlinking(gpsIcon);


        RelativeLayout.LayoutParams speedometerPointerParam = (RelativeLayout.LayoutParams) speedometerPointer.getLayoutParams();
        speedometerPointerParam.width = (int) (metrics.widthPixels * 0.0265625);
        int pHeight = (int) (speedometerPointerParam.width * 1.92156863);
        speedometerPointerParam.height = pHeight;
        // Centres the pointer in the speedometer. On 1920x1080 the pointer is 51 wide, so
        // (435-51)/2 = 192; topMargin is 0.0818*388 = 31.
        speedometerPointerParam.leftMargin = (speedometer.getLayoutParams().width - speedometerPointer.getLayoutParams().width) / 2;
        speedometerPointerParam.topMargin = (int) ((0.08184143222506) * speedometer.getLayoutParams().height);// distance between pointer top and speedometer top

        // Pivots are relative to the pointer's own top-left corner: pivotX 435/2-192 = 25 and
        // pivotY 0.555*388-31 = 184, so it turns about a point 55% of the dial height from the
        // dial top.
        int pivotX = speedometer.getLayoutParams().width / 2 - speedometerPointerParam.leftMargin;
        int pivotY = (int) ((0.55498721227621) * speedometer.getLayoutParams().height - speedometerPointerParam.topMargin);// pointer turning axis, measured from the pointer top

        speedometerPointer.setPivotX(pivotX);
        speedometerPointer.setPivotY(pivotY);
        // -120 degrees is the 0 km/h position used by onLocationChanged.
        speedometerPointer.setRotation(-120);


        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with no number filled in.
                Intent phone = new Intent(Intent.ACTION_DIAL);
                startActivity(phone);
            }
        });

        final Button recButton = (Button) findViewById(R.id.rec_button);
        recButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View theView) {
                // Toggles recording. Starting needs all permissions and a successful
                // startRecording, and only then is recording set true and the time reset.
                if (recording) {
                    stopRecording();
                    // 切换背景图片以表示“已经成功处于未录制状态”
                    showStopped();
                } else {
                    // When permissions are missing, the request is shown and nothing records;
                    // after granting, another tap is needed.
                    if (checkPermissions(true)) {
                        if (startRecording()) {
                            recording = true;

                            recTime.setText("00:00");
                            // 切换背景图片以表示“已经成功处于录制状态”
                            recButton.setBackgroundResource(R.drawable.recordbutton_on);
                            recordingStartTime = System.currentTimeMillis();
                        } else {
                            stopRecording(); // 无论如何，确保录制停止
                        }
                    }
                }
            }
        });

        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the preview made by the latest startPreview.
                new SettingsPopup(ConsoleActivity.this, cameraPreview).show();
            }
        });


        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees; the listener is registered in
        // onResume.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Missing permissions are requested here, and the profile is then looked up at the first
        // recording instead. A device without a camera feature closes the activity.
        if (checkPermissions(true)) {
            if (hasCamera(this)) {
                int defaultQuality = qualityHelper.getDefaultQualityId();
                camcorderProfile = CamcorderProfile.get(PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("VIDEO_CLIP_QUALITY", defaultQuality));
            } else {
                finish();
            }
        }
    }

    /**
     * Unregisters the two receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(resolutionReceiver);
    }


    /**
     * Drops the failed clip's files, tears down recorder and camera, reopens the camera with the
     * recording hint, points the preview at it and tries a new clip. When the camera cannot be
     * reopened, startRecording returns false and the console shows stopped.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        clip.deleteFiles();
        stopRecording();
        releaseCamera();
        camera = openCamera();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(true);
            camera.setParameters(parameters);
        }
        // The preview is handed the new camera even when it is null.
        cameraPreview.setCamera(camera);
        if (!startRecording())
            showStopped();
    }

    /**
     * Shows the console as not recording: after a tap on the record button, or when recording has
     * stopped without one.
     */
    private void showStopped() {
        recording = false;
        recTime.setText(R.string.ready);
        findViewById(R.id.rec_button).setBackgroundResource(R.drawable.recordbutton);
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // When either limit is hit, the clip rolls over to the next one. recording and
        // recordingStartTime are left untouched, so the on-screen time keeps counting from the
        // first clip, unless the next clip fails to start.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                // Finish the current clip and start the next one.
                stopRecording();
                // A failed start leaves the console stopped even though the first clip was
                // running.
                if (!startRecording()) {
                    stopRecording(); // 无论如何，确保录制停止
                    showStopped();
                }
                break;
        }
    }

    /**
     * Stops recording before releasing the camera, since the recorder holds it. Setting paused
     * makes the timer thread leave its loop after its current sleep.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        stopRecording();
        showStopped();
        releaseCamera();

        // locationManager stays null when location updates never started, for lack of permission.
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager.removeUpdates(locationListener);
        }


        // Both listeners come back in onResume and startPreview.
        sensorManager.unregisterListener(this);
        orientationListener.disable();
    }

    /**
     * Restarts the sensor, and also the preview and GPS when all permissions are granted, then
     * starts a new timer thread.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Only checks and never asks; without all three permissions there is no preview, no camera
        // and no GPS.
        if (checkPermissions(false)) {
            startPreview();
            startLocationUpdates();
        }

        // The old timer thread still sees paused and ends after its sleep; only then may a new
        // one loop.
        try {
            // The old timer thread still sees paused and ends after its sleep; only then may a new
            // one loop.
            if (timerThread != null)
                timerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        paused = false;

        // Posts message 0 at once and then about once a second, until paused is set.
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!paused) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        timerThread.start();
    }

    /**
     * 电量接收器
     *
     */
    class BatteryReceiver extends BroadcastReceiver {
        /**
         * Shows the battery as a whole percentage, for example level 45 of scale 100 gives 45%,
         * and 3 of 5 gives 60%; multiplying before the integer division keeps the digits.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                batteryPercentage.setText(level * 100 / scale + "%");
            }
        }
    }

    /**
     * A receiver that registers itself, with the context given, for one action.
     */
    public class ResolutionReceiver extends BroadcastReceiver {
        Context context = null;
        ConsoleActivity.ResolutionReceiver receiver = null;

        public ResolutionReceiver(Context context) {
            this.context = context;
            // Keeps a reference to itself so registerAction can pass it to registerReceiver.
            receiver = this;
        }

        /**
         * Each call adds a registration for one more action.
         */
        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(receiver, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {


        }

    }

    /**
     * The azimuth is shifted by 90 degrees and wrapped: a reading of 300 gives 30 and one of 10
     * gives 100. The compass face is turned the other way, so 30 gives 330, the heading text is
     * truncated, and the value also feeds the next GPS sample.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        azimuth = (event.values[0] + 90) % 360;
        compassButton.setRotation(360 - azimuth);
        compassDegree.setText(Integer.toString((int) azimuth) + "°");
        compassDirection.setText(ConversionUtils.getCompassDirection(this, azimuth));
    }
}
