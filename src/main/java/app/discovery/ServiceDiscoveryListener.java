/*
 * Network service discovery listener that logs each discovery event under the manager's tag. It
 * passes every found service to ServiceDiscoveryManager.resolveFoundService, which resolves one at
 * a time and queues the rest. Loss, stop and failure events are only logged: error codes are not
 * recorded and lost services stay in the manager's list.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    /**
     * Called as soon as service discovery begins.
     */
    @Override
    public void onDiscoveryStarted(String regType) {
        Log.i(ServiceDiscoveryManager.TAG, "onDiscoveryStarted");
    }


    @Override
    public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        Log.i(ServiceDiscoveryManager.TAG, "onServiceFound " + nsdServiceInfo.toString());
        // A service was found: resolve it.
        manager.resolveFoundService(nsdServiceInfo);
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        // When the network service is no longer available.
        Log.i(ServiceDiscoveryManager.TAG, "onServiceLost");
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        Log.i(ServiceDiscoveryManager.TAG, "onDiscoveryStopped");
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.i(ServiceDiscoveryManager.TAG, "onStartDiscoveryFailed");
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Log.i(ServiceDiscoveryManager.TAG, "onStopDiscoveryFailed");
    }

    /**
     * Set once by the constructor; the manager passes itself here from its own field initializer.
     */
    public final ServiceDiscoveryManager manager;

    public ServiceDiscoveryListener(ServiceDiscoveryManager manager) {
        this.manager = manager;
    }
}
