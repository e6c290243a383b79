/*
 * Base screen that keeps the root view of its inflated layout for subclasses, shows toasts, and
 * before mirroring checks that NetworkMonitor reports a Wi-Fi network.
 */
package app.base;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.util.NetworkMonitor;

/**
 * Base activity of the app's screens.
 */
public class ActivityContext extends AppCompatActivity {
    /**
     * Simple name of the runtime class, so each subclass logs under its own name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Root of the layout set by setContentLayout.
     */
    public View contentView;

    /**
     * Inflates the layout as this screen's content and keeps its root. Every caller passes 0 as the
     * mode.
     */
    public void setContentLayout(int layoutId, int mode) {
        // With a null parent the root's layout_ attributes are not applied, and setContentView
        // gives the view full-size params.
        contentView = getLayoutInflater().inflate(layoutId, null);
        setContentView(contentView);
    }

    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Wi-Fi mirroring needs a Wi-Fi network; without one a toast tells what is missing.
     */
    public boolean checkPrerequisites() {
        Integer type = NetworkMonitor.getInstance().networkType.getValue();
        // A null value, meaning nothing has been posted yet, counts as no network. Any type other
        // than 0 and 1 gets the Wi-Fi toast.
        if (type == null || 0 == type) {
            Toast.makeText(this, "当前设备未联网，请先连接网络", Toast.LENGTH_SHORT).show();
        } else if (1 != type) {
            Toast.makeText(this, "当前设备未连接Wifi，请先连接Wifi网络", Toast.LENGTH_SHORT).show();
        }
        // True only for type 1, so null, 0 and any other type all return false.
        return type != null && 1 == type;
    }
}
