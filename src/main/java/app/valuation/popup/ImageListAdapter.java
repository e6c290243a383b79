/*
 * Grid adapter that shows one icon per IconEntry. Recycled cells are reused through a view holder
 * stored as the cell's tag. Each entry's code is used directly as its image resource.
 */
package app.valuation.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.chat.emoji.IconEntry;
import cn.xiaoneng.uiview.FaceRelativeLayout;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<IconEntry> items;
    public int  count = 0;

    public ImageListAdapter(Context context, List<IconEntry> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // The count is fixed here, so items added to or removed from the list later are not
        // reflected by getCount.
        this.count=items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconEntry item = items.get(position);
        ImageViewHolder holder = null;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = inflater.inflate(2131493023, null);
            holder.icon = (ImageView)convertView.findViewById(2131296522);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder)convertView.getTag();
        }
        // There are three cases. The delete key shows its image with no background. An entry with
        // empty text becomes a blank cell with no image. Any other entry shows its image and
        // carries the entry as the icon's tag.
        if(item.code== FaceRelativeLayout.DELETE_KEY){
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageResource(item.code);
        }else if (TextUtils.isEmpty(item.text)) {
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageDrawable(null);
        } else {
            holder.icon.setTag(item);
            holder.icon.setImageResource(item.code);
        }
        return convertView;
    }

    public class ImageViewHolder {
        public ImageView icon;
    }
}
