package app.core;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener on a list's items. It takes no touch from them.
 */
public class RecyclerItemListener implements RecyclerView.OnItemTouchListener {
    public final RecyclerView recyclerView;

    public RecyclerItemListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        return false;
    }
}
