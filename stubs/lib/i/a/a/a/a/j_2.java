// Replaces Paho's MqttCallbackExtended.
package i.a.a.a.a;

public interface j_2 {
    /** messageArrived */
    void a(String topic, o message);

    /** connectComplete */
    void b(boolean reconnect, String serverUri);

    /** connectionLost */
    void c(Throwable cause);

    /** deliveryComplete */
    void d(m token);
}
