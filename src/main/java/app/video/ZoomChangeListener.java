/*
 * Turns zoom gestures from the camera view into zoom steps of 3 on the open camera, kept within
 * 0..getMaxZoom.
 */
package app.video;

import android.hardware.Camera;

import cn.xiaoneng.video.CameraView;
import cn.xiaoneng.video.RecordVideoActivity;

/**
 * Handles zoom change events on the camera view.
 */
public class ZoomChangeListener implements CameraView.ZoomCallback {
    public final RecordVideoActivity activity;

    /**
     * Instantiates a new zoom callback handler.
     *
     * @param activity the activity
     */
    public ZoomChangeListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoomChanged(boolean zoomIn) {
        CameraController controller = this.activity.cameraController;
        try {
            Camera camera = controller.camera;
            // If no camera is open or zoom is not supported, the gesture is ignored.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null && parameters.isZoomSupported()) {
                    int maxZoom = parameters.getMaxZoom();
                    int zoom = parameters.getZoom();
                    if (zoomIn) {
                        if (zoom < maxZoom) {
                            // Steps of 3 are clamped at the limit: zoom 28 with max 30 becomes 30,
                            // and zooming out from 2 goes to 0.
                            zoom = Math.min(zoom + 3, maxZoom);
                        }
                    } else if (zoom > 0) {
                        zoom = Math.max(zoom - 3, 0);
                    }
                    // setParameters is called even when zoom is already at a limit, writing back
                    // the same value.
                    parameters.setZoom(zoom);
                    controller.camera.setParameters(parameters);
                }
            }
        } catch (Exception ex) {
        }
    }
}
