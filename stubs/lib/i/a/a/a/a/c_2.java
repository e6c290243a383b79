// Replaces Paho's IMqttActionListener.
package i.a.a.a.a;

public interface c_2 {
    /** onFailure */
    void a(f_2 token, Throwable exception);

    /** onSuccess */
    void b(f_2 token);
}
