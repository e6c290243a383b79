/*
 * Analytics map for a failed device-info send to the PC, holding the event name and message code.
 */
package app.mirror.net;

import android.os.Message;

import java.util.HashMap;

public class SendDeviceInfoFailEvent extends HashMap<String, Object> {
    public final Message message;

    public SendDeviceInfoFailEvent(ScreenStreamController controller, Message msg) {
        this.message = msg;
        put("event", "send_device_info_fail");
        put("msg", msg.what);
    }
}
