/*
 * Base for tests that drive the whole app. Each test resets the app's singletons and creates the
 * application afresh; launch and openMain then walk from the launcher through the privacy dialog,
 * and next builds every activity another one started. The first call to next also builds
 * MirrorService from the intent the application started it with and registers its binder, so later
 * bindService calls from activities reach that one instance, kept in service. joinWifi and
 * answerPermissions play the system's network and permission dialog, and idle moves the paused
 * main looper on so posted work and a few frames run.
 */
package com.cyvidor.mirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cyvidor.mirror.common.MirrorService;
import com.cyvidor.mirror.ui.SplashActivity;
import com.cyvidor.mirror.ui.main.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

import app.core.common.AppConfig;
import app.core.util.NetworkMonitor;

/**
 * Tests that start the app from its launcher as a user does. They play the host's part Robolectric
 * leaves out: it runs the service the application starts, serves its binding, and builds each
 * activity that is started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    public Application app;
    /**
     * Null until the first next call builds the service; after that, next never builds it again.
     */
    public MirrorService service;

    /**
     * Each test is a new process: the app's singletons start again before its application is made.
     * Frames come only as time passes (the Wi-Fi page's radar repeats for hours): idle lets a few pass.
     */
    @Before
    public void startProcess() {
        AppConfig.instance = null;
        NetworkMonitor.instance = null;
        // With the choreographer paused, frames run only when the looper's clock is moved on, as
        // idle does.
        ShadowChoreographer.setPaused(true);
        // Under lazy loading this call is what creates the application, so it has to come after
        // the resets.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs five rounds of 20 ms, moving the main looper on by 100 ms in all and running whatever
     * falls due in that time, frames included.
     */
    public static void idle() {
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps the app's icon: the manifest's launcher activity starts. */
    public SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry stops pointing at SplashActivity.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Launches, agrees to the privacy dialog and returns the main screen. */
    public MainActivity openMain() {
        SplashActivity splash = launch();
        // Assumes the privacy dialog is showing, as on a first start; idle then lets the splash
        // start the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        idle();
        return next(splash, MainActivity.class);
    }

    /** Builds and resumes the activity that the given one started; MainActivity finds MirrorService running. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Skips intents without a component; the first one that names a class is the activity
        // under test.
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // This has to run before the activity is built, so that its bindService during setup finds
        // the binder already registered.
        if (service == null) {
            Intent started = shadowOf(app).getNextStartedService();
            // startCommand(0, 1) passes no flags and start id 1.
            service = Robolectric.buildService(MirrorService.class, started).create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The phone joins the Wi-Fi network of that name. */
    public void joinWifi(String ssid) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as Wi-Fi; the broadcast below then tells the app's listeners,
        // and idle runs them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Answers the activity's last permission request, all granted or all denied, as the system dialog does. */
    public static int answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The new array starts as all zeros, which is PERMISSION_GRANTED, so a grant only needs
        // the shadow told, while a denial fills every slot.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return request.requestCode;
    }
}
