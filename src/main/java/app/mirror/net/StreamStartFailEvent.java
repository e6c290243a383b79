/*
 * Analytics map for a failed video encoding start or stream failure, holding the event name and
 * message code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class StreamStartFailEvent extends HashMap<String, Object> {
    public final Message message;

    public StreamStartFailEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "stream_start_fail");
        put("msg", msg.what);
    }
}
