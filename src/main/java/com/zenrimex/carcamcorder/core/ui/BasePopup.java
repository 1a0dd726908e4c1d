package com.zenrimex.carcamcorder.core.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window over the parent view, holding the inflated layout. A tap outside closes it.
 */
public class BasePopup {

    /**
     * Told the row a subclass's list reports; subclasses call it only when it is set.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    protected final Context mContext;
    protected final View contentView;
    protected final PopupWindow popupWindow;
    protected OnItemSelectedListener listener;
    private final View parentView;

    public BasePopup(Context context, View parent, int layoutId) {
        mContext = context;
        parentView = parent;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public final Context getContext() {
        return mContext;
    }

    public final View getParentView() {
        return parentView;
    }

    /**
     * Centres the popup in the parent's window.
     */
    public void show() {
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }
}
