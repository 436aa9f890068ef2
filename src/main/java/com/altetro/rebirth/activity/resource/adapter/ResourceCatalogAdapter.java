/*
 * Shows ResourceCatalog entries as fixed-size text cells and marks the one whose code equals the
 * selected code. The ViewHolder caches the single TextView. Selection is held as a code string
 * that setSelected stores and getView compares against each entry.
 */
package com.altetro.rebirth.activity.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.ResourceCatalog;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ResourceCatalogAdapter extends BaseAdapter {
    private Context                   context;
    private List<ResourceCatalog>     list     = new ArrayList<ResourceCatalog>();
    /**
     * Code of the selected catalog, starting as "0"; setSelected does not call
     * notifyDataSetChanged, so the caller must refresh the list for a change to show.
     */
    private String                    selected = "0";

    public ResourceCatalogAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ResourceCatalog> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelected(String selected) {
        this.selected = selected;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_catalog, null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

            // Each cell is a quarter of the screen width after subtracting 40 dip, and 40 dip
            // tall; e.g. if convertDIP2PX gives 120 for 40 and screenWidth is 1080, the width is
            // (1080 - 120) / 4 = 240. It is set only on first inflation, since recycled cells keep
            // it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(context, 40)) / 4, ContextUtils.convertDIP2PX(context, 40));
            holder.tv_content.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResourceCatalog resourceCatalog = (ResourceCatalog) getItem(position);
        // The entry with code "all" shows a fixed label instead of its own name.
        if ("all".equals(resourceCatalog.code)) {
            holder.tv_content.setText("全部");
        } else {
            holder.tv_content.setText(resourceCatalog.name);
        }

        // Both branches set the state because a recycled cell may still be selected from its
        // previous item; selected.equals with a null code gives false.
        if (selected.equals(resourceCatalog.code)) {
            holder.tv_content.setSelected(true);
        } else {
            holder.tv_content.setSelected(false);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_content;
    }
}
