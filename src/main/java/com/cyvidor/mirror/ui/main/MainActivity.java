/*
 * Runs a three-tab screen and drives screen mirroring through a bound MirrorService. onCreate
 * binds the service, and once it connects its stateData and modeData are copied into
 * MainViewModel's mirrorState and scanState. A mirror starts by choosing a target: a QR scan
 * result (273), a network search result (272), or a USB socket left in AppConfig's dataMap. It
 * then asks the system for screen-capture consent under request code 1, and onActivityResult sizes
 * the video from the VideoQuality preference and calls startUsbCapture or startWifiCapture.
 * Permission requests use codes 256, 258, 259 and 260 and resume in onPermissionsGranted;
 * stopMirror, muteAudio and unmuteAudio act on the service's currentSession.
 */
package com.cyvidor.mirror.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cyvidor.libmirror.screenmirror.service.ScreenCaptureService;
import com.cyvidor.mirror.R;
import com.cyvidor.mirror.common.MirrorService;
import com.cyvidor.mirror.ui.nsdsearch.NsdDeviceSearchActivity;
import com.cyvidor.zxing.CaptureActivity;

import app.core.common.AppConfig;
import app.core.util.AppUtils;
import app.core.util.NetworkMonitor;
import app.mirror.net.ScreenStreamController;
import app.mirror.net.ServerCallback;
import app.mirror.net.ServerInfo;
import app.mirror.net.encode.AudioEncodeRunnable;
import net.valroza.SocketCloser;
import app.discovery.BasePermissionActivity;
import app.permissions.Permissions;
import app.main.MainFragment;
import app.main.MainViewModel;
import app.permission.util.PermissionUtils;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

/**
 * MineFragment casts its host to ServerCallback to call startQrScan, so this activity must stay a
 * ServerCallback.
 */
