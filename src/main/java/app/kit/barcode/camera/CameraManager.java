/*
 * Drives one camera from opening to frame delivery. openDriver opens the camera, turns the display
 * for portrait containers, attaches the surface and records the preview size; startPreview must
 * follow, because requestPreviewFrame does nothing until previewing is true. Each request arms a
 * one-shot callback, so the decode side asks again for every frame it wants. The framing rect and
 * its preview-pixel form are computed on first use and then kept in fields, and both rely on the
 * container size and resolution recorded by openDriver.
 */
package app.kit.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

import app.kit.barcode.camera.open.OpenCamera;

/**
 * Opens the back camera for the scanner, runs its preview and hands single preview frames to the
 * decode thread. The framing rect is the square in the middle of the preview container where a code
 * is read; only that part of a frame is decoded.
 */
public final class CameraManager {

    public final CameraConfigurationManager configManager;
    public final PreviewCallback previewCallback;
    public OpenCamera camera;
    public AutoFocusManager autoFocusManager;
    public Rect framingRect;
    public Rect framingRectInPreview;
    public boolean previewing;
    // The preview container's size, in which the framing rect is placed.
    public Point framingRectSize;

    // The caller's context is not needed: the camera is the device's.
    public CameraManager(Context context) {
        this.configManager = new CameraConfigurationManager();
        this.previewCallback = new PreviewCallback(configManager);
    }

    public synchronized void openDriver(SurfaceHolder holder, Point framingRectSize) throws IOException {
        // Camera.open() with no id opens the first back-facing camera and returns null when there
        // is none; that null becomes the IOException below.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No back-facing camera");
        }
        camera = new OpenCamera(theCamera);
        // getFramingRect computes the rect from this size and then caches it, so the size must be
        // set before the first call.
        this.framingRectSize = framingRectSize;
        // Back cameras are mounted landscape: a portrait container shows the preview turned by 90
        // degrees, the camera's long side along the container's (as adjustPreviewSize sizes it).
        theCamera.setDisplayOrientation(framingRectSize.x < framingRectSize.y ? 90 : 0);
        theCamera.setPreviewDisplay(holder);
        // cameraResolution stays null until this runs; getFramingRectInPreview and PreviewCallback
        // both dereference it, so they need openDriver to have finished.
        configManager.initFromCameraParameters(theCamera);
    }

    public synchronized void startPreview() {
        camera.camera.startPreview();
        previewing = true;
        // Each call makes a new AutoFocusManager, which replaces the one held in the field.
        autoFocusManager = new AutoFocusManager(camera.camera);
    }

    // The next preview frame goes to the handler as the given message.
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // With no open camera or no started preview, the request is dropped and no message ever
        // reaches the handler.
        if (camera != null && previewing) {
            previewCallback.previewHandler = handler;
            previewCallback.previewMessage = message;
            // The one-shot callback delivers only the next frame, so the handler's owner must call
            // this again for each later frame.
            camera.camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    // A camera without a flash keeps its flash mode.
    public synchronized void setTorch(boolean newSetting) {
        if (camera != null) {
            Camera.Parameters parameters = camera.camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // setParameters runs only when torch mode is listed, so a device without it gets no
            // parameter write at all.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.camera.setParameters(parameters);
            }
        }
    }

    // A square of 5/8 of the container's shorter side, in its middle; null while the camera is closed.
    public synchronized Rect getFramingRect() {
        if (framingRect == null && camera != null) {
            // For a 1080x1920 container, side is 1080*5/8 = 675, left is (1080-675)/2 = 202 and
            // top is (1920-675)/2 = 622, which gives the rect (202, 622, 877, 1297).
            int side = Math.min(framingRectSize.x, framingRectSize.y) * 5 / 8;
            int left = (framingRectSize.x - side) / 2;
            int top = (framingRectSize.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    // The framing rect in preview frame pixels. The preview covers the container, long side along
    // long side, so the square in the middle of the container is the square in the middle of the
    // frame, divided by the preview's scale.
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null) {
                return null;
            }
            Point resolution = configManager.cameraResolution;
            // The larger of the two side ratios is the scale at which the preview covers the
            // container. For example, a 1080x2160 container with 1920x1080 frames gives 2160/1920
            // = 1.125 and 1080/1080 = 1.0, so scale is 1.125, side is 675/1.125 = 600, left is
            // (1920-600)/2 = 660 and top is (1080-600)/2 = 240.
            float scale = Math.max(
                    Math.max(framingRectSize.x, framingRectSize.y) / (float) Math.max(resolution.x, resolution.y),
                    Math.min(framingRectSize.x, framingRectSize.y) / (float) Math.min(resolution.x, resolution.y));
            int side = (int) (rect.width() / scale);
            int left = (resolution.x - side) / 2;
            int top = (resolution.y - side) / 2;
            framingRectInPreview = new Rect(left, top, left + side, top + side);
        }
        return framingRectInPreview;
    }

    // The luminance of the framing rect of a preview frame (its first plane is the Y of the YUV data).
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Needs an open camera: while it is closed the rect is null. The width and height must be
        // those of the frame itself (PreviewCallback sends cameraResolution), or the crop lands in
        // the wrong place.
        Rect rect = getFramingRectInPreview();
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
