/*
 * Checks MirrorService through the main screen: its foreground notification, the shared instance
 * the activity binds, how its state reaches the view model and the layout, and the toasts its
 * handler shows when a session ends.
 */
package com.cyvidor.mirror.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.Gravity;
import android.view.View;

import com.cyvidor.mirror.Android10ToastShadow;
import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** MirrorService: started by the application, in the foreground, bound by the main screen. */
public class MirrorServiceTest extends AppTest {

    @Test
    public void theApplicationStartsItInTheForegroundAndTheMainScreenFollowsIt() {
        MainActivity main = openMain();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("投屏", shadowOf(notification).getContentTitle());
        assertEquals("投屏正在录制屏幕", shadowOf(notification).getContentText());
        assertSame(service, main.mirrorService);
        // Sets state 2 on the service side; idle then lets the observers carry it to the view
        // model and swap the page.
        service.stateData.setValue(2);
        idle();
        assertEquals(2, (int) main.mainViewModel.mirrorState.getValue());
        assertNull(main.findViewById(R.id.statusLabel));
        ArrayList<View> stop = new ArrayList<>();
        // Exactly one view carries the stop text, which shows the mirroring page is on screen.
        main.getWindow().getDecorView().findViewsWithText(stop, "停止投屏", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, stop.size());
    }

    @Test
    @Config(shadows = Android10ToastShadow.class)
    public void aSessionEndTellsTheUserWhy() {
        openMain();
        // A message with what 2 is sent twice, with arg1 19 and then 0; each ends a session, and
        // the toast text follows arg1.
        service.handler.obtainMessage(2, 19, 0).sendToTarget();
        idle();
        assertEquals("远程设备拒绝投屏请求", ShadowToast.getTextOfLatestToast());
        service.handler.obtainMessage(2, 0, 0).sendToTarget();
        idle();
        assertEquals("已退出投屏", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // Once the session has ended, the shared state is back at 0.
        assertEquals(0, (int) service.stateData.getValue());
    }
}
