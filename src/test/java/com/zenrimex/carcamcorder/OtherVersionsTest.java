/*
 * Checks two library behaviours on their own. The first is how ForegroundLinearLayout places a
 * foreground drawable declared through attributes. The second is which Java class
 * getJavaObjectType returns for a Kotlin class. The layout test builds views from attribute sets
 * under the app theme, runs measure, layout and draw at a fixed 300x200 through drawnForeground,
 * and compares the foreground's bounds with arithmetic on the padding.
 */
package com.zenrimex.carcamcorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ContextThemeWrapper;

import com.google.android.material.internal.ForegroundLinearLayout;
import com.zenrimex.carcamcorder.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.jvm.JavaTypeKtKt;
import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    private static Drawable drawnForeground(ForegroundLinearLayout layout) {
        // The padding is left 10, top 20, right 30 and bottom 40, which leaves a 260 x 140 content
        // box. Drawing is needed because the layout sets the foreground's bounds while it draws.
        layout.setPadding(10, 20, 30, 40);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 200);
        layout.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        return layout.getForeground();
    }

    @Test
    public void foregroundFromXmlIsPlacedByGravityAndPadding() {
        // The theme wrapper lets attribute values and drawable references resolve as they do in
        // the app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

        // Centred inside the padding: the box is (10, 20) to (270, 160).
        ForegroundLinearLayout centred = new ForegroundLinearLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@drawable/icon_st")
                .addAttribute(android.R.attr.foregroundGravity, "center")
                .addAttribute(R.attr.foregroundInsidePadding, "false")
                .build());
        Drawable foreground = drawnForeground(centred);
        int w = foreground.getIntrinsicWidth();
        int h = foreground.getIntrinsicHeight();
        // Centring uses integer halves: (260 - w) / 2 and (140 - h) / 2, offset from the padding
        // corner.
        int left = 10 + (260 - w) / 2;
        int top = 20 + (140 - h) / 2;
        assertEquals(new Rect(left, top, left + w, top + h), foreground.getBounds());

        // Default gravity fills, and inside padding (the default) covers the whole view.
        ForegroundLinearLayout filled = new ForegroundLinearLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@drawable/icon_en")
                .build());
        assertEquals(new Rect(0, 0, 300, 200), drawnForeground(filled).getBounds());
    }

    @Test
    public void javaObjectTypeBoxesPrimitivesOnly() {
        // Primitive classes map to their wrapper classes, while a reference type such as String
        // comes back as itself.
        assertSame(Integer.class, JavaTypeKtKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
        assertSame(Boolean.class, JavaTypeKtKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(boolean.class)));
        assertSame(String.class, JavaTypeKtKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(String.class)));
    }
}
