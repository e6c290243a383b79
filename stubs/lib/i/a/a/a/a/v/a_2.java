// Replaces Paho's internal ClientComms: the fields i_2 hands on to the real client when it connects.
package i.a.a.a.a.v;

import i.a.a.a.a.j_2;

public class a_2 {
    /** the communication callback */
    public final b_2 f = new b_2();
    /** the disconnected message buffer */
    public Object q;

    public static class b_2 {
        /** the client's callback */
        public j_2 a;
    }
}
