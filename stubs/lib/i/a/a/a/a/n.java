// Replaces Paho's MqttException; the real one is its cause.
package i.a.a.a.a;

public class n extends Exception {
}
