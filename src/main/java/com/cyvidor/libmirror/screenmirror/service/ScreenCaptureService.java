/*
 * Bound service that runs screen-mirroring sessions and publishes their state through LiveData.
 * onCreate starts a LocalMirrorServer thread that reports to ServiceHandler. That handler turns
 * message 1 into a foreground check on an incoming connection, 3 into "capture started", and 2
 * into a session reset. Clients get the service from ServiceBinder and call startWifiCapture or
 * startUsbCapture. Each of these creates a ScreenStreamController and stores it as currentSession.
 * stateData moves from 0 to 1 on a successful start, to 2 when capture begins, and back to 0 on
 * reset.
 */
package com.cyvidor.libmirror.screenmirror.service;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseService;
import app.core.util.AppUtils;
import net.valroza.IoUtils;
import net.valroza.SocketCloser;
import app.mirror.net.LocalMirrorServer;
import app.mirror.net.MirrorSocketServer;
import app.mirror.net.ScreenStreamController;
import app.encoder.ScreenEncoder;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ScreenCaptureService
  extends BaseService
{
  public static final String TAG = ScreenCaptureService.class.getSimpleName();
  public ServiceBinder binder;
  public String connectionType;
  public ServiceHandler handler;
  public MutableLiveData<Integer> modeData;
  public ScreenStreamController currentSession;
  public LocalMirrorServer localServer;
  /**
   * Holds 0, 1 or 2 as set by onCreate, the start methods, onCaptureStarted and onSessionReset. It
   * must be read only after onCreate has set it.
   */
  public MutableLiveData<Integer> stateData;
  
  /**
   * Accepts a connection only if stateData is 0 and the app's own process is in the foreground.
   * Otherwise it closes the connection's socket and returns false.
   */
  public boolean checkAppForeground(SocketCloser paramSocketCloser)
  {
    Log.i(TAG, "有链接进来的了，得接客了");
    // "activity" is Context.ACTIVITY_SERVICE.
    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager)getApplicationContext().getSystemService("activity")).getRunningAppProcesses();
    // Whether the mirror app's process is currently in the foreground
    boolean isTop = false;
    if (runningAppProcesses.size() != 0)
    {
      Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
      while (iterator.hasNext())
      {
        ActivityManager.RunningAppProcessInfo info = iterator.next();
        Log.i(AppUtils.TAG, Integer.toString(info.importance));
        Log.i(AppUtils.TAG, info.processName);
        // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, and the process name must match the
        // app package exactly.
        if ((info.importance == 100) && (info.processName.equals("com.cyvidor.mirror")))
        {
          isTop = true;
          break;
        }
      }
    }
    Log.i(TAG, "bTop:" + isTop);
    // Unboxing the Integer relies on onCreate having set an initial value.
    if ((stateData.getValue() == 0) && (isTop)) {
      return true;
    }
    Log.i(TAG, "正在录屏或当前应用不在前端，直接忽略掉");
    paramSocketCloser.closeSocket();
    return false;
  }
  
  /**
   * Drops the reference and marks the state idle. It does not call stopAll on the session.
   */
  public void onSessionReset(int exitCode)
  {
    stateData.setValue(Integer.valueOf(0));
    currentSession = null;
  }
  
  public void onCaptureStarted()
  {
    // Picks the tracking event from connectionType, which the successful start method recorded.
    if (connectionType == "usb") {
      AppUtils.trackEvent(getApplication(), "usb_success");
    } else {
      AppUtils.trackEvent(getApplication(), "wifi_success");
    }
    stateData.setValue(Integer.valueOf(2));
  }
  
  /**
   * On success it returns 0, sets state 1 and records "wifi". On failure it returns 1 and forgets
   * currentSession, so no half-started session stays referenced.
   */
  public int startWifiCapture(int resultCode, Intent data, String serverIp, int port, int width, int height, int frameRate, int maxFps, int bitrate)
  {
    Log.d(TAG, "投屏宽度和高度width:" + width + " height:" + height);
    ScreenStreamController localScreenStreamController = new ScreenStreamController(this, handler, serverIp, port);
    currentSession = localScreenStreamController;
    // A non-zero result of requestProjection means failure.
    if (localScreenStreamController.requestProjection(resultCode, data, width, height, bitrate, frameRate, maxFps) != 0)
    {
      resultCode = 1;
    }
    else
    {
      // The socket server runs on its own thread and posts to the controller's messageHandler. It
      // is kept as pendingServer.
      localScreenStreamController.pendingServer = new MirrorSocketServer(localScreenStreamController.messageHandler, 18848, 18898);
      new Thread(localScreenStreamController.pendingServer).start();
      resultCode = 0;
    }
    if (resultCode == 0)
    {
      stateData.setValue(Integer.valueOf(1));
      connectionType = "wifi";
      return resultCode;
    }
    currentSession = null;
    return resultCode;
  }
  
  public int startUsbCapture(SocketCloser paramSocketCloser, int resultCode, Intent data, int width, int height, int frameRate, int maxFps, int bitrate)
  {
    ScreenStreamController localScreenStreamController = new ScreenStreamController(this, handler, "127.0.0.1", 8888);
    currentSession = localScreenStreamController;
    if (localScreenStreamController.requestProjection(resultCode, data, width, height, bitrate, frameRate, maxFps) != 0)
    {
      paramSocketCloser.closeSocket();
      resultCode = 1;
    }
    else
    {
      localScreenStreamController.startEncoding(paramSocketCloser.first, paramSocketCloser.second, paramSocketCloser.third);
      resultCode = 0;
    }
    if (resultCode == 0)
    {
      stateData.setValue(Integer.valueOf(1));
      connectionType = "usb";
      return resultCode;
    }
    currentSession = null;
    return resultCode;
  }
  
  @Override
  public IBinder onBind(Intent paramIntent)
  {
    Log.i(TAG, "onBind enter");
    return binder;
  }
  
  @Override
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
    Log.i(TAG, "现在是" + (paramConfiguration.orientation == 1 ? "竖屏" : "横屏"));
    ScreenStreamController localScreenStreamController = currentSession;
    if (localScreenStreamController != null)
    {
      int orientation = paramConfiguration.orientation;
      // Swaps the video dimensions when they disagree with the new orientation. For example,
      // 1920x1080 in portrait becomes 1080x1920. Equal sides match both tests, so a square video
      // also restarts its encoder.
      if (orientation == 1 ? localScreenStreamController.videoWidth >= localScreenStreamController.videoHeight : localScreenStreamController.videoWidth <= localScreenStreamController.videoHeight)
      {
        Log.i(ScreenStreamController.TAG, "newOrientation:" + orientation + " " + String.valueOf(localScreenStreamController.videoWidth) + " x " + String.valueOf(localScreenStreamController.videoHeight) + " => ");
        int i = localScreenStreamController.videoWidth;
        localScreenStreamController.videoWidth = localScreenStreamController.videoHeight;
        localScreenStreamController.videoHeight = i;
        ScreenEncoder localScreenEncoder = localScreenStreamController.videoEncoder;
        if (localScreenEncoder != null)
        {
          // The encoder is replaced rather than resized. The new one reuses the same projection,
          // stream and rate settings with the swapped size.
          localScreenEncoder.stop();
          localScreenStreamController.videoEncoder = null;
          localScreenStreamController.videoEncoder = new ScreenEncoder(localScreenStreamController.messageHandler, localScreenStreamController.projection, localScreenStreamController.videoStream, localScreenStreamController.videoWidth, localScreenStreamController.videoHeight, localScreenStreamController.bitRate, localScreenStreamController.frameRate, localScreenStreamController.maxFps);
          localScreenStreamController.videoEncoder.start();
        }
      }
    }
  }
  
  @Override
  public void onCreate()
  {
    Log.i(TAG, "onCreate enter");
    super.onCreate();
    this.binder = new ServiceBinder();
    // The handler is created before localServer because the server reports through it.
    this.handler = new ServiceHandler(this);
    this.stateData = new MutableLiveData();
    this.stateData.setValue(Integer.valueOf(0));
    this.modeData = new MutableLiveData();
    this.modeData.setValue(Integer.valueOf(0));
    this.localServer = new LocalMirrorServer(handler);
    new Thread(this.localServer).start();
  }
  
  @Override
  public void onDestroy()
  {
    Log.i(TAG, "onDestroy enter");
    super.onDestroy();
    // The running session and the local server end with the service, so a new one can listen.
    if (currentSession != null) {
      currentSession.stopAll();
      currentSession = null;
    }
    // The stop flag is set before the socket is closed.
    localServer.stopped.set(true);
    IoUtils.closeQuietly(localServer.serverSocket);
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    Log.i(TAG, "onStartCommand enter");
    return super.onStartCommand(paramIntent, flags, startId);
  }
  
  @Override
  public boolean onUnbind(Intent paramIntent)
  {
    Log.i(TAG, "onUnbind enter");
    return super.onUnbind(paramIntent);
  }
  
  /**
   * Returns the service object itself, so clients call its methods directly.
   */
  public class ServiceBinder
    extends Binder
  {
    public ServiceBinder() {}

    public ScreenCaptureService getService()
    {
      return ScreenCaptureService.this;
    }
  }
  
  public static class ServiceHandler
    extends Handler
  {
    /**
     * Held weakly so queued messages do not keep a destroyed service alive. Messages that arrive
     * after it is collected are dropped.
     */
    public final WeakReference<ScreenCaptureService> serviceRef;
    
    public ServiceHandler(ScreenCaptureService paramScreenCaptureService)
    {
      serviceRef = new WeakReference(paramScreenCaptureService);
    }
    
    @Override
    public void handleMessage(Message paramMessage)
    {
      if (serviceRef.get() != null)
      {
        ScreenCaptureService localScreenCaptureService = serviceRef.get();
        Objects.requireNonNull(localScreenCaptureService);
        Log.i(ScreenCaptureService.TAG, "handleMessage enter msg.what:" + paramMessage.what);
        switch (paramMessage.what)
        {
        default: 
          break;
        case 3: 
          localScreenCaptureService.onCaptureStarted();
          break;
        case 2: 
          localScreenCaptureService.onSessionReset(paramMessage.arg1);
          break;
        case 1: 
          // The boolean result of the foreground check is not used here. A rejected connection has
          // already been closed inside checkAppForeground.
          localScreenCaptureService.checkAppForeground((SocketCloser)paramMessage.obj);
        }
      }
    }
  }
}
