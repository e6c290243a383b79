// Replaces okhttp3.RealCall; hands on to OkHttp 3.14.9.
package g;

import java.io.IOException;

import okhttp3.Call;

public class x implements d_2 {
    final Call call;

    x(Call call) {
        this.call = call;
    }

    /** execute */
    public c0 a() throws IOException {
        return new c0(call.execute());
    }
}
