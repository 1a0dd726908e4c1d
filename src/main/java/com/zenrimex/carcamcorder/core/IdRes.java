/*
 * Public int constants that mirror the view ids of the core module's generated R, one field per
 * id, under the same name as the resource. Each value is copied from R when the class is
 * initialized, so code that looks a view up through IdRes gets the same number as code that uses
 * R.id directly. The class holds no state and no methods beyond these fields.
 */
package com.zenrimex.carcamcorder.core;

/**
 * Android view id resources, read from the generated R so they always match the packaged layouts.
 */
public final class IdRes {
    /**
     * The fields keep each resource name exactly as spelt, underscores and all, so a field and its
     * layout id can be found by the same name. This first run is in alphabetical order.
     */
    public static final int adView = R.id.adView;
    public static final int allSessionStatistic = R.id.allSessionStatistic;
    public static final int altitude = R.id.altitude;
    public static final int batterPercentage = R.id.batterPercentage;
    public static final int battery = R.id.battery;
    public static final int bottom_center = R.id.bottom_center;
    public static final int bottom_left = R.id.bottom_left;
    public static final int bottom_right = R.id.bottom_right;
    public static final int camera_preview = R.id.camera_preview;
    public static final int compass_button = R.id.compass_button;
    public static final int compass_degree = R.id.compass_degree;
    public static final int compass_direction = R.id.compass_direction;
    public static final int compass_pinter = R.id.compass_pinter;
    public static final int curPosition = R.id.curPosition;
    public static final int dashboard = R.id.dashboard;
    public static final int distance = R.id.distance;
    public static final int distanceMount = R.id.distanceMount;
    public static final int endingPoint = R.id.endingPoint;
    public static final int endingTime = R.id.endingTime;
    public static final int gps = R.id.gps;
    public static final int leftPanel = R.id.leftPanel;
    public static final int listview = R.id.listview;
    public static final int loadProgressBar = R.id.loadProgressBar;
    /**
     * The console's clock view: the start-up test looks it up through R and waits for it to show
     * text before reading the screen.
     */
    public static final int localTime = R.id.localTime;
    public static final int main_view = R.id.main_view;
    public static final int mapButton = R.id.mapButton;
    public static final int mapContainer = R.id.mapContainer;
    public static final int mediaControlPanel = R.id.mediaControlPanel;
    public static final int playPause = R.id.playPause;
    public static final int popup_item = R.id.popup_item;
    public static final int recTime = R.id.recTime;
    public static final int rec_button = R.id.rec_button;
    public static final int roundPlayButton = R.id.roundPlayButton;
    public static final int seekVideo = R.id.seekVideo;
    public static final int sessionAverageSpeed = R.id.sessionAverageSpeed;
    public static final int sessionDistance = R.id.sessionDistance;
    public static final int sessionDuration = R.id.sessionDuration;
    public static final int sessionMaxSpeed = R.id.sessionMaxSpeed;
    public static final int sessionMinSpeed = R.id.sessionMinSpeed;
    public static final int sessionThumbs = R.id.sessionThumbs;
    public static final int speedReading = R.id.speedReading;
    public static final int speedReadingUnit = R.id.speedReadingUnit;
    public static final int speedometer = R.id.speedometer;
    public static final int speedometer_pointer = R.id.speedometer_pointer;
    public static final int startingPoint = R.id.startingPoint;
    public static final int startingTime = R.id.startingTime;
    public static final int top_center = R.id.top_center;
    public static final int top_left = R.id.top_left;
    public static final int top_right = R.id.top_right;
    public static final int totalDuration = R.id.totalDuration;
    public static final int videoInfo = R.id.videoInfo;
    public static final int videoPanel = R.id.videoPanel;
    public static final int videoView = R.id.videoView;
    public static final int zoom = R.id.zoom;
    /**
     * From here on the ids sit outside the alphabetical run. Each is looked up by SettingsPopup:
     * it takes the two rows' click listeners and fills the two chosen values, the size of an hour
     * of video and the estimated recording time. Renaming any of these views in the settings
     * layout makes findViewById return null there and fail when the popup is built.
     */
    public static final int clipLengthRow = R.id.clipLengthRow;
    public static final int clipLengthValue = R.id.clipLengthValue;
    public static final int recordTime = R.id.recordTime;
    public static final int resolutionRow = R.id.resolutionRow;
    public static final int resolutionValue = R.id.resolutionValue;
    public static final int sizePerHour = R.id.sizePerHour;
}
