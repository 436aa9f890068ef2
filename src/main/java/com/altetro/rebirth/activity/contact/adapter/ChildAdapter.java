package com.altetro.rebirth.activity.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.utils.Utils;
import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Rows of the logged-in parent's children: avatar and name.
 */
public class ChildAdapter extends BaseAdapter {
    private final Context context;
    private List<ChildInfo> list;

    public ChildAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ChildInfo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ease_row_contact, parent, false);
        }
        ChildInfo child = list.get(position);
        ImageLoaderUtils.displayImg(context, (ImageView) view.findViewById(R.id.avatar), child.avatarUrl, null, R.drawable.default_avatar);
        ((TextView) view.findViewById(R.id.name)).setText(child.userName);
        return view;
    }
}
