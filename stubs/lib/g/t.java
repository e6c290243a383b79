// Replaces okhttp3.MediaType; hands on to OkHttp 3.14.9.
package g;

import okhttp3.MediaType;

public class t {
    final MediaType type;

    t(MediaType type) {
        this.type = type;
    }

    /** parse: null when the text is no media type */
    public static t b(String text) {
        MediaType type = MediaType.parse(text);
        return type == null ? null : new t(type);
    }
}
