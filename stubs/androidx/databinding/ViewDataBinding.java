// Stand-in for the data-binding base class: finds a layout's views by id and runs pending bindings.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }

    /**
     * Returns numBindings slots: the root in slot 0 and each view whose id viewsWithIds lists in
     * that id's slot (the first one found when an id repeats).
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                         IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapViews(root, bindings, viewsWithIds);
        bindings[0] = root;
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = viewsWithIds == null ? 0 : viewsWithIds.get(view.getId(), 0);
        if (index > 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int child = 0; child < group.getChildCount(); child++) {
                mapViews(group.getChildAt(child), bindings, viewsWithIds);
            }
        }
    }

    /**
     * Tags the root with this binding.
     */
    protected void setRootTag(View root) {
        root.setTag(this);
    }

    /**
     * Runs the pending bindings, if there are any.
     */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Executes the bindings.
     */
    protected abstract void executeBindings();

    /**
     * Whether any binding is pending.
     */
    public abstract boolean hasPendingBindings();

    /**
     * The included layouts of a layout; these layouts include none.
     */
    public static class IncludedLayouts {
    }
}
