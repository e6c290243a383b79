// Replaces androidx.viewpager.widget.ViewPager: pages side by side, one shown; a horizontal swipe or setCurrentItem turns the page, and its OnPageChangeListeners hear of it.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private PagerAdapter adapter;
    private int current;
    private float downX;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each page is made once, through the adapter's instantiateItem. */
    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        current = 0;
        // Every page is instantiated at once, unlike the library, which keeps only the pages
        // within the offscreen limit of the current one (one on each side by default).
        for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
            adapter.instantiateItem(this, position);
        }
        requestLayout();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, count - 1));
        boolean changed = target != current;
        current = target;
        // The page jumps at once, unlike the library, which animates the change once laid out. The
        // library also calls onPageSelected before onPageScrolled.
        scrollTo(current * getWidth(), 0);
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrolled(current, 0f, 0);
            if (changed) {
                listener.onPageSelected(current);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View page = getChildAt(index);
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightSpec, 0, page.getLayoutParams().height));
            height = Math.max(height, page.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).layout(index * width, 0, (index + 1) * width, bottom - top);
        }
        scrollTo(current * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(1);
            }
        }
        return dragging;
    }

    /** A swipe over a third of the width turns to the next or previous page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Listeners hear nothing while the page is dragged, unlike the library, which
                // calls onPageScrolled with the offset on each scroll.
                scrollTo((int) (current * getWidth() - dx), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int step = Math.abs(dx) > getWidth() / 3f ? (dx < 0 ? 1 : -1) : 0;
                setCurrentItem(current + step);
                dragging = false;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    // The state goes straight from dragging to idle, unlike the library, which
                    // passes through settling (2) while the page animates.
                    listener.onPageScrollStateChanged(0);
                }
                break;
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }
}
