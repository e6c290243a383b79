// Replaces okhttp3.Protocol; hands on to OkHttp 3.14.9.
package g;

import okhttp3.Protocol;

public enum w {
    HTTP_1_1(Protocol.HTTP_1_1);

    final Protocol protocol;

    w(Protocol protocol) {
        this.protocol = protocol;
    }
}
