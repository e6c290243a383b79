/*
 * Holds the receiver, and each broadcast it gets is judged only by EXTRA_PLUGGED. The activity
 * passed in must be a CaptureActivity, or restart and shutdown throw a ClassCastException. Both
 * methods share the instance lock, so a restart and a shutdown never interleave.
 */
package app.kit.barcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.cyvidor.zxing.CaptureActivity;

/**
 * Watches the battery for CaptureActivity, which registers {@link #receiver} while resumed: on
 * battery power the activity's InactivityTimer runs, while charging it is stopped.
 */
public final class PowerStatusReceiver {

    public static final String TAG = PowerStatusReceiver.class.getSimpleName();

    public final Activity context;
    public final BroadcastReceiver receiver;
    public boolean registered;

    public PowerStatusReceiver(Activity activity) {
        this.context = activity;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 0 means the device runs on its battery.
                if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0) {
                    shutdown();
                } else {
                    restart();
                }
            }
        };
    }

    public synchronized void restart() {
        ((CaptureActivity) context).inactivityTimer.onResume();
    }

    public synchronized void shutdown() {
        ((CaptureActivity) context).inactivityTimer.close();
    }
}
