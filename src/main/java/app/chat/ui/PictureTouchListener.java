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
     * DOWN-to-UP under 500 ms counts as a tap: it hides pictureBar if it is visible, otherwise it finishes
     * the activity. Returning false lets the view still handle the events.
     */
    @Override
    public boolean onTouch(View v, android.view.MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                activity.touchUpTime = System.currentTimeMillis();
                if (activity.touchUpTime - activity.touchDownTime < 500) {
                    if (activity.pictureBar.getVisibility() == View.VISIBLE) {
                        activity.pictureBar.setVisibility(View.GONE);
                    } else {
                        activity.finish();
                    }
                }
                break;
        }
        return false;
    }
}
