/*
 * Captures a MediaProjection into an H.264 encoder and hands the codec to a background
 * VideoEncodeRunnable that sends its output over a SocketStream. start picks the first AVC
 * encoder, configures it and creates its input surface. It then creates a virtual display that
 * renders the projected screen into that surface, and starts the codec and the encode thread.
 * Setup failures are reported to the handler as message 64. stop signals the encode thread, waits
 * for it, then releases the display and the surface.
 */
package app.encoder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import net.valroza.SocketStream;

import java.io.IOException;
import java.util.List;

public class ScreenEncoder {
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int maxFps;
    public SocketStream output;
    public static String TAG = "b";
    public MediaProjection mediaProjection = null;
    public MediaCodec codec;
    public VirtualDisplay virtualDisplay;
    public Surface inputSurface;
    public Handler handler;

    public Thread encodeThread;
    public VideoEncodeRunnable encodeRunnable;

    public ScreenEncoder(Handler handler, MediaProjection mediaProjection, SocketStream output
            , int width, int height, int bitrate, int frameRate, int maxFps) {

        this.handler = handler;
        this.mediaProjection = mediaProjection;
        this.output = output;

        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.maxFps = maxFps;
    }

    /**
     * Builds a surface-input AVC format with one key frame per second. After 100000 microseconds
     * (100 ms) without new input the last frame is repeated, so a still screen keeps producing
     * output. The maxFps key is set only when maxFps is positive, so a value of 0 leaves it
     * absent.
     */
    public static MediaFormat createVideoFormat(int w, int h, int bitrate, int frameRate, int maxFps, List<Object> codecOptions) {
        MediaFormat format = new MediaFormat();

        format.setInteger(MediaFormat.KEY_WIDTH, w);
        format.setInteger(MediaFormat.KEY_HEIGHT, h);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 100000L);

        if (maxFps > 0) {
            format.setFloat("max-fps-to-encoder", maxFps);
        }

        return format;
    }


    /**
     * Returns the first encoder, in MediaCodecList order, that lists the MIME type (compared
     * case-insensitively), or null when there is none; decoders are skipped.
     */
    private MediaCodecInfo selectCodec(String codecMimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(codecMimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }


    /**
     * These steps must stay in this order: createInputSurface is allowed only after configure and
     * before start, and the virtual display needs that surface to draw into.
     */
    public void start() {
        try {
            Log.i(TAG, "creating video with format " + this.width + " x " + this.height + " brate " + this.bitrate + " frate " + this.frameRate + " maxfps " + this.maxFps);
            MediaCodecInfo codecInfo = selectCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (codecInfo != null) {
                Log.i(TAG, "selected encoder: " + codecInfo.getName());
                this.codec = MediaCodec.createByCodecName(codecInfo.getName());
            } else {
                Log.i(TAG, "selected encoder:" + " none");
                // report that video encoding could not be started
                handler.sendMessage(handler.obtainMessage(64));
                return;
            }
            MediaFormat format = createVideoFormat(this.width, this.height, this.bitrate, this.frameRate, this.maxFps, null);
            //判断是不是海思的
            if ("OMX.hisi.video.encoder.avc".equals(codecInfo.getName())) {
                // For the encoder with this exact name only, the color format set in
                // createVideoFormat is replaced with semi-planar YUV 420.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            }
            configure(this.codec, format);
            this.inputSurface = this.codec.createInputSurface();
            // The display matches the encode size, uses density 1 and no callback, and renders the
            // projection into the codec's input surface.
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay("VirtualDisplay", this.width,
                    this.height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, this.inputSurface, null, null);

            this.codec.start();
            // The runnable gets the same codec and stops and releases it when its loop ends, so
            // from here the encode thread owns the codec.
            encodeRunnable = new VideoEncodeRunnable(handler, codec, output);
            this.encodeThread = new Thread(encodeRunnable);
            this.encodeThread.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (this.codec != null) {
                this.codec.release();
                this.codec = null;
            }
            handler.sendMessage(handler.obtainMessage(64));
        }
    }

    private static MediaFormat configure(MediaCodec codec, MediaFormat format) {
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return format;
    }

    /**
     * The encode thread checks stopped only between blocking dequeue calls, so join returns once
     * the current dequeue yields and the thread has released the codec.
     */
    public void stop() {
        if (encodeRunnable != null) {
            Log.d(encodeRunnable.tag, "quit enter");
            encodeRunnable.stopped.set(true);
            try {
                encodeThread.join();
            } catch (Exception ignored) {
            }
        }

        codec = null;

        // The display is released before the surface it renders into.
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }

        if (inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }

        if (codec != null) {
            codec.reset();
            codec.release();
            codec = null;
        }
    }
}
