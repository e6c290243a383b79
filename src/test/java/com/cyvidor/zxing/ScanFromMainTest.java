/*
 * Covers the whole scan path from MainActivity. scan() opens main, joins Wi-Fi, clicks the Mine
 * tab and its settingThree entry, grants two permission requests and builds CaptureActivity from
 * the intent main started for a result. It then shows the scanner a frame from
 * CaptureActivityTest.frame and delivers the scanner's result back to main. The tests check how
 * main reads the URI: a complete one sets mainViewModel.device and asks for capture consent. A
 * missing or non-numeric port shows the invalid-code toast and leaves device null.
 */
package com.cyvidor.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.projection.MediaProjectionManager;

import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The scanner started from the main screen's scan entry (Mine tab), its result handed back to MainActivity. */
public class ScanFromMainTest extends AppTest {
    static final int MINE_TAB = 2131296704;

    // Wi-Fi on, the mirroring and camera permissions granted; the scanner decodes the frame (frames must pass
    // for its handler's messages to run) and MainActivity receives its result.
    MainActivity scan(String code) throws Exception {
        MainActivity main = openMain();
        joinWifi("HomeNet");
        main.findViewById(MINE_TAB).performClick();
        // Each idle runs the work the last click posted before the next step.
        idle();
        main.mineFragment.binding.settingThree.performClick();
        idle();
        // Two successive permission requests from main are both granted; the scanner intent is
        // read only after them.
        answerPermissions(main, true);
        answerPermissions(main, true);
        // Taking the started intent keeps its request code, which receiveResult needs to route the
        // result to main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        CaptureActivity scanner = controller.get();
        idle();
        shadowOf(scanner.previewView).getFakeSurfaceHolder().getCallbacks()
                .forEach(c -> c.surfaceCreated(scanner.previewView.getHolder()));
        shadowOf(scanner.cameraManager.camera.camera).invokePreviewCallback(CaptureActivityTest.frame(code));
        // Unlike CaptureActivityTest.show, this loop waits only for the scanner to finish, about 5
        // s at most. If no code is read, the result code stays RESULT_CANCELED and the next
        // assertion fails.
        for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The scanner is torn down only after its result has been read and delivered.
        controller.pause().stop().destroy();
        idle();
        return main;
    }

    @Test
    public void codeWithDeviceSetsTheDeviceAndAsksForCaptureConsent() throws Exception {
        MainActivity main = scan(CaptureActivityTest.CODE);
        // toString shows the three fields parsed from the code's devicename, ip and port
        // parameters.
        assertEquals("mServerName:PC mServerIps:127.0.0.1 mServerPort:18999", main.mainViewModel.device.toString());
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        // filterEquals compares action, data, type, component and categories, not extras.
        assertTrue(consent.intent.filterEquals(main.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent()));
    }

    @Test
    public void codeMissingAParameterIsInvalid() throws Exception {
        // The query has no port parameter.
        MainActivity main = scan("http://qrcode.castapp.example/?devicename=PC&ip=127.0.0.1");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertNull(main.mainViewModel.device);
    }

    @Test
    public void codeWhosePortIsNoNumberIsInvalid() throws Exception {
        MainActivity main = scan("http://qrcode.castapp.example/?devicename=PC&ip=127.0.0.1&port=18999a");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertNull(main.mainViewModel.device);
    }
}
