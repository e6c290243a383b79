// Replaces okhttp3.Request and its Builder; hands on to OkHttp 3.14.9.
package g;

import okhttp3.Headers;
import okhttp3.Request;

public class y {
    final Request request;

    y(Request request) {
        this.request = request;
    }

    public static class a_2 {
        /** headers */
        public s.a_2 c = new s.a_2();
        private String url;
        private String method = "GET";
        private b0 body;

        /** addHeader */
        public a_2 a(String name, String value) {
            Headers.of(name, value);
            c.a.add(name);
            c.a.add(value);
            return this;
        }

        /** method */
        public a_2 d(String method, b0 body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /** url */
        public a_2 e(String url) {
            this.url = url;
            return this;
        }

        /** build */
        public y b() {
            return new y(new Request.Builder()
                    .url(url)
                    .headers(Headers.of(c.a.toArray(new String[0])))
                    .method(method, body == null ? null : body.body())
                    .build());
        }
    }
}
