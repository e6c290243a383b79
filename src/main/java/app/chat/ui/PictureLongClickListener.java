package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ShowPictureActivity;

public class PictureLongClickListener implements View.OnLongClickListener {
    public final ShowPictureActivity activity;

    public PictureLongClickListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    /**
     * Only ever shows pictureBar. Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        // 若隐藏则显示
        if (activity.pictureBar.getVisibility() == View.GONE) {
            activity.pictureBar.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
