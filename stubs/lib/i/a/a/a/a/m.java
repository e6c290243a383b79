// Replaces Paho's IMqttDeliveryToken.
package i.a.a.a.a;

public interface m extends f_2 {
}
