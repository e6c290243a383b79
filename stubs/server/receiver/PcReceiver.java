// Stand-in for the PC receiver of the mirroring app (a desktop program, not rebuilt). Wi-Fi mode: answers
// one phone's device info with the given status and, on 0, dials its two sockets back and saves the video
// (mirror.h264) and the audio (mirror.aac) in the given folder. Usage: PcReceiver <port> <status> [folder]
package receiver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PcReceiver {

    public static void main(String[] args) throws Exception {
        wifi(new ServerSocket(Integer.parseInt(args[0])), Integer.parseInt(args[1]), new File(args.length > 2 ? args[2] : "."));
    }

    /** Reads the phone's 74-byte device info, answers the status and, on 0, takes the two streams. */
    public static void wifi(ServerSocket server, int status, File folder) throws Exception {
        byte[] info = new byte[74];
        InetAddress phone;
        try (server; Socket socket = server.accept()) {
            new DataInputStream(socket.getInputStream()).readFully(info);
            new DataOutputStream(socket.getOutputStream()).writeInt(status);
            phone = socket.getInetAddress();
        }
        ByteBuffer fields = ByteBuffer.wrap(info, 64, 10);
        int width = fields.getShort() & 0xFFFF, height = fields.getShort() & 0xFFFF, port = fields.getShort() & 0xFFFF;
        System.out.println("device " + new String(info, 0, 64, StandardCharsets.UTF_8).trim() + " " + width + "x" + height
                + " version " + fields.getInt() + " at " + phone.getHostAddress() + ":" + port + ", answered " + status);
        if (status == 0) {
            streams(phone, port, folder);
        }
    }

    /** Connects twice to the phone, sends each connection's tag and saves the packets that come back. */
    public static void streams(InetAddress phone, int port, File folder) throws Exception {
        Thread video = save(new Socket(phone, port), "cyvidor_video", new File(folder, "mirror.h264"));
        Thread audio = save(new Socket(phone, port), "cyvidor_audio", new File(folder, "mirror.aac"));
        video.join();
        audio.join();
    }

    /** Sends the tag, then writes each [i64 pts][i32 len][payload] packet's payload to the file until the phone closes. */
    static Thread save(Socket socket, String tag, File file) throws IOException {
        socket.getOutputStream().write(tag.getBytes(StandardCharsets.US_ASCII));
        Thread thread = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(socket.getInputStream()); FileOutputStream out = new FileOutputStream(file)) {
                while (true) {
                    long pts = in.readLong();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    out.write(payload);
                    System.out.println(tag + " pts " + pts + " len " + payload.length);
                }
            } catch (IOException e) {
                System.out.println(tag + " closed");
            }
        });
        thread.start();
        return thread;
    }
}
