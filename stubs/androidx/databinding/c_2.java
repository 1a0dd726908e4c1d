// Stand-in for the data-binding mapper: turns an inflated layout into its binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class c_2 {
    /**
     * The binding for the layout inflated at view, or null when this mapper does not know it.
     */
    public abstract ViewDataBinding a(e component, View view, int layoutId);

    public abstract ViewDataBinding a(e component, View[] views, int layoutId);

    /**
     * The mappers this one needs beside it.
     */
    public List<c_2> a() {
        return Collections.emptyList();
    }
}
