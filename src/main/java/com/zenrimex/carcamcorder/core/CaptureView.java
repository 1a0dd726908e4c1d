/*
 * Abstract base for capture views. It keeps the context and parent ViewGroup passed in and exposes
 * them to subclasses, which supply starting, per-sample and per-frame handling, stopping and
 * release. The class itself enforces no call order.
 */
package com.zenrimex.carcamcorder.core;

import android.content.Context;
import android.view.ViewGroup;

import com.zenrimex.carcamcorder.core.FileNames.PathCallback;

public abstract class CaptureView {
    private Context context;
    private ViewGroup parent;

    public abstract void start();

    public abstract void onSample(SensorSample sample);

    public abstract void onSampleWithListener(SensorSample sample, PathCallback callback);

    public abstract void onFrame(RecordingSession session);

    public abstract void stop();

    protected final Context getContext() {
        return context;
    }

    protected final ViewGroup getParent() {
        return parent;
    }

    public abstract void release();

    public CaptureView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }
}
