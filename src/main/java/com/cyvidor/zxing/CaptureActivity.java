/*
 * Runs a full-screen barcode scan and returns the decoded code to the caller. onResume builds a
 * fresh CameraManager, wires up the viewfinder overlay and starts inactivity, ambient-light and
 * battery monitoring. It opens the camera through initCamera once a preview surface exists; if the
 * surface is not ready yet, surfaceCreated does it later. onPause tears these down again and
 * releases the camera last. The hasSurface flag and the CameraManager lock keep the camera from
 * being opened twice, and a successful decode ends in handleDecode, which sets the result and
 * finishes.
 */
package com.cyvidor.zxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.umeng.umzid.R;

import app.kit.barcode.FinishListener;
import app.kit.barcode.AmbientLightManager;
import app.kit.barcode.CaptureActivityHandler;
import app.kit.barcode.InactivityTimer;
import app.kit.barcode.PowerStatusReceiver;
import app.kit.barcode.camera.CameraManager;
import app.kit.barcode.camera.FrontLightMode;
import app.kit.barcode.camera.PreviewCallback;
import app.kit.barcode.camera.AutoFocusManager;
import app.kit.barcode.camera.open.OpenCamera;

import java.io.IOException;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly.
 *
 * @see AmbientLightManager
 * @see InactivityTimer
 */
