// Replaces Paho's IMqttToken.
package i.a.a.a.a;

public interface f_2 {
}
