/*
 * Singleton that turns network-service discovery results into a LiveData list of ServerInfo
 * entries. Found services arrive through resolveFoundService. Only one NsdManager resolve runs at
 * a time, guarded by the resolving flag, and services that arrive meanwhile wait in
 * pendingServices. Each ServiceResolver posts its outcome to DiscoveryHandler, whose handleMessage
 * appends a resolved server, clears the flag and starts the next queued service. StopDiscoveryTask
 * shares discoveryListener, discovering and serverList to end a search.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.core.common.AppConfig;
import app.mirror.net.ServerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceDiscoveryManager {
    public static final String TAG = "e";


    public NsdManager.DiscoveryListener discoveryListener = new ServiceDiscoveryListener(this);

    public AtomicBoolean starting = new AtomicBoolean(false);
    public AtomicBoolean discovering = new AtomicBoolean(false);
    /**
     * Starts as an empty list; entries are appended to that same list and setValue is called again
     * so observers see each change.
     */
    public MutableLiveData<ArrayList<ServerInfo>> serverList = new MutableLiveData<>(new ArrayList<>());

    /**
     * Holds services found while a resolve is in progress; it is unbounded, and a service reported
     * twice is queued twice.
     */
    public final BlockingQueue<NsdServiceInfo> pendingServices = new LinkedBlockingQueue<>();

    public NsdManager nsdManager = (NsdManager) AppConfig.getInstance().context.getSystemService(Context.NSD_SERVICE);
    public static ServiceDiscoveryManager instance = null;
    public AtomicBoolean resolving = new AtomicBoolean(false);
    /**
     * Created with no Looper argument, so it delivers messages on the Looper of the thread that
     * constructs this manager, the first caller of getInstance.
     */
    public DiscoveryHandler handler = new DiscoveryHandler(this);

    public static ServiceDiscoveryManager getInstance() {
        if (ServiceDiscoveryManager.instance == null) {
            synchronized (ServiceDiscoveryManager.class) {
                if (ServiceDiscoveryManager.instance == null) {
                    ServiceDiscoveryManager.instance = new ServiceDiscoveryManager();
                }
            }
        }
        return ServiceDiscoveryManager.instance;
    }

    /**
     * Holds the manager weakly; messages that arrive after the manager is collected are dropped.
     */
    public static class DiscoveryHandler extends Handler {
        public final WeakReference<ServiceDiscoveryManager> managerRef;

        public DiscoveryHandler(ServiceDiscoveryManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (managerRef.get() != null) {
                ServiceDiscoveryManager manager = managerRef.get();
                Objects.requireNonNull(manager).handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // 16: a service was resolved, 17: resolving failed
            case 16:
                ServerInfo serverInfo = (ServerInfo) msg.obj;
                ArrayList<ServerInfo> servers = serverList.getValue();
                servers.add(serverInfo);
                serverList.setValue(servers);
                // fall through: resolve the next pending service
            case 17:
                // Worked case: services A, B and C are found together, so A is resolved while B
                // and C are queued. A's message 16 appends A, clears resolving and polls B, which
                // then resolves. B's result starts C in the same way, and the queue ends empty.
                resolving.set(false);
                NsdServiceInfo service = pendingServices.poll();
                if (service != null) {
                    resolveFoundService(service);
                }
                break;
        }
    }

    /**
     * A new resolver is made for each resolve. It turns the outcome into message 16 carrying a
     * ServerInfo, or into message 17, so list updates happen on the handler's thread.
     */
    public static class ServiceResolver implements NsdManager.ResolveListener {
        public Handler handler;


        public ServiceResolver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.i(ServiceDiscoveryManager.TAG, "onResolveFailed errorCode:" + errorCode);
            handler.sendMessage(handler.obtainMessage(17));
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Log.i(ServiceDiscoveryManager.TAG, "onServiceResolved name:" + serviceInfo.getServiceName() + " host:"
                    + serviceInfo.getHost() + " port:" + serviceInfo.getPort());
            // The host string is InetAddress.toString(), in the form name/address, so with no host
            // name it begins with a slash.
            ServerInfo serverInfo = new ServerInfo(serviceInfo.getServiceName(), serviceInfo.getHost().toString(),
                    serviceInfo.getPort());
            handler.sendMessage(handler.obtainMessage(16, serverInfo));
        }
    }

    public final void resolveFoundService(NsdServiceInfo nsdServiceInfo) {
        Log.i(ServiceDiscoveryManager.TAG, "start to resoleServerInfos:" + nsdServiceInfo.getServiceName());
        // compareAndSet lets exactly one caller start a resolve. A caller that finds resolving
        // already true queues the service, and the handler later resumes the queue.
        boolean result = resolving.compareAndSet(false, true);
        if (result) {
            this.nsdManager.resolveService(nsdServiceInfo, new ServiceResolver(this.handler));
        } else {
            this.pendingServices.offer(nsdServiceInfo);
        }
    }
}
