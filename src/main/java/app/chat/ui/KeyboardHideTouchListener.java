/*
 * Hides the soft keyboard when a touch goes down or moves on one view, picked by a fixed id. It
 * uses the activity's shared InputMethodManager and the window of the activity's currently focused
 * view. The listener never consumes events, so the touched view still gets its normal touch
 * handling.
 */
package app.chat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.xiaoneng.activity.ValuationActivity;

public class KeyboardHideTouchListener implements View.OnTouchListener {
    // 持有 ValuationActivity 的引用
    public final ValuationActivity activity;

    public KeyboardHideTouchListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only down and move do anything; up and every other action fall through to the return.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (view.getId() == 2131296749) {
                    // Both checks are needed because hiding needs the focused view's window token,
                    // and there may be no focused view, or it may not be attached to a window yet.
                    if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                        // 直接使用 activity 的 InputMethodManager
                        activity.inputMethodManager.hideSoftInputFromWindow(
                                activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS
                        );
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (view.getId() == 2131296749) {
                    if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                        activity.inputMethodManager.hideSoftInputFromWindow(
                                activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS
                        );
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                view.getId();
                break;
            }
        }
        return false;
    }
}
