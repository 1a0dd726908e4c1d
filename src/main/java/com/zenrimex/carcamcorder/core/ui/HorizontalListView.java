package com.zenrimex.carcamcorder.core.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one child per adapter item, left to right, all as high as this view, and scrolls the
 * row by dragging. A tap on an item selects it and tells the OnItemSelectedListener.
 */
public final class HorizontalListView extends AdapterView<ListAdapter> {
    private final int touchSlop;
    private ListAdapter adapter;
    private int selectedPosition = INVALID_POSITION;
    private boolean dataChanged;
    private int scrollOffset;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        selectedPosition = INVALID_POSITION;
        scrollOffset = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(selectedPosition);
    }

    /**
     * Only records the position; the adapter draws the highlight.
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
    }

    /**
     * Selects the item and calls the OnItemSelectedListener, as a tap does.
     */
    public void performItemSelection(int position) {
        setSelection(position);
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null)
            listener.onItemSelected(this, getChildAt(position), position, adapter.getItemId(position));
    }

    /**
     * After a data change every child comes fresh from getView, the old ones passed back as
     * convert views; otherwise the children are only measured and placed again.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            dataChanged = false;
            List<View> old = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++)
                old.add(getChildAt(i));
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null)
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = bottom - top;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            contentWidth += child.getMeasuredWidth();
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Takes the gesture from the children once it turns into a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * Follows one gesture: moves past the touch slop drag the row; an up with no drag is a tap on
     * the child under it. Returns whether the gesture is a drag.
     */
    private boolean track(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop)
                    dragging = true;
                if (dragging) {
                    int dx = (int) (lastX - x);
                    scrollOffset += dx;
                    lastX -= dx;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemSelection(i);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }
}
