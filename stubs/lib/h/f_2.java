// Replaces okio.BufferedSink.
package h;

public interface f_2 {
}
