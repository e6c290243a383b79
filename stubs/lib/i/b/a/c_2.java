// Replaces org.greenrobot.eventbus.EventBus; hands on to EventBus 3.2.0.
package i.b.a;

import org.greenrobot.eventbus.EventBus;

public class c_2 {
    private static final c_2 DEFAULT = new c_2();

    /** getDefault */
    public static c_2 b() {
        return DEFAULT;
    }

    /** post */
    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}
