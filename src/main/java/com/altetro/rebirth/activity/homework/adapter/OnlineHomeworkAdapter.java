/*
 * Binds a flat list of online homework entries to list rows, each showing a cover image, name,
 * description and browse count. setList replaces the backing list and triggers a redraw; getCount
 * and getItem treat a null or empty list as no rows. getView reuses recycled rows through a
 * ViewHolder kept in the row tag and fills it from the item at that position.
 */
package com.altetro.rebirth.activity.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.OnlineHomework;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class OnlineHomeworkAdapter extends BaseAdapter {

    /** 布局填充器 **/
    private LayoutInflater inflater;
    private List<OnlineHomework> list;
    private Context mContext;

    public OnlineHomeworkAdapter(Context context) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<OnlineHomework> list) {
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
        // Only a new row inflates the layout and looks up its views; recycled rows fetch them from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_online_homework, null);
            holder.iv_surface = (ImageView) convertView.findViewById(R.id.iv_surface);
            holder.tv_work_name = (TextView) convertView.findViewById(R.id.tv_work_name);
            holder.tv_work_description = (TextView) convertView.findViewById(R.id.tv_work_description);
            holder.tv_browse_count = (TextView) convertView.findViewById(R.id.tv_browse_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineHomework onlineHomework = (OnlineHomework) getItem(position);
        // The cover loads through the shared image loader, with the default homework cover
        // drawable passed in as its fallback.
        ImageLoaderUtils.displayImg(mContext, holder.iv_surface, onlineHomework.surfaceUrl, null, R.drawable.default_cover_homework);
        holder.tv_work_name.setText(onlineHomework.workName);
        holder.tv_work_description.setText(onlineHomework.workDescription);
        // Appending an empty string turns the count into text; an int handed straight to setText
        // would be read as a string resource id.
        holder.tv_browse_count.setText(onlineHomework.browseCount + "");
        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_surface;
        public TextView tv_work_name;
        public TextView tv_work_description;
        public TextView tv_browse_count;
    }

}
