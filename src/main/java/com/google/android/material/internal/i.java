/*
 * ImageButton that remembers the last visibility set through setVisibility. Changes made with
 * a(visibility, false) alter the visibility without overwriting that record.
 */
package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class i extends ImageButton {

    /**
     * Until a recorded call is made, this holds 0, which equals View.VISIBLE.
     */
    private int userSetVisibility;

    @Override
    public void setVisibility(int visibility) {
        a(visibility, true);
    }

    public final void a(int visibility, boolean userVisibility) {
        super.setVisibility(visibility);
        if (userVisibility) {
            userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    protected i() {
        super(null);
    }
}
