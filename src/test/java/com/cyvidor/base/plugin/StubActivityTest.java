/*
 * Starts the plugin host activity from an explicit intent, then checks three things: that its
 * manifest entry is exported, that the plugin's layout shows and its button changes the greeting,
 * and that back finishes the host.
 */
package com.cyvidor.base.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StubActivityTest extends AppTest {

    // Started by an explicit intent, as `am start` would: the host shows the plugin's layout and the plugin's click.
    @Test
    public void hostsThePluginActivityAndBackFinishesIt() {
        Intent intent = new Intent(app, StubActivity.class);
        // resolveActivity reads the merged manifest, so this fails if the host entry loses
        // exported.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        StubActivity host = Robolectric.buildActivity(StubActivity.class, intent).setup().get();
        TextView hello = host.findViewById(R.id.tv_hello);
        assertTrue(hello.isShown());
        host.findViewById(R.id.btn_ok).performClick();
        assertEquals("我是第一个插件Activity", hello.getText().toString());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
