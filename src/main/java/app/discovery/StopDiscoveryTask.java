package app.discovery;

import android.util.Log;

import app.mirror.net.ServerInfo;

import java.util.ArrayList;

/**
 * Stops discovery and appends a default ServerInfo entry to the server list.
 */
public class StopDiscoveryTask implements Runnable {

    public final ServiceDiscoveryManager manager;

    public StopDiscoveryTask(ServiceDiscoveryManager manager) {
        this.manager = manager;
    }


    @Override
    public void run() {
        Log.d(ServiceDiscoveryManager.TAG, "stopServiceDiscovery");
        // This must be the same listener instance that discovery was started with.
        manager.nsdManager.stopServiceDiscovery(manager.discoveryListener);
        manager.discovering.set(false);

        // Every run appends an empty entry that marks the end of the search, so running twice adds two.
        ServerInfo endMarker = new ServerInfo();
        ArrayList<ServerInfo> servers = manager.serverList.getValue();
        servers.add(endMarker);

        manager.serverList.setValue(servers);
    }
}
