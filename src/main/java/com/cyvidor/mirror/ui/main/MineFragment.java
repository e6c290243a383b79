package com.cyvidor.mirror.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import b.p.u;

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
      // Whatever m0() returns must implement ServerCallback, or the cast throws.
      AppUtils.trackEvent(m(), "wifi_scan");
      ((ServerCallback) m0()).startQrScan();
  }
  
  public void openSettings()
  {
      openActivity(SettingActivity.class);
  }
  
  @Override
  public View R(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    this.binding = BaseMineBinding.inflate(inflater, container, false);
    this.binding.setFragment(this);
    new u(m0()).a(MainViewModel.class);
    return this.binding.f;
  }
  
  @Override
  public void h0(View view, Bundle bundle)
  {
      // keep the header below the status bar
      ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)this.binding.versionLabel.getLayoutParams();
      // The top margin is set to the status bar height; the other margins are zeroed.
      params.setMargins(0, AppUtils.getStatusBarHeight(n0()), 0, 0);
      this.binding.versionLabel.setLayoutParams(params);
  }

  public void openAbout()
  {
    openActivity(AboutActivity.class);
  }
  
  public void openOnlineService() {
      Context context = m();
    // Does nothing unless contact is enabled. A cached OnlineServiceUrl takes precedence over the
    // default URL.
    if (ContactConfig.enabled) {
        Object url = AppConfig.getInstance().dataMap.get("OnlineServiceUrl");
        WebActivity.launch(context, "在线客服", (String) (url != null ? url : ContactConfig.QQ_URL));
    }
  }
}
