/*
 * Handler on CaptureActivity's main thread that drives a decode loop with DecodeThread's
 * DecodeHandler. The constructor builds the hints, starts the decode thread and the preview, and
 * asks the camera for one frame addressed to the decode handler. DecodeHandler replies with
 * decode_succeeded or decode_failed. A failure requests the next frame, while a success passes the
 * Result to activity.handleDecode and requests no more. state records which of the two happened
 * last.
 */
package app.kit.barcode;

import android.os.Handler;
import android.os.Message;

import com.cyvidor.mirror.R;
import com.cyvidor.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.kit.barcode.camera.CameraManager;

/**
 * The scan on CaptureActivity's thread: starts the decode thread and the preview, sends one preview
 * frame at a time to the decode thread, and hands a decoded code to the activity or asks for the
 * next frame.
 */
public final class CaptureActivityHandler extends Handler {

    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public final CaptureActivity activity;
    public final CameraManager cameraManager;
    public final DecodeThread decodeThread;
    public State state;

    // Null formats read QR codes only; the other hints and the character set go to the reader as given.
    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        // A fresh EnumMap, so baseHints is copied and not changed; keys put below override the
        // same keys from baseHints.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null ? decodeFormats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Makes the decoder report candidate points to the viewfinder while it decodes a frame.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(activity.viewfinderView));
        decodeThread = new DecodeThread(this, hints);
        // The thread is started before getHandler is called, because getHandler blocks until run()
        // has made the handler.
        decodeThread.start();
        state = State.PREVIEW;
        cameraManager.startPreview();
        // Only one frame is requested here, and each later one is requested only after a reply, so
        // at most one frame is being decoded at a time.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        // The viewfinder animates itself once the camera gives it a framing rect.
        activity.viewfinderView.invalidate();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // No new frame is requested after a success, so scanning stops until a frame is
            // requested again.
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // No code in that frame: scanning goes on with the next one.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }
}
