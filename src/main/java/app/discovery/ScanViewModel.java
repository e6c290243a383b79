/*
 * Starts a search for network services and exposes the result list that ServiceDiscoveryManager
 * keeps. Because the list and the running flag live in the manager, every caller observes the same
 * search.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.util.Log;

import app.mirror.net.ServerInfo;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 搜索可用连接设备
 */

public class ScanViewModel extends ViewModel {

    public MutableLiveData<ArrayList<ServerInfo>> discoveredDevices;

    public MutableLiveData<Integer> scanState = new MutableLiveData<>(0);

    public void startDiscovery() {
        ServiceDiscoveryManager manager = ServiceDiscoveryManager.getInstance();
        Objects.requireNonNull(manager);
        Log.i(ServiceDiscoveryManager.TAG, "start to discoveryNSDServer");
        // compareAndSet lets only one search run at a time. The first call clears old results,
        // starts DNS-SD discovery and schedules StopDiscoveryTask after 8000 ms. A call made
        // during a search does nothing here.
        if (manager.discovering.compareAndSet(false, true)) {
            manager.serverList.getValue().clear();
            manager.nsdManager.discoverServices("_iworkmirror._tcp.", NsdManager.PROTOCOL_DNS_SD, manager.discoveryListener);
            manager.handler.postDelayed(new StopDiscoveryTask(manager), 8000);
        }
        // This is assigned on every call, even while a search is running, so callers always get
        // the manager's shared list.
        discoveredDevices = manager.serverList;
    }
}
