package app.mqtt;

import app.chat3.DebugLog;

import i.a.a.a.a.c_2;
import i.a.a.a.a.f_2;

/**
 * Only logs a completed disconnect; the constructor argument is not kept.
 */
public class DisconnectListener implements c_2 {

    public DisconnectListener(MqttConnection connection) {
    }

    @Override
    public void a(f_2 token, Throwable throwable) {

    }

    @Override
    public void b(f_2 token) {
        DebugLog.logInfo("MQTTConnection mqtt  断开成功");
    }
}
