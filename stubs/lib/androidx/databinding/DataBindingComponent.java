// Replaces androidx.databinding.DataBindingComponent (b.k.d_2 is the same type).
package androidx.databinding;

public interface DataBindingComponent extends b.k.d_2 {
}
