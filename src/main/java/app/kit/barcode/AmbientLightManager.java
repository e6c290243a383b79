/*
 * SensorEventListener whose only work is in onSensorChanged. cameraManager and lightSensor are
 * public fields that the registering code sets, and readings are ignored while cameraManager is
 * null.
 */
package app.kit.barcode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.kit.barcode.camera.CameraManager;

/**
 * In front-light mode AUTO, switches the torch on when the light sensor reads a dark room and off
 * again when it is bright. CaptureActivity registers and unregisters it.
 */
public final class AmbientLightManager implements SensorEventListener {

    /**
     * The thresholds are a wide band apart, so readings near one value don't flip the torch. For
     * example, 40 lux turns it on, 200 keeps its state, and 500 turns it off.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    public final Context context;
    public CameraManager cameraManager;
    public Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For a light sensor, values[0] is the illuminance in lux.
        float ambientLightLux = sensorEvent.values[0];
        if (cameraManager != null) {
            // Between the two thresholds the torch stays as it is.
            if (ambientLightLux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }
}
