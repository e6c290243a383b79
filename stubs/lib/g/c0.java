// Replaces okhttp3.Response; hands on to OkHttp 3.14.9.
package g;

import okhttp3.Response;

public class c0 {
    /** code */
    public final int c;
    /** headers */
    public final s f;
    /** body */
    public final e0 g_3;
    final Response response;

    c0(Response response) {
        this.response = response;
        c = response.code();
        f = new s(response.headers());
        g_3 = response.body() == null ? null : new e0(response.body());
    }

    public void close() {
        response.close();
    }
}
