/*
 * Data-binding class for the camera screen. mapBindings fills a 27-slot array with the inflated
 * layout's views, and the private constructor casts each slot into the typed fields of
 * CameraScreenBindingBase before tagging the root and running one binding pass. Slot 0 becomes
 * rootLayout, and the static id table assigns slots 1 to 26 to the other views. No expressions are
 * bound, so a pass does nothing but reset the dirty flag that hasPendingBindings reports.
 */
package com.zenrimex.carcamcorder.core.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public class CameraScreenBinding extends CameraScreenBindingBase {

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
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.camera_preview, 2);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.dashboard, 3);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.top_left, 4);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.top_center, 5);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.top_right, 6);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.bottom_left, 7);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.bottom_center, 8);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.bottom_right, 9);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.rec_button, 10);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.compass_button, 11);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.compass_pinter, 12);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.compass_degree, 13);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.compass_direction, 14);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.speedometer, 15);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.speedometer_pointer, 16);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.distanceMount, 17);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.distance, 18);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.speedReading, 19);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.speedReadingUnit, 20);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.gps, 21);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.battery, 22);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.batterPercentage, 23);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.localTime, 24);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.altitude, 25);
        sViewsWithIds.put(com.zenrimex.carcamcorder.core.IdRes.recTime, 26);
    }

    /**
     * Public entry point: mapBindings walks root and fills the slots, then the private constructor
     * does the typed wiring.
     */
    public CameraScreenBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is one more than the highest slot in sViewsWithIds; registering a view at slot 27
        // would need this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private CameraScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 25
        // (altitude) is the second argument and slot 10 (rec_button) goes to recButton. The 0
        // means no observable local fields are tracked.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (TextView) bindings[25]
            , (TextView) bindings[23]
            , (ImageView) bindings[22]
            , (View) bindings[8]
            , (View) bindings[7]
            , (View) bindings[9]
            , (FrameLayout) bindings[2]
            , (ImageView) bindings[11]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (ImageView) bindings[12]
            , (RelativeLayout) bindings[3]
            , (TextView) bindings[18]
            , (TextView) bindings[17]
            , (ImageView) bindings[21]
            , (TextView) bindings[24]
            , (Button) bindings[10]
            , (TextView) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (RelativeLayout) bindings[15]
            , (ImageView) bindings[16]
            , (View) bindings[5]
            , (View) bindings[4]
            , (View) bindings[6]
            );
        // Clears the root's tag before setRootTag(root) and the first invalidation run.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view's tag so the view can be linked back to it.
        this.setRootTag(root);
        // Runs the first pass, which replaces the all-ones starting value of mDirtyFlags with 0.
        invalidateAllBindings();
    }

    /**
     * Sets the single dirty bit 0x1 and then calls executePendingBindings(); hasPendingBindings()
     * reports pending work until executeBindings() clears the flags.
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
     * There is nothing to apply to the views; clearing mDirtyFlags is the whole pass, and it is
     * what turns hasPendingBindings false.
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
