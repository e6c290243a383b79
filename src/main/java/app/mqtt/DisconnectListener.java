/*
 * Logs a successful disconnect of the MQTT client started in MqttConnection.unsubscribe; a failure
 * is ignored.
 */
package app.mqtt;

import app.chat3.DebugLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class DisconnectListener implements IMqttActionListener {

    public DisconnectListener(MqttConnection connection) {
    }

    @Override
    public void onFailure(IMqttToken token, Throwable throwable) {

    }

    @Override
    public void onSuccess(IMqttToken token) {
        DebugLog.logInfo("MQTTConnection mqtt  断开成功");
    }
}
