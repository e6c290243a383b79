/*
 * Turns a one-shot camera frame into a Handler message. CameraManager sets previewHandler and
 * previewMessage before it arms this callback, and onPreviewFrame sends the frame bytes with the
 * resolution taken from the shared CameraConfigurationManager.
 */
package app.kit.barcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the handler that asked for it (CameraManager.requestPreviewFrame), as
 * the message previewMessage with the frame's width and height.
 */
public final class PreviewCallback implements Camera.PreviewCallback {

    public final CameraConfigurationManager configManager;
    public Handler previewHandler;
    public int previewMessage;

    public PreviewCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.cameraResolution;
        Handler thePreviewHandler = previewHandler;
        if (thePreviewHandler != null) {
            thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            // Clearing the handler drops any further frame until the next request sets a handler
            // again.
            previewHandler = null;
        }
    }
}
