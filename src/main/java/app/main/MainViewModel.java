package app.main;

import android.util.Log;

import app.mirror.net.ServerInfo;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
    public static String TAG = "a";

    public ServerInfo device;

    public final MutableLiveData<Integer> mirrorState;
    public final MutableLiveData<Integer> scanState;

    public MainViewModel() {
        Log.i(TAG, "MainActivityViewModel()");
        mirrorState = new MutableLiveData<>();
        // 0 makes MainFragment show the Wi-Fi mirror page and makes toggleMute take the
        // muteAudio path.
        mirrorState.setValue(0);
        scanState = new MutableLiveData<>();
        scanState.setValue(0);
    }
}
