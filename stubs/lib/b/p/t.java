// Replaces androidx.lifecycle.ViewModel.
package b.p;

public abstract class t {
}
