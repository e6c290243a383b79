/*
 * Analytics map for the arrival of the control socket, holding the event name and the message code
 * and keeping the Message itself.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class ConnControlServerSuccEvent extends HashMap<String, Object> {
    public final Message message;

    public ConnControlServerSuccEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "conn_control_server_succ");
        put("msg", msg.what);
    }
}
