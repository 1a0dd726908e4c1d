// Stand-in for the data-binding merged mapper: asks each added mapper, and their dependencies, in turn.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergedDataBinderMapper extends c_2 {
    private final List<c_2> mappers = new ArrayList<>();
    private final Set<Class<?>> mapperClasses = new HashSet<>();

    /**
     * Adds the mapper and its dependencies, each class once.
     */
    public void addMapper(c_2 mapper) {
        if (mapperClasses.add(mapper.getClass())) {
            mappers.add(mapper);
            for (c_2 dependency : mapper.a()) {
                addMapper(dependency);
            }
        }
    }

    @Override
    public ViewDataBinding a(e component, View view, int layoutId) {
        for (c_2 mapper : mappers) {
            ViewDataBinding binding = mapper.a(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding a(e component, View[] views, int layoutId) {
        for (c_2 mapper : mappers) {
            ViewDataBinding binding = mapper.a(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
