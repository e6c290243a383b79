/*
 * Screen capture service that adds app behaviour on top of ScreenCaptureService. It runs in the
 * foreground with a notification, and it opens MainActivity to start capture when the base class
 * accepts a request. It reports the start and end of a projection as EventBus events. On a session
 * reset it clears its state and shows a message chosen by the exit code.
 */
package com.cyvidor.mirror.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.libmirror.screenmirror.service.ScreenCaptureService;
import com.cyvidor.mirror.ui.main.MainActivity;
import com.umeng.umzid.R;

import app.core.common.AppConfig;
import app.core.common.DensityUtil;
import net.valroza.SocketCloser;

import org.greenrobot.eventbus.EventBus;

public class MirrorService extends ScreenCaptureService {
    /**
     * Empty marker events posted on the default EventBus; subscribers react only to the event
     * type.
     */
    public static class ProjectionExitedEvent {
    }

    public static class ProjectionStartedEvent {
    }

    @Override
    public boolean checkAppForeground(SocketCloser socketCloser) {
        // The SocketCloser reaches MainActivity through the shared AppConfig data map, while the
        // Intent carries only the "StartCapture" type. NEW_TASK is required to start an activity
        // from a service, and CLEAR_TOP reuses an existing MainActivity instead of stacking a new
        // one.
        if (super.checkAppForeground(socketCloser)) {
            Intent intent = new Intent(this, MainActivity.class);
            //装载Socket连接
            AppConfig.getInstance().dataMap.put("LocalSocketData", socketCloser);
            intent.putExtra("Type", "StartCapture");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Returns true whether or not the base check passed.
        return true;
    }

    @Override
    public void onSessionReset(int exitCode) {
        // Clears the session state before reporting, so listeners of the exit event see no current
        // session.
        stateData.setValue(0);
        currentSession = null;
        // Codes 17 to 20 get specific messages: connection failure (asking that both devices share
        // one Wi-Fi), app version too old, remote device refused, and device limit reached. Any
        // other code shows a generic exit toast.
        if(exitCode == 17){
            showMessage("连接远程设备失败，请检查手机和远程设备是否在用一个Wifi下");
        } else if(exitCode == 18){
            showMessage("当前版本太低，请更新APP版本");
        } else if(exitCode == 19){
            showMessage("远程设备拒绝投屏请求");
        } else if(exitCode == 20){
            showMessage("投屏设备个数已达上限，请关闭其他投屏设备后重试");
        } else{
            Toast toast = Toast.makeText(getApplicationContext(), "已退出投屏", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Relies on the toast's default view being a LinearLayout with the text as its first
            // child. The text is set to 54 px and the view to 160 by 120 dp.
            LinearLayout layout = (LinearLayout) toast.getView();
            TextView tv = (TextView) layout.getChildAt(0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
            ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
            layoutParams.width = (int) DensityUtil.dpToPx(getApplicationContext(), 160);
            layoutParams.height = (int) DensityUtil.dpToPx(getApplicationContext(), 120);
            toast.getView().setLayoutParams(layoutParams);
            toast.show();
        }
        //重置投屏
        EventBus.getDefault().post(new ProjectionExitedEvent());
    }

    @Override
    public void onCaptureStarted() {
        // super runs first, so the base class finishes its start-up before subscribers are told.
        super.onCaptureStarted();
        EventBus.getDefault().post(new ProjectionStartedEvent());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), 2131623936))
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(2131623936)
                .setContentText(getString(R.string.app_name) + "正在录制屏幕")
                .setWhen(System.currentTimeMillis());

        // On API 26 and above a notification needs a channel; the channel with the same
        // "notification_id" is created below at low importance.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("notification_id");
        }

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // Runs the service in the foreground with notification id 1 and the notification built
        // above.
        startForeground(1, notification);
    }
}
