/*
 * Shared fixture for the Robolectric tests. setUp() must run before an activity is built, because
 * it installs the camera, camcorder profiles, storage stats and permissions the activity reads
 * when it starts. waitFor() alternates main-looper idling with short sleeps so work on other
 * threads can post its results. texts() flattens the visible text of a view tree for whole-screen
 * assertions.
 */
package com.zenrimex.carcamcorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Sets the host up as a phone with a back camera, three camcorder profiles, mounted storage and
 * the app's permissions granted, and a few ways to look at the screens.
 */
public final class Device {
    /**
     * This is eight GiB, 8,589,934,592 bytes. setUp registers it as FREE_BYTES / 4096 = 2,097,152
     * available blocks, and PopupsTest's record-time estimates are computed from it.
     */
    public static final long FREE_BYTES = 8L * 1024 * 1024 * 1024;

    private Device() {
    }

    /**
     * Passing false leaves the three permissions ungranted, so the activity has to request them.
     */
    public static Application setUp(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Profiles go to camera 0 from highest to lowest quality. Each carries 128,000 bit/s of
        // audio on top of its video rate, so 720p totals 8,128,000 bit/s.
        addProfile(CamcorderProfile.QUALITY_1080P, 1920, 1080, 16_000_000);
        addProfile(CamcorderProfile.QUALITY_720P, 1280, 720, 8_000_000);
        addProfile(CamcorderProfile.QUALITY_480P, 720, 480, 2_000_000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 4 Mi total blocks and 2 Mi free blocks for the external storage directory,
        // with FREE_BYTES / 4096 as the available count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 2 * 1024 * 1024,
                (int) (FREE_BYTES / 4096));
        return app;
    }

    private static void addProfile(int quality, int width, int height, int videoBitRate) {
        // Only the quality, video bit rate and frame size differ between profiles. All three share
        // 30 fps and 48 kHz stereo audio at 128,000 bit/s.
        ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                10, quality, 2, 2, videoBitRate, 30, width, height, 3, 128_000, 48_000, 2));
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work between
     * tries; fails after five seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is five seconds ahead. The condition is checked after each idle, so one
        // that already holds returns without sleeping. An interrupted sleep fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts of every shown TextView under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, and empty TextViews add nothing.
        // Children are walked in index order, so the list comes out depth-first.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
