package app.main;

import android.util.Log;

import app.mirror.net.ServerInfo;

import b.p.n;
import b.p.t;

public class MainViewModel extends t {
    public static String TAG = "a";

    public ServerInfo device;

    public final n<Integer> mirrorState;
    public final n<Integer> scanState;

    public MainViewModel() {
        Log.i(TAG, "MainActivityViewModel()");
        n<Boolean> launchState = new n<>(false);
        mirrorState = new n<>();
        // 0 makes MainFragment show the Wi-Fi mirror page and makes navigateByMode take the
        // onConfigChanged path.
        mirrorState.i(0);
        scanState = new n<>();
        scanState.i(0);
    }
}
