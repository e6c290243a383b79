// Replaces androidx.appcompat.app.AlertController; only its AlertParams is used.
package androidx.appcompat.app;

import android.view.View;

public class AlertController {
    public static class AlertParams {
        /** the custom view */
        public View mView;
        public boolean mCancelable = true;
    }
}
