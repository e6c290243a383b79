/*
 * Adapts a plain TCP Socket to SocketStream. Writes go through the socket's OutputStream and are
 * flushed each time. readAllWithTimeout reads exactly len bytes, with the same result codes as
 * LocalSocketConnection.
 */
package net.valroza;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;

public class SocketConnection implements SocketStream {
    public static String TAG = SocketConnection.class.getSimpleName();
    public Socket socket;
    public OutputStream outputStream;

    public SocketConnection(Socket sock) {
        this.socket = sock;
        try {
            // If getOutputStream fails, the error is printed and outputStream stays null.
            this.outputStream = sock.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 从socket持续读取len长度的数据
     *
     * @return 0 成功，1 Socket异常，2 超时，3 IO异常，4 数据不完整
     */
    public int readAllWithTimeout(int timeout, byte[] buffer, int len) {
        // 0 when len bytes arrive, 4 when the stream ends early, 2 on timeout, and 1 or 3 for
        // other socket or I/O errors.
        int readed;
        try {
            // The timeout is in milliseconds and applies to each read; 0 waits without limit.
            this.socket.setSoTimeout(timeout);
            InputStream inputStream = this.socket.getInputStream();
            int offset = 0;
            readed = 0;
            do {
                Log.i(TAG, "readAllDataWithTimeout offset:" + offset + " totalReaded:" + readed + " len:" + len);
                int read = inputStream.read(buffer, offset, len - readed);
                if (read < 0) {
                    break;
                }
                readed += read;
                offset += read;
            } while (readed < len);
        } catch (SocketException e) {
            e.printStackTrace();
            return 1;
        } catch (SocketTimeoutException e) {
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        return readed == len ? 0 : 4;
    }

    @Override
    public void close() throws IOException {
        // Null-checked so an instance from the no-argument constructor can still be closed.
        if (this.socket != null) {
            this.socket.close();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    /**
     * 写入字节数组到Socket输出流并刷新
     *
     * @param buf 待写入的字节数组
     */
    @Override
    public void write(byte[] buf) throws IOException {
        this.outputStream.write(buf);
        // Flushed after every write so a short header or frame goes out right away.
        this.outputStream.flush();
    }

    /**
     * 通过Channel输出到Socket输出流中并刷新
     *
     * @param buf 待写入的
     */
    @Override
    public void write(ByteBuffer buf) throws IOException {
        // A new channel wraps outputStream on each call. It writes all of buf's remaining bytes
        // and advances buf's position.
        Channels.newChannel(this.outputStream).write(buf);
        this.outputStream.flush();
    }

    public SocketConnection() {}
}
