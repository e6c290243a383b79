/*
 * Shows the profile tab: it inflates BaseMineBinding, hands itself to the binding, and uses the
 * activity-scoped MainViewModel shared with MainActivity. Its actions open the settings, about and
 * web pages, or delegate QR scanning to the host activity through ServerCallback. onViewCreated
 * pushes the version label below the status bar, and the online service page opens only when
 * ContactConfig.enabled is set.
 */
package com.cyvidor.mirror.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.lifecycle.ViewModelProvider;

import com.cyvidor.base.WebActivity;
import com.cyvidor.mirror.ui.AboutActivity;
import com.cyvidor.mirror.ui.setting.SettingActivity;

import app.core.common.AppConfig;
import app.core.util.AppUtils;
import app.core.util.ContactConfig;
import app.mirror.net.ServerCallback;
import app.discovery.PermissionFragment;
import app.ui.binding.BaseMineBinding;
import app.main.MainViewModel;

public class MineFragment extends PermissionFragment
{
  public BaseMineBinding binding;
  
  public void onScanClick() {
      // Whatever requireActivity() returns must implement ServerCallback, or the cast throws.
      AppUtils.trackEvent(getContext(), "wifi_scan");
      ((ServerCallback) requireActivity()).startQrScan();
  }
  
  public void openSettings()
  {
      openActivity(SettingActivity.class);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    // The binding must exist before onViewCreated, which reads versionLabel from it.
    this.binding = BaseMineBinding.inflate(inflater, container, false);
    this.binding.setFragment(this);
    // Fetches or creates the same MainViewModel instance that MainActivity uses.
    new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    return this.binding.mRoot;
  }
  
  @Override
  public void onViewCreated(View view, Bundle bundle)
  {
      // keep the header below the status bar
      ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)this.binding.versionLabel.getLayoutParams();
      params.setMargins(0, AppUtils.getStatusBarHeight(requireContext()), 0, 0);
      this.binding.versionLabel.setLayoutParams(params);
  }

  public void openAbout()
  {
    openActivity(AboutActivity.class);
  }
  
  /**
   * Does nothing when ContactConfig.enabled is false.
   */
  public void openOnlineService() {
      Context context = getContext();
    if (ContactConfig.enabled) {
        Object url = AppConfig.getInstance().dataMap.get("OnlineServiceUrl");
        // A value stored under "OnlineServiceUrl" in dataMap overrides ContactConfig.QQ_URL.
        WebActivity.launch(context, "在线客服", (String) (url != null ? url : ContactConfig.QQ_URL));
    }
  }
}
