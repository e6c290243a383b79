/*
 * Sets up process-wide singletons and background work when the process starts, before any activity
 * runs. It fills the global AppConfig once, registers a connectivity receiver once, starts
 * MirrorService, and pre-initialises Umeng analytics. The memory callbacks only log.
 */
package com.cyvidor.mirror;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cyvidor.mirror.common.MirrorService;
import com.umeng.commonsdk.UMConfigure;

import app.core.common.AppConfig;
import app.core.common.BaseApplication;
import app.core.util.ChannelUtils;
import app.core.util.NetworkMonitor;

import java.util.HashMap;

public class MirrorApplication extends BaseApplication {
    public boolean isInitialized = false;
    public boolean isForeground = false;
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化全局配置
        AppConfig appConfig = AppConfig.getInstance();
        // The initialized flag stops a repeated onCreate in the same process from replacing the
        // context, data map and preferences already in use. The preferences file is named after
        // AppConfig's class name plus "_Normal" and opened with mode 0 (private).
        if (!appConfig.initialized) {
            appConfig.context = getApplicationContext();
            appConfig.dataMap = new HashMap<>();
            appConfig.preferences = appConfig.context.getSharedPreferences(AppConfig.class.getName() + "_Normal", 0);
            appConfig.initialized = true;
        }
        //初始化网络监听
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        Context applicationContext = getApplicationContext();
        // registered is set before registerReceiver, so the receiver is registered only once per
        // process; networkType is reset to 0 before any broadcast can arrive.
        if (!networkMonitor.registered) {
            networkMonitor.registered = true;
            networkMonitor.context = applicationContext;
            networkMonitor.networkType.setValue(0);
            networkMonitor.receiver = new NetworkMonitor.NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Registering on the application context keeps the receiver independent of any
            // activity's lifetime.
            applicationContext.registerReceiver(networkMonitor.receiver, filter);
        }

        //启动MirrorService
        startService(new Intent(this, MirrorService.class));

        //umeng分析
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getMetaData(this, "UMENG_CHANNEL", "default"));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("MirrorApplication", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("MirrorApplication", "onTrimMemory");
    }
}
