// Stand-in for the data-binding component: the per-binding adapters holder, which this app does not use.
package androidx.databinding;

public interface DataBindingComponent {
}
