/*
 * Data-binding class for the playback screen. mapBindings fills a 28-slot array from the inflated
 * layout, and the private constructor casts slots 1 to 27 into the typed fields of
 * PlaybackScreenBindingBase. Slot 0, the root, stays in a private field here and is not exposed.
 * The root is then tagged and one binding pass runs. No expressions are bound, so a pass only
 * clears the dirty flag that hasPendingBindings checks.
 */
package com.zenrimex.carcamcorder.core.databinding;

import android.util.SparseIntArray;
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
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.zenrimex.carcamcorder.core.ui.HorizontalListView;

public class PlaybackScreenBinding extends PlaybackScreenBindingBase {

    /**
     * No included layouts are merged into this screen, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; each index must agree with the cast at
     * that slot in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.adView, 1);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.main_view, 2);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.allSessionStatistic, 3);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.sessionThumbs, 4);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.leftPanel, 5);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.startingPoint, 6);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.endingPoint, 7);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.startingTime, 8);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.endingTime, 9);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.sessionDistance, 10);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.sessionDuration, 11);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.sessionAverageSpeed, 12);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.sessionMaxSpeed, 13);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.sessionMinSpeed, 14);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.mapContainer, 15);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.mapButton, 16);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.videoPanel, 17);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.videoView, 18);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.roundPlayButton, 19);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.loadProgressBar, 20);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.videoInfo, 21);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.mediaControlPanel, 22);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.playPause, 23);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.curPosition, 24);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.zoom, 25);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.totalDuration, 26);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.seekVideo, 27);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;

    /**
     * Public entry point: mapBindings walks root and fills the slots, then the private constructor
     * does the typed wiring.
     */
    public PlaybackScreenBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 is one more than the highest slot in sViewsWithIds, so a view added at slot 28 would
        // need this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private PlaybackScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 24
        // (curPosition) is the third argument and slot 4 becomes sessionThumbs. A view whose class
        // does not match its cast makes construction throw ClassCastException. The 0 means no
        // observable local fields are tracked.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[24]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            , (ScrollView) bindings[5]
            , (ProgressBar) bindings[20]
            , (RelativeLayout) bindings[2]
            , (ImageView) bindings[16]
            , (LinearLayout) bindings[15]
            , (RelativeLayout) bindings[22]
            , (View) bindings[23]
            , (ImageView) bindings[19]
            , (SeekBar) bindings[27]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (HorizontalListView) bindings[4]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[26]
            , (TextView) bindings[21]
            , (RelativeLayout) bindings[17]
            , (VideoView) bindings[18]
            , (View) bindings[25]
            );
        // The root occupies slot 0 and is not passed to the base class, so this private field is
        // its only typed reference.
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag(root) and the first invalidation run.
        this.mRootLayout.setTag(null);
        // Stores this binding on the root view's tag so the view can be linked back to it.
        this.setRootTag(root);
        // Runs the first pass, replacing the all-ones starting value of mDirtyFlags with 0.
        invalidateAllBindings();
    }

    /**
     * Sets the single dirty bit 0x1 and then calls executePendingBindings(); hasPendingBindings()
     * reports true until executeBindings() resets the flags to 0.
     */
    public void invalidateAllBindings() {
        // Writes and reads of mDirtyFlags share this object's lock, so another thread sees either
        // the set or the cleared value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        executePendingBindings();
    }

    /**
     * There is nothing to apply to the views; clearing mDirtyFlags is the whole pass.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Would report true only before the constructor's pass has run, since mDirtyFlags starts with
     * every bit set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
