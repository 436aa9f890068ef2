/*
 * Adapts a list of notices for an Android list view, with one row per notice showing its creation
 * date as year-month-day text and its message. setList swaps the backing list and asks the view to
 * redraw. getView inflates a row only when no recycled view is passed in, keeping the two text
 * views in a tag-held holder so later rows skip the lookups.
 */
package com.altetro.rebirth.activity.individual.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.IndividualNotice;
import com.altetro.rebirth.utils.Utils;

import java.util.Date;
import java.util.List;

public class IndividualNoticeAdapter extends BaseAdapter {

    private List<IndividualNotice> list;

    private Context context;

    public IndividualNoticeAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<IndividualNotice> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the view never calls getView before setList
        // has supplied data.
        return !Utils.listIsNullOrEmpty(list) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return !Utils.listIsNullOrEmpty(list) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_individual_notice, null);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the list directly, which is reached only when getCount returned a positive count
        // from a non-empty list.
        IndividualNotice individualNotice = list.get(position);
        // getCreateTime is passed to the Date constructor, so it is treated as epoch milliseconds.
        String createTime = Utils.formatDate(new Date(individualNotice.getCreateTime()), "yyyy年MM月dd日");
        holder.tv_create_time.setText(createTime);
        holder.tv_message.setText(individualNotice.getMsg());
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_create_time;
        public TextView tv_message;
    }
}
