// Replaces androidx.databinding.DataBindingComponent under its obfuscated name.
package b.k;

public interface d_2 {
}
