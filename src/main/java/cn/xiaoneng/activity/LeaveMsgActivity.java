package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The leave-message screen, opened from the 660/661 tips and the robot's leave-message word. r is
 * the open instance, which the session closes when the server has answered the message. Its form
 * comes with the leave-message job.
 */
public class LeaveMsgActivity extends Activity {
    public static Activity r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (r == this) {
            r = null;
        }
    }
}
