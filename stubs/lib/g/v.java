// Replaces okhttp3.OkHttpClient and its Builder; hands on to OkHttp 3.14.9.
package g;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class v {
    /** The dispatcher. */
    public final p a;
    final OkHttpClient client;

    public v(b_2 builder) {
        client = builder.builder
                .retryOnConnectionFailure(builder.u)
                .connectTimeout(builder.w_2, TimeUnit.MILLISECONDS)
                .readTimeout(builder.x, TimeUnit.MILLISECONDS)
                .build();
        a = new p(client.dispatcher());
    }

    /** newCall */
    public d_2 a(y request) {
        return new x(client.newCall(request.request));
    }

    public static class b_2 {
        /** retryOnConnectionFailure */
        public boolean u = true;
        /** connect timeout, ms */
        public int w_2 = 10000;
        /** read timeout, ms */
        public int x = 10000;
        final OkHttpClient.Builder builder;

        public b_2() {
            builder = new OkHttpClient.Builder();
        }

        public b_2(v client) {
            builder = client.client.newBuilder();
            u = client.client.retryOnConnectionFailure();
            w_2 = client.client.connectTimeoutMillis();
            x = client.client.readTimeoutMillis();
        }

        /** protocols */
        public b_2 a(List<w> protocols) {
            List<Protocol> list = new ArrayList<>();
            for (w protocol : protocols) {
                list.add(protocol.protocol);
            }
            builder.protocols(list);
            return this;
        }
    }
}
