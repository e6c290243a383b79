// Replaces okhttp3.Headers and its Builder; hands on to OkHttp 3.14.9.
package g;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class s {
    final Headers headers;

    s(Headers headers) {
        this.headers = headers;
    }

    /** get */
    public String a(String name) {
        return headers.get(name);
    }

    public static class a_2 {
        /** names and values, alternating */
        public List<String> a = new ArrayList<>();

        /** checks the header, then removes every header of that name */
        public a_2 b(String name, String value) {
            Headers.of(name, value);
            for (int i = a.size() - 2; i >= 0; i -= 2) {
                if (name.equalsIgnoreCase(a.get(i))) {
                    a.remove(i);
                    a.remove(i);
                }
            }
            return this;
        }
    }
}
