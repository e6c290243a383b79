// Replaces Paho's MqttMessage.
package i.a.a.a.a;

public class o {
    /** payload */
    public byte[] a;
    /** qos */
    public int b = 1;

    public o(byte[] payload) {
        a = payload;
    }
}
