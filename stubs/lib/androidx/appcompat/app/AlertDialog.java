// Replaces androidx.appcompat.app.AlertDialog and its Builder with the framework's AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public final AlertController.AlertParams P = new AlertController.AlertParams();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets only view and cancelable; androidx's create also sets title, message and buttons.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (P.mView != null) {
                dialog.setView(P.mView);
            }
            dialog.setCancelable(P.mCancelable);
            return dialog;
        }
    }
}
