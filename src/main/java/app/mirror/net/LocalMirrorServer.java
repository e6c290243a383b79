/*
 * Runs a loop on a Unix-domain server socket that accepts clients, reads a 13-byte tag from each,
 * and sorts them into an audio slot and a video slot. When both slots are filled, the pair is
 * wrapped in a SocketCloser, posted to the handler as message 1, and the slots are cleared for the
 * next pair. Any IOException during one accept-and-tag round closes whatever half of a pair is
 * held. Setting stopped ends the loop, but only after the current accept returns.
 */
package app.mirror.net;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Handler;
import android.util.Log;

import net.valroza.IoUtils;
import net.valroza.LocalSocketConnection;
import net.valroza.SocketCloser;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalMirrorServer implements Runnable {
    public final String TAG = LocalMirrorServer.class.getSimpleName();
    public final Handler handler;
    public AtomicBoolean stopped = new AtomicBoolean(false);
    public LocalServerSocket serverSocket;

    public LocalMirrorServer(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            serverSocket = new LocalServerSocket("com.cyvidor.mirror");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "等待LocalSocket.media_stream来连接");

        LocalSocketConnection audioSocketConnection = null;
        LocalSocketConnection videoSocketConnection = null;
        // 循环等待客户端连接
        while (!stopped.get()) {
            try {
                LocalSocket socket = serverSocket.accept();
                LocalSocketConnection socketConnection = new LocalSocketConnection(socket);

                // Both accepted tags, cyvidor_audio and cyvidor_video, are exactly 13 bytes, so a
                // complete read holds the whole tag and equals() can match it.
                byte[] mirrorSocketFlag = new byte[13];
                int ret = socketConnection.readAllWithTimeout(10000, mirrorSocketFlag, mirrorSocketFlag.length);
                // A non-zero return is treated as failure and turned into an IOException, so the
                // catch below drops the partly built pair.
                if (ret != 0) {
                    Log.d(TAG, "read data from socket error:" + ret);
                    throw new IOException("read data error");
                }

                String socketFlag = new String(mirrorSocketFlag);
                Log.i(TAG, "mirrorSocketFlag:" + socketFlag);
                if (socketFlag.equals("cyvidor_audio")) {
                    audioSocketConnection = socketConnection;
                } else if (socketFlag.equals("cyvidor_video")) {
                    videoSocketConnection = socketConnection;
                }

                // Clients may connect in either order; the pair is handed off only after both tags
                // have arrived, and a tag matching neither string changes no slot.
                if (audioSocketConnection != null && videoSocketConnection != null) {
                    if (handler != null) {
                        SocketCloser socketCloser = new SocketCloser(videoSocketConnection, null, audioSocketConnection);
                        handler.sendMessage(handler.obtainMessage(1, 0, 0, socketCloser));
                    }
                    // Clearing the locals passes ownership to the message receiver, so a later
                    // failure in the catch block never closes sockets that were already handed
                    // off.
                    audioSocketConnection = null;
                    videoSocketConnection = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                IoUtils.closeQuietly(videoSocketConnection);
                IoUtils.closeQuietly((Closeable) null);
                IoUtils.closeQuietly(audioSocketConnection);
                audioSocketConnection = null;
                videoSocketConnection = null;
            }
        }

        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
