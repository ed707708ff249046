/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry serves: the
 * component type that bindings pass around. This code sets no binding adapters through a
 * component, so it declares nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
