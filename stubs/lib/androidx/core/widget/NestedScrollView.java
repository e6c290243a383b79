// Replaces androidx.core.widget.NestedScrollView on the framework's ScrollView; the framework's nested-scroll calls reach the typed forms.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, 0);
    }

    /**
     * type is ignored by every typed form here; NestedScrollView uses it to keep touch and fling
     * nested scrolls apart.
     */
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return super.onStartNestedScroll(child, target, axes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0, new int[2]);
    }

    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type, int[] consumed) {
        onNestedScrollInternal(dyUnconsumed, type, consumed);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, 0);
    }

    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target);
    }

    /** Scrolls by what the child left over and passes the rest on to this view's parent. */
    private void onNestedScrollInternal(int dyUnconsumed, int type, int[] consumed) {
        int before = getScrollY();
        scrollBy(0, dyUnconsumed);
        int mine = getScrollY() - before;
        if (consumed != null) {
            consumed[1] += mine;
        }
        // The parent gets neither type nor consumed, unlike NestedScrollView, which passes both
        // on.
        dispatchNestedScroll(0, mine, 0, dyUnconsumed - mine, null);
    }
}
