// Replaces Paho's MqttConnectOptions; i_2 hands them on to Paho 1.2.5.
package i.a.a.a.a;

public class l {
    /** keepAliveInterval, s */
    public int a = 60;
    /** userName */
    public String b;
    /** password */
    public char[] c;
    /** cleanSession */
    public boolean d = true;
    /** connectionTimeout, s */
    public int e = 30;
    /** automaticReconnect */
    public boolean g;
}
