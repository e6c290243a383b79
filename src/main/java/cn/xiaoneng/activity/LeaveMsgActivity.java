/*
 * Collects the visitor's name, phone, email and message from four fields and passes them to the
 * core as a LeaveInfo on submit. The static openInstance lets code outside this screen reach and
 * close whichever one is showing.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvidor.mirror.R;

import app.model.LeaveInfo;
import app.util.AppUtils;

/**
 * The leave-message screen, opened from the 660/661 tips and the robot's leave-message word: a form
 * whose submit hands a LeaveInfo to the core's sendLeaveMessage. openInstance is the open screen,
 * which the session closes with its result toast when the server has answered the message.
 */
public class LeaveMsgActivity extends Activity {
    public static Activity openInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout loads, so the newest screen is always the one recorded.
        openInstance = this;
        setContentView(R.layout.xn_leave_msg_activity);
        findViewById(R.id.xn_leave_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LeaveInfo info = new LeaveInfo();
                info.name = text(R.id.xn_leave_name);
                info.tel = text(R.id.xn_leave_tel);
                info.email = text(R.id.xn_leave_email);
                info.content = text(R.id.xn_leave_content);
                AppUtils.getInstance().sendLeaveMessage(info);
            }
        });
    }

    /**
     * Reads a field as trimmed text, so a blank field gives an empty string rather than spaces.
     */
    String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so an older screen destroyed after a
        // newer one opened leaves the newer one reachable.
        if (openInstance == this) {
            openInstance = null;
        }
    }
}
