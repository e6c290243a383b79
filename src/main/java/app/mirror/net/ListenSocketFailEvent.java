/*
 * Analytics map for a failed listen on the local server socket, holding the event name and message
 * code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class ListenSocketFailEvent extends HashMap<String, Object> {
    public final Message message;

    public ListenSocketFailEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "listen_socket_fail");
        put("msg", msg.what);
    }
}
