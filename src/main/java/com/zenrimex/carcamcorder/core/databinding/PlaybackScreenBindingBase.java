/*
 * Abstract holder of the playback screen's 27 typed views: statistics text, map and thumbnail
 * containers, the video view and its controls. The constructor hands the binding component, root
 * and local field count to ViewDataBinding, then stores each view in a public final field that
 * callers read directly. The root layout is not among these fields; the subclass keeps it
 * privately.
 */
package com.zenrimex.carcamcorder.core.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.carcamcorder.core.ui.HorizontalListView;

public abstract class PlaybackScreenBindingBase extends ViewDataBinding {
    /**
     * Filled from slot 1, the adView id.
     */
    @NonNull
    public final LinearLayout adView;

    @NonNull
    public final TextView allSessionStatistic;

    @NonNull
    public final TextView curPosition;

    @NonNull
    public final TextView endingPoint;

    @NonNull
    public final TextView endingTime;

    /**
     * Left-hand panel, a ScrollView from slot 5; the session texts below are registered at slots 6
     * to 14.
     */
    @NonNull
    public final ScrollView leftPanel;

    @NonNull
    public final ProgressBar loadProgressBar;

    @NonNull
    public final RelativeLayout mainView;

    @NonNull
    public final ImageView mapButton;

    @NonNull
    public final LinearLayout mapContainer;

    @NonNull
    public final RelativeLayout mediaControlPanel;

    /**
     * Typed only as View, so callers must cast to use more than View methods; zoom is typed the
     * same way.
     */
    @NonNull
    public final View playPause;

    @NonNull
    public final ImageView roundPlayButton;

    /**
     * Filled from slot 27, the highest slot the subclass registers.
     */
    @NonNull
    public final SeekBar seekVideo;

    @NonNull
    public final TextView sessionAverageSpeed;

    @NonNull
    public final TextView sessionDistance;

    @NonNull
    public final TextView sessionDuration;

    @NonNull
    public final TextView sessionMaxSpeed;

    @NonNull
    public final TextView sessionMinSpeed;

    /**
     * A HorizontalListView from slot 4, the only field here of a class from this codebase.
     */
    @NonNull
    public final HorizontalListView sessionThumbs;

    @NonNull
    public final TextView startingPoint;

    @NonNull
    public final TextView startingTime;

    @NonNull
    public final TextView totalDuration;

    @NonNull
    public final TextView videoInfo;

    @NonNull
    public final RelativeLayout videoPanel;

    /**
     * Filled from slot 18, nested beside slots 19 to 27 in the id table.
     */
    @NonNull
    public final VideoView videoView;

    @NonNull
    public final View zoom;

    /**
     * The subclass casts slots into these parameters by position, so swapping two parameters of
     * the same type would still compile but bind the wrong views.
     */
    protected PlaybackScreenBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout adView
        , TextView allSessionStatistic
        , TextView curPosition
        , TextView endingPoint
        , TextView endingTime
        , ScrollView leftPanel
        , ProgressBar loadProgressBar
        , RelativeLayout mainView
        , ImageView mapButton
        , LinearLayout mapContainer
        , RelativeLayout mediaControlPanel
        , View playPause
        , ImageView roundPlayButton
        , SeekBar seekVideo
        , TextView sessionAverageSpeed
        , TextView sessionDistance
        , TextView sessionDuration
        , TextView sessionMaxSpeed
        , TextView sessionMinSpeed
        , HorizontalListView sessionThumbs
        , TextView startingPoint
        , TextView startingTime
        , TextView totalDuration
        , TextView videoInfo
        , RelativeLayout videoPanel
        , VideoView videoView
        , View zoom
    ) {
        // Superclass setup runs before any field below is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView;
        this.allSessionStatistic = allSessionStatistic;
        this.curPosition = curPosition;
        this.endingPoint = endingPoint;
        this.endingTime = endingTime;
        this.leftPanel = leftPanel;
        this.loadProgressBar = loadProgressBar;
        this.mainView = mainView;
        this.mapButton = mapButton;
        this.mapContainer = mapContainer;
        this.mediaControlPanel = mediaControlPanel;
        this.playPause = playPause;
        this.roundPlayButton = roundPlayButton;
        this.seekVideo = seekVideo;
        this.sessionAverageSpeed = sessionAverageSpeed;
        this.sessionDistance = sessionDistance;
        this.sessionDuration = sessionDuration;
        this.sessionMaxSpeed = sessionMaxSpeed;
        this.sessionMinSpeed = sessionMinSpeed;
        this.sessionThumbs = sessionThumbs;
        this.startingPoint = startingPoint;
        this.startingTime = startingTime;
        this.totalDuration = totalDuration;
        this.videoInfo = videoInfo;
        this.videoPanel = videoPanel;
        this.videoView = videoView;
        this.zoom = zoom;
    }
}
