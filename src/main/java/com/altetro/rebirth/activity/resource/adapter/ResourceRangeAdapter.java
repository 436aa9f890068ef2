/*
 * Lists ResourceRange entries in which an entry with an empty code acts as a group heading and one
 * with a code acts as an item under it. Each row holds both text views and shows only the one that
 * matches its kind. A mark appears when the bean's hasSelected is true. The inflater is taken once
 * from the context at construction.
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
import com.altetro.rebirth.activity.resource.po.ResourceRange;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ResourceRangeAdapter extends BaseAdapter {
    private LayoutInflater     inflater;
    /**
     * Empty until setList is called; a null list set later is treated as empty by getCount and
     * getItem.
     */
    private List<ResourceRange> list = new ArrayList<ResourceRange>();

    public ResourceRangeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<ResourceRange> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_resource_range, null);
            holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResourceRange resourceRange = (ResourceRange) getItem(position);
        // An empty code means a heading, so tv_type_name is shown and tv_class_name hidden;
        // otherwise the reverse. Both visibilities are set every time because a recycled row may
        // have been of the other kind.
        if (Utils.isEmpty(resourceRange.code)) {
            holder.tv_type_name.setVisibility(View.VISIBLE);
            holder.tv_type_name.setText(resourceRange.name);
            holder.tv_class_name.setVisibility(View.GONE);
        } else {
            holder.tv_class_name.setVisibility(View.VISIBLE);
            holder.tv_class_name.setText(resourceRange.name);
            holder.tv_type_name.setVisibility(View.GONE);
        }

        // The mark follows hasSelected on the bean, so changing a selection means updating the
        // bean and then refreshing the adapter, for example through setList.
        if (resourceRange.hasSelected) {
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_select.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final class ViewHolder {
        TextView  tv_type_name;
        TextView  tv_class_name;
        ImageView iv_select;
    }
}
