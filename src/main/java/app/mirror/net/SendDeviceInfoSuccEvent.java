/*
 * Analytics map for a successful device-info send to the PC, holding the event name and message
 * code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class SendDeviceInfoSuccEvent extends HashMap<String, Object> {
    public final Message message;

    public SendDeviceInfoSuccEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "send_device_info_succ");
        put("msg", msg.what);
    }
}
