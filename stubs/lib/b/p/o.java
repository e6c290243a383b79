// Replaces androidx.lifecycle.Observer (c = onChanged).
package b.p;

public interface o<T> {
    void c(T value);
}
