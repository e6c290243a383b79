/*
 * Holds the viewfinder and adds each point to its possibleResultPoints list; this class draws
 * nothing itself.
 */
package app.kit.barcode;

import com.cyvidor.zxing.ViewfinderView;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.List;

/**
 * Passes the points the decoder finds (finder patterns of a code in sight) to the viewfinder, which
 * draws them over the preview.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    public final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    // Runs on the decode thread; the viewfinder reads the list under the same lock.
    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = viewfinderView.possibleResultPoints;
        synchronized (points) {
            // Points accumulate here, and nothing in this class limits or clears the list.
            points.add(point);
        }
    }
}
