/*
 * Runs a dashcam-style console screen that records video clips from the camera along with a GPS
 * track, and shows a live preview, compass, speedometer, distance, altitude, battery level and
 * clock. onCreate sizes every overlay as a fraction of the screen and registers the broadcast
 * receivers. onResume opens the camera, starts GPS updates and starts a clock thread that pings
 * clockHandler once a second. The record button calls startRecording and stopRecording. When a
 * clip reaches its duration or size limit, onInfo closes it and opens the next one, and onError
 * discards a failed clip and restarts. onPause stops recording, releases the camera and ends the
 * clock thread; the state between these steps lives in the activity's fields.
 */
package com.zenrimex.carcamcorder.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import com.zenrimex.carcamcorder.core.databinding.CameraScreenBindingBase
import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils
import java.io.IOException
import java.text.DateFormat
import java.util.Date

/**
 * Listens to the orientation sensor for the compass, and to MediaRecorder info and error events to
 * roll over clips and recover from failures.
 */
class ConsoleActivity : AppCompatActivity(), SensorEventListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    /**
     * Enabled only once initCamera has opened a camera, and disabled in onPause.
     */
    private var orientationListener: CameraOrientationListener? = null
    private var batteryReceiver: BatteryReceiver? = null
    private var actionReceiver: ActionReceiver? = null

    /**
     * Wall-clock milliseconds of the latest fix, set by locationListener and read by the clock
     * handler to judge whether the GPS signal is still live.
     */
    private var lastFixTime = 0L

    /**
     * Created on the activity's thread, so the messages that the clock thread sends are handled
     * there and the views can be updated directly. Only messages with what == 0 do anything.
     */
    private var clockHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val now = System.currentTimeMillis()
                // The signal is judged only after the first fix. Before that the icon keeps the
                // blinking started in onCreate.
                lastLocation?.let {
                    // The signal counts as live when the last fix is under 3000 ms old. For
                    // example, a fix 2500 ms ago keeps the icon steady, while one 3100 ms ago
                    // starts it blinking.
                    gpsSignal = now - lastFixTime < 3000
                    if (gpsSignal) {
                        // gpsIconBlinking records the icon's current state, so the icon is changed
                        // only when the signal is gained or lost, not on every one-second tick.
                        if (gpsIconBlinking) {
                            findViewById<ImageView>(R.id.gps).clearAnimation()
                            gpsIconBlinking = false
                        }
                    } else {
                        if (!gpsIconBlinking) {
                            val gpsIcon = findViewById<ImageView>(R.id.gps)
                            ConversionUtils.startBlinking(gpsIcon)
                            gpsIconBlinking = true
                        }
                    }
                }

                val localTimeTextView = findViewById<TextView>(R.id.localTime)
                // Short date and medium time in the device locale, refreshed on every tick.
                val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                val dateString = dateFormat.format(Date(now))
                localTimeTextView.text = dateString

                // Skipped between clips, while stopRecording has cleared the track file and the
                // next clip has not yet opened one.
                if (recording && locationRecorder != null) {
                    val recTimeTextView = findViewById<TextView>(R.id.recTime)
                    // Elapsed whole seconds since the button started recording. For example, 75
                    // 000 ms shows as 01:15.
                    recTimeTextView.text = DateUtils.formatElapsedTime((now - recordStartTime) / 1000)
                }
            }
        }

    }

    /**
     * Set only by the record button, so the timer keeps counting across clip rollovers.
     */
    private var recordStartTime: Long = 0L
    private var locationManager: LocationManager? = null

    /**
     * Written on the main thread and read by the clock thread's loop, which ends once it sees
     * true.
     */
    @Volatile
    private var paused = false
    private var sensorManager: SensorManager? = null
    private var clockThread: Thread? = null

    /**
     * True from a successful start by the button until showStopped clears it.
     */
    private var recording = false
    private var gpsSignal = false
    private var gpsIconBlinking: Boolean = false

    private var orientationSensor: Sensor? = null
    /**
     * Heading in degrees, 0 up to but not including 360, after the +90 shift in onSensorChanged.
     * It is stored in each track sample.
     */
    private var azimuth: Float = 0f
    /**
     * The previous fix. It is the base for the distance step, and it gates the GPS signal check.
     */
    private var lastLocation: Location? = null
    /**
     * Meters summed over all fixes since the activity was created; nothing here resets it.
     */
    private var totalDistance = 0.0

    /**
     * The clip being recorded. onError deletes its files.
     */
    private var clip: Clip? = null
    private var gpsStatusListener: GpsStatus.Listener = NoOpGpsStatusListener

    /**
     * Track file of the current clip. It is non-null from just after prepare until stopRecording
     * writes its footer.
     */
    private var locationRecorder: TrackFile? = null

    private var camera: Camera? = null
    private var preview: CameraPreview? = null
    /**
     * Created in startRecording and released and nulled in stopRecording, so each clip gets a
     * fresh recorder.
     */
    private var mediaRecorder: MediaRecorder? = null

    /**
     * Cached recording profile. A null value makes the next startRecording read the quality again
     * from preferences, and ActionReceiver clears it.
     */
    private var camcorderProfile: CamcorderProfile? = null

    private var qualities: CamcorderQualities? = null
    /**
     * Assigned only at the end of onCreate, so callbacks reach the views through null-checked
     * calls.
     */
    var binding: CameraScreenBindingBase? = null
        private set

    private var adManager: AdProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        val bindingBase = DataBindingUtil.setContentView<CameraScreenBindingBase>(this, com.zenrimex.carcamcorder.core.R.layout.activity_console)
        // Ads appear only when the factory yields a provider.
        ProVersionChecker.instance.adProviderFactory?.createProvider(this)?.let {
            adManager = it
            it.showAds(this, bindingBase.adView)
        }

        qualities = CamcorderQualities()
        orientationListener = CameraOrientationListener(this, this)
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        batteryReceiver = BatteryReceiver()
        // The battery broadcast is sticky, so a first reading reaches BatteryReceiver right after
        // registration.
        registerReceiver(batteryReceiver, batteryFilter)
        actionReceiver = ActionReceiver(this)
        // Unregistered in onDestroy, together with the battery receiver.
        actionReceiver!!.registerAction("com.zenrimex.resolutionChanged")

        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // Every overlay below is sized and placed as a fraction of the screen's width or height,
        // so the layout keeps its proportions across displays.
        windowManager.defaultDisplay.getMetrics(displayMetrics)


        //region RecButton

        val recButtonLayoutParam =
                bindingBase.recButton.layoutParams as RelativeLayout.LayoutParams
        // For example, a screen 1920 px wide gives a 180 px button. The left margin of (1920 -
        // 180) / 2 = 870 then centers it horizontally.
        val recBtnLength = (displayMetrics.widthPixels * 0.09375).toInt()
        recButtonLayoutParam.width = recBtnLength
        recButtonLayoutParam.height = recBtnLength
        recButtonLayoutParam.leftMargin = (displayMetrics.widthPixels - recBtnLength) / 2
        recButtonLayoutParam.bottomMargin = (displayMetrics.heightPixels * 0.02037037037037).toInt()

        //endregion

        //region Compass

        val compassBgLayoutParam =
            bindingBase.compassButton.layoutParams as RelativeLayout.LayoutParams
        // The compass background is square, and its side is taken from the screen width.
        val compassBgSize = (displayMetrics.widthPixels * 0.20989583333333).toInt()
        compassBgLayoutParam.height = compassBgSize
        compassBgLayoutParam.width = compassBgSize
        val compassBgMargin = (displayMetrics.heightPixels * 0.00260416666667).toInt()
        compassBgLayoutParam.bottomMargin = compassBgMargin
        compassBgLayoutParam.leftMargin = compassBgMargin

        val compassPtrLayoutParam =
            bindingBase.compassPointer.layoutParams as RelativeLayout.LayoutParams
        val compassPtrWidth = (displayMetrics.widthPixels * 0.05104166666667).toInt()
        compassPtrLayoutParam.width = compassPtrWidth

        val compassPtrHeight = (displayMetrics.heightPixels * 0.13518518518519).toInt()
        compassPtrLayoutParam.height = compassPtrHeight
        // Centers the pointer over the compass background. Half the difference in size is added to
        // the background's own margin, on both axes.
        compassPtrLayoutParam.leftMargin =
                (compassBgLayoutParam.width - compassPtrWidth) / 2 + compassBgLayoutParam.leftMargin
        compassPtrLayoutParam.bottomMargin =
                (compassBgLayoutParam.height - compassPtrHeight) / 2 + compassBgLayoutParam.bottomMargin

        val compassDirectionLayoutParam =
            bindingBase.compassDirection.layoutParams as RelativeLayout.LayoutParams

        compassDirectionLayoutParam.width = (displayMetrics.widthPixels * 0.084375).toInt()
        compassDirectionLayoutParam.height = (displayMetrics.heightPixels * 0.08703703703704).toInt()
        compassDirectionLayoutParam.leftMargin = (displayMetrics.widthPixels * 0.22135416666667).toInt()
        compassDirectionLayoutParam.bottomMargin = (displayMetrics.heightPixels * 0.04259259259259).toInt()

        val compassDegreeLayoutParam =
            bindingBase.compassDegree.layoutParams as RelativeLayout.LayoutParams

        compassDegreeLayoutParam.width = (displayMetrics.widthPixels * 0.1421875).toInt()
        compassDegreeLayoutParam.height = (displayMetrics.heightPixels * 0.10925925925926).toInt()
        compassDegreeLayoutParam.leftMargin =
                (displayMetrics.widthPixels * 0.22135416666667).toInt()
        compassDegreeLayoutParam.bottomMargin =
                (displayMetrics.heightPixels * 0.13055555555556).toInt()


        //endregion

        //region Speedometer
        val speedoMeterLayoutParam =
            bindingBase.speedometer.layoutParams as RelativeLayout.LayoutParams

        speedoMeterLayoutParam.width = (displayMetrics.widthPixels * 0.2265625).toInt()
        // Height follows from width, so the dial keeps its aspect ratio on any screen.
        speedoMeterLayoutParam.height = (speedoMeterLayoutParam.width * 0.89195402).toInt()
        speedoMeterLayoutParam.rightMargin = 0
        speedoMeterLayoutParam.bottomMargin = 0

        val distanceViewLayoutParam =
            bindingBase.distanceMount.layoutParams as RelativeLayout.LayoutParams

        distanceViewLayoutParam.width = (displayMetrics.widthPixels * 0.1421875).toInt()
        distanceViewLayoutParam.height = (displayMetrics.heightPixels * 0.10925925925926).toInt()
        distanceViewLayoutParam.rightMargin =
                (displayMetrics.widthPixels * 0.23).toInt()
        distanceViewLayoutParam.bottomMargin =
                (displayMetrics.heightPixels * 0.13055555555556).toInt()

        val distanceTextLayoutParam =
            bindingBase.distance.layoutParams as RelativeLayout.LayoutParams

        distanceTextLayoutParam.width = (displayMetrics.widthPixels * 0.084375).toInt()
        distanceTextLayoutParam.height = (displayMetrics.heightPixels * 0.08703703703704).toInt()
        distanceTextLayoutParam.rightMargin =
                (displayMetrics.widthPixels * 0.23).toInt()
        distanceTextLayoutParam.bottomMargin =
                (displayMetrics.heightPixels * 0.04259259259259).toInt()

        val speedReadingLayoutParam =
            bindingBase.speedReading.layoutParams as RelativeLayout.LayoutParams

        speedReadingLayoutParam.width = (displayMetrics.widthPixels * 0.09166666666667).toInt()
        speedReadingLayoutParam.height = (speedReadingLayoutParam.width * 0.44318181818182).toInt()
        speedReadingLayoutParam.rightMargin =
                (displayMetrics.widthPixels * 0.06822916666667).toInt()
        speedReadingLayoutParam.bottomMargin =
                (displayMetrics.heightPixels * 0.12685185185185).toInt()

        val speedUnitLayoutParam =
            bindingBase.speedReadingUnit.layoutParams as RelativeLayout.LayoutParams

        speedUnitLayoutParam.width = (displayMetrics.widthPixels * 0.06875).toInt()
        speedUnitLayoutParam.height = (speedUnitLayoutParam.width * 0.31060606060606).toInt()
        speedUnitLayoutParam.rightMargin =
                (displayMetrics.widthPixels * 0.08072916666667).toInt()
        speedUnitLayoutParam.bottomMargin =
                (displayMetrics.heightPixels * 0.09074074074074).toInt()

        //endregion

        //region Top_Panel
        val gpsLayoutParam =
            bindingBase.gps.layoutParams as RelativeLayout.LayoutParams

        gpsLayoutParam.width = (displayMetrics.widthPixels * 0.01666666666667).toInt()
        // Square icon.
        gpsLayoutParam.height = gpsLayoutParam.width
        gpsLayoutParam.leftMargin =
                (displayMetrics.widthPixels * 0.62).toInt()
        gpsLayoutParam.topMargin =
                (displayMetrics.heightPixels * 0.01203703703704).toInt()

        val batteryViewLayoutParam =
            bindingBase.battery.layoutParams as RelativeLayout.LayoutParams
        batteryViewLayoutParam.width = (displayMetrics.widthPixels * 0.025).toInt()
        batteryViewLayoutParam.height = (batteryViewLayoutParam.width * 0.52083333333333).toInt()
        batteryViewLayoutParam.leftMargin =
                (displayMetrics.widthPixels * 0.65).toInt()
        batteryViewLayoutParam.topMargin =
                (displayMetrics.heightPixels * 0.01388888888889).toInt()

        val percentageViewLayoutParam =
            bindingBase.batteryPercentage.layoutParams as RelativeLayout.LayoutParams
        percentageViewLayoutParam.width = (displayMetrics.widthPixels * 0.05).toInt()
        percentageViewLayoutParam.height = (percentageViewLayoutParam.width * 0.58333333333333).toInt()
        percentageViewLayoutParam.leftMargin =
                (displayMetrics.widthPixels * 0.683).toInt()
        percentageViewLayoutParam.topMargin = 0

        val timeViewLayoutParam =
            bindingBase.localTime.layoutParams as RelativeLayout.LayoutParams
        timeViewLayoutParam.width = (displayMetrics.widthPixels * 0.19).toInt()
        timeViewLayoutParam.height = (timeViewLayoutParam.width * 0.15).toInt()
        timeViewLayoutParam.topMargin = 0

        val recTimeViewLayoutParam =
            bindingBase.recTime.layoutParams as RelativeLayout.LayoutParams
        recTimeViewLayoutParam.width = (displayMetrics.widthPixels * 0.1125).toInt()
        recTimeViewLayoutParam.height = (recTimeViewLayoutParam.width * 0.3).toInt()
        recTimeViewLayoutParam.topMargin = (displayMetrics.heightPixels * 0.036).toInt()

        val altitudeViewLayoutParam =
            bindingBase.altitude.layoutParams as RelativeLayout.LayoutParams
        altitudeViewLayoutParam.width = (displayMetrics.widthPixels * 0.1).toInt()
        altitudeViewLayoutParam.height = (altitudeViewLayoutParam.width * 0.3).toInt()
        altitudeViewLayoutParam.leftMargin =
                (displayMetrics.widthPixels * 0.3).toInt()
        altitudeViewLayoutParam.topMargin = 0


        //endregion

        //region Buttons

        val buttonTopLeftWidth = (displayMetrics.widthPixels * 0.22017045454545).toInt()
        // Each button's height is derived from its width, which keeps the image's aspect ratio.
        val buttonTopLeftHeight = (buttonTopLeftWidth * 0.68817204301075).toInt()

        (bindingBase.topLeft.layoutParams as RelativeLayout.LayoutParams).height = buttonTopLeftHeight
        bindingBase.topLeft.layoutParams.width = buttonTopLeftWidth

        val buttonTopCenterWidth = (displayMetrics.widthPixels * 0.70470328282828).toInt()
        val buttonTopCenterHeight = (buttonTopCenterWidth * 0.14893617021277).toInt()

        (bindingBase.topCenter.layoutParams as RelativeLayout.LayoutParams).height = buttonTopCenterHeight
        bindingBase.topCenter.layoutParams.width = buttonTopCenterWidth

        val buttonTopRightWidth = (displayMetrics.widthPixels * 0.22017045454545).toInt()
        val buttonTopRightHeight = (buttonTopRightWidth * 0.68817204301075).toInt()

        (bindingBase.topRight.layoutParams as RelativeLayout.LayoutParams).height = buttonTopRightHeight
        bindingBase.topRight.layoutParams.width = buttonTopRightWidth

        val buttonBottomLeftWidth = (displayMetrics.widthPixels * 0.42692550505051).toInt()
        val buttonBottomLeftHeight = (buttonBottomLeftWidth * 0.68391866913124).toInt()

        (bindingBase.bottomLeft.layoutParams as RelativeLayout.LayoutParams).height = buttonBottomLeftHeight
        bindingBase.bottomLeft.layoutParams.width = buttonBottomLeftWidth

        val buttonBottomCenterWidth = (displayMetrics.widthPixels * 0.46006944444444).toInt()
        val buttonBottomCenterHeight = (buttonBottomCenterWidth * 0.37049742710120).toInt()

        (bindingBase.bottomCenter.layoutParams as RelativeLayout.LayoutParams).height = buttonBottomCenterHeight
        bindingBase.bottomCenter.layoutParams.width = buttonBottomCenterWidth

        val buttonBottomRightWidth = (displayMetrics.widthPixels * 0.42692550505051).toInt()
        val buttonBottomRightHeight = (buttonBottomRightWidth * 0.68391866913124).toInt()

        (bindingBase.bottomRight.layoutParams as RelativeLayout.LayoutParams).height = buttonBottomRightHeight
        bindingBase.bottomRight.layoutParams.width = buttonBottomRightWidth
        //endregion

        bindingBase.altitude.text = getString(R.string.altitude) + 0 + getString(R.string.meter)
        // Shows the starting total distance of 0 until fixes add to it.
        bindingBase.distance.text = ConversionUtils.formatDistance(totalDistance, getString(R.string.km), getString(R.string.meter))
        // Matches the startBlinking call on the next line. The clock handler then treats the icon
        // as shown until a fresh fix arrives.
        gpsIconBlinking = true
        ConversionUtils.startBlinking(bindingBase.gps)

        //region Speed Pointer

        val speedoMeterPointerLayoutParam =
            bindingBase.speedometerPointer.layoutParams as RelativeLayout.LayoutParams
        // For example, on a 1920 px wide screen the pointer is 51 px wide and 98 px tall.
        speedoMeterPointerLayoutParam.width = (displayMetrics.widthPixels * 0.0265625).toInt()
        speedoMeterPointerLayoutParam.height = (speedoMeterPointerLayoutParam.width * 1.92156863).toInt()

        // Centers the pointer across the dial. With a 435 px dial and a 51 px pointer, the margin
        // is (435 - 51) / 2 = 192.
        speedoMeterPointerLayoutParam.leftMargin =
                (speedoMeterLayoutParam.width - bindingBase.speedometerPointer.layoutParams.width) / 2

        speedoMeterPointerLayoutParam.topMargin =
                (bindingBase.speedometer.layoutParams.height * 0.08184143222506).toInt()

        // The pivot is given in the pointer's own coordinates: a point on the dial minus the
        // pointer's margin. With the numbers above, 435 / 2 - 192 = 25, which puts the pivot on
        // the dial's center line.
        val sMPtrImageOriginalX =
                bindingBase.speedometer.layoutParams.width / 2 - speedoMeterPointerLayoutParam.leftMargin
        val sMPtrImageOriginalY =
                (bindingBase.speedometer.layoutParams.height * 0.55498721227621 - speedoMeterPointerLayoutParam.topMargin).toInt()

        bindingBase.speedometerPointer.pivotX = sMPtrImageOriginalX.toFloat()
        bindingBase.speedometerPointer.pivotY = sMPtrImageOriginalY.toFloat()
        // -120 degrees is 0 km/h under the speed - 120 mapping in locationListener.
        bindingBase.speedometerPointer.rotation = -120.0f

        //endregion

        // Top_Left Phone Button
        bindingBase.topLeft
                .setOnClickListener(
                        object : View.OnClickListener {

                            override fun onClick(view: View) {
                                // Opens the dialer with no number filled in.
                                val i = Intent(Intent.ACTION_DIAL)
                                startActivity(i)
                            }
                        }
                )
        bindingBase.recButton.setOnClickListener(RecordButtonListener(bindingBase, this))
        bindingBase.topRight
                .setOnClickListener(
                        object : View.OnClickListener {

                            override fun onClick(view: View) {
                                // Passes the current preview, which is still null until a camera
                                // has been opened.
                                MoreFunctionPopup(this@ConsoleActivity, preview).show()
                            }
                        }
                )

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager?
        orientationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        // With request set to true, missing permissions are requested and the profile is not read.
        // startRecording then loads it when first needed.
        if (checkPermissions(true)) {
            if (hasCameraFeature(this@ConsoleActivity)) {
                val defQuality = qualities!!.defaultQualityId
                // Saved quality id, falling back to the id that CamcorderQualities gives as
                // default.
                val prefsQuality = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "VIDEO_CLIP_QUALITY", defQuality)
                camcorderProfile = CamcorderProfile.get(prefsQuality)
            } else {
                // A device without any camera closes the console.
                finish()
            }
        }
        binding = bindingBase
    }

    private fun hasCameraFeature(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Checks location, camera and microphone permissions. With request set, any missing ones are
     * asked for with request code 3 and false is returned. The answer arrives later in
     * onRequestPermissionsResult. Without request, it only reports whether all three are granted.
     */
    private fun checkPermissions(request: Boolean): Boolean {
        val deniedPermissions = ArrayList<String>()

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(android.Manifest.permission.CAMERA)
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(android.Manifest.permission.RECORD_AUDIO)
        }

        return if (request) {
            if (deniedPermissions.size > 0) {
                Log.e("ConsoleActivity", "isAllPermissionGranted: $deniedPermissions")
                // Code 3 is the one that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, deniedPermissions.toTypedArray(), 3)
                false
            } else {
                true
            }
        } else {
            deniedPermissions.size == 0
        }
    }

    /**
     * Posted from onResume. It schedules hideUiRunnable 300 ms later.
     */
    private val delayedHideRunnable = Runnable { postHideSystemUi() }

    private val handler = Handler()

    /**
     * Hides the status and navigation bars. Immersive sticky lets a swipe show them briefly before
     * they hide again.
     */
    private val hideUiRunnable = Runnable {
        binding?.rootLayout?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun postHideSystemUi() {
        handler.postDelayed(hideUiRunnable, 300)
    }

    /**
     * Calling this again does nothing, because camera is left null.
     */
    private fun releaseCamera() {
        camera?.release()
        camera = null
    }

    private fun initCamera() {
        // Null when no camera could be opened. The rest of setup is then skipped.
        camera = openCamera()
        camera?.let {

            val params = it.parameters
            val sizes = params.supportedPreviewSizes
            // Takes the first size in the list the camera reports, whatever its order.
            val previewSize = sizes[0]
            params.setPreviewSize(previewSize.width, previewSize.height)
            // Hints the driver that this camera will be used for video recording.
            params.setRecordingHint(true)
            it.parameters = params

            // Only runs when a camera was opened. If openCamera returns null, no preview is added
            // and the orientation listener stays off. The preview of the last resume, on the
            // camera released since, gives way to the new one.
            binding?.cameraPreview?.removeView(preview)
            preview = CameraPreview(this, it)
            orientationListener?.enable()
            binding?.cameraPreview?.addView(preview)
        }

    }

    /**
     * Only onLocationChanged does any work; the other callbacks are empty.
     */
    private var locationListener: LocationListener = object : LocationListener {
        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, aStatus: Int, extras: Bundle) {
        }

        override fun onLocationChanged(location: Location) {
            // Set before the try block, so the signal check counts this fix even if writing the
            // sample fails.
            lastFixTime = System.currentTimeMillis()
            try {
                // Writes a sample only while a track file is open, that is, during recording, and
                // includes the current compass azimuth.
                locationRecorder?.addLocation(
                    SensorSample(
                        lastFixTime,
                        location.latitude,
                        location.longitude,
                        location.altitude,
                        location.speed,
                        location.accuracy,
                        SensorSample.defaultType(),
                        azimuth,
                    )
                )

                // km/h, clamped to the dial's 0..240 range
                var speed = (location.speed * 3.6).toFloat()
                if (speed > 240) {
                    speed = 240f
                }
                if (speed < 0) {
                    speed = 0f
                }
                binding?.run {
                    // 0 km/h maps to -120 degrees, 120 km/h to 0 and 240 km/h to +120.
                    speedometerPointer.rotation = (speed - 120)
                    speedReading.text = speed.toInt().toString()
                    altitude.text = getString(R.string.altitude) + location.altitude.toInt() + getString(R.string.meter)
                    // The first fix has no previous one, so it adds no distance.
                    lastLocation?.let { last ->
                        val distance = last.distanceTo(location)
                        // A fix at the same spot leaves the total and its text unchanged.
                        if (distance > 0) {
                            totalDistance += distance
                            this.distance.text = ConversionUtils.formatDistance(totalDistance, getString(R.string.km), getString(R.string.meter))
                        }
                    }
                }
                // Stored after the comparison, so the next fix measures its step from this one.
                lastLocation = location
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Runs on every resume and is undone in onPause. A minimum time and distance of 0 deliver
     * every GPS fix. Without fine-location permission nothing is registered.
     */
    private fun startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager == null) {
                locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            }
            locationManager?.addGpsStatusListener(gpsStatusListener)

            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener)
        }
    }

    /**
     * Returns true only when the recorder has started and the track header is written. Every
     * failure after the recorder exists calls stopRecording, which releases it, so a retry builds
     * a new one.
     */
    private fun startRecording(): Boolean {
        // Another app may hold the camera; nothing records without it.
        if (camera == null) {
            return false
        }
        // The camera is unlocked only when a new recorder takes it over.
        if (mediaRecorder == null) {
            mediaRecorder = MediaRecorder()
            mediaRecorder?.setOnInfoListener(this)
            mediaRecorder?.setOnErrorListener(this)
            camera?.unlock()
            mediaRecorder?.setCamera(camera)
        }

        mediaRecorder?.let { recorder ->
            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
            // Defaults to 300 000 ms, which is five minutes.
            val maxDuration = sharedPreference.getInt("MAX_DURATION_MS", 5 * 60 * 1000)

            // MediaRecorder needs the sources set before the profile, and all of these settings
            // made before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            // Reloaded after ActionReceiver has cleared the cache, or when onCreate did not load
            // it.
            if (camcorderProfile == null) {
                val defaultQuality = qualities!!.defaultQualityId
                val qualityId = sharedPreference.getInt("VIDEO_CLIP_QUALITY", defaultQuality)
                camcorderProfile = CamcorderProfile.get(qualityId)
            }
            recorder.setProfile(camcorderProfile)

            // Each call takes whatever clip the storage reports as current.
            clip = CoreApplication.companion.storage?.currentClip
            recorder.setOutputFile(clip!!.videoFile.toString())

            // The preview was built in initCamera around the same camera.
            val surface = preview!!.holder
            recorder.setPreviewDisplay(surface.surface)

            recorder.setMaxDuration(maxDuration)
            CoreApplication.companion.storage?.let {
                // Reaching this size, or the duration above, triggers onInfo, which rolls over to
                // the next clip.
                recorder.setMaxFileSize(it.getFreeStorageBudget(this))
            }
            try {
                recorder.prepare()
            } catch (aE: IllegalStateException) {
                Log.e("ConsoleActivity", "IllegalStateException preparing MediaRecorder: " + aE.message)
                // stop fails here, since the recorder never started. stopRecording catches that,
                // then resets and releases the recorder.
                stopRecording()
                return false
            } catch (aE: IOException) {
                Log.e("ConsoleActivity", "IOException preparing MediaRecorder: " + aE.message)
                stopRecording()
                // Takes the camera back after the unlock above.
                camera?.lock()
                return false
            }

            // Opened after a successful prepare. Its header is written only after the recorder
            // starts.
            locationRecorder = TrackFile(clip!!.metaFile, "device", "1.0", SensorSample.defaultInterval())

            try {
                recorder.start()
            } catch (aE: IllegalStateException) {
                Log.e("ConsoleActivity", "IOException start MediaRecorder: " + aE.message)
                stopRecording()
                return false
            }
            try {
                locationRecorder?.writeHeader()
            } catch (aE: IOException) {
                Log.e("ConsoleActivity", "IOException start LocationRecorder: " + aE.message)
                stopRecording()
                return false
            }
            return true
        }
        return false
    }

    /**
     * Does nothing for parts that don't exist, so it may run when nothing is recording. The
     * recorder is stopped and reset, then the track footer is written, then the recorder is
     * released.
     */
    private fun stopRecording() {
        mediaRecorder?.let { recorder ->
            try {
                // Throws IllegalStateException when the recorder never started. The error is
                // logged and cleanup continues.
                recorder.stop()
            } catch (aE: IllegalStateException) {
                Log.e("ConsoleActivity", "IllegalStateException stop MediaRecorder: " + aE.message)
            }

            recorder.reset()
        }

        locationRecorder?.let {
            try {
                // A failed footer is logged, and the track file is dropped anyway.
                it.writeFooter()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            locationRecorder = null
        }
        
        mediaRecorder?.let {
            it.release()
            // clean up the MediaRecorder object
            mediaRecorder = null
        }
    }

    /**
     * Toggles recording. A tap while recording stops it; otherwise the tap starts it, but only
     * when all permissions are already granted.
     */
    inner class RecordButtonListener(
        private val binding: CameraScreenBindingBase,
        private val activity: ConsoleActivity
    ) : View.OnClickListener {
        
        override fun onClick(view: View) {
            when {
                activity.recording -> {
                    activity.stopRecording()
                    activity.showStopped()
                }
                // With permissions missing, a request is shown and nothing starts.
                activity.checkPermissions(true) -> {
                    if (activity.startRecording()) {
                        activity.recording = true
                        binding.recTime.text = "00:00"
                        view.setBackgroundResource(R.drawable.recordbutton_on)
                        // Read by the clock handler to show elapsed time.
                        activity.recordStartTime = System.currentTimeMillis()
                    } else {
                        // When startRecording has already cleaned up, this call finds nothing left
                        // to release.
                        activity.stopRecording()
                    }
                }
            }
        }
    }

    /**
     * Reapplies the back camera's display orientation every time the device turns.
     */
    class CameraOrientationListener(context: Context, private val activity: ConsoleActivity)
        : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            activity.camera?.let {
                ConversionUtils.setCameraDisplayOrientation(activity, Camera.CameraInfo.CAMERA_FACING_BACK, it)
            }
        }
    }

    companion object {

        /**
         * Returns null instead of throwing when the camera cannot be opened.
         */
        fun openCamera(): Camera? {
            var c: Camera? = null
            try {
                c = Camera.open()
            } catch (e: Exception) {
                // Camera is not available (in use or does not exist)
            }

            return c
        }
    }

    override fun onAccuracyChanged(aSensor: Sensor, aAccuracy: Int) {
    }

    /**
     * Shifts the raw heading by 90 degrees. For example, 300 becomes 390 % 360 = 30.
     */
    override fun onSensorChanged(aEvent: SensorEvent) {
        val prevAzimuth = azimuth
        azimuth = (aEvent.values[0] + 90) % 360

        // Turns the dial from the old heading to the new one around its center. The angles are
        // negated, so the dial turns against the heading.
        val ra = RotateAnimation(360 - prevAzimuth, 360 - azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)

        // A 10 ms step, with fillAfter keeping the dial at its final angle between events.
        ra.duration = 10
        ra.interpolator = LinearInterpolator()
        ra.fillAfter = true
        binding?.compassButton?.startAnimation(ra)
        binding?.let {
            it.compassDegree.text = "" + azimuth.toInt() + "°"
            it.compassDirection.text = ConversionUtils.getCompassDirection(this@ConsoleActivity, azimuth)
        }
    }

    /**
     * The results are ANDed, so any single denial yields 0 and shows a snackbar that stays until
     * dismissed. An empty result, as when the prompt is cancelled, leaves 1 and shows nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 3) {
            var granted = 1
            for (result in grantResults) {
                granted = granted and if (result == PackageManager.PERMISSION_GRANTED) 1 else 0
            }
            if (granted == 0) {
                binding?.let { bindingBase ->
                    Snackbar.make(bindingBase.rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // OK asks for the missing permissions again.
                                    checkPermissions(true)
                                }
                            })
                            .show()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Discards the failed clip, reopens the camera and tries to record again. If that fails, the
     * console shows as stopped.
     */
    override fun onError(mr: MediaRecorder, what: Int, extra: Int) {
        clip!!.deleteFiles()
        stopRecording()
        releaseCamera()
        camera = openCamera()
        camera?.let { cam ->
            cam.parameters?.let { params ->
                params.setRecordingHint(true)
                cam.parameters = params
            }
        }
        preview?.setCamera(camera)
        // stopRecording nulled the recorder, so a new one takes over the reopened camera.
        if (!startRecording()) {
            showStopped()
        }
    }

    /**
     * Shows the console as not recording: after a tap on the record button, or when recording has
     * stopped without one.
     */
    private fun showStopped() {
        recording = false
        binding?.recTime?.setText(R.string.ready)
        binding?.recButton?.setBackgroundResource(R.drawable.recordbutton)
    }

    /**
     * Reaching either limit closes the current clip and opens the next one. The recording flag and
     * recordStartTime are left alone, so the on-screen timer keeps counting across clips, unless the
     * next clip fails to start. Other info codes are ignored.
     */
    override fun onInfo(mr: MediaRecorder, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording()
            if (!startRecording()) {
                stopRecording()
                showStopped()
                return
            }
        }
    }

    /**
     * Stops recording before releasing the camera the recorder uses. It then removes location
     * updates and sensor listeners, and the paused flag ends the clock thread.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        stopRecording()
        showStopped()
        releaseCamera()
        locationManager?.let { manager ->
            manager.removeGpsStatusListener(gpsStatusListener)
            manager.removeUpdates(locationListener)
        }
        // Relies on onCreate having set the sensor manager and the orientation listener.
        sensorManager!!.unregisterListener(this)
        orientationListener!!.disable()

    }

    override fun onResume() {
        super.onResume()
        sensorManager!!.registerListener(
                this,
                orientationSensor,
                SensorManager.SENSOR_DELAY_NORMAL
        )
        // Only checks, without asking. Without permissions there is no camera and no GPS until a
        // later resume.
        if (checkPermissions(false)) {
            initCamera()
            startLocationUpdates()
        }

        handler.post(delayedHideRunnable)
        // The old clock thread still sees paused and ends after its sleep; only then may a new
        // one loop.
        try {
            // Blocks until the previous clock thread has finished its last sleep.
            clockThread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        paused = false
        // Sends one tick a second to clockHandler until paused becomes true.
        clockThread = Thread(Runnable {
            while (!paused) {
                val msg = Message()
                msg.what = 0
                clockHandler.sendMessage(msg)
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        })
        clockThread!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters both receivers registered in onCreate.
        unregisterReceiver(batteryReceiver)
        unregisterReceiver(actionReceiver)
    }

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(aContext: Context, aIntent: Intent) {
            val action = aIntent.action
            if (Intent.ACTION_BATTERY_CHANGED == action) {
                val level = aIntent.getIntExtra("level", 0)
                val scale = aIntent.getIntExtra("scale", 100)
                binding?.batteryPercentage?.let {
                    // Integer percentage. For example, level 45 with scale 50 shows 90%. A missing
                    // level reads as 0%.
                    it.text = "${level * 100 / scale}%"
                }
            }
        }
    }

    /**
     * Registers itself for each action passed to registerAction. onReceive drops the cached
     * camcorder profile, so the next recording reads the chosen resolution.
     */
    inner class ActionReceiver(private var context: Context?) : BroadcastReceiver() {
        private var selfReceiver: ActionReceiver

        init {
            selfReceiver = this
        }

        override fun onReceive(aContext: Context, aIntent: Intent) {
            // The next startRecording reads the quality again from preferences.
            camcorderProfile = null
        }

        fun registerAction(aAction: String) {
            val filter = IntentFilter()
            filter.addAction(aAction)
            // Registers with the context given to the constructor.
            context!!.registerReceiver(selfReceiver, filter)
        }
    }

}
