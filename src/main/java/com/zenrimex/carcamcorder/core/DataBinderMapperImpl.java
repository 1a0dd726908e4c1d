/*
 * Data binding mapper that turns a layout resource id and its root view into a generated binding
 * class. A static table maps the two known layouts to local ids 1 and 2. The root view's tag must
 * equal the expected tag string before CameraScreenBinding or PlaybackScreenBinding is created.
 * Unknown layouts give null, and collectDependencies adds the base adapters mapper so it is
 * consulted as well.
 */
package com.zenrimex.carcamcorder.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.zenrimex.carcamcorder.core.databinding.CameraScreenBinding;
import com.zenrimex.carcamcorder.core.databinding.PlaybackScreenBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(LayoutRes.activity_console, 1);
        layoutIds.put(LayoutRes.activity_library, 2);
    }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray returns 0 for an absent key, so the > 0 test below means the layout is
        // one of the two in the table.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: LayoutRes.activity_library maps to 2, and a view tagged
            // "layout/activity_library_0" yields a PlaybackScreenBinding; any other tag throws.
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/activity_console_0".equals(tag)) {
                        return new CameraScreenBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_console is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/activity_library_0".equals(tag)) {
                        return new PlaybackScreenBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_library is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // For a known layout this only checks that the first view has a tag. No multi-view binding
        // is built, so every path that does not throw returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

}
