package cn.xiaoneng.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The video recorder's camera preview; a pinch zooms through ZoomCallback.
 */
public class CameraView extends TextureView {
    public ZoomCallback zoomCallback;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ZoomCallback {
        void onZoomChanged(boolean zoomIn);
    }
}
