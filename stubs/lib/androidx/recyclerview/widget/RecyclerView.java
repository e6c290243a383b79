// Replaces androidx.recyclerview.widget.RecyclerView: a vertical list that creates and binds a view for every item, with item decorations and item touch listeners.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int VERTICAL = 1;

    /** each sees the touches on the list before its items do */
    public final ArrayList<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private Adapter adapter;
    private boolean touchSeen;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Lists here are vertical. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    /**
     * A null adapter throws NullPointerException in this stub, unlike RecyclerView, which accepts
     * null and clears the list.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.mObservable.view = null;
        }
        this.adapter = adapter;
        adapter.mObservable.view = this;
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public int getChildAdapterPosition(View child) {
        return child.getParent() == this ? ((LayoutParams) child.getLayoutParams()).position : -1;
    }

    /** Makes and binds the views of all items again. */
    void fill() {
        removeAllViews();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            // The view type is always 0 in this stub, unlike the library, which passes
            // adapter.getItemViewType(position).
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            View item = holder.itemView;
            ViewGroup.LayoutParams given = item.getLayoutParams();
            LayoutParams params = given == null ? generateDefaultLayoutParams()
                    : given instanceof LayoutParams ? (LayoutParams) given : generateLayoutParams(given);
            params.position = position;
            addView(item, params);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = getPaddingTop() + getPaddingBottom();
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.insets.set(0, 0, 0, 0);
            // This rect is not cleared between decorations, unlike the library, which zeroes it
            // before each getItemOffsets call. A decoration that leaves a side unset adds the
            // previous decoration's value again.
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, child, this, state);
                params.insets.left += offsets.left;
                params.insets.top += offsets.top;
                params.insets.right += offsets.right;
                params.insets.bottom += offsets.bottom;
            }
            int sides = getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin
                    + params.insets.left + params.insets.right;
            child.measure(getChildMeasureSpec(widthSpec, sides, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.height));
            height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin + params.insets.top
                    + params.insets.bottom;
        }
        // Every item is laid out at full height with no scrolling, unlike the library, which lays
        // out only the visible items and scrolls the rest.
        setMeasuredDimension(width, resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + params.leftMargin + params.insets.left;
            y += params.topMargin + params.insets.top;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + params.bottomMargin + params.insets.bottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchSeen = false;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        touchSeen = true;
        return toListeners(event);
    }

    /** The list takes the touches its items leave, so its listeners see the whole gesture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchSeen) {
            toListeners(event);
        }
        return true;
    }

    private boolean toListeners(MotionEvent event) {
        for (OnItemTouchListener listener : new ArrayList<>(mOnItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    /** OnItemTouchListener: true takes the touch from the items. */
    public interface OnItemTouchListener {
        /**
         * This stub's interface has only this method, and it gets every event of a gesture. The
         * library's interface also has onTouchEvent and onRequestDisallowInterceptTouchEvent, and
         * it sends the later events of an intercepted gesture to onTouchEvent.
         */
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event);
    }

    /** mObservable notifies the list. */
    public abstract static class Adapter {
        public final AdapterDataObservable mObservable = new AdapterDataObservable();

        public Adapter() {
        }

        public abstract int getItemCount();

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    public static class AdapterDataObservable {
        RecyclerView view;

        public void notifyChanged() {
            if (view != null) {
                // Every view is rebuilt at once, unlike the library, which only marks the data as
                // changed and rebinds on the next layout.
                view.fill();
            }
        }
    }

    public abstract static class ViewHolder {
        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public ItemDecoration() {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        int position;
        final Rect insets = new Rect();

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getViewLayoutPosition() {
            return position;
        }
    }

    public static class State {
    }
}
