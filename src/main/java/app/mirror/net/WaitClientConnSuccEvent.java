/*
 * Analytics map for a client that connected successfully, holding the event name and message code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class WaitClientConnSuccEvent extends HashMap<String, Object> {
    public final Message message;

    public WaitClientConnSuccEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "wait_client_conn_succ");
        put("msg", msg.what);
    }
}
