/*
 * Wraps a splash activity so that its openMainActivity call can run later as a Runnable.
 */
package app.splash;

import com.cyvidor.mirror.ui.SplashActivity;

public class SplashLauncher implements Runnable {
    public final SplashActivity activity;

    public SplashLauncher(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openMainActivity();
    }
}
