/*
 * Add this with addOnItemTouchListener. onInterceptTouchEvent finds the row under each event and
 * feeds the event to a GestureDetector; onItemClick runs only when the detector reports a single
 * tap. Returning false leaves scrolling and the rows' own handling untouched. Subclasses override
 * onItemClick, which is empty here.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item-touch listener on a list: a tap on a row calls onItemClick with the row and its position.
 * The touches still reach the rows.
 */
public class RecyclerItemListener implements RecyclerView.OnItemTouchListener {
    public final RecyclerView recyclerView;
    public final GestureDetector gestureDetector;

    public RecyclerItemListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Only the up event of a single tap makes onTouchEvent return true. Down, move and fling
        // events give false, so scrolling never clicks.
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        View child = childUnder(view, event.getX(), event.getY());
        // Events over a gap between rows never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(event)) {
            // getChildAdapterPosition can be NO_POSITION (-1) for a row being removed or not yet
            // laid out; that value is passed on unchanged.
            onItemClick(child, view.getChildAdapterPosition(child));
        }
        return false;
    }

    /** findChildViewUnder: the row at the touch point, null between rows. */
    private static View childUnder(RecyclerView view, float x, float y) {
        // Walks from the last child down, so where rows overlap the one drawn on top wins. Only
        // left, top, right and bottom are compared, so translation is ignored.
        for (int index = view.getChildCount() - 1; index >= 0; index--) {
            View child = view.getChildAt(index);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    public void onItemClick(View view, int position) {
    }
}
