/*
 * Holds the three streams of one client connection and closes them together. In constructor order
 * they are video, control and audio.
 */
package net.valroza;

import android.util.Log;

import java.io.IOException;

public class SocketCloser {
    public static String TAG = "a";

    public SocketStream first;
    public SocketStream second;
    public SocketStream third;

    public SocketCloser(SocketStream videoStream, SocketStream controlStream, SocketStream audioStream) {
        this.first = videoStream;
        this.second = controlStream;
        this.third = audioStream;
    }

    /**
     * Closes in order and nulls each field, so a second call finds nothing left to close.
     */
    public void closeSocket() {
        Log.i(TAG, "closeSocket");
        // 释放Socket视频流资源
        closeQuietly(first);
        first = null;
        // 释放指令流资源
        closeQuietly(second);
        second = null;
        // 释放Socket音频流资源
        closeQuietly(third);
        third = null;
    }

    /**
     * Null is skipped and an IOException is only printed, so one failing stream does not stop the
     * others from closing.
     */
    public final void closeQuietly(SocketStream closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
