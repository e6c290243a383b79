package app.video;

import android.hardware.Camera;

/**
 * Autofocus callback
 */
public class FocusModeListener implements Camera.AutoFocusCallback {
    public final String focusMode;

    /**
     * Instantiates a new Focus mode changer.
     *
     * @param cameraController the camera controller
     * @param focusMode        the focus mode
     */
    public FocusModeListener(CameraController cameraController, String focusMode) {
        this.focusMode = focusMode;
    }

    /**
     * Once any autofocus pass ends, whether or not it succeeded, the camera is switched to the
     * stored focus mode. The controller argument is not kept.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(focusMode);
        camera.setParameters(parameters);
    }
}
