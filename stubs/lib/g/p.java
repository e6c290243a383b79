// Replaces okhttp3.Dispatcher; hands on to OkHttp 3.14.9.
package g;

import okhttp3.Dispatcher;

public class p {
    final Dispatcher dispatcher;

    p(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** setMaxRequests */
    public void c(int maxRequests) {
        dispatcher.setMaxRequests(maxRequests);
    }
}
