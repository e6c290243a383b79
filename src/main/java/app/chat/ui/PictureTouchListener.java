package app.chat.ui;

import android.view.MotionEvent;
import android.view.View;

import cn.xiaoneng.activity.ShowPictureActivity;

public class PictureTouchListener implements View.OnTouchListener {
    public final ShowPictureActivity activity;

    public PictureTouchListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    /**
     * DOWN-to-UP under 500 ms counts as a tap: it hides f if f is visible, otherwise it finishes
     * the activity. Returning false lets the view still handle the events.
     */
    @Override
    public boolean onTouch(View v, android.view.MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.j = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                activity.k = System.currentTimeMillis();
                if (activity.k - activity.j < 500) {
                    if (activity.f.getVisibility() == View.VISIBLE) {
                        activity.f.setVisibility(View.GONE);
                    } else {
                        activity.finish();
                    }
                }
                break;
        }
        return false;
    }
}
