// Replaces Paho's internal DisconnectedMessageBuffer: i_2 gives the real client one of these options.
package i.a.a.a.a.v;

import i.a.a.a.a.b_2;

public class i_2 {
    public final b_2 options;

    public i_2(b_2 options) {
        this.options = options;
    }
}
