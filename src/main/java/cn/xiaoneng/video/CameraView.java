/*
 * Turns pinch gestures on the camera preview into zoom-in or zoom-out calls on zoomCallback, one
 * call per scale step.
 */
package cn.xiaoneng.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * The video recorder's camera preview; a pinch zooms in or out through ZoomCallback.
 */
public class CameraView extends TextureView {
    public ZoomCallback zoomCallback;
    public ScaleGestureDetector pinch;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A step with no change, or with no callback set, is not consumed; a factor above
                // 1 (fingers apart) zooms in, and one below 1 zooms out.
                if (zoomCallback == null || detector.getScaleFactor() == 1f) {
                    return false;
                }
                zoomCallback.onZoomChanged(detector.getScaleFactor() > 1f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go only to the pinch detector, so the preview handles nothing else.
        return pinch.onTouchEvent(event);
    }

    public interface ZoomCallback {
        void onZoomChanged(boolean zoomIn);
    }
}
