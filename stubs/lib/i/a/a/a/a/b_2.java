// Replaces Paho's DisconnectedBufferOptions; i_2 hands them on to Paho 1.2.5.
package i.a.a.a.a;

public class b_2 {
    /** bufferSize */
    public int a = 5000;
}