public final class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    public static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Recreated on every onResume and shared with the viewfinder, the ambient light manager and
     * the capture handler.
     */
    public CameraManager cameraManager;
    /**
     * Non-null only while a camera session runs. onResume clears it, initCamera creates it, and
     * onPause clears it again after shutting down the decode thread.
     */
    public CaptureActivityHandler captureActivityHandler;
    public InactivityTimer inactivityTimer;
    public PowerStatusReceiver powerStatusReceiver;

    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    public boolean hasSurface;
    public ViewfinderView viewfinderView;
    public TextView statusView;
    public View previewContainer;
    public SurfaceView previewView;
    public View resultView;
    public AmbientLightManager ambientLightManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the display on for as long as the scanner is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        // The measured size of this container later serves as the requested framing size and as
        // the target that adjustPreviewSize scales the preview to cover.
        this.previewContainer = findViewById(2131296405);
        this.previewView = (SurfaceView) findViewById(R.id.preview_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.hasSurface = false;
        this.powerStatusReceiver = new PowerStatusReceiver(this);
        this.inactivityTimer = new InactivityTimer(this);
        this.ambientLightManager  = new AmbientLightManager(this);
        // With readAgain false, only defaults that were never applied are written, and values the
        // user has already set are left alone.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }


    @Override
    public void onDestroy() {
        this.powerStatusReceiver.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys control the torch instead of the volume: up turns it on, down turns it
        // off. Both return true, so the system never sees the key press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.cameraManager.setTorch(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                this.cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
            // Back returns RESULT_CANCELED, so the caller can tell that no code was scanned.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow finishes without setting a result, so the caller gets the
            // default RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        CaptureActivityHandler handler = this.captureActivityHandler;
        if (handler != null) {
            // Shutdown order: mark the handler done, stop autofocus and preview, detach the
            // preview callback, stop the decode thread, drop pending messages, then release the
            // camera last. It runs under the same CameraManager lock that initCamera checks.
            handler.state = CaptureActivityHandler.State.DONE;
            CameraManager handlerCameraManager = handler.cameraManager;
            synchronized (handlerCameraManager) {
                AutoFocusManager autoFocusManager = handlerCameraManager.autoFocusManager;
                if (autoFocusManager != null) {
                    autoFocusManager.stop();
                    handlerCameraManager.autoFocusManager = null;
                }
                OpenCamera openCamera = handlerCameraManager.camera;
                // Preview teardown runs only while a preview is active. Clearing the callback's
                // handler and message keeps late frames from being posted to a handler that is
                // shutting down.
                if (openCamera != null && handlerCameraManager.previewing) {
                    openCamera.camera.stopPreview();
                    PreviewCallback previewCallback = handlerCameraManager.previewCallback;
                    previewCallback.previewHandler = null;
                    previewCallback.previewMessage = 0;
                    handlerCameraManager.previewing = false;
                }
            }
            // Ask the decode thread to quit and wait briefly for it
            Message.obtain(handler.decodeThread.getHandler(), 2131296695).sendToTarget();
            try {
                // Waits at most 500 ms. If the decode thread is still alive after that, shutdown
                // carries on without it.
                handler.decodeThread.join(500L);
            } catch (InterruptedException e) {
                // Continue shutting down
            }
            // Drops messages still queued under these two codes, so none of them runs after the
            // session has ended.
            handler.removeMessages(2131296421);
            handler.removeMessages(2131296420);
            this.captureActivityHandler = null;
        }
        PowerStatusReceiver powerStatusReceiver = this.powerStatusReceiver;
        // The registration flag is checked under the receiver's own lock, as in onResume, so
        // register and unregister stay paired even if onPause runs without a matching
        // registration.
        synchronized (powerStatusReceiver) {
            powerStatusReceiver.shutdown();
            if (powerStatusReceiver.registered) {
                powerStatusReceiver.context.unregisterReceiver(powerStatusReceiver.receiver);
                powerStatusReceiver.registered = false;
            } else {
                Log.w(PowerStatusReceiver.TAG, "PowerStatusReceiver was never registered?");
            }
        }
        AmbientLightManager ambientLightManager = this.ambientLightManager;
        // A non-null lightSensor means onResume registered the listener; clearing both fields
        // afterwards keeps a later pause from unregistering twice.
        if (ambientLightManager.lightSensor != null) {
            ((SensorManager) ambientLightManager.context.getSystemService("sensor")).unregisterListener(ambientLightManager);
            ambientLightManager.cameraManager = null;
            ambientLightManager.lightSensor = null;
        }
        this.inactivityTimer.close();
        CameraManager cameraManager = this.cameraManager;
        // The camera is released last, after the preview, decode thread and sensors have stopped.
        // The framing rects are cleared with it, so the next session computes them for the new
        // camera.
        synchronized (cameraManager) {
            OpenCamera openCamera = cameraManager.camera;
            if (openCamera != null) {
                openCamera.camera.release();
                cameraManager.camera = null;
                cameraManager.framingRect = null;
                cameraManager.framingRectInPreview = null;
            }
        }
        // If no surface has arrived, the callback added in onResume is still attached; removing it
        // keeps a late surfaceCreated from opening the camera while paused.
        if (!this.hasSurface) {
            this.previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new manager is built on each resume, so nothing from the camera released in onPause is
        // reused.
        this.cameraManager = new CameraManager(getApplication());
        this.viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        this.viewfinderView.setCameraManager(this.cameraManager);

        this.resultView = findViewById(R.id.result_view);
        this.statusView = (TextView) findViewById(R.id.status_view);
        // The handler is recreated in initCamera once the camera is open.
        this.captureActivityHandler = null;

        this.resultView.setVisibility(View.GONE);
        this.statusView.setText(R.string.msg_default_status);
        this.statusView.setVisibility(View.VISIBLE);
        this.viewfinderView.setVisibility(View.VISIBLE);

        this.inactivityTimer.onResume();
        AmbientLightManager ambientLightManager = this.ambientLightManager;
        ambientLightManager.cameraManager = this.cameraManager;
        // The light-sensor listener is registered only when the front-light preference is AUTO. On
        // devices without a light sensor, getDefaultSensor gives null and nothing is registered.
        if (FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(ambientLightManager.context)) == FrontLightMode.AUTO) {
            SensorManager sensorManager = (SensorManager) ambientLightManager.context.getSystemService("sensor");
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            ambientLightManager.lightSensor = lightSensor;
            if (lightSensor != null) {
                sensorManager.registerListener(ambientLightManager, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        PowerStatusReceiver powerStatusReceiver = this.powerStatusReceiver;
        synchronized (powerStatusReceiver) {
            // The registered flag prevents a double registration; restart runs in either case.
            if (powerStatusReceiver.registered) {
                Log.w(PowerStatusReceiver.TAG, "PowerStatusReceiver was already registered?");
            } else {
                powerStatusReceiver.context.registerReceiver(powerStatusReceiver.receiver,
                        new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                powerStatusReceiver.registered = true;
            }
            powerStatusReceiver.restart();
        }
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface is ready.
        if (this.hasSurface) {
            this.initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag guard makes repeated surfaceCreated calls open the camera only once.
        if (!this.hasSurface) {
            this.hasSurface = true;
            this.initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera itself is released in onPause.
        this.hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Opens the driver at the container's current size, rescales the preview to match the camera
     * resolution, then creates the capture handler. An IOException or any RuntimeException is
     * logged and shown as an error dialog.
     */
    public final void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        CameraManager manager = this.cameraManager;
        boolean isOpen;
        synchronized (manager) {
            // Reads the open state under the same manager lock that onPause holds while releasing
            // the camera.
            isOpen = manager.camera != null;
        }
        // An already open camera means a duplicate call, such as a late surface callback after
        // onResume has opened it, so it returns without reopening.
        if (isOpen) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            int width = this.previewContainer.getWidth();
            int height = this.previewContainer.getHeight();
            Point framingRectSize = new Point(width, height);
            this.cameraManager.openDriver(surfaceHolder, framingRectSize);
            adjustPreviewSize();
            // The handler is created at most once per session, because onResume resets it to null.
            if (this.captureActivityHandler == null) {
                this.captureActivityHandler = new CaptureActivityHandler(this, null, null, null, this.cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showErrorDialog();
        }
    }

    // Hands the code back to the caller: its format, its parsed type ("URI" for a link) and its text.
    public void handleDecode(Result rawResult) {
        setResult(RESULT_OK, new Intent().putExtra("format", rawResult.getBarcodeFormat().name())
                .putExtra("type", ResultParser.parseResult(rawResult).getType().name()).putExtra("content", rawResult.getText()));
        finish();
    }

    public final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // OK and cancel both get a FinishListener, so either way out of the dialog goes through
        // it.
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    // Scales the preview view to cover the container while keeping the camera's aspect ratio
    public final void adjustPreviewSize() {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        Point cameraResolution = this.cameraManager.configManager.cameraResolution;
        boolean isPortrait = width < height;
        int previewWidth = cameraResolution.x;
        int previewHeight = cameraResolution.y;
        // After this step previewWidth is the side matched against the container's height. A
        // portrait container keeps a 1920x1080 camera size as is; a landscape one swaps it to
        // 1080x1920.
        if (isPortrait == previewWidth < previewHeight) {
            int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }
        int scaledWidth = width * previewWidth;
        int scaledHeight = height * previewHeight;
        int newHeight;
        int newWidth;
        // Comparing the cross products picks the side to fill. For example, a 1080x2000 container
        // with 1920x1080 gives 2,073,600 against 2,160,000, so the height stays 2000 and the width
        // becomes 2,160,000 / 1920 = 1125.
        if (scaledWidth > scaledHeight) {
            newHeight = scaledWidth / previewHeight;
            newWidth = width;
        } else {
            newWidth = scaledHeight / previewWidth;
            newHeight = height;
        }

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) previewView.getLayoutParams();
        flp.width = newWidth;
        flp.height = newHeight;
        previewView.setLayoutParams(flp);
        // The oversized side is shifted back by half its excess to center it: 1125 wide in a 1080
        // container gives translationX -22.5.
        if (newWidth > width) {
            previewView.setTranslationX((width - newWidth) / 2.0f);
        } else if (newHeight > height) {
            previewView.setTranslationY((height - newHeight) / 2.0f);
        }
    }

}
