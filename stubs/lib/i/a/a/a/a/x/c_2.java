// Replaces Paho's MqttDefaultFilePersistence: it is Paho 1.2.5's own.
package i.a.a.a.a.x;

import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class c_2 extends MqttDefaultFilePersistence {
    public c_2(String directory) {
        super(directory);
    }
}
