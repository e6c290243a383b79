// Replaces androidx.databinding.DataBindingComponent.
package androidx.databinding;

public interface DataBindingComponent {
}
