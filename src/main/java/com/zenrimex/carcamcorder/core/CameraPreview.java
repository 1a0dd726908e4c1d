/*
 * SurfaceView that shows a Camera's live preview on its own surface. It registers as its holder's
 * callback. Whenever the surface changes or a camera is set, the preview is stopped and restarted
 * on this holder. Surface creation and destruction do nothing, and start failures are only logged.
 */
package com.zenrimex.carcamcorder.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder holder;
    private Camera camera;

    public final void setCamera(Camera camera) {
        this.camera = camera;

        try {
            // stopPreview may fail when no preview is running. That failure is ignored so the
            // restart below still runs.
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (Exception e) {
            Log.d(this.logTag, "Error starting camera preview: " + e.getMessage());
        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to attach the preview to, so the call does nothing.
        if (this.holder.getSurface() == null) {
        } else {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }

            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
            } catch (Exception e) {
                Log.d(logTag, "Error starting camera preview: " + e.getMessage());
            }

        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    private final String logTag = "CameraPreview";

    public CameraPreview(Context context, Camera camera) {
        super(context);

        this.camera = camera;
        this.holder = this.getHolder();

        this.holder.addCallback(this);
    }
}
