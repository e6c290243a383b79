/*
 * Runs on the controller's Handler thread and turns status messages from the socket, device-info
 * and encoding workers into controller actions. Handled codes update or clear the controller's
 * pendingServer, socket or streams, and they build an analytics event map. Failure codes 32,
 * 17–20, 49, 50, 64 and 65 all end in reportError, which tears down the session and tells the UI.
 * After the switch, the event map, if one was built, goes to AppUtils.trackEventWithParams.
 */
package app.mirror.net;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Size;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.HashMap;

import app.core.util.AppUtils;
import net.valroza.IoUtils;
import net.valroza.SocketCloser;

/**
 * 音视频控制处理器，继承{@link Handler}
 */
public class ControllerHandler extends Handler {
    /**
     * Held weakly so queued messages don't keep the controller alive. Once the controller is
     * collected, handleMessage ignores every message.
     */
    public WeakReference<ScreenStreamController> controllerRef;

    public ControllerHandler(ScreenStreamController controller) {
        this.controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        if (controllerRef.get() != null) {
            ScreenStreamController screenStreamController = controllerRef.get();
            String tag = ScreenStreamController.TAG;
            Log.i(tag, "handleMessage enter msg.what:" + msg.what);
            HashMap<String, Object> trackParams = null;
            switch (msg.what) {
                // socket监听失败
                case 32: {
                    Log.e(tag, "\u521b\u5efa\u672c\u5730\u670d\u52a1Socket\u5931\u8d25\u4e8b\u4ef6");
                    // Only the reference is dropped here; reportError then stops everything else.
                    screenStreamController.pendingServer = null;
                    screenStreamController.reportError(msg.what);
                    trackParams = new ListenSocketFailEvent(screenStreamController, msg);
                    break;
                }
                // socket监听成功
                case 33: {
                    Log.i(tag, "\u521b\u5efa\u672c\u5730\u670d\u52a1Socket\u6210\u529f\u4e8b\u4ef6\uff0c\u7aef\u53e3\u53f7\uff1a" + msg.arg1);

                    // arg1 carries the port of the local listening socket, which is sent to the PC
                    // together with the device info.
                    int port = msg.arg1;
                    Log.i(tag, "\u7ed9PC\u7aef\u53d1\u9001\u8bbe\u5907\u4fe1\u606f");
                    Size screenSize = AppUtils.getScreenSize(screenStreamController.context);
                    String deviceName = Build.MODEL;
                    int versionCode;
                    final PackageManager pm = screenStreamController.context.getPackageManager();
                    try {
                        versionCode = pm.getPackageInfo(screenStreamController.context.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package lookup fails, version 1 is sent instead.
                        versionCode = 1;
                    }
                    // Sending runs on its own thread so the network I/O stays off this handler's
                    // thread; it is given messageHandler so it can report back.
                    SendDeviceInfoRunnable runnable = new SendDeviceInfoRunnable(screenStreamController.messageHandler, versionCode, screenStreamController.serverIp, screenStreamController.port, deviceName, screenSize.getWidth(), screenSize.getHeight(), port);
                    new Thread(runnable).start();
                    trackParams = new ListenSocketSuccEvent(screenStreamController, msg);
                    break;
                }
                // 处理向PC端发送的设备信息失败
                case 17:
                case 18:
                case 19:
                case 20: {
                    Log.e(tag, "\u8bbe\u5907\u4fe1\u606f\u53d1\u9001\u5931\u8d25\u4e8b\u4ef6");
                    // Expects pendingServer to still be set. Its handler is detached and its
                    // server socket closed before the reference is dropped, so stopAll inside
                    // reportError finds nothing pending.
                    screenStreamController.pendingServer.handler = null;
                    IoUtils.closeQuietly(screenStreamController.pendingServer.serverSocket);
                    screenStreamController.pendingServer.serverSocket = null;
                    screenStreamController.pendingServer = null;
                    screenStreamController.reportError(msg.what);
                    trackParams = new SendDeviceInfoFailEvent(screenStreamController, msg);
                    break;
                }
                // 处理向PC端发送的设备信息成功
                case 16: {
                    Log.i(tag, "\u8bbe\u5907\u4fe1\u606f\u53d1\u9001\u6210\u529f\u4e8b\u4ef6");
                    trackParams = new SendDeviceInfoSuccEvent(screenStreamController, msg);
                    break;
                }
                // 处理本地socket连接超时
                case 50: {
                    // There is no break here, so a timeout falls through to case 49: both log
                    // lines are written and error 49 is reported either way.
                    Log.e(tag, "\u7b49\u5f85\u5ba2\u6237\u7aef\u8fde\u63a5\u8d85\u65f6");
                }
                // 处理本地socket连接失败
                case 49: {
                    Log.e(tag, "\u7b49\u5f85\u5ba2\u6237\u7aef\u8fde\u63a5\u5931\u8d25");
                    screenStreamController.pendingServer = null;
                    screenStreamController.reportError(49);
                    trackParams = new WaitClientConnFailEvent(screenStreamController, msg);
                    break;
                }
                // 处理等待客户端连接成功后，获取VideoSocket和ControlSocket
                case 48: {
                    Log.i(tag, "\u7b49\u5f85\u5ba2\u6237\u7aef\u8fde\u63a5\u6210\u529f\uff0c\u83b7\u53d6\u5230VideoSocket, Control Audio Socket");
                    // The client is connected, so the server is no longer pending and stopAll will
                    // not close it.
                    screenStreamController.pendingServer = null;
                    // msg.obj must be a SocketCloser. Its second stream becomes controlStream.
                    SocketCloser sockets = (SocketCloser) msg.obj;
                    // SocketCloser fields follow its constructor order, so first is video and
                    // third is audio.
                    screenStreamController.startEncoding(sockets.first, sockets.second, sockets.third);
                    trackParams = new WaitClientConnSuccEvent(screenStreamController, msg);
                    break;
                }
                // 处理启动视频流编码失败
                case 64: {
                    Log.e(tag, "\u542f\u52a8\u89c6\u9891\u6d41\u7f16\u7801\u5931\u8d25");
                    screenStreamController.reportError(64);
                    trackParams = new StreamStartFailEvent(screenStreamController, msg);
                    break;
                }
                // 处理视频编码或推流失败
                case 65: {
                    Log.i(tag, "\u89c6\u9891\u7f16\u7801\u6216\u63a8\u6d41\u5931\u8d25");
                    // Both 64 and 65 report error 64 and the same stream_start_fail event, so the
                    // UI cannot tell them apart by code.
                    screenStreamController.reportError(64);
                    trackParams = new StreamStartFailEvent(screenStreamController, msg);
                    break;
                }
                // 处理获取ControlSocket
                case 96: {
                    Socket socket = (Socket) msg.obj;
                    // Kept on the controller so stopAll closes it.
                    screenStreamController.socket = socket;
                    if (screenStreamController.controlSender != null) {
                        try {
                            // Only an existing StreamForwarder is rewired, and one exists only
                            // when startEncoding got a control stream. A failed getOutputStream is
                            // just printed.
                            screenStreamController.controlSender.output = socket.getOutputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    trackParams = new ConnControlServerSuccEvent(screenStreamController, msg);
                    break;
                }
                default: {
                    // Do nothing
                    break;
                }
            }
            // Unknown codes leave trackParams null, so nothing is tracked for them.
            if (trackParams != null) {
                AppUtils.trackEventWithParams(screenStreamController.context, "key_events", trackParams);
            }

        }
    }
}
