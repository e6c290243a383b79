/*
 * Controls one screen-mirroring session. requestProjection stores capture settings and obtains a
 * MediaProjection. Once a client connects, startEncoding starts the video encoder, an AAC audio
 * encoder thread and, when a control stream exists, a forwarder thread. Workers report through
 * messageHandler, whose ControllerHandler calls back into startEncoding and reportError. Results
 * reach the UI through callbackHandler: what 3 when encoding starts, and what 2 with the error
 * code on failure. stopAll tears everything down: the pending server, the workers, every stream,
 * the socket and the projection.
 */
package app.mirror.net;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import app.mirror.net.encode.AudioEncodeRunnable;
import app.mirror.net.encode.AudioEncodeTask;
import app.encoder.ScreenEncoder;
import app.stream.StreamForwarder;
import net.valroza.IoUtils;
import net.valroza.SocketStream;

/**
 * 视频流采集编码推流控制器
 */
public class ScreenStreamController {
    public static final String TAG = "j";
    public final ControllerHandler messageHandler;
    public final Handler callbackHandler;
    public final Context context;
    public final String serverIp;
    public final int port;
    public Socket socket;
    public MediaProjection projection;
    public int videoWidth;
    public int videoHeight;
    public int bitRate;
    public int frameRate;
    public int maxFps;

    // 客户端连接成功后由startEncoding赋值
    public SocketStream videoStream;

    public SocketStream controlStream;

    public SocketStream audioStream;

    public ScreenEncoder videoEncoder;

    public MirrorSocketServer pendingServer;
    public StreamForwarder controlSender;
    public AudioEncodeTask audioEncoder;

    /**
     * ControllerHandler uses Handler's no-argument constructor. The controller must therefore be
     * built on a thread with a Looper, and its messages are handled on that thread.
     */
    public ScreenStreamController(Context context, Handler callbackHandler, String serverIp, int port) {
        this.messageHandler = new ControllerHandler(this);
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.serverIp = serverIp;
        this.port = port;
    }

    /**
     * 获取屏幕投影
     *
     * @return 0 获取投影成功，1，获取视频投影管理器失败，2 获取视频投影失败
     */
    public final int requestProjection(int resultCode, Intent result,
                                       int capWidth, int capHeight, int bitrate,
                                       int frameRate, int maxFps) {
        // Settings are only stored here. startEncoding reads them and the projection, so this call
        // must succeed first.
        videoWidth = capWidth;
        videoHeight = capHeight;
        this.bitRate = bitrate;
        this.frameRate = frameRate;
        this.maxFps = maxFps;
        // 获取视频推流投影
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The capture settings stay stored even when 1 or 2 is returned.
        if (mediaProjectionManager != null) {
            projection = mediaProjectionManager.getMediaProjection(resultCode, result);
            if (projection == null) {
                return 2;
            }
        } else {
            return 1;
        }
        return 0;
    }

    public final void reportError(int code) {
        Log.i(TAG, "onError code:" + code);
        // Teardown runs before the callback, so when the UI sees what 2 the session's resources
        // are already released.
        stopAll();
        callbackHandler.sendMessage(callbackHandler.obtainMessage(2, code, 0));
    }

    /**
     * Runs once the client has connected. Video goes to videoStream, audio to audioStream, and
     * controlStream feeds the StreamForwarder.
     */
    public final void startEncoding(SocketStream videoStream, SocketStream controlStream, SocketStream audioStream) {
        this.videoStream = videoStream;
        this.controlStream = controlStream;
        this.audioStream = audioStream;
            Log.i(TAG, "啥都好了，开始编码了");
            this.videoEncoder = new ScreenEncoder(messageHandler,
                    projection,
                    this.videoStream,
                    videoWidth,
                    videoHeight,
                    bitRate, frameRate, maxFps);
            this.videoEncoder.start();
            this.audioEncoder = new AudioEncodeTask(messageHandler, this.audioStream);
            AudioEncodeTask audioTask = this.audioEncoder;
            // Records 44100 Hz mono 16-bit PCM with a 2048-byte buffer. These numbers must match
            // the MediaFormat and the AudioEncodeRunnable arguments below.
            audioTask.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2048);
            try {
                MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
                format.setInteger("bitrate", 128000);
                format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                // Equal to the record buffer size, so one PCM read fits in one codec input buffer.
                format.setInteger("max-input-size", 2048);
                MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioTask.codec = codec;
                // Recording and the codec start before the thread, so the thread can read and
                // queue input at once.
                audioTask.audioRecord.startRecording();
                audioTask.codec.start();
                audioTask.encoder = new AudioEncodeRunnable(audioTask.handler, audioTask.audioRecord,
                        audioTask.codec, 44100, 1, 16, audioTask.output, 2048);
                new Thread(audioTask.encoder).start();
            } catch (IOException e) {
                // 创建音频编码器失败，释放录音资源并通知
                audioTask.audioRecord.release();
                // Only an IOException from createEncoderByType lands here. Message 80 goes to the
                // task's handler, and the control forwarder and the what 3 callback still follow.
                audioTask.audioRecord = null;
                Handler taskHandler = audioTask.handler;
                taskHandler.sendMessage(taskHandler.obtainMessage(80));
            }
            // The forwarder is skipped when controlStream is null.
            if (this.controlStream != null) {
                this.controlSender = new StreamForwarder(messageHandler, this.controlStream);
                new Thread(this.controlSender).start();
            }
            // Sent even when audio setup failed above.
            callbackHandler.sendMessage(callbackHandler.obtainMessage(3));
    }

    /**
     * Each resource is checked before use and nulled after it, so a repeated call skips what is
     * already gone. Workers are signalled to stop before their streams are closed.
     */
    public void stopAll() {
        if (pendingServer != null) {
            IoUtils.closeQuietly(pendingServer.serverSocket);
            pendingServer.serverSocket = null;
            pendingServer = null;
        }

        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder = null;
        }

        if (audioEncoder != null) {
            AudioEncodeRunnable encodeRunnable = audioEncoder.encoder;
            if (encodeRunnable != null) {
                Log.d(encodeRunnable.tag, "quit enter");
                // The audio thread is only flagged, not joined, so it may still be running when
                // stopAll returns.
                encodeRunnable.stopped.set(true);
                audioEncoder.encoder = null;
            }
            audioEncoder = null;
        }

        if (controlSender != null) {
            controlSender.stopped.set(true);
            controlSender = null;
        }

        if (videoStream != null) {
            try {
                this.videoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoStream = null;
        }

        if (controlStream != null) {
            try {
                this.controlStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            controlStream = null;
        }

        if (audioStream != null) {
            try {
                this.audioStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioStream = null;
        }

        // Closes the control socket received with message 96.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

}
