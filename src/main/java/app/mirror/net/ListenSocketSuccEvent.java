/*
 * Analytics map for a successful listen, recording the port from arg1 rather than the message
 * code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class ListenSocketSuccEvent extends HashMap<String, Object> {
    public final Message message;

    public ListenSocketSuccEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "listen_socket_succ");
        put("port", msg.arg1);
    }
}
