/*
 * Abstract holder of the camera screen's typed views. The constructor hands the binding component,
 * root and local field count to ViewDataBinding, then stores each view passed by the subclass in a
 * public final field that callers read directly. No field is reassigned after construction, so
 * each reference lives as long as the binding.
 */
package com.zenrimex.carcamcorder.core.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CameraScreenBindingBase extends ViewDataBinding {
    /**
     * Filled from slot 1, the adView id.
     */
    @NonNull
    public final LinearLayout adView;

    @NonNull
    public final TextView altitude;

    /**
     * Filled from the view registered under the batterPercentage id.
     */
    @NonNull
    public final TextView batteryPercentage;

    @NonNull
    public final ImageView battery;

    /**
     * The six corner and edge areas are typed only as View, so callers must cast to use anything
     * beyond View methods.
     */
    @NonNull
    public final View bottomCenter;

    @NonNull
    public final View bottomLeft;

    @NonNull
    public final View bottomRight;

    @NonNull
    public final FrameLayout cameraPreview;

    @NonNull
    public final ImageView compassButton;

    @NonNull
    public final TextView compassDegree;

    @NonNull
    public final TextView compassDirection;

    /**
     * Filled from the view registered under the compass_pinter id.
     */
    @NonNull
    public final ImageView compassPointer;

    @NonNull
    public final RelativeLayout dashboard;

    @NonNull
    public final TextView distance;

    @NonNull
    public final TextView distanceMount;

    @NonNull
    public final ImageView gps;

    @NonNull
    public final TextView localTime;

    @NonNull
    public final Button recButton;

    @NonNull
    public final TextView recTime;

    /**
     * The layout's root itself, from slot 0, rather than a child; the subclass clears its tag
     * before tagging it as the binding root.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @NonNull
    public final TextView speedReading;

    @NonNull
    public final TextView speedReadingUnit;

    @NonNull
    public final RelativeLayout speedometer;

    @NonNull
    public final ImageView speedometerPointer;

    @NonNull
    public final View topCenter;

    @NonNull
    public final View topLeft;

    @NonNull
    public final View topRight;

    /**
     * The subclass casts slots into these parameters by position, so swapping two parameters of
     * the same type would still compile but bind the wrong views.
     */
    protected CameraScreenBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout adView
        , TextView altitude
        , TextView batteryPercentage
        , ImageView battery
        , View bottomCenter
        , View bottomLeft
        , View bottomRight
        , FrameLayout cameraPreview
        , ImageView compassButton
        , TextView compassDegree
        , TextView compassDirection
        , ImageView compassPointer
        , RelativeLayout dashboard
        , TextView distance
        , TextView distanceMount
        , ImageView gps
        , TextView localTime
        , Button recButton
        , TextView recTime
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , TextView speedReading
        , TextView speedReadingUnit
        , RelativeLayout speedometer
        , ImageView speedometerPointer
        , View topCenter
        , View topLeft
        , View topRight
    ) {
        // Superclass setup runs before any field below is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView;
        this.altitude = altitude;
        this.batteryPercentage = batteryPercentage;
        this.battery = battery;
        this.bottomCenter = bottomCenter;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.cameraPreview = cameraPreview;
        this.compassButton = compassButton;
        this.compassDegree = compassDegree;
        this.compassDirection = compassDirection;
        this.compassPointer = compassPointer;
        this.dashboard = dashboard;
        this.distance = distance;
        this.distanceMount = distanceMount;
        this.gps = gps;
        this.localTime = localTime;
        this.recButton = recButton;
        this.recTime = recTime;
        this.rootLayout = rootLayout;
        this.speedReading = speedReading;
        this.speedReadingUnit = speedReadingUnit;
        this.speedometer = speedometer;
        this.speedometerPointer = speedometerPointer;
        this.topCenter = topCenter;
        this.topLeft = topLeft;
        this.topRight = topRight;
    }
}
