// Replaces okhttp3.Call.
package g;

public interface d_2 {
}
