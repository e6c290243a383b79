// Replaces androidx.appcompat.app.AlertController; only its AlertParams (b_2) is used.
package androidx.appcompat.app;

import android.view.View;

public class AlertController {
    /** AlertParams: o = the custom view, k = cancelable */
    public static class b_2 {
        public View o;
        public boolean k = true;
    }
}
