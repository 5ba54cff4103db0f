/*
 * The app's data-binding component. This app declares no instance binding adapters, so it has no
 * getters; the runtime and the bindings only pass it along (it is null by default).
 */
package androidx.databinding;

public interface DataBindingComponent {
}
