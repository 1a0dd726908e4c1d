package com.zenrimex.carcamcorder.core;

/**
 * Android layout resources, read from the generated R so they always match the packaged layouts.
 */
public final class LayoutRes {
    public static final int activity_console = R.layout.activity_console;
    public static final int activity_library = R.layout.activity_library;
    public static final int popup_listitem = R.layout.popup_listitem;
    public static final int popup_morefunction = R.layout.popup_morefunction;
    public static final int popup_video_clip_length = R.layout.popup_video_clip_length;
    public static final int popup_video_quality = R.layout.popup_video_quality;
    public static final int popup_settings = R.layout.popup_settings;
}