public class MainActivity extends BasePermissionActivity
  implements RadioGroup.OnCheckedChangeListener, ServerCallback
{
  /**
   * Activity-scoped model; its device field holds the target for the next network capture and is
   * cleared after each start attempt.
   */
  public MainViewModel mainViewModel;
  /**
   * Null until onServiceConnected runs; startMirror, stopMirror and both audio toggles do nothing,
   * or only log, while it is null.
   */
  public MirrorService mirrorService;
  /**
   * Each tab fragment field stays null until its tab is first selected in onCheckedChanged.
   */
  public MainFragment mainFragment;
  public MineFragment mineFragment;
  /**
   * Default set, replaced in onCreate according to the API level; requested under codes 258, 259
   * and 260.
   */
  public String[] permissions = { "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS" };
  public RadioGroup radioGroup;
  public UsbMirrorFragment usbMirrorFragment;

      /**
       * Wires the bound service into the view model, so the UI follows the service's state without
       * polling.
       */
      public final ServiceConnection serviceConnection = new ServiceConnection() {
          @
          Override
          public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
              Log.d(TAG, "onServiceConnected enter");
              // The binder must be a ScreenCaptureService.ServiceBinder whose service is a
              // MirrorService, or these casts throw.
              mirrorService = (MirrorService) ((ScreenCaptureService.ServiceBinder) iBinder).getService();
              // Observers are tied to this activity's lifecycle, so they are removed when it is
              // destroyed; each value is cast to Integer.
              mirrorService.stateData.observe(MainActivity.this, new Observer() {
                  @
                  Override
                  public void onChanged(Object s) {
                      mainViewModel.mirrorState.setValue((Integer) s);
                  }
              });
              mirrorService.modeData.observe(MainActivity.this, new Observer() {
                  @
                  Override
                  public void onChanged(Object k) {
                      mainViewModel.scanState.setValue((Integer) k);
                  }
              });
          }

          @
          Override
          public void onServiceDisconnected(ComponentName componentName) {
              // Only logs; mirrorService keeps its last reference.
              Log.d(TAG, "onServiceDisconnected enter");
          }
      };

  /**
   * Returns the fragment for fragmentTag, creating and adding it through the given transaction
   * only when the fragment manager has none for that tag, so a tag is never added twice.
   */
  public final Fragment createFragment(String fragmentTag, Class<?> fragmentClass, FragmentTransaction transaction)
  {
    if (fragmentManager.findFragmentByTag(fragmentTag) != null) {
      return fragmentManager.findFragmentByTag(fragmentTag);
    }
    Log.d(TAG, "createFragmentItem:" + fragmentTag);
    try
    {
        // newInstance needs an accessible no-argument constructor; if it fails, the exception is
        // caught and null is returned.
        Fragment fragmentApp = (Fragment) fragmentClass.newInstance();
        // added hidden; the tab switch shows it
        transaction.doAddOp(R.id.main_content, fragmentApp, fragmentTag, 1);
        transaction.hide(fragmentApp);
        return fragmentApp;
    } catch (IllegalAccessException | InstantiationException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Set during construction, before onCreate, and shared by createFragment and onCheckedChanged.
   */
  public final FragmentManager fragmentManager = getSupportFragmentManager();
  
  /**
   * Chooses a bitrate from the exact video width and the link. For example, 1080 over USB gives
   * 6291456 (6 × 1048576), 720 over the network gives 3145728, and any other width, such as a
   * clamped 600, falls to 737280 or, over USB, 1048576.
   */
  public final int getVideoBitrate(Size size, boolean usbMode)
  {
    if (size.getWidth() == 1080)
    {
      if (usbMode) {
        return 6291456;
      }
      return 4194304;
    }
    if (size.getWidth() == 720)
    {
      if (usbMode) {
        return 4194304;
      }
      return 3145728;
    }
    if (usbMode) {
      return 1048576;
    }
    return 737280;
  }
  
  public final Size getVideoSize()
  {
    Size screenSize = AppUtils.getScreenSize(this);
    // Unknown values fall through to the 540 tier just like "low" would.
    String videoQuality = AppConfig.getInstance().preferences.getString("VideoQuality", "high");
    Log.d(TAG, "videoQuality:" + videoQuality);
    boolean isHigh = videoQuality.equals("high");
    int targetWidth = 1080;
    if (!isHigh)
    {
      if (videoQuality.equals("middle")) {
        targetWidth = 720;
      } else {
        targetWidth = 540;
      }
    }
    // Keeps the screen's aspect ratio: a 1080 × 2400 screen at "middle" gives 720 × 2400 / 1080 =
    // 1600.
    int targetHeight = screenSize.getHeight() * targetWidth / screenSize.getWidth();
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int scr_w = metrics.widthPixels;
    int scr_h = metrics.heightPixels;
    int videoWidth = targetWidth;
    int videoHeight = targetHeight;
    // never encode wider than the physical screen
    if (targetWidth > scr_w)
    {
      videoWidth = scr_w;
      // Example: "high" on a display 720 pixels wide whose screen size is 720 × 1600 first gives
      // 1080 × 2400, which is clamped to 720 × 1600 here.
      videoHeight = screenSize.getHeight() * scr_w / screenSize.getWidth();
    }
    Log.i(TAG, "Adjust video quality from " + String.valueOf(targetWidth) + " x " + String.valueOf(targetHeight) + " to " + String.valueOf(videoWidth) + " x " + String.valueOf(videoHeight) + " for screen " + String.valueOf(scr_w) + " x " + String.valueOf(scr_h));
    return new Size(videoWidth, videoHeight);
  }
  
  /**
   * Called for the launch intent and for each later intent; a "StartCapture" Type asks for capture
   * consent under code 1, the same path startMirror uses.
   */
  public final void handleIntent(Intent intent)
  {
    if ((intent != null) && ("StartCapture".equals(intent.getStringExtra("Type"))))
    {
      // "media_projection" is the value of Context.MEDIA_PROJECTION_SERVICE.
      MediaProjectionManager projectionManager = (MediaProjectionManager)getSystemService("media_projection");
      if (projectionManager != null) {
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
      }
    }
  }
  
  public void startMirror() {
    Log.d(TAG, "startMirror 开始投屏");
    ScreenCaptureService service = mirrorService;
    if (service != null) {
        // A new start is accepted only while stateData reads 0; stopMirror resets it to 0.
        if (service.stateData.getValue().intValue() != 0) {
          showToast("正在投屏中, 请先停止后在重新投屏", Toast.LENGTH_LONG);
        } else {
          // The consent result comes back to onActivityResult with request code 1, where the
          // capture is actually started.
          MediaProjectionManager mngr = ((MediaProjectionManager) getSystemService("media_projection"));
          if (mngr != null) {
            startActivityForResult(mngr.createScreenCaptureIntent(), 1);
          }
        }
      } else {
        Log.e(TAG, "mMirrorService == null");
      }
    }

  // resumes audio capture of the running session
  @Override
  public void unmuteAudio()
  {
      ScreenCaptureService service = mirrorService;
      if (service != null) {
          // modeData goes to 0 here and to 1 in muteAudio. Any null link in the service,
          // session, encoder or runnable chain skips the audio step silently.
          service.modeData.setValue(0);
          if (service.currentSession != null) {
              ScreenStreamController mSession = service.currentSession;
              if (mSession.audioEncoder != null) {
                  AudioEncodeRunnable runnable = mSession.audioEncoder.encoder;
                  if (runnable != null) {
                      runnable.paused.set(false);
                  }
              }
          }
      }
  }
      
   @
  Override
  public void onPermissionsDenied(int requestCode, List < String > permissionList) {
    // Codes 258 and 259 both ask for the mirroring permissions and share one settings dialog; 256
    // gets the camera text and 260 the USB text, and any other code shows nothing.
    if ((258 != requestCode) && (259 != requestCode)) {
      if (256 == requestCode) {
        // isEmpty on a non-empty literal is always false, so the literal text is used;
        // isEmpty(null) is always true, so the platform's OK and Cancel labels are used.
        new AppSettingsDialog(this, -1,
                TextUtils.isEmpty("如果不打开权限则无法使用扫描二维码功功能，请至设置中打开权限") ? getString(R.string.permission_camera_denied): "如果不打开权限则无法使用扫描二维码功功能，请至设置中打开权限",
                TextUtils.isEmpty("扫描二维码功能相关权限已被禁用") ? getString(R.string.label_open_permissions): "扫描二维码功能相关权限已被禁用",
                TextUtils.isEmpty(null) ? getString(android.R.string.ok) : null,
                TextUtils.isEmpty(null) ? getString(android.R.string.cancel) : null, 16061, 0, null).show();
      } else if (260 == requestCode) {
          new AppSettingsDialog(this, -1,
                  TextUtils.isEmpty("如果不打开权限则无法正常使用USB投屏功能，请至设置中打开权限") ? getString(R.string.permission_camera_denied): "如果不打开权限则无法正常使用USB投屏功能，请至设置中打开权限",
                  TextUtils.isEmpty("USB投屏功能相关权限已被禁用") ? getString(R.string.label_open_permissions): "USB投屏功能相关权限已被禁用",
                  TextUtils.isEmpty(null) ? getString(android.R.string.ok) : null,
                  TextUtils.isEmpty(null) ? getString(android.R.string.cancel) : null, 16061, 0, null).show();
      }
    } else {
        new AppSettingsDialog(this, -1,
                TextUtils.isEmpty("如果不打开权限则无法正常使用投屏功能，请至设置中打开权限") ? getString(R.string.permission_camera_denied): "如果不打开权限则无法正常使用投屏功能，请至设置中打开权限",
                TextUtils.isEmpty("投屏功能相关权限已被禁用") ? getString(R.string.label_open_permissions): "投屏功能相关权限已被禁用",
                TextUtils.isEmpty(null) ? getString(android.R.string.ok) : null,
                TextUtils.isEmpty(null) ? getString(android.R.string.cancel) : null, 16061, 0, null).show();
    }
  }
  
   /**
    * Called with granted request codes. Each one resumes the flow that asked: 259 goes back to
    * startQrScan, 258 to startDeviceSearch, and 256 opens the scanner. 260 needs nothing more.
    */
   @
  Override
  public void onPermissionsGranted(int requestCode, List < String > permissionList) {
    if (requestCode == 259) {
        // Setting networkType to its own current value makes LiveData notify its active observers
        // again.
        NetworkMonitor.getInstance().networkType.setValue(NetworkMonitor.getInstance().networkType.getValue());
        startQrScan();
    }
      else if (requestCode == 258) {
        NetworkMonitor.getInstance().networkType.setValue(NetworkMonitor.getInstance().networkType.getValue());
      startDeviceSearch();
    } else if (requestCode != 260) {
      if (requestCode == 256) {
        AppUtils.trackEvent(this, "wifi_scan");
        // Same scanner launch as startQrScan's granted path; its result returns as 273.
        startActivityForResult(new Intent(this, CaptureActivity.class), 273);
      }
    }
  }
  
  /**
   * The mirroring permissions are requested under 258, and a grant re-enters here through
   * onPermissionsGranted. The
   * device search result comes back as 272.
   */
  @Override
  public void startDeviceSearch()
  {
    if (!PermissionUtils.hasPermissions(this, permissions))
    {
      showPermissionRationale("为了使用投屏功能，需要请求相关权限", 258, permissions);
    } else if (checkPrerequisites()) {
      startActivityForResult(new Intent(this, NsdDeviceSearchActivity.class), 272);
    }
  }
  
  // pauses audio capture of the running session
  @Override
  public void muteAudio()
  {
      ScreenCaptureService service = mirrorService;
      if (service != null) {
          // modeData goes to 1 here and to 0 in unmuteAudio.
          service.modeData.setValue(1);
          if (service.currentSession != null) {
              ScreenStreamController mSession = service.currentSession;
              if (mSession.audioEncoder != null) {
                  AudioEncodeRunnable runnable = mSession.audioEncoder.encoder;
                  if (runnable != null) {
                      runnable.paused.set(true);
                  }
              }
          }
      }
  }
      
   @
  Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 1 is the capture-consent result, 273 the QR scanner and 272 the device search;
    // scanner and search results count only with RESULT_OK.
    super.onActivityResult(requestCode, resultCode, data);
    if (1 == requestCode)
    {
      // set when the capture was requested over USB
      Object localSocketData = AppConfig.getInstance().dataMap.get("LocalSocketData");
      try
      {
        // A cancel goes through the catch block, so a pending USB socket is closed.
        if (RESULT_OK != resultCode) {
          throw new Exception("user Cancel");
        }
        // An unbound service is treated like a cancel: the catch block closes any pending USB
        // socket.
        if (mirrorService == null) {
          throw new Exception("mScreenCaptureService == null");
        }
        // Computed once, so the same size gives both the dimensions and the bitrate tier.
        Size size = getVideoSize();
        int usbResult;
        // A pending USB socket takes priority; otherwise a network capture needs
        // mainViewModel.device, and with neither nothing is started.
        if (localSocketData != null)
        {
          usbResult = mirrorService.startUsbCapture((SocketCloser)localSocketData, resultCode, data, size.getWidth(), size.getHeight(), 30, 30, getVideoBitrate(size, true));
          AppUtils.trackEventWithParams(getApplication(), "usb_start", new HashMap<String, Object>() {
                {
                  put("result", usbResult);
                }
              });

        }
        else
        {
          if (mainViewModel.device != null)
          {
            int wifiResult = mirrorService.startWifiCapture(resultCode, data, mainViewModel.device.serverIps, mainViewModel.device.serverPort, size.getWidth(), size.getHeight(), 30, 30, getVideoBitrate(size, false));
            AppUtils.trackEventWithParams(getApplication(), "wifi_start", new HashMap<String, Object>() {
              {
                put("result", wifiResult);
              }
            });
            // Cleared whatever the result, so a later consent result cannot reuse this target
            // without a new scan or search.
            mainViewModel.device = null;
            // Any non-zero result is a failure and shows a toast; the USB result is only tracked.
            if (wifiResult != 0) {
              showToast("开启投屏失败！", Toast.LENGTH_LONG);
            }
          }
        }
      }
      catch (Exception e) {
        if (localSocketData != null) {
          ((SocketCloser)localSocketData).closeSocket();
        }
      }
      finally {
        // Runs on success, cancel and failure alike, so a later consent result cannot pick up this
        // socket again.
        AppConfig.getInstance().dataMap.put("LocalSocketData", null);
      }
    }
    else if ((273 == requestCode) && (RESULT_OK == resultCode))
    {
        if (data != null)
        {
          String format = data.getStringExtra("format");
          String type = data.getStringExtra("type");
          String content = data.getStringExtra("content");
          Log.d(TAG, "format:" + format + " type:" + type + " content:" + content);

          // Only URI-type QR codes with content are read, and hosts other than
          // qrcode.castapp.example are ignored without feedback.
          if (("QR_CODE".equals(format)) && ("URI".equals(type)) && (!TextUtils.isEmpty(content)))
          {
            Uri uri = Uri.parse(content);
            if ("qrcode.castapp.example".equals(uri.getHost()))
            {
              // Selects the tab that onCheckedChanged maps to MainFragment before mirroring
              // starts.
              radioGroup.check(2131296702);
              String deviceName = uri.getQueryParameter("devicename");
              String ips = uri.getQueryParameter("ip");
              String port = uri.getQueryParameter("port");
              Log.d(TAG, "deviceName:" + deviceName + " ips:" + ips + " port:" + port);
              // All three query parameters are required, the port in decimal digits; otherwise the code
              // is reported as invalid.
              if ((deviceName != null) && (ips != null) && (port != null) && port.matches("\\d{1,9}")) {
                // The nine-digit limit keeps parseInt from overflowing: the largest match,
                // 999999999, is below Integer.MAX_VALUE.
                mainViewModel.device = new ServerInfo(deviceName, ips, Integer.parseInt(port));
                startMirror();
              }
              else {
                    Toast.makeText(this, "二维码无效", Toast.LENGTH_SHORT).show();
              }
            }
          }
        }
      }
      else if ((requestCode == 272) && (RESULT_OK == resultCode))
      {
        if (data != null)
        {
          String deviceName = data.getStringExtra("serverName");
          // Every "/" is removed from the ip extra before use.
          String ip = data.getStringExtra("ip").replace("/", "");
          // A missing port extra defaults to 18848.
          int port = data.getIntExtra("port", 18848);
          Log.d(TAG, "onSearchedNsdDevice deviceName:" + deviceName + " ip:" + ip + " port:" + port);
          mainViewModel.device = new ServerInfo(deviceName, ip, port);
          startMirror();
        }
      }
  }
  
   /**
    * A tab fragment is created on first selection in its own transaction, finished with commit() before
    * the show and hide transaction. The selected fragment then goes through show and every
    * other existing one through hide.
    */
   @
  Override
  public void onCheckedChanged(RadioGroup group, int resId)
  {
    // Collects the show and hide steps for all three tabs and is committed once at the end.
    BackStackRecord transaction = new BackStackRecord(fragmentManager);
    if (resId == 2131296702)
    {
      // Lazy creation through createFragment, committed before the show below, so the fragment is
      // added before it is shown.
      if (mainFragment == null) {
        BackStackRecord addTransaction = new BackStackRecord(fragmentManager);
        mainFragment = (MainFragment)createFragment("MainFragment", MainFragment.class, addTransaction);
        addTransaction.commit();
      }
      // If createFragment returned null, this show receives null.
      transaction.show(mainFragment);
    }
    else if (mainFragment != null)
    {
      transaction.hide(mainFragment);
    }
    if (resId == 2131296705)
    {
      if (usbMirrorFragment == null) {
        BackStackRecord addTransaction = new BackStackRecord(fragmentManager);
        usbMirrorFragment = (UsbMirrorFragment)createFragment("UsbMirrorFragment", UsbMirrorFragment.class, addTransaction);
        addTransaction.commit();
      }
      transaction.show(usbMirrorFragment);
    }
    else if (usbMirrorFragment != null)
    {
      transaction.hide(usbMirrorFragment);
    }
    if (resId == 2131296704)
    {
      if (mineFragment == null) {
        BackStackRecord addTransaction = new BackStackRecord(fragmentManager);
        mineFragment = (MineFragment)createFragment("MineFragment", MineFragment.class, addTransaction);
        addTransaction.commit();
      }
      transaction.show(mineFragment);
    }
    else if (mineFragment != null)
    {
      transaction.hide(mineFragment);
    }
    // A single commit applies every show and hide together.
    transaction.commit();
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    getWindow().setBackgroundDrawableResource(R.drawable.activity_bg);
    setContentLayout(R.layout.activity_main, 0);
    // From API 29, fine location joins the audio permissions that startDeviceSearch, startQrScan and the USB
    // tab require.
    if (Build.VERSION.SDK_INT >= 29)
      this.permissions = new String[] { "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_FINE_LOCATION" };
    else
      this.permissions = new String[] { "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS" };
    // BIND_AUTO_CREATE starts the service if needed; mirrorService stays null until
    // onServiceConnected runs.
    bindService(new Intent(this, MirrorService.class), this.serviceConnection, BIND_AUTO_CREATE);
    // Fetches or creates the activity-scoped model; MineFragment obtains the same instance through
    // requireActivity().
    this.mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
    contentView.setFitsSystemWindows(false);
    this.radioGroup = findViewById(R.id.rg_tab_bar);
    this.radioGroup.setOnCheckedChangeListener(this);
    // Checking a different id fires onCheckedChanged, which creates and shows MainFragment on
    // first launch.
    this.radioGroup.check(2131296702);
    handleIntent(getIntent());
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (mirrorService != null) {
      // Unbinds only after the connection has delivered a service.
      unbindService(this.serviceConnection);
    }
  }
  
  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Intents sent to a running instance go through the same StartCapture check as the launch
    // intent.
    handleIntent(intent);
  }
  
  public void onRadioButtonClicked(View view)
  {
    // For the id that onCheckedChanged maps to UsbMirrorFragment, this only asks for permissions
    // under 260; the tab change itself goes through onCheckedChanged.
    if (view.getId() == 2131296705) {
      if (!PermissionUtils.hasPermissions(this, permissions)) {
        showPermissionRationale("USB投屏功能，需要请求相关权限", 260, this.permissions);
      }
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
   @
  Override
  public void stopMirror() {
    ScreenCaptureService service = mirrorService;
    if (service != null) {
      Log.i(ScreenCaptureService.TAG, "stopScreenCapture enter");
      ScreenStreamController session = service.currentSession;
      if (session != null) {
        // Stops the session's work first, then drops the reference so the audio toggles find no
        // session.
        session.stopAll();
        service.currentSession = null;
      }
      // Resets to 0, the only value startMirror accepts, and skips the write when it is already 0.
      if (service.stateData.getValue().intValue() != 0) {
        service.stateData.setValue(0);
      }
    }
  }

  /**
   * Two steps: the mirroring permissions under 259, then the camera under 256. Each grant
   * re-enters through onPermissionsGranted.
   */
  @Override
  public void startQrScan() {
      if (!PermissionUtils.hasPermissions(this, permissions)) {
        showPermissionRationale("为了使用投屏功能，需要请求相关权限", 259, permissions);
      } else if (checkPrerequisites()) {
        // Second step, reached only with the mirroring permissions granted and the prerequisites
        // met.
        String[] cameraPermissions = Permissions.CAMERA_PERMISSIONS;
        if (PermissionUtils.hasPermissions(this, cameraPermissions)) {
            AppUtils.trackEvent(this, "wifi_scan");
            startActivityForResult(new Intent(this, CaptureActivity.class), 273);
        } else {
            showPermissionRationale("为了使用扫描二维码功能，需要请求您的摄像头相关权限", 256, cameraPermissions);
        }
    }
  }
}
