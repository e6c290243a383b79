/*
 * Opens a TCP connection to the remote address, sends one fixed 74-byte record describing this
 * device, then reads a 4-byte status and maps it to a handler message. The record holds the device
 * name as UTF-8 in the first 64 bytes. It is followed by big-endian width, height and local port
 * as 16-bit values, and by the version code as a 32-bit int. Status 0 to 3 sends message 16, 18,
 * 19 or 20; a connection or read failure sends 17. The handler is used without a null check, so it
 * must be set.
 */
package app.mirror.net;

import android.os.Handler;
import android.util.Log;


import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class SendDeviceInfoRunnable implements Runnable {
    public static String TAG = SendDeviceInfoRunnable.class.getSimpleName();
    public Handler handler;
    public Socket socket;
    public int versionCode;
    public final String remoteIp;
    public final int remotePort;
    public final String deviceName;
    public final int width;
    public final int height;
    public final int localPort;

    public SendDeviceInfoRunnable(Handler handler, int versionCode, String remoteIp, int port, String deviceName, int width, int height, int localPort) {
        Log.d(TAG, String.format(Locale.getDefault(), "SendDeviceInfoRunnable remoteIp:%s port:%d localport:%d", remoteIp, port, localPort));
        this.handler = handler;
        this.remoteIp = remoteIp;
        this.remotePort = port;
        this.deviceName = deviceName;
        this.width = width;
        this.height = height;

        this.localPort = localPort;
        this.versionCode = versionCode;
    }


    @Override
    public void run() {
        Log.i(TAG, "run");
        try {
            socket = new Socket();
            InetSocketAddress sockAddr = new InetSocketAddress(remoteIp, remotePort);
            // The connection attempt is bounded at 2000 ms; a timeout raises an exception that
            // ends in message 17.
            socket.connect(sockAddr, 2000);
            Log.i(TAG, String.format(Locale.getDefault(), "connect to %s:%d success", remoteIp, remotePort));

            byte[] data = new byte[74];
            byte[] deviceNameBytes = deviceName.getBytes(StandardCharsets.UTF_8);
            // keep at most 63 bytes, cutting before a partial UTF-8 character
            int cutIndex = 63;
            int copyLength = deviceNameBytes.length;
            // When the name is longer than 63 bytes, the scan walks back from index 63 past
            // continuation bytes (10xxxxxx) to the lead byte of that character and cuts before it.
            // If bytes 62 and 63 continue a character that starts at 61, cutIndex becomes 61 and
            // only bytes 0 to 60 are copied. Byte 63 of data is always left zero.
            if (copyLength > 63) {
                while ((deviceNameBytes[cutIndex] & 0x80) != 0 && (deviceNameBytes[cutIndex] & 0xC0) != 0xC0) {
                    cutIndex--;
                }
                copyLength = cutIndex;
            }
            System.arraycopy(deviceNameBytes, 0, data, 0, copyLength);
            // The view covers exactly bytes 64 to 73: three shorts take 6 bytes and the int takes
            // 4. ByteBuffer defaults to big-endian, so a width of 1080 is written as 0x04 0x38,
            // and values above 65535 lose their high bits in the short cast.
            ByteBuffer bb = ByteBuffer.wrap(data, 64, 10);
            bb.putShort((short) width);
            bb.putShort((short) height);
            bb.putShort((short) localPort);
            bb.putInt(versionCode);

            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();

            byte[] greeting = new byte[4];
            int count = socket.getInputStream().read(greeting, 0, greeting.length);
            // End of stream (-1) or a zero-byte read goes to the exception path; a status outside
            // 0 to 3 sends no message at all.
            if (count > 0) {
                int status = ByteBuffer.wrap(greeting, 0, 4).getInt();
                if (status == 0) {
                    handler.sendMessage(handler.obtainMessage(16));
                } else if (status == 1) {
                    handler.sendMessage(handler.obtainMessage(18));
                } else if (status == 2) {
                    handler.sendMessage(handler.obtainMessage(19));
                } else if (status == 3) {
                    handler.sendMessage(handler.obtainMessage(20));
                }
            } else {
                throw new Exception("read data from server error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(17));
        } finally {
            // 关闭socket
            if (socket != null) {
                // The field is cleared so the runnable keeps no reference to a closed socket after
                // the thread ends.
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                socket = null;
            }
        }

        Log.i(TAG, "线程结束");
    }
}
