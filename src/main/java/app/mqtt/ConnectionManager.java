/*
 * Holds process-wide shared state: a lazily created single instance with one MqttConnection per
 * host address, and the client id and ready flag that AppConnection sets before looking up a
 * connection.
 */
package app.mqtt;

import java.util.HashMap;
import java.util.Map;

public class ConnectionManager {

    public Map<String, MqttConnection> connections;
    public String clientId;

    public boolean ready;
    public static ConnectionManager instance = null;

    public ConnectionManager() {
        connections = new HashMap<String, MqttConnection>();
        clientId = null;

    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }


}
