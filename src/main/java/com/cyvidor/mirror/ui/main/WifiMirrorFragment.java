/*
 * Drives the Wi-Fi mirroring screen. It inflates the binding and shows a waiting message built
 * from the device model. A progress animation runs only while the fragment is resumed. Whenever
 * the shared NetworkMonitor reports a new network type, the connection line is relabelled; for
 * type 1 it reads the SSID through an API-specific path, with a fallback label when none can be
 * read. The QR-scan and device-search actions are forwarded to the hosting activity.
 */
package com.cyvidor.mirror.ui.main;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import app.core.util.AppUtils;
import app.core.util.NetworkMonitor;
import app.mirror.net.ServerCallback;
import app.discovery.PermissionFragment;
import app.ui.binding.BaseWifiBinding;
import app.main.MainViewModel;

import com.umeng.umzid.R;

import java.util.Locale;

public class WifiMirrorFragment extends PermissionFragment {

    public static final int DEFAULT_STATE = 0;
    public BaseWifiBinding binding;

    public WifiMirrorFragment() {
        new AnimatorSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BaseWifiBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        return binding.mRoot;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animator is cancelled in both onPause and onStop and restarted in onResume, so it
        // runs only while the fragment is in the foreground.
        binding.progressView.mValueAnimator.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        binding.progressView.mValueAnimator.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.progressView.mValueAnimator.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The top margin is set to the status-bar height, so the content clears it. The cast
        // requires the parent to supply FrameLayout params.
        int top = AppUtils.getStatusBarHeight(requireContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, top, 0, 0);
        view.setLayoutParams(layoutParams);


        MainViewModel viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // Fills the listen_wait_text format string with the device model name.
        String statusText = String.format(Locale.getDefault(), getString(R.string.listen_wait_text), Build.MODEL);
        binding.statusLabel.setText(statusText);

        // The observer is bound to the view lifecycle owner, so it stops once the view is
        // destroyed and never writes to a stale binding. Type 1 takes the SSID path, 2 and 3 get
        // fixed labels, and any other value gets the not-connected label.
        NetworkMonitor.getInstance().networkType.observe(getViewLifecycleOwner(), types -> {
            String wifiName;
            if (types == 1) {
                NetworkMonitor monitor = NetworkMonitor.getInstance();
                int sdkInt = Build.VERSION.SDK_INT;
                // API 27 reads the SSID from the active NetworkInfo's extra info; every level
                // outside 27 to 28 reads WifiManager's connection info instead.
                if (sdkInt > 26 && sdkInt < 28) {
                    // On API 27 the SSID is read from the active network's extra info
                    if (sdkInt == 27) {
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) monitor.context.getApplicationContext()
                                .getSystemService("connectivity")).getActiveNetworkInfo();
                        if (activeNetworkInfo.isConnected() && activeNetworkInfo.getExtraInfo() != null) {
                            // The platform reports the SSID wrapped in double quotes; stripping
                            // them leaves the bare name, so "Home" with quotes becomes Home.
                            wifiName = activeNetworkInfo.getExtraInfo().replace("\"", "");
                        } else {
                            wifiName = null;
                        }
                    } else {
                        wifiName = null;
                    }
                } else {
                    wifiName = ((WifiManager) monitor.context.getApplicationContext().getSystemService("wifi"))
                            .getConnectionInfo().getSSID().replace("\"", "");
                }
                // A null name or the platform placeholder "<unknown ssid>" is replaced by a fixed
                // error label, and the API level is logged.
                if (wifiName == null || wifiName.equals("<unknown ssid>")) {
                    Log.e(TAG, "getWifiName error current sdk version:" + sdkInt);
                    wifiName = "无法获取Wifi名称";
                }
            } else if (types == 2) {
                wifiName = "手机数据网络";
            } else if (types == 3) {
                wifiName = "其他网络";
            } else {
                wifiName = "未连接网络";
            }
            // Whichever branch ran, its label fills wifi_connection_format and replaces the action
            // text.
            String connectText = String.format(Locale.getDefault(), getString(R.string.wifi_connection_format), wifiName);
            binding.actionLabel.setText(connectText);
        });
    }

    /**
     * The hosting activity must implement ServerCallback, or this cast throws ClassCastException.
     * The same applies to startDeviceSearch.
     */
    public void startQrScan() {
        ((ServerCallback) requireActivity()).startQrScan();
    }

    public void startDeviceSearch() {
        ((ServerCallback) requireActivity()).startDeviceSearch();
    }

}
