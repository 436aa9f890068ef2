package com.altetro.rebirth.activity.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.CommentInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;
import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on a resource: avatar, name, time and text.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentInfo> list = new ArrayList<CommentInfo>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<CommentInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_comment, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentInfo comment = list.get(position);
        ImageLoaderUtils.displayNormalAvatar(context, holder.iv_avatar, comment.avatarUrl, null);
        holder.tv_name.setText(comment.ownerName);
        holder.tv_time.setText(DateUtils.timestamp2String(comment.createTime, "yyyy-MM-dd HH:mm"));
        holder.tv_content.setText(comment.content);
        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_name, tv_time, tv_content;
    }
}
