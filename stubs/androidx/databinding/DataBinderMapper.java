// Stand-in for the data-binding mapper: turns an inflated layout into its binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /**
     * The binding for the layout inflated at view, or null when this mapper does not know it.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    /**
     * The mappers this one needs beside it.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
