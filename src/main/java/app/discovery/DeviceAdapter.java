/*
 * Shows a list of ServerInfo entries in a RecyclerView, one data-bound row per entry. The caller
 * assigns the public devices list and then signals a change. onCreateViewHolder inflates a row
 * binding and wraps it in a holder, and onBindViewHolder hands the entry at that position to the
 * binding. DividerDecoration works in two steps: getItemOffsets reserves a gap above every item
 * and below the last one, and onDraw paints filled rectangles into exactly those gaps.
 */
package app.discovery;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.mirror.net.ServerInfo;
import app.ui.binding.BaseViewModelBinding;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {

    public List<ServerInfo> devices;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any devices have been
        // assigned.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder makes every holder, and it ignores viewType,
        // so every row uses the one layout.
        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        ServerInfo device = devices.get(position);
        if (holder.binding != null) {
            holder.binding.setModel(device);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated without being attached to parent, because RecyclerView adds the row
        // to itself when it lays it out.
        BaseViewModelBinding binding = (BaseViewModelBinding) ViewDataBinding.inflateInternal(inflater, 2131492927, parent, false, null);
        // binding.mRoot is the item view, so the holder and its binding refer to the same inflated
        // layout.
        DeviceViewHolder holder = new DeviceViewHolder(binding.mRoot, binding);
        return holder;
    }

    /**
     * As an inner class, each holder keeps a reference to its enclosing adapter. It only carries
     * the row binding from onCreateViewHolder to onBindViewHolder.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public BaseViewModelBinding binding;

        public DeviceViewHolder(View itemView, BaseViewModelBinding binding) {
            super(itemView);
            this.binding = binding;
        }
    }

    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Height in pixels of every line and of the gap reserved for it. The constructor always
         * replaces this default.
         */
        public int dividerHeight = 1;
        public Paint dividerPaint;

        public DividerDecoration(int dividerHeight, int dividerColor) {
            this.dividerHeight = dividerHeight;
            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The rectangle is reused across items, so it is reset first to keep an earlier item's
            // offsets from carrying over.
            outRect.set(0, 0, 0, 0);
            // Each item's top gap is where onDraw() paints that item's line. With 5 items, only the
            // item at index 4 also gets a bottom gap.
            outRect.top = dividerHeight;
            // 只有最后一个加 bottom
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = dividerHeight;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            // Only children currently laid out are visited, so lines are drawn just for the rows
            // on screen.
            for (int indexR = 0; indexR < childCount; indexR++) {
                View childView = parent.getChildAt(indexR);
                // 顶部的线走一次
                float startY = childView.getTop() - dividerHeight;
                float endY = childView.getTop();
                float startX = parent.getPaddingLeft();
                float endX = parent.getWidth() - parent.getPaddingRight();
                c.drawRect(startX, startY, endX, endY, dividerPaint);
                // 底部最底线走一次, 只画最后一个
                if (parent.getChildAdapterPosition(childView) == parent.getAdapter().getItemCount() - 1) {
                    // Mirrors the bottom gap that getItemOffsets() reserves for the last adapter item.
                    float startYR = childView.getBottom();
                    float endYR = childView.getBottom() + dividerHeight;
                    float startXR = parent.getPaddingLeft();
                    float endXR = parent.getWidth() - parent.getPaddingRight();
                    c.drawRect(startXR, startYR, endXR, endYR, dividerPaint);
                }
            }
        }
    }
}
