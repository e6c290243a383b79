/*
 * Shows the settings screen. It places a SettingFragment in a container on first creation only,
 * and sets the window title on every creation.
 */
package com.cyvidor.mirror.ui.setting;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.discovery.BasePermissionActivity;
import app.kit.ui.page.setting.SettingFragment;

import com.umeng.umzid.R;

public class SettingActivity extends BasePermissionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Skipped when restoring from saved state, because the fragment manager re-adds the
        // earlier fragment and a second add would duplicate it.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(2131296402, new SettingFragment());
            transaction.commit();
        }
        // Runs on every creation, including recreation, unlike the fragment add above.
        setTitle("设置");
    }



}
