/*
 * Tracks a drag from the list's top through pullState and runs onRefresh once for each release
 * past the threshold; state 2 blocks new pulls until the loader finishes. Every event still goes
 * to ListView, so normal scrolling keeps working.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The chat's message list. Pulled down from its top by more than PULL_DISTANCE it asks for the
 * earlier page when let go; the asker sets pullState to 3 and calls applyPullState() when the page
 * is in.
 */
public class PullToRefreshListView extends ListView {
    /** pull state: 0 idle, 1 pulled far enough, 2 refreshing, 3 done */
    public int pullState = 0;
    /** what a finished pull runs: the earlier page */
    public Runnable onRefresh;
    /**
     * The Y where a tracked drag began, or -1 when the current gesture is not tracked.
     */
    private float downY = -1;

    public static final int PULL_DISTANCE = 80;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Applies the state: a done refresh returns the list to idle. */
    public void applyPullState() {
        if (pullState == 3) {
            pullState = 0;
        }
    }

    private boolean atTop() {
        // True when the first item is at the top and not scrolled under the padding, or when the
        // list is empty.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() && pullState != 2 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && pullState != 2) {
                    // The threshold is in dp: at density 2 it is 160 px, so a 170 px drag sets 1
                    // and sliding back to 150 px resets it to 0.
                    pullState = event.getY() - downY > PULL_DISTANCE * getResources().getDisplayMetrics().density ? 1 : 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel counts as a release; without onRefresh a pull goes straight back to idle.
                if (pullState == 1 && onRefresh != null) {
                    pullState = 2;
                    onRefresh.run();
                } else if (pullState == 1) {
                    pullState = 0;
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }
}
