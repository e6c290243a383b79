// Replaces okhttp3.RequestBody; hands on to OkHttp 3.14.9.
package g;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class b0 {

    /** contentType */
    public abstract t b();

    /** writeTo */
    public abstract void d(h.f_2 sink) throws IOException;

    /** create(MediaType, String) */
    public static b0 c(t type, String content) {
        return new Wrapped(type, RequestBody.create(type == null ? null : type.type, content));
    }

    RequestBody body() {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                t type = b();
                return type == null ? null : type.type;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                d(new h.q(sink));
            }
        };
    }

    /** A body made by OkHttp itself. */
    static class Wrapped extends b0 {
        final t type;
        final RequestBody body;

        Wrapped(t type, RequestBody body) {
            this.type = type;
            this.body = body;
        }

        @Override
        public t b() {
            return type;
        }

        @Override
        public void d(h.f_2 sink) throws IOException {
            body.writeTo(((h.q) sink).sink);
        }

        @Override
        RequestBody body() {
            return body;
        }
    }
}
