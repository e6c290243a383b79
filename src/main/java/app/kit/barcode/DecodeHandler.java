/*
 * Runs on DecodeThread's looper. Each decode message carries one preview frame and gets exactly
 * one reply to CaptureActivityHandler, which keeps a single frame in flight. The quit message ends
 * the decode thread's loop.
 */
package app.kit.barcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvidor.mirror.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes the preview frames sent to the decode thread (message decode, the frame's bytes with its
 * width and height) and reports each to CaptureActivityHandler: decode_succeeded with the Result,
 * or decode_failed.
 */
public final class DecodeHandler extends Handler {

    public final CaptureActivityHandler captureActivityHandler;
    /**
     * One reader is reused for every frame, and setHints fixes its formats and point callback for
     * all of them.
     */
    public final MultiFormatReader multiFormatReader = new MultiFormatReader();

    public DecodeHandler(CaptureActivityHandler captureActivityHandler, Map<DecodeHintType, Object> hints) {
        this.captureActivityHandler = captureActivityHandler;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Stops this thread's looper, which ends DecodeThread.run; messages still queued are
            // dropped.
            Looper.myLooper().quit();
        }
    }

    // Only the framing rect of the frame is read.
    public void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // HybridBinarizer turns the cropped luminance into black and white using local thresholds.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                captureActivityHandler.cameraManager.buildLuminanceSource(data, width, height)));
        try {
            // decodeWithState reuses the hints already set instead of setting them again for each
            // frame.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Clears the reader's state after every attempt, whether it found a code or threw.
            multiFormatReader.reset();
        }
        // obj is null on failure; CaptureActivityHandler reads it only on success.
        Message.obtain(captureActivityHandler, rawResult != null ? R.id.decode_succeeded : R.id.decode_failed, rawResult)
                .sendToTarget();
    }
}
