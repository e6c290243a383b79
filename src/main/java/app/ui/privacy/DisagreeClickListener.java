/*
 * Handles the consent dialog's disagree button by closing the dialog and finishing the splash
 * activity.
 */
package app.ui.privacy;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.util.NetworkStateListener;
import com.cyvidor.mirror.ui.SplashActivity.PrivacyCallback;

public class DisagreeClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final NetworkStateListener listener;

    public DisagreeClickListener(PrivacyPolicyDialog dialog, AlertDialog alertDialog,
                                 NetworkStateListener listener) {
        this.dialog = alertDialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With a null listener only the dialog closes. No preference is written here, so the
        // consent flag keeps its previous value.
        if (listener != null) {
            ((PrivacyCallback) listener).activity.finish();
        }
    }
}
