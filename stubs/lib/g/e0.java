// Replaces okhttp3.ResponseBody; hands on to OkHttp 3.14.9.
package g;

import java.io.IOException;

import okhttp3.ResponseBody;

public class e0 {
    final ResponseBody body;

    e0(ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String B() throws IOException {
        return body.string();
    }
}
