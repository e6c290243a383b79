/*
 * The delay is posted on the main looper, so the finish runs on the UI thread.
 */
package app.kit.barcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanner after five minutes without a result, so a forgotten scan doesn't keep the
 * camera and the screen on. PowerStatusReceiver stops it while the device charges.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable finishTask;

    public InactivityTimer(Activity activity) {
        // The method reference is made once, so removeCallbacks in close() finds the same Runnable
        // that onResume posted.
        this.finishTask = activity::finish;
    }

    // Starts the countdown again from five minutes.
    public void onResume() {
        // Removing the pending task first keeps only one countdown queued, however often onResume
        // runs.
        close();
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void close() {
        handler.removeCallbacks(finishTask);
    }
}
