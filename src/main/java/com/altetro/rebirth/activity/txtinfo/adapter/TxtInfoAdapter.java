/*
 * Fills a list of TxtInfo entries. Each row shows the title, review status text, author name, the
 * modification day, and avatar and cover images loaded through ImageLoaderUtils. setList swaps the
 * backing list and refreshes the view. getView reads each item by position and binds it into the
 * views held by a ViewHolder.
 */
package com.altetro.rebirth.activity.txtinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.entity.TxtInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * @Description 资料列表适配器
 */
public class TxtInfoAdapter extends BaseAdapter {
    private List<TxtInfo> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public TxtInfoAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<TxtInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows, so setList(null) simply clears the list.
        return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Only valid for positions below getCount; null comes back only when there is no list at
        // all.
        return Utils.listIsNullOrEmpty(mList) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (holder == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_txt_info, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            // The holder is stored as the view's tag so a recycled view can reach its child views
            // without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TxtInfo item = (TxtInfo) getItem(position);
        holder.tv_title.setText(item.title);
        holder.tv_status.setText(item.auditStatusDesc);
        holder.tv_name.setText(item.createUserName);
        // Only the day part of modifyTime is shown, in year-month-day order; the time of day is
        // dropped.
        holder.tv_create_time.setText(DateUtils.timestamp2String(item.modifyTime, "yyyy-MM-dd"));
        ImageLoaderUtils.displayImg(mContext, holder.iv_avatar, item.createUserHeadUrl, null, 0);
        // The cover gets a default drawable as the last argument, where the avatar passes 0.
        ImageLoaderUtils.displayImg(mContext, holder.iv_cover, item.coverUrl, null, R.drawable.bg_txt_info_cover);
        return convertView;
    }

    /**
     * Caches a row's child views so binding does not search the layout each time.
     */
    public class ViewHolder {
        public TextView tv_title;
        public TextView tv_status;
        public TextView tv_name;
        public TextView tv_create_time;
        public ImageView iv_cover;
        public ImageView iv_avatar;
    }
}
