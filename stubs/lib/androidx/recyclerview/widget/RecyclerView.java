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

    /** mOnItemTouchListeners: each sees the touches on the list before its items do */
    public final ArrayList<OnItemTouchListener> o = new ArrayList<>();
    private final ArrayList<k> decorations = new ArrayList<>();
    private final x state = new x();
    private d_2 adapter;
    private boolean touchSeen;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Lists here are vertical. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setAdapter(d_2 adapter) {
        if (this.adapter != null) {
            this.adapter.a.view = null;
        }
        this.adapter = adapter;
        adapter.a.view = this;
        fill();
    }

    public d_2 getAdapter() {
        return adapter;
    }

    /** addItemDecoration */
    public void g(k decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    /** getChildAdapterPosition */
    public int K(View child) {
        return child.getParent() == this ? ((m) child.getLayoutParams()).position : -1;
    }

    /** Makes and binds the views of all items again. */
    void fill() {
        removeAllViews();
        for (int position = 0; adapter != null && position < adapter.a(); position++) {
            a0 holder = adapter.d(this, 0);
            adapter.c(holder, position);
            View item = holder.itemView;
            LayoutParams given = item.getLayoutParams();
            m params = given == null ? generateDefaultLayoutParams()
                    : given instanceof m ? (m) given : generateLayoutParams(given);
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
            m params = (m) child.getLayoutParams();
            params.insets.set(0, 0, 0, 0);
            Rect offsets = new Rect();
            for (k decoration : decorations) {
                decoration.d(offsets, child, this, state);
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
        setMeasuredDimension(width, resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            m params = (m) child.getLayoutParams();
            int x = getPaddingLeft() + params.leftMargin + params.insets.left;
            y += params.topMargin + params.insets.top;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + params.bottomMargin + params.insets.bottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (k decoration : decorations) {
            decoration.e(canvas, this, state);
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
        for (OnItemTouchListener listener : new ArrayList<>(o)) {
            if (listener.onInterceptTouchEvent(this, event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected m generateDefaultLayoutParams() {
        return new m(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public m generateLayoutParams(AttributeSet attrs) {
        return new m(getContext(), attrs);
    }

    @Override
    protected m generateLayoutParams(LayoutParams params) {
        return new m(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params instanceof m;
    }

    /** OnItemTouchListener: true takes the touch from the items. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event);
    }

    /** Adapter: a = getItemCount, c = onBindViewHolder, d = onCreateViewHolder; field a notifies the list. */
    public abstract static class d_2 {
        public final f a = new f();

        public d_2() {
        }

        public abstract int a();

        public abstract void c(a0 holder, int position);

        public abstract a0 d(ViewGroup parent, int viewType);
    }

    /** AdapterDataObservable: b = notifyChanged */
    public static class f {
        RecyclerView view;

        public void b() {
            if (view != null) {
                view.fill();
            }
        }
    }

    /** ViewHolder */
    public abstract static class a0 {
        final View itemView;

        public a0(View itemView) {
            this.itemView = itemView;
        }
    }

    /** ItemDecoration: d = getItemOffsets, e = onDraw */
    public abstract static class k {
        public k() {
        }

        public void d(Rect outRect, View view, RecyclerView parent, x state) {
            outRect.set(0, 0, 0, 0);
        }

        public void e(Canvas canvas, RecyclerView parent, x state) {
        }
    }

    /** LayoutParams: a = getViewLayoutPosition */
    public static class m extends MarginLayoutParams {
        int position;
        final Rect insets = new Rect();

        m(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        m(int width, int height) {
            super(width, height);
        }

        m(LayoutParams source) {
            super(source);
        }

        public int a() {
            return position;
        }
    }

    /** State */
    public static class x {
    }
}
