/*
 * Renders one attendance record's entries as cells, each with a time label, a memo, a dot icon and
 * a connecting line. The icon depends on the entry: a "none" dot when it has no time text,
 * otherwise an enter or leave dot chosen by the parity of its type. The entry list is fixed at
 * construction.
 */
package com.altetro.rebirth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.AttendanceInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class AttendanceHorizontalAdapter extends BaseAdapter {

    private Context context;
    private List<AttendanceInfo> list;

    public AttendanceHorizontalAdapter(Context context, List<AttendanceInfo> list) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_info, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.tv_dot_line = (TextView) convertView.findViewById(R.id.tv_dot_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttendanceInfo bean = list.get(position);
        // Empty time text is shown as an empty string, and the same check below picks the "none"
        // dot.
        if (Utils.isEmpty(bean.timetxt)) {
            holder.tv_time.setText("");
        } else {
            holder.tv_time.setText(bean.timetxt);
        }

        holder.tv_desc.setText(bean.memo);
        if (Utils.isEmpty(bean.timetxt)) {
            holder.iv_dot.setImageDrawable(context.getResources().getDrawable(R.drawable.attendace_none_big));
        } else {
            // Odd types get the enter dot and even types the leave dot; e.g. type 1 or 3 is enter,
            // 2 or 4 is leave. In Java a negative odd type gives -1 here, so it falls to the leave
            // dot.
            if (bean.type % 2 == 1) {
                holder.iv_dot.setImageDrawable(context.getResources().getDrawable(R.drawable.attendace_enter_big));
            } else {
                holder.iv_dot.setImageDrawable(context.getResources().getDrawable(R.drawable.attendace_leave_big));
            }
        }
        // The last entry hides its connecting line because no later dot follows it.
        if (position + 1 == list.size()) {
            holder.tv_dot_line.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_time;
        public ImageView iv_dot;
        public TextView tv_dot_line;
        public TextView tv_desc;
    }
}
