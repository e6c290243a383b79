/*
 * Binds a TCP server socket on the first free port in a range, reports the outcome to the handler,
 * then waits for one audio connection and one video connection, each identified by a 13-byte tag.
 * The pair is posted as message 48 wrapped in a SocketCloser, and the thread ends; the finally
 * block always closes the server socket. A failed bind sends message 32, and a bound port is sent
 * as arg1 of message 33. An accept timeout sends 50, and any other I/O error sends 49; both close
 * any half-collected pair.
 */
package app.mirror.net;

import android.os.Handler;
import android.util.Log;

import net.valroza.IoUtils;
import net.valroza.SocketCloser;
import net.valroza.SocketConnection;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class MirrorSocketServer implements Runnable {
    public static String TAG = MirrorSocketServer.class.getSimpleName();
    public ServerSocket serverSocket;
    public Handler handler;
    public int startPort;
    public int maxPort;

    public MirrorSocketServer() {
    }

    public MirrorSocketServer(Handler handler, int startPort, int maxPort) {
        this.handler = handler;
        this.startPort = startPort;
        this.maxPort = maxPort;
    }

    @Override
    public void run() {
        Log.i(TAG, "run");
        // Ports are tried from startPort upward, maxPort is exclusive, and 0 marks that none
        // bound. With startPort 8000 and maxPort 8003, failures on 8000, 8001 and 8002 make
        // currentPort 8003, which reaches the limit and becomes 0. startPort is always tried once,
        // even if it is not below maxPort.
        int currentPort = startPort;
        while (true) {
            try {
                serverSocket = new ServerSocket(currentPort);
                // Every accept() below waits at most 15000 ms, so a client that never connects
                // ends the thread through the SocketTimeoutException branch.
                serverSocket.setSoTimeout(15000);
                break;
            } catch (IOException e) {
                e.printStackTrace();
                currentPort ++;
                if (currentPort >= maxPort) {
                    currentPort = 0;
                    break;
                }
            }
        }
        Log.i(TAG, "createServerSocket on port：" + currentPort);

        if (currentPort == 0) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(32));
            }
            return;
        }
        Log.i(TAG, "创建本地服务Socket成功 监听端口：" + currentPort);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(33, currentPort, 0, null));
        }

        Log.i(TAG, "开始监听连接，等待客户端来连接");
        SocketConnection audioSocketConnection = null;
        SocketConnection videoSocketConnection = null;
        try {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    Log.d(TAG, "accept a socket connection");
                    SocketConnection socketConnection = new SocketConnection(socket);

                    byte[] mirrorSocketFlag = new byte[13];
                    int ret = socketConnection.readAllWithTimeout(10000, mirrorSocketFlag, mirrorSocketFlag.length);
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

                    // The loop continues until both slots are set, in either order, so one
                    // accepted pair is all this thread ever hands off.
                    if (audioSocketConnection != null && videoSocketConnection != null) {
                        break;
                    }
                }
                catch (IOException e) {
                    throw e;
                }
            }

            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(48, new SocketCloser(videoSocketConnection, null, audioSocketConnection)));
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(videoSocketConnection);
            IoUtils.closeQuietly((Closeable) null);
            IoUtils.closeQuietly(audioSocketConnection);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(50));
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(videoSocketConnection);
            IoUtils.closeQuietly((Closeable) null);
            IoUtils.closeQuietly(audioSocketConnection);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(49));
            }
        }
        finally {
            IoUtils.closeQuietly(serverSocket);
            serverSocket = null;
        }
        Log.i(TAG, "线程结束");
    }
}
