/*
 * A started, unbound service that creates the IM client on each start command and drops it on
 * destroy; START_STICKY asks the system to recreate the service after it is killed.
 */
package app.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push IM client running below Android 8.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ImClient.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ImClient.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
