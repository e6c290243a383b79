/*
 * Runs the QR scanner activity under Robolectric against a shadow camera. Each test builds
 * CaptureActivity with setup() and fires surfaceCreated on the preview's fake surface holder.
 * show() then pushes a synthetic NV21 frame from frame() through the camera's preview callback and
 * pumps the main looper while the decode thread works. The tests check the result a readable code
 * gives, that an empty frame leaves scanning on, and that Back cancels.
 */
package com.cyvidor.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    static final String CODE = "http://qrcode.castapp.example/?devicename=PC&ip=127.0.0.1&port=18999";

    ActivityController<CaptureActivity> controller;
    CaptureActivity scanner;

    // Started as MainActivity starts it; the host then makes the preview's surface, which opens the camera.
    @Before
    public void startScanner() {
        controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup();
        scanner = controller.get();
        SurfaceHolder holder = scanner.previewView.getHolder();
        shadowOf(scanner.previewView).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(holder));
    }

    @After
    public void stopScanner() {
        // Takes the scanner through pause, stop and destroy after every test.
        controller.pause().stop().destroy();
    }

    // A white 640x480 NV21 frame (the camera's preview size) with the QR code of the text in its middle.
    public static byte[] frame(String text) throws Exception {
        // NV21 size: a 640x480 luma plane of 307200 bytes followed by 153600 bytes of interleaved
        // chroma, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // QRCodeWriter's 200x200 matrix already includes the quiet margin around the code.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (code.get(x, y)) {
                        // Only the luma plane is written, at rows 140 to 339 and columns 220 to
                        // 419. That centres 200 px in 640x480, since (640-200)/2 = 220 and
                        // (480-200)/2 = 140; each set module becomes black (0).
                        frame[(140 + y) * 640 + 220 + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    // The camera delivers the frame; the main looper runs until the decode thread has answered.
    void show(byte[] frame) throws Exception {
        // Hands the frame to the preview callback registered on the scanner's camera.
        shadowOf(scanner.cameraManager.camera.camera).invokePreviewCallback(frame);
        // Runs up to 500 rounds of 10 ms, about 5 s, and stops early once the activity finishes or
        // previewHandler is null. Each sleep gives the decode thread time, and each idle runs what
        // it posted to the main looper.
        for (int i = 0; i < 500 && !scanner.isFinishing() && scanner.cameraManager.previewCallback.previewHandler == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uriCodeEndsTheScanWithFormatTypeAndContent() throws Exception {
        show(frame(CODE));

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("QR_CODE", result.getStringExtra("format"));
        assertEquals("URI", result.getStringExtra("type"));
        assertEquals(CODE, result.getStringExtra("content"));
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        show(frame(null));

        assertFalse(scanner.isFinishing());
        // With no code found, the preview callback still holds a handler after the loop.
        assertNotNull(scanner.cameraManager.previewCallback.previewHandler);
    }

    @Test
    public void backCancelsTheScan() {
        // Only the key-down event is sent, and that alone finishes the scanner with
        // RESULT_CANCELED.
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
