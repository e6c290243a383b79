/*
 * Wraps the Camera that CameraManager opened, so callers reach it through one final field.
 */
package app.kit.barcode.camera.open;

import android.hardware.Camera;

/**
 * The camera that CameraManager opened.
 */
public final class OpenCamera {

    public final Camera camera;

    public OpenCamera(Camera camera) {
        this.camera = camera;
    }
}
