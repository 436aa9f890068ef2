/*
 * Lists TypeInfo tags by name and shows a check icon on each one found in selectedList. The
 * adapter only displays selection and never changes selectedList itself. Changes come from outside
 * through setSelectedList or the list passed there.
 */
package com.altetro.rebirth.activity.txtinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.entity.TypeInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 标签适配器
 */
public class TypeAdapter extends BaseAdapter {
    private List<TypeInfo> list;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts empty so getView can call contains before any selection is supplied; membership
     * relies on TypeInfo's equals.
     */
    private List<TypeInfo> selectedList = new ArrayList<>();

    public TypeAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<TypeInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectedList(List<TypeInfo> selectedList) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show on the
        // next bind; this call alone does not redraw any rows.
        this.selectedList = selectedList;
    }

    @Override
    public int getCount() {
        // Null and empty lists both show no rows.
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
            convertView = inflater.inflate(R.layout.item_txt_info_type, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TypeInfo item = (TypeInfo) getItem(position);
        holder.tv_type.setText(item.name);
        // The icon's visibility is set on every bind so a recycled row does not keep a previous
        // check.
        if (selectedList.contains(item)) {
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_type;
        public ImageView iv_select;
    }
}
