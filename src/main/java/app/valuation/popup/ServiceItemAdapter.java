/*
 * List adapter that renders each MediaSpec as a row with an icon and a label. Row views are
 * recycled through a holder kept in the view's tag. Whether a row is visible depends on the list
 * size and the row's position. The evaluate entry gets a different label once the current chat
 * session reports that it has been evaluated.
 */
package app.valuation.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat3.DebugLog;
import app.chat2.ChatManager;
import app.media.DefaultIcon;
import app.media.MediaSpec;

import java.util.List;

public class ServiceItemAdapter extends BaseAdapter {
    public Context context;
    public List<MediaSpec> items;
    public LayoutInflater inflater;
    public ServiceItemAdapter(Context context, List<MediaSpec> items){
        super();
        this.context  = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int index, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = null;
        // Visibility, icon and title are all set on every call, so a recycled row never keeps a
        // previous item's state.
        MediaSpec item = items.get(index);
        if(convertView==null){
            convertView = inflater.inflate(2131493026, null);
            viewHolder = new ItemViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(2131296605);
            viewHolder.title = (TextView) convertView.findViewById(2131296606);
            viewHolder.container = (LinearLayout)convertView.findViewById(2131296585);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // Hiding applies only when there are more than four items, and then only to positions 0 to
        // 3; a recycled row shows again for the others.
        if(items.size()>4&&index<4){ // 选择栏目，空白
            viewHolder.container.setVisibility(View.GONE);
        } else {
            viewHolder.container.setVisibility(View.VISIBLE);
        }
        viewHolder.icon.setImageResource(item.iconResId);
        viewHolder.title.setText(item.label);
        // The session's evaluated flag is read from the ChatManager singleton and logged on every
        // bind of this row.
        if(item.type== DefaultIcon.DEFAULT_EVALUATE){
            DebugLog.logInfo("评价设置，_ealuated="+ChatManager.getInstance().currentSession.isEvaluated);
            if(ChatManager.getInstance().currentSession.isEvaluated){ // 已经评价过了
                viewHolder.icon.setImageResource(item.iconResId);
                // The new label is written into the item itself, so it stays in the list for later
                // binds even if the evaluated flag changes.
                item.label = context.getResources().getString(2131886440);
                viewHolder.title.setText(item.label);
            }
        }
        return convertView;
    }

    public class ItemViewHolder{
        public LinearLayout container;
        public ImageView icon;
        public TextView title;
    }
}
