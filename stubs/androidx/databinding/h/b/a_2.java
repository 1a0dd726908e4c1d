// Stand-in for the data-binding library's own mapper: it has no layouts, so it binds nothing.
package androidx.databinding.h.b;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.c_2;
import androidx.databinding.e;

public class a_2 extends c_2 {
    @Override
    public ViewDataBinding a(e component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding a(e component, View[] views, int layoutId) {
        return null;
    }
}
