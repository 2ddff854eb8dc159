// Stand-in for the androidx.databinding runtime's DataBindingComponent: only the type is used
// (the generated bindings pass it around; this app has no binding adapters).
package androidx.databinding;

public interface DataBindingComponent {
}
