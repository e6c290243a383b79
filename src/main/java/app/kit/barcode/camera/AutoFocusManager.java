/*
 * The constructor starts the first focus at once. Each finished focus, whether it succeeded or
 * failed, schedules the next one on the main looper two seconds later. stopped is checked under
 * the same lock in focus, which ends the cycle.
 */
package app.kit.barcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Focuses the camera again every two seconds while the preview runs, until stop().
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    public final Camera camera;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean stopped;

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        focus();
    }

    public synchronized void focus() {
        if (!stopped) {
            camera.autoFocus(this);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera theCamera) {
        handler.postDelayed(this::focus, AUTO_FOCUS_INTERVAL_MS);
    }

    public synchronized void stop() {
        stopped = true;
        // Drops the scheduled next focus; a focus already in progress is cancelled on the next
        // line.
        handler.removeCallbacksAndMessages(null);
        camera.cancelAutoFocus();
    }
}
