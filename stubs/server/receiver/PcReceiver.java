// Stand-in for the PC receiver of the mirroring app (a desktop program, not rebuilt). Wi-Fi mode: answers
// one phone's device info with the given status and, on 0, dials its two sockets back and saves the video
// (mirror.h264) and the audio (mirror.aac) in the given folder. USB mode: connects twice to the port that
// `adb forward tcp:<port> localabstract:com.cyvidor.mirror` maps onto the phone's socket and saves the same.
// Input mode: the peer of the phone's input method (reached through `adb reverse tcp:19254 tcp:<port>`); prints
// the state of its input view and sends each line typed as text to commit.
// Usage: PcReceiver <port> <status> [folder] | PcReceiver usb <port> [folder] | PcReceiver input <port>
package receiver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PcReceiver {

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 2 ? args[2] : ".");
        if (args[0].equals("usb")) {
            streams(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1]), folder);
        } else if (args[0].equals("input")) {
            input(new ServerSocket(Integer.parseInt(args[1])), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        } else {
            wifi(new ServerSocket(Integer.parseInt(args[0])), Integer.parseInt(args[1]), folder);
        }
    }

    /**
     * Reads the phone's 74-byte device info, answers the status and, on 0, takes the two streams; returns the line it
     * printed of the phone.
     */
    public static String wifi(ServerSocket server, int status, File folder) throws Exception {
        byte[] info = new byte[74];
        InetAddress phone;
        try (server; Socket socket = server.accept()) {
            new DataInputStream(socket.getInputStream()).readFully(info);
            new DataOutputStream(socket.getOutputStream()).writeInt(status);
            phone = socket.getInetAddress();
        }
        ByteBuffer fields = ByteBuffer.wrap(info, 64, 10);
        int width = fields.getShort() & 0xFFFF, height = fields.getShort() & 0xFFFF, port = fields.getShort() & 0xFFFF;
        String device = "device " + new String(info, 0, 64, StandardCharsets.UTF_8).trim() + " " + width + "x" + height
                + " version " + fields.getInt() + " at " + phone.getHostAddress() + ":" + port + ", answered " + status;
        System.out.println(device);
        if (status == 0) {
            streams(phone, port, folder);
        }
        return device;
    }

    /** Connects twice to the phone, sends each connection's tag and saves the packets that come back. */
    public static void streams(InetAddress phone, int port, File folder) throws Exception {
        Thread video = save(new Socket(phone, port), "cyvidor_video", new File(folder, "mirror.h264"));
        Thread audio = save(new Socket(phone, port), "cyvidor_audio", new File(folder, "mirror.aac"));
        video.join();
        audio.join();
    }

    /**
     * Takes the input method's status connection (i32 8849) and its text connection (i32 8850), prints each state
     * that the first reports (11 shown, 12 hidden) and sends each typed line on the second as [u8 1][i32 len][UTF-8].
     */
    public static void input(ServerSocket server, BufferedReader typed, PrintStream out) throws Exception {
        try (server; Socket status = server.accept(); Socket text = server.accept()) {
            DataInputStream states = new DataInputStream(status.getInputStream());
            states.readInt();
            new DataInputStream(text.getInputStream()).readInt();
            new Thread(() -> {
                try {
                    for (int state; (state = states.read()) >= 0; ) {
                        out.println(state == 11 ? "input shown" : "input hidden");
                    }
                } catch (IOException closed) {
                }
            }).start();
            DataOutputStream messages = new DataOutputStream(text.getOutputStream());
            for (String line; (line = typed.readLine()) != null; ) {
                byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                messages.writeByte(1);
                messages.writeInt(bytes.length);
                messages.write(bytes);
            }
        }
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
