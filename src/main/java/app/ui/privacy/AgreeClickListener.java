/*
 * Handles the consent dialog's agree button: it closes the dialog, records that consent was given,
 * and lets the splash activity continue.
 */
package app.ui.privacy;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.common.AppConfig;
import app.core.util.NetworkStateListener;
import com.cyvidor.mirror.ui.SplashActivity;
import com.cyvidor.mirror.ui.SplashActivity.PrivacyCallback;

public class AgreeClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final NetworkStateListener listener;

    public AgreeClickListener(PrivacyPolicyDialog dialog, AlertDialog alertDialog, NetworkStateListener listener) {
        this.dialog = alertDialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With no listener the dialog only closes. apply() updates the in-memory preferences at
        // once and writes to disk later, so onPrivacyAgreed already sees the flag as set.
        if (listener != null) {
            PrivacyCallback callback = (PrivacyCallback) listener;
            AppConfig.getInstance().preferences.edit().putBoolean("PrivatePolicyDialogShowed", true).apply();
            SplashActivity activity = callback.activity;
            activity.onPrivacyAgreed();
        }
    }
}
