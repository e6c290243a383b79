/*
 * The handler is created inside run(), so it belongs to this thread's looper. handlerInitLatch
 * makes getHandler wait until that has happened. The thread therefore has to be started before
 * getHandler is called, or the caller waits forever.
 */
package app.kit.barcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so that the UI thread never waits for the decoder. Its
 * looper runs a DecodeHandler until that handler gets the quit message.
 */
public final class DecodeThread extends Thread {

    public final CaptureActivityHandler captureActivityHandler;
    public final Map<DecodeHintType, Object> hints;
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public Handler handler;

    public DecodeThread(CaptureActivityHandler captureActivityHandler, Map<DecodeHintType, Object> hints) {
        this.captureActivityHandler = captureActivityHandler;
        this.hints = hints;
    }

    // Waits until run() has made the handler.
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // the caller goes on without the handler
        }
        // If the wait was interrupted before run() made the handler, this returns null.
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(captureActivityHandler, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
