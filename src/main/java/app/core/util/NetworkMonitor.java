/*
 * Tracks the device's connection type and publishes it through a LiveData on a process-wide
 * singleton. The nested receiver handles connectivity-change broadcasts and classifies the active
 * network as 0 for disconnected, 1 for Wi-Fi, 2 for cellular or 3 for other. It passes that code
 * to updateNetworkType, which logs it and stores it only when it differs from the current value.
 * Observers of networkType on the singleton therefore see one update per real change rather than
 * one per broadcast.
 */
package app.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

/**
 * 监听网络变化
 */
public class NetworkMonitor {
    public Context context;
    public static String TAG = "c";
    public static NetworkMonitor instance;//单例
    public NetworkChangeReceiver receiver;//网络状态监听
    /**
     * Registration flag for receiver; this class only gives it its starting value.
     */
    public boolean registered = false;
    /** 网络类型*/
    public MutableLiveData<Integer> networkType = new MutableLiveData<>();//0=断开，1=wifi，2=移动数据，3=other其它

    /**
     * 单例模式
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {//⚠️这样判断的原因，在没有好多线程排队进入的时候，减少多次不必要的加锁操作
            synchronized (NetworkMonitor.class) {//⚠️锁的应该是该字节码，不能锁this，因为new不同，锁也生效，就会有多个实例
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 监听广播的值然后发出通知，有哪个页面关心网络状态，就可以做出对应反应
     */
    public static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action delivered here is ignored, and networkType stays as it was.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                // From API 23 the active Network's transports decide the type; older versions use
                // the NetworkInfo type constants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //当前使用的网络对象
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    //根据当前网络的传输介质判断网络类型
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // Null capabilities, as when there is no active network, count as
                    // disconnected.
                    if (networkCapabilities != null) {
                        // The order of checks matters: a network reporting both Wi-Fi and cellular
                        // transports is classed as 1, and Bluetooth, Ethernet, VPN or LoWPAN give
                        // 3 only when neither of those matched.
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                            updateNetworkType(getInstance(), 1);
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            updateNetworkType(getInstance(), 2);
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                            updateNetworkType(getInstance(), 3);
                        } else {
                            //未知网络
                            updateNetworkType(getInstance(), 0);
                        }
                    } else {
                        updateNetworkType(getInstance(), 0);
                    }
                } else {
                    // A null result means there is no default network, which is reported as 0.
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        if (info.isConnected()) {//网络可用
                            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                updateNetworkType(getInstance(), 1);
                            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                                updateNetworkType(getInstance(), 2);
                            } else {
                                // Any connected type other than Wi-Fi or mobile, for example
                                // Ethernet, maps to 3.
                                updateNetworkType(getInstance(), 3);
                            }
                        } else {
                            updateNetworkType(getInstance(), 0);
                        }
                        // These details are logged for any non-null info, whether it is connected
                        // or not.
                        Log.i(TAG, "info.getTypeName()" + info.getTypeName());
                        Log.i(TAG, "getSubtypeName()" + info.getSubtypeName());
                        Log.i(TAG, "getState()" + info.getState());
                        Log.i(TAG, "getDetailedState()" + info.getDetailedState().name());
                        Log.i(TAG, "getDetailedState()" + info.getExtraInfo());
                        Log.i(TAG, "getType()" + info.getType());
                    } else {
                        updateNetworkType(getInstance(), 0);
                    }

                }
            }
        }
    }

    /**
     * 更新网络类型
     */
    public static void updateNetworkType(NetworkMonitor instance, int netType) {
        // Throws NullPointerException for a null monitor; the receiver always passes
        // getInstance(), which never returns null.
        Objects.requireNonNull(instance);
        // A code outside 0 to 3 is not logged but is still stored below.
        if (netType == 0) {
            Log.i(TAG, "当前网络断掉了");
        } else if (netType == 1) {
            Log.i(TAG, "当前Wifi网络");
        } else if (netType == 2) {
            Log.i(TAG, "当前手机数据网络");
        } else if (netType == 3) {
            Log.i(TAG, "当前其他网络网络");
        }

        // setValue must be called on the main thread, where onReceive runs by default. This branch
        // handles the first report, because a null value could not be unboxed for the comparison
        // below.
        if (instance.networkType.getValue() == null) {
            instance.networkType.setValue(netType);
        } else if (instance.networkType.getValue().intValue() != netType) {//避免重复设值
            instance.networkType.setValue(netType);
        }
    }

}
