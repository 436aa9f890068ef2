/*
 * Shows a list of name-and-picture rows, each built from one map in the supplied list.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.List;

public final class NearbyMoreSelectAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context;

    /** 数据集 */
    private List<HashMap<String, Object>> items;

    /**
     * Each map must hold a non-null "name", shown through toString, and an Integer "imgId"
     * drawable resource; a missing key throws in getView.
     */
    public NearbyMoreSelectAdapter(Context context, List<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.nearby_more_select_item, null);

            holder.portrait = (ImageView)convertView.findViewById(R.id.iv_portrait);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        HashMap<String, Object> item = items.get(position);
        holder.nameText.setText(item.get("name").toString());
        // The resource is set as the view's background, not as its image content.
        holder.portrait.setBackgroundResource((Integer)item.get("imgId"));

        return convertView;
    }

    /**
     * Holds the row's child views on the convert view's tag so recycled rows skip the lookups.
     */
    public final class ViewHolder {

        ImageView portrait;

        /** 昵称 */
        TextView nameText;

    }
}
