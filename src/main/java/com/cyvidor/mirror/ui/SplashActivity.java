/*
 * Decides at launch whether to ask for privacy consent, based on the "PrivatePolicyDialogShowed"
 * flag in AppConfig's preferences. When the flag is set, it goes straight to onPrivacyAgreed.
 * Otherwise it shows PrivacyPolicyDialog, handing it a PrivacyCallback that holds this activity.
 * onPrivacyAgreed posts SplashLauncher to the main looper, and openMainActivity starts
 * MainActivity and finishes the splash so Back does not return to it.
 */
package com.cyvidor.mirror.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyvidor.mirror.ui.main.MainActivity;

import app.base.ActivityContext;
import app.core.common.AppConfig;
import app.core.util.NetworkStateListener;
import app.splash.SplashLauncher;
import app.ui.privacy.PrivacyPolicyDialog;

/**
 * The launcher: asks for the privacy agreement on the first start, then opens the main screen.
 */
public class SplashActivity extends ActivityContext {

    /**
     * Lets the privacy dialog's buttons reach this activity.
     */
    public static class PrivacyCallback implements NetworkStateListener {
        public final SplashActivity activity;

        public PrivacyCallback(SplashActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Agreeing stores the flag, so the dialog shows only until the user agrees once.
        if (AppConfig.getInstance().preferences.getBoolean("PrivatePolicyDialogShowed", false)) {
            onPrivacyAgreed();
        } else {
            new PrivacyPolicyDialog(this, new PrivacyCallback(this)).dialog.show();
        }
    }

    public void onPrivacyAgreed() {
        // Posting rather than running at once lets onCreate return before SplashLauncher runs.
        new Handler(Looper.getMainLooper()).post(new SplashLauncher(this));
    }

    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
