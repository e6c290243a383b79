/*
 * Hosts the NSD device-search screen. It sets the layout and, only on first creation, adds a
 * ScanActivity fragment into the container with the raw id.
 */
package com.cyvidor.mirror.ui.nsdsearch;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.discovery.BasePermissionActivity;
import app.discovery.ScanActivity;

import com.umeng.umzid.R;

public class NsdDeviceSearchActivity extends BasePermissionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_nsd_search, 0);
        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again would create a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(2131296402, new ScanActivity());
            transaction.commit();
        }
    }

}
