/*
 * Analytics map for a timeout or failure while waiting for the client, holding the event name and
 * message code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class WaitClientConnFailEvent extends HashMap<String, Object> {
    public final Message message;

    public WaitClientConnFailEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "wait_client_conn_fail");
        put("msg", msg.what);
    }
}
