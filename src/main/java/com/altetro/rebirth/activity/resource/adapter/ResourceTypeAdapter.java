/*
 * Shows ResourceType names in rows of item_resource_type, with an unread marker visible only for
 * types whose unread flag is set. Rows are recycled through a ViewHolder kept in the row tag.
 */
package com.altetro.rebirth.activity.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.resource.po.ResourceType;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ResourceTypeAdapter extends BaseAdapter {
    private Context                 context;
    /**
     * Starts empty; setList replaces it and redraws, and a null list counts as zero rows.
     */
    private List<ResourceType>      list = new ArrayList<ResourceType>();

    public ResourceTypeAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ResourceType> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The first bind of a row inflates the layout and caches its two views; later binds of a
        // recycled row read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_type, null);
            holder.tv_resource_type = (TextView) convertView.findViewById(R.id.tv_resource_type);
            holder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResourceType resourceType = (ResourceType) getItem(position);
        holder.tv_resource_type.setText(resourceType.name);
        // Visibility is set in both branches so that a recycled row which showed the marker does
        // not keep it.
        if (resourceType.unread) {
            holder.iv_unread.setVisibility(View.VISIBLE);
        } else {
            holder.iv_unread.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView  tv_resource_type;
        public ImageView iv_unread;
    }
}
