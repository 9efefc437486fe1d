// Stand-in for androidx.databinding:databinding-runtime's DataBindingComponent (the runtime AAR is
// not served here). The app's bindings take no component-supplied binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
