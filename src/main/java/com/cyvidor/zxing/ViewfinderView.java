/*
 * Draws the scan overlay above the camera preview. It shades everything outside the camera
 * manager's framing rectangle and pulses a thin line across its middle through a fixed alpha
 * cycle. It also plots the candidate points held in possibleResultPoints, scaled from preview
 * coordinates into the framing rectangle. Each draw swaps the current list out, so a point shows
 * bright for one frame, faded for the next, then disappears. While both framing rects exist,
 * onDraw reschedules itself every 80 ms over the framing area, so the overlay animates without
 * outside calls.
 */
package com.cyvidor.zxing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.umeng.umzid.R;

import app.kit.barcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It darkens the area
 * outside the viewfinder rectangle and draws the scanner line animation and
 * result points.
 *
 */
public final class ViewfinderView extends View {

    /**
     * One full pulse of the scan line: alpha rises from 0 to 255 and falls back over 8 frames, so
     * at 80 ms per frame a cycle lasts 640 ms.
     */
    public static final int[] scannerAlphas = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 80L;
    /**
     * Alpha for current points; points from the previous draw use half of it, 0x50.
     */
    private static final int CURRENT_POINT_OPACITY = 0xA0;
    /**
     * Radius in pixels for current points, and the margin added around the frame when a redraw is
     * scheduled. Previous points use half the radius.
     */
    private static final int POINT_SIZE = 6;

    public CameraManager cameraManager;
    public final Paint paint;
    public final int maskColor;
    public final int resultColor;
    public final int laserColor;
    public final int resultPointColor;
    /**
     * Index into scannerAlphas. It advances once per draw and wraps with modulo, so it stays
     * between 0 and 7.
     */
    public int scannerAlphaIndex;
    /**
     * Points gathered since the last draw. Any draw that finds points replaces the list with a
     * fresh one, and the list is locked while iterated.
     */
    public List<ResultPoint> possibleResultPoints;
    /**
     * The previous draw's points, drawn faded; null when that draw had none.
     */
    public List<ResultPoint> lastPossibleResultPoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.app_red_500);
        resultColor = resources.getColor(R.color.app_white);
        laserColor = resources.getColor(R.color.app_blue_500);
        resultPointColor = resources.getColor(R.color.app_amber_500);
        scannerAlphaIndex = 0;
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        lastPossibleResultPoints = null;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        // Without both rects nothing is drawn and no redraw is scheduled, so the animation pauses
        // until something else invalidates the view.
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The +1 on bottom and right counts those frame edges as part of the clear window, so the
        // shading starts one pixel beyond them.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Draw a "laser scanner" line through the middle to show decoding is active
        paint.setColor(laserColor);
        paint.setAlpha(scannerAlphas[scannerAlphaIndex]);
        // The index moves on after the alpha is read, so consecutive frames step through 0, 64,
        // 128 and so on, and wrap after 64.
        scannerAlphaIndex = (scannerAlphaIndex + 1) % scannerAlphas.length;
        int middle = frame.height() / 2 + frame.top;
        // The line is three pixels tall, from middle-1 to middle+2, inset 2 pixels on the left and
        // 1 on the right.
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        // Maps preview-frame coordinates to view pixels. A 400-pixel-wide frame over a 200-wide
        // preview rect gives scaleX 2, so a point at x 50 lands at frame.left + 100.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();

        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        // No new points means the old ones are dropped too, so they are not drawn faded on the
        // next pass.
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            // A fresh list is swapped in before drawing, so points added from now on belong to the
            // next frame; the list being drawn becomes the faded set.
            possibleResultPoints = new ArrayList<ResultPoint>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setColor(resultPointColor);
            paint.setAlpha(CURRENT_POINT_OPACITY);
            // Iterates under the list's own lock, so a writer that also locks it cannot change it
            // during the loop.
            synchronized (currentPossible) {
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                            frameTop + (int) (point.getY() * scaleY),
                            POINT_SIZE, paint);
                }
            }
        }
        // currentLast was captured before the swap, so points from the previous draw get exactly
        // one faded pass.
        if (currentLast != null) {
            paint.setColor(resultPointColor);
            paint.setAlpha(CURRENT_POINT_OPACITY / 2);
            synchronized (currentLast) {
                float radius = POINT_SIZE / 2.0f;
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                            frameTop + (int) (point.getY() * scaleY),
                            radius, paint);
                }
            }
        }

        // Request another update at the animation interval, repainting only the
        // framing rect and a small margin around it.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE,
                frame.top - POINT_SIZE, frame.right + POINT_SIZE,
                frame.bottom + POINT_SIZE);
    }

}
