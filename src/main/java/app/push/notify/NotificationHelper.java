/*
 * Posts and removes the app's single chat notification. showNotification builds a broadcast intent
 * limited to this package that carries the setting id, title, text, unread count, time and class
 * to open as extras, and uses it as the tap action. Because NOTIFICATION_ID is fixed, each call
 * replaces the previous notice instead of adding another. cancelNotification removes the notice
 * through the manager's static appContext.
 */
package app.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import galroren.manager.GalroRenManager;

/**
 * The status-bar notice of unread chat messages. A tap is broadcast to GalroRenReceiver as
 * "onClickXNIM", which opens the chat.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 9754;
    private static final String CHANNEL_ID = "chat";

    public static void showNotification(Context context, long time, int unread, String text, String settingId,
                                        String iconUrl, String title, String clickClass) {
        Intent click = new Intent(context.getPackageName() + ".galroren.service");
        // setPackage limits delivery to receivers inside this app.
        click.setPackage(context.getPackageName());
        click.putExtra("GalroRenAction", "onClickXNIM");
        click.putExtra("extraId", settingId);
        click.putExtra("extraName", title);
        click.putExtra("extraMsg", text);
        click.putExtra("extraNum", unread);
        click.putExtra("extraMsgTime", time);
        click.putExtra("onClickClass", clickClass);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel. Creating a channel that already exists is
        // allowed and does not change the importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "在线客服", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel removes the notice when it is tapped, and setNumber passes the unread
        // count to launchers that show one.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(time)
                .setNumber(unread)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, 0, click, 0));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification() {
        Context context = GalroRenManager.appContext;
        // Does nothing while appContext is not yet set.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}
