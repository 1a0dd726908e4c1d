/*
 * The settings popup keeps the chosen video quality id and clip length in the default shared
 * preferences. Each row opens a picker whose chosen position is saved, then update redraws every
 * value. A resolution change also sends a broadcast. update turns the saved quality into its name
 * and bytes per hour, and divides the free storage by that rate to estimate how long recording can
 * run.
 */
package com.zenrimex.carcamcorder.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenrimex.carcamcorder.core.FileNames.ConversionUtils;
import com.zenrimex.carcamcorder.core.FileNames.StorageUtils;
import com.zenrimex.carcamcorder.core.ui.BasePopup;

import java.util.Objects;

/**
 * Shows the chosen resolution and clip length, each opening its picker, and what an hour of video
 * takes at that resolution against the free storage.
 */
public final class SettingsPopup extends BasePopup {

    /**
     * Clip lengths in the row order of VideoClipLengthPopup: 3, 5 and 10 minutes.
     */
    private static final int[] CLIP_LENGTHS_MS = {3 * 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000};
    /**
     * Kept index for index with CLIP_LENGTHS_MS: update shows the name whose index holds the saved
     * length, so both arrays must change together.
     */
    private static final int[] CLIP_LENGTH_NAMES = {StringRes.three_min, StringRes.five_min, StringRes.ten_min};

    /**
     * The same list serves the resolution picker and update, so the position the picker reports
     * maps through getQuality to the id that update finds again.
     */
    private final CamcorderQualities qualities = new CamcorderQualities();
    private final SharedPreferences prefs;

    public SettingsPopup(Context context, View parent) {
        // A null parent throws here, before the layout is inflated. The parent is also handed to
        // both pickers as theirs.
        super(context, Objects.requireNonNull(parent), LayoutRes.popup_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        contentView.findViewById(IdRes.resolutionRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoQualityPopup popup = new VideoQualityPopup(getContext(), getParentView(), qualities);
                popup.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // The quality's id is stored, not the row position; update resolves it
                        // with findQualityById.
                        prefs.edit().putInt("VIDEO_CLIP_QUALITY", qualities.getQuality(position).getId()).apply();
                        // The console drops its cached profile on this broadcast.
                        getContext().sendBroadcast(new Intent("com.zenrimex.resolutionChanged"));
                        update();
                    }
                });
                popup.show();
            }
        });

        contentView.findViewById(IdRes.clipLengthRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoClipLengthPopup popup = new VideoClipLengthPopup(getContext(), getParentView());
                popup.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // The position indexes CLIP_LENGTHS_MS directly, so a picker reporting a
                        // row outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                        prefs.edit().putInt("MAX_DURATION_MS", CLIP_LENGTHS_MS[position]).apply();
                        update();
                    }
                });
                popup.show();
            }
        });

        // Fills every value once at construction, so the saved choices show before any row is
        // tapped.
        update();
    }

    /**
     * Fills the rows from the saved choices, with the defaults the console records with.
     */
    private void update() {
        // With nothing saved, the default quality id is used. An id missing from the list gives
        // null, which shows an empty name and counts as zero bytes per hour below.
        CamcorderQualities.VideoQuality quality = qualities.findQualityById(
                prefs.getInt("VIDEO_CLIP_QUALITY", qualities.getDefaultQualityId()));
        ((TextView) contentView.findViewById(IdRes.resolutionValue)).setText(quality != null ? quality.getName() : "");

        // The default of five minutes equals the middle entry. A saved length that matches no
        // entry leaves the clip length text as the layout had it.
        int maxDuration = prefs.getInt("MAX_DURATION_MS", 5 * 60 * 1000);
        for (int i = 0; i < CLIP_LENGTHS_MS.length; i++) {
            if (CLIP_LENGTHS_MS[i] == maxDuration) {
                ((TextView) contentView.findViewById(IdRes.clipLengthValue)).setText(CLIP_LENGTH_NAMES[i]);
            }
        }

        long bytesPerHour = quality != null ? quality.bytesPerHour : 0;
        ((TextView) contentView.findViewById(IdRes.sizePerHour)).setText(mContext.getString(StringRes.esitimatedSizePerHour)
                + " " + StorageUtils.formatFileSize(bytesPerHour, false));

        long available = StorageUtils.getAvailableStorage();
        String recordTime;
        // A negative budget means no storage. A zero rate would make the division meaningless.
        // Both show the unavailable text instead of a time.
        if (available < 0 || bytesPerHour <= 0) {
            recordTime = mContext.getString(StringRes.storage_unavailable);
        } else {
            // Hours of video that fit, in milliseconds: 9 GB free at 4.5 GB per hour gives 2h 0min.
            long ms = (long) ((double) available / bytesPerHour * 3600000);
            recordTime = ConversionUtils.instance.formatDurationLocalized(ms,
                    mContext.getString(StringRes.hour), mContext.getString(StringRes.minute));
        }
        ((TextView) contentView.findViewById(IdRes.recordTime)).setText(mContext.getString(StringRes.estimatedRecordTime)
                + " " + recordTime);
    }
}
