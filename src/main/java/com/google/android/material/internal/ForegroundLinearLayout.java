/*
 * LinearLayoutCompat that paints one optional Drawable over its children after the normal draw
 * pass. The constructor reads the foreground, its gravity and the padding flag from XML.
 * setForeground wires the drawable to this view for invalidation, drawable state and hotspots.
 * onSizeChanged and onLayout raise boundsChanged, and draw recomputes the drawable's bounds only
 * while that flag is set, clearing it first. Gravity.apply places the drawable's intrinsic size
 * inside the whole view or inside its padded interior, depending on foregroundInsidePadding.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * A linear layout that draws a foreground drawable on top of its children.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {

    private Drawable foreground;
    /**
     * Scratch rectangles reused by draw, so a bounds update allocates nothing. contentBounds is
     * the area the foreground may cover, and overlayBounds is the result of applying gravity to
     * it.
     */
    private final Rect contentBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    /**
     * Defaults to FILL, which stretches the drawable over the whole area and ignores its intrinsic
     * size.
     */
    private int foregroundGravity = Gravity.FILL;

    /**
     * True makes the foreground cover the full view, including padding; false insets it by the
     * padding. The constructor reads it from XML, with a default of true.
     */
    protected boolean foregroundInsidePadding = true;

    /**
     * Dirty flag for the foreground bounds. It is package-private, set by onSizeChanged and
     * onLayout, and cleared by draw once it recomputes the bounds.
     */
    boolean boundsChanged;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout,
                        defStyle, 0);

        // Assigned directly rather than through setForegroundGravity, so an XML gravity with no
        // horizontal or vertical part does not get the START or TOP default.
        foregroundGravity = attributes.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable drawable = attributes.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            // Goes through setForeground so the drawable gets this view as its callback and the
            // current drawable state, and so drawing is enabled.
            setForeground(drawable);
        }

        foregroundInsidePadding = attributes.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        // A TypedArray must be recycled after its last read, and every attribute has been read
        // above.
        attributes.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints the children first, so the foreground lands on top of them.
        super.draw(canvas);
        Drawable foreground = this.foreground;
        if (foreground != null) {
            if (boundsChanged) {
                boundsChanged = false;
                Rect selfBounds = contentBounds;
                Rect overlayBounds = this.overlayBounds;

                int w = getRight() - getLeft();
                int h = getBottom() - getTop();

                // Coordinates are local to this view, so the full area starts at 0,0. Example: a
                // 100x60 view with padding 8 gives 0,0,100,60 when the flag is true and 8,8,92,52
                // when it is false.
                if (foregroundInsidePadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(),
                            h - getPaddingBottom());
                }

                // Example: CENTER gravity, a 24x24 drawable and bounds 0,0,100,60 give an overlay
                // of 38,18,62,42. With FILL the overlay equals the bounds.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            // Drawn on every draw pass, using the bounds from the last recompute.
            foreground.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foreground != null) {
            // Forwards the touch point so hotspot-aware drawables such as ripples center on it.
            // setHotspot exists from API 21, which the TargetApi annotation reflects.
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            // Mirrors this view's pressed, focused and similar states onto the foreground.
            // Drawables that are not stateful are skipped.
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Returns the drawable used as the foreground of this ForegroundLinearLayout. The
     * foreground drawable, if non-null, is always drawn on top of the content.
     *
     * @return A Drawable or null if no foreground was set.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * Returns the gravity used to position or stretch the foreground drawable
     * inside this ForegroundLinearLayout.
     *
     * @return the foreground gravity.
     * @see #setForegroundGravity(int)
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            // Ends any state-change animation of the foreground at its final frame, matching what
            // the framework does for the view's own drawables.
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The OR keeps a true value pending from onSizeChanged or from an earlier layout that has
        // not been drawn yet.
        this.boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change always invalidates the foreground bounds, even when layout reports no
        // change.
        boundsChanged = true;
    }

    /**
     * Sets the foreground of this ForegroundLinearLayout. The foreground drawable, if
     * non-null, is always drawn on top of the content.
     *
     * @param drawable The drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again does nothing.
        if (foreground != drawable) {
            if (foreground != null) {
                // Detaches the old drawable so its invalidations and scheduled animation frames no
                // longer reach this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // A view group skips its own draw by default. Clearing willNotDraw makes draw run
                // so the foreground is painted; removing the foreground sets the flag back.
                setWillNotDraw(false);
                // Together with verifyDrawable, this lets the drawable invalidate this view and
                // schedule frames through it.
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * Describes how the foreground is positioned. Defaults to FILL.
     *
     * @param foregroundGravity See {@link android.view.Gravity}
     * @see #getForegroundGravity()
     */
    @Override
    public void setForegroundGravity(int foregroundGravity) {
        // The equality test uses the value as passed, before the START and TOP defaults are added.
        if (this.foregroundGravity != foregroundGravity) {
            // A missing horizontal part defaults to START and a missing vertical part to TOP; for
            // example, BOTTOM becomes BOTTOM|START. FILL has both parts and is kept as is.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims the foreground as one of this view's drawables, so its invalidation and
        // scheduling calls are honored.
        return super.verifyDrawable(who) || (who == foreground);
    }
}
