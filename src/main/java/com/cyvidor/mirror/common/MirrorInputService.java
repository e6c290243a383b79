package com.cyvidor.mirror.common;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyvidor.mirror.R;

import net.valroza.IoUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 输入法服务，从MirrorServer读取远端输入并提交到当前输入框
 */
public class MirrorInputService extends InputMethodService implements Handler.Callback, View.OnClickListener {
    /**
     * Runs on a dedicated HandlerThread, so controlSocket and inputViewActive are only changed on
     * that one thread.
     */
    public Handler handler = null;
    public ConnectThread connectThread;
    /**
     * Written only by handleMessage case 1. It is null until the first connection and is replaced
     * on each reconnect.
     */
    public Socket controlSocket = null;
    /**
     * Read only by ConnectThread; its ByteBuffer is reset at the start of every new injection
     * connection.
     */
    public MessageBuffer messageBuffer = new MessageBuffer();
    /**
     * Records whether the input view is on screen, so that a newly connected control socket can be
     * told the current state.
     */
    public boolean inputViewActive = false;

    @Override
    public void onCreate() {
        super.onCreate();

        //处理消息的handler
        HandlerThread handlerThread = new HandlerThread("MirrorInputServiceHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        //启动连接线程
        connectThread = new ConnectThread(handler);
        // stopped is cleared before the thread starts so that the loop in run is entered.
        connectThread.stopped.set(false);
        connectThread.thread = new Thread(connectThread);
        connectThread.thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止连接线程
        connectThread.stopped.set(true);
        handler.getLooper().quit();
    }

    public final void sendByte(byte b) {
        // put writes b at index 0, so array() holds exactly that one byte. Errors, including a
        // null controlSocket, are printed and swallowed so the handler thread keeps running.
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[1], 0, 1);
        byteBuffer.put(b);
        try {
            controlSocket.getOutputStream().write(byteBuffer.array());
            controlSocket.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                //1.新的input控制socket
                if (controlSocket != null && !controlSocket.isClosed()) {
                    Log.i(MirrorInputService.class.getSimpleName(), "input control socket is overwitten by new one");
                    IoUtils.closeQuietly(controlSocket);
                }
                //2.保存input控制socket
                controlSocket = (Socket) msg.obj;
                Log.i(MirrorInputService.class.getSimpleName(), "Created input control socket");
                //3.通知当前输入状态
                if(inputViewActive){
                    sendByte((byte) 11);
                } else{
                    sendByte((byte) 12);
                }
                break;
            }
            case 3: {
                //提交远端输入的文本
                InputConnection inputConnection = getCurrentInputConnection();
                if (inputConnection != null) {
                    // A newCursorPosition of 1 leaves the cursor just after the inserted text.
                    inputConnection.commitText(msg.obj.toString(), 1);
                }
                break;
            }
            case 11: {
                //输入视图已显示
                inputViewActive = true;
                // Before the first connection the state is only recorded, not sent; case 1 sends
                // it later.
                if (controlSocket != null) {
                    sendByte((byte) 11);
                }
                break;
            }
            case 12: {
                //输入视图已关闭
                inputViewActive = false;
                if (controlSocket != null) {
                    sendByte((byte) 12);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public View onCreateInputView() {
        View inputView = getLayoutInflater().inflate(2131492925, null);
        View btnChangeIme = inputView.findViewById(R.id.switchInputMethod);
        // The button opens the system input method picker so the user can switch away from this
        // keyboard.
        btnChangeIme.setOnClickListener(this);

        return inputView;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null){
            inputMethodManager.showInputMethodPicker();
        } else{
            Toast.makeText(MirrorInputService.this, "Unable to change input method", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Posted to the handler instead of setting the flag directly, so the flag update and the
        // socket write happen on the handler thread.
        handler.sendMessage(handler.obtainMessage(11));
        Log.i(MirrorInputService.class.getSimpleName(), "onStartInputView");
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // Same path as onStartInputView, carrying the hidden state (12).
        handler.sendMessage(handler.obtainMessage(12));
        Log.i(MirrorInputService.class.getSimpleName(), "onSopInputView");
    }

    /**
     * 远端的输入消息
     */
    public class InputMessage {
        public String text;

        public InputMessage(String text) {
            this.text = text;
        }
    }

    /**
     * 输入消息缓存，自动缓存，主动消费
     */
    public class MessageBuffer {
        public String tag = MessageBuffer.class.getSimpleName();
        public final byte[] buffer = new byte[16384];
        /**
         * Between reads the buffer stays in read mode: the bytes from position to limit were
         * received but not yet parsed.
         */
        public ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, buffer.length);

        public MessageBuffer() {
            //初始化缓冲区状态
            byteBuffer.position(0);
            // A limit of 0 marks the buffer empty, so hasRemaining is false until readMessage adds
            // data.
            byteBuffer.limit(0);
        }

        /**
         * Parses one frame: a type byte of 1, a 4-byte big-endian length, then that many bytes
         * decoded with the platform default charset. Example: 01 00 00 00 02 68 69 yields "hi" and
         * advances position by 7. Returns null, with position restored to the start of the frame,
         * when the frame is incomplete or the type is not 1.
         */
        public InputMessage nextMessage() {
            InputMessage msg = null;

            Log.i(tag, "next enter, remaining: " + byteBuffer.hasRemaining());

            while (byteBuffer.hasRemaining()) {
                // Saved so an incomplete frame can be rewound and parsed again once more bytes
                // arrive.
                int position = byteBuffer.position();
                byte type = byteBuffer.get();
                Log.i(tag, "next message type:" + type);
                switch (type) {
                    case 1: {
                        String text = null;
                        // The length needs 4 bytes; with fewer, text stays null and the frame is
                        // rewound.
                        if (byteBuffer.remaining() >= 4) {
                            int length = byteBuffer.getInt();
                            if (byteBuffer.remaining() >= length) {
                                int off = byteBuffer.position();
                                byteBuffer.position(off + length);
                                text = new String(buffer, off, length);
                            }
                        }
                        if (text != null) {
                            msg = new InputMessage(text);
                            //返回一个完整消息
                            return msg;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                //输入消息不完整，退回头部，等待后续完整消息
                if (msg == null) {
                    Log.i(tag, "next msg is null");
                    // Rewinding means the type byte and length are read again next time; the loop
                    // exits so the caller can read more data.
                    byteBuffer.position(position);
                    break;
                }
            }
            // Reached only with null, either because no bytes remain or after a rewind.
            return msg;
        }
    }

    /**
     * 连接处理
     */
    public class ConnectThread implements Runnable {
        public final Handler handler;
        public AtomicBoolean stopped = new AtomicBoolean(false);
        public Thread thread = null;

        //传入处理消息的handler
        public ConnectThread(final Handler handler) {
            this.handler = handler;
        }

        /**
         * Blocks until one complete message is available, reading from is into the shared buffer
         * as needed. Each pass moves the unparsed tail to the front, appends what the stream
         * returns, flips back to read mode and parses again. Example: 3 leftover bytes at position
         * 10, limit 13; compact moves them to 0..2 and sets position 3; reading 20 bytes sets
         * position 23; flip gives position 0, limit 23.
         */
        public final InputMessage readMessage(InputStream is) throws IOException {
            InputMessage msg = messageBuffer.nextMessage();
            //循环读取socket数据通道处理，直到读取有效的输入消息
            //缓存未完整消息或者无消息
            while (msg == null) {
                // remaining equal to the array length means all 16384 bytes are unparsed yet no
                // message came out, so no further read could help. The exception ends this
                // connection in run.
                if (messageBuffer.buffer.length > 0 && messageBuffer.byteBuffer.remaining() == messageBuffer.buffer.length) {
                    //缓冲区满了，但是还是解析不出来消息
                    Log.i(messageBuffer.tag, "Buffer is full");
                    throw new IllegalStateException("Buffer full "
                            + messageBuffer.byteBuffer.remaining() + " "
                            + messageBuffer.buffer.length + ", call next() to consume");
                }
                //读取Socket数据到缓存字节数组
                Log.i(messageBuffer.tag, "reading socket1, pos " + messageBuffer.byteBuffer.position() + " limit " + messageBuffer.byteBuffer.limit()
                        + " remaining " + messageBuffer.byteBuffer.remaining() + " length " + messageBuffer.buffer.length);
                messageBuffer.byteBuffer.compact();
                int position = messageBuffer.byteBuffer.position();
                Log.i(messageBuffer.tag, "reading socket2, pos " + messageBuffer.byteBuffer.position() + " limit " + messageBuffer.byteBuffer.limit()
                        + " remaining " + messageBuffer.byteBuffer.remaining() + " length " + messageBuffer.buffer.length);
                int nRead = is.read(messageBuffer.buffer, position, messageBuffer.buffer.length - position);
                Log.i(messageBuffer.tag, "read " + nRead + " bytes from socket");
                // End of stream ends this connection; run then closes the socket and reconnects.
                if (nRead == -1) {
                    throw new EOFException("Controller socket closed");
                }
                // read fills the array directly rather than through the ByteBuffer, so its
                // position has to be advanced by hand before flip.
                messageBuffer.byteBuffer.position(position + nRead);
                messageBuffer.byteBuffer.flip();
                //再次尝试解析消息
                msg = messageBuffer.nextMessage();
            }
            return msg;
        }

        @Override
        public void run() {
            //尝试建立 input服务端控制长连接和数据传输socket
            while (!stopped.get()) {
                Socket mSocket = null;
                try {
                    // Waiting 1 second before every attempt also spaces out reconnects after a
                    // failure.
                    Thread.sleep(1000);
                    Integer mPort = 19254;
                    //1.获取输入控制连接
                    mSocket = new Socket();
                    InetSocketAddress sa = new InetSocketAddress("127.0.0.1", mPort);
                    // Connect timeout is 2000 ms; a failure is caught by the outer catch and
                    // retried.
                    mSocket.connect(sa, 2000);
                    //发送消息
                    byte[] bytes = new byte[4];
                    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 0, 4);
                    // Each socket begins with a 4-byte big-endian code that tells the server its
                    // role: 8849 for the control socket, 8850 for the injection socket.
                    byteBuffer.putInt(8849);
                    mSocket.getOutputStream().write(bytes);
                    mSocket.getOutputStream().flush();
                    Log.i(MirrorInputService.class.getSimpleName(), String.format(Locale.getDefault(), "connected 1 to MirrorServer %s:%d ", "127.0.0.1", mPort));
                    // The first socket is handed to the handler, which owns it from here on.
                    // mSocket is then reused for the second socket, so the finally below closes
                    // only that one.
                    handler.sendMessage(handler.obtainMessage(1, 0, 0, mSocket));

                    //2.连接input调用端消息注入服务器，可以读取注入数据
                    mSocket = new Socket();
                    mSocket.connect(sa, 2000);
                    showMessage("Connected input control socket to MirrorServer");
                    //发送消息
                    byteBuffer.position(0);
                    byteBuffer.putInt(8850);
                    mSocket.getOutputStream().write(bytes);
                    mSocket.getOutputStream().flush();
                    Log.i(MirrorInputService.class.getSimpleName(), String.format(Locale.getDefault(), "connected 2 to MirrorServer %s:%d ", "127.0.0.1", mPort));
                    showMessage("Connected input injection socket to MirrorServer");

                    //读取并处理控制服务器MirrorServer发送过来的Input输入消息
                    InputStream is = mSocket.getInputStream();
                    // Drops any bytes left from a previous connection so that parsing starts at a
                    // frame boundary.
                    messageBuffer.byteBuffer.position(0);
                    messageBuffer.byteBuffer.limit(0);
                    //循环读取MirrorServer的输入事件消息
                    while (!stopped.get()) {
                        try {
                            //读取输入事件注入消息
                            InputMessage msg = readMessage(is);
                            showMessage("Inputing: " + msg.text);
                            handler.sendMessage(handler.obtainMessage(3, msg.text));
                        } catch (SocketTimeoutException e) {
                            //读取超时则继续读取
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage("Failed to read input from MirrorInput server: " + e.getMessage());
                            // Any other error leaves the inner loop; the finally closes the
                            // injection socket and the outer loop reconnects after the 1-second
                            // sleep.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("Failed to connect MirrorInput server");
                } finally {
                    if (mSocket != null && !mSocket.isClosed()) {
                        try {
                            mSocket.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            //线程结束
            Log.i(MirrorInputService.class.getSimpleName(), "MirrorInput Connect Thread finished");
        }

        //发送状态消息
        void showMessage(String s) {
            // Status text goes to the handler as what 4, kept apart from the what 3 text commits.
            handler.sendMessage(handler.obtainMessage(4, 0, 0, s));
        }
    }
}
