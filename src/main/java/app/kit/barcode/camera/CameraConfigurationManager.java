/*
 * Holds the preview frame size read once from a camera's parameters; CameraManager and
 * PreviewCallback both read this shared object later to size frames and the decode area.
 */
package app.kit.barcode.camera;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * The camera's settings as the scanner uses them.
 */
public final class CameraConfigurationManager {

    // The preview frame size, in the camera's own orientation.
    public Point cameraResolution;

    public void initFromCameraParameters(Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
    }
}
