/*
 * Adapts an Android LocalSocket to SocketStream. Reads come from the socket's input stream, while
 * writes go straight to its file descriptor through Os.write, looping until the whole buffer is
 * sent. readAllWithTimeout fills a buffer with exactly len bytes or reports why it could not.
 */
package net.valroza;

import android.net.LocalSocket;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class LocalSocketConnection implements SocketStream {
    public static String TAG = LocalSocketConnection.class.getSimpleName();
    public LocalSocket socket;
    /**
     * Cached at construction for Os.write; the no-argument constructor leaves it null.
     */
    public FileDescriptor fileDescriptor;

    public LocalSocketConnection(LocalSocket sock) {
        this.socket = sock;
        this.fileDescriptor = sock.getFileDescriptor();
    }


    /**
     * 从socket持续读取len长度的数据
     *
     * @return 0 成功，1 Socket异常，2 超时，3 IO异常，4 数据不完整
     */
    public int readAllWithTimeout(int timeout, byte[] buffer, int len) {
        // The result is 0 only when exactly len bytes arrived. Example with len 12: reads of 5 and
        // then 7 reach 12 and return 0, while 5 bytes followed by end of stream break out and
        // return 4.
        int readed;
        try {
            // The timeout applies to each read call, not to the whole loop.
            this.socket.setSoTimeout(timeout);
            InputStream inputStream = this.socket.getInputStream();
            int offset = 0;
            readed = 0;
            do {
                Log.i(TAG, "readAllDataWithTimeout offset:" + offset + " totalReaded:" + readed + " len:" + len);
                // Asks only for the bytes still missing, so the total never exceeds len; offset
                // and readed advance together.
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
     * 写入字节数组，处理部分写的情况
     *
     * @param buf 待写入的字节数组
     */
    @Override
    public void write(byte[] buf) throws IOException {
        // Wraps the whole array without copying it.
        write(ByteBuffer.wrap(buf, 0, buf.length));
    }

    /**
     * 输出到Socket中，处理部分写的情况 {@link Os#write(FileDescriptor, ByteBuffer)}
     *
     * @param buf 待写入的
     */
    @Override
    public void write(ByteBuffer buf) throws IOException {
        // Os.write advances buf's position by the bytes written and returns that count, so the
        // loop runs until nothing remains, for example 12 bytes sent as 8 then 4. EINTR is
        // retried, and any other errno is rethrown as IOException.
        int remaining = buf.remaining();
        while (remaining > 0) {
            try {
                remaining -= Os.write(this.fileDescriptor, buf);
            } catch (ErrnoException e) {
                if (e.errno != OsConstants.EINTR) {
                    throw new IOException(e);
                }
            }
        }
    }

    public LocalSocketConnection() {}
}
