/*
 * Lists one attendance row per record: a user name, a date, and a nested grid that lays that
 * record's entries side by side in a single row. setList swaps in the data and redraws. getView
 * reuses recycled rows through the holder stored in the view tag, then passes each record's entry
 * list to AttendanceHorizontalAdapter, which renders the individual cells.
 */
package com.altetro.rebirth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Attendance;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class AttendaceAdapter extends BaseAdapter {

    private Context context;
    private List<Attendance> list;

    public AttendaceAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference. Null or empty makes getCount report zero rows.
     */
    public void setList(List<Attendance> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.gv_attendance = (GridView) convertView.findViewById(R.id.gv_attendance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Attendance bean = list.get(position);
        holder.tv_name.setText(bean.getUserName());
        holder.tv_date.setText(bean.getDateString());
        // When the record list is empty the grid's adapter is cleared so a recycled row shows no
        // records.
        if (!Utils.listIsNullOrEmpty(bean.getKaoQingRecord())) {
            // The column count equals the number of entries, so every entry sits in one horizontal
            // row.
            holder.gv_attendance.setNumColumns(bean.getKaoQingRecord().size());
            holder.gv_attendance.setSelector(R.color.application_white);
            // Each column gets the grid's current width plus twice its left padding, split evenly;
            // e.g. width 600, padding 10 and three entries give (600 + 20) / 3 = 206 pixels each.
            holder.gv_attendance.setColumnWidth((holder.gv_attendance.getWidth() + holder.gv_attendance.getPaddingLeft() * 2) / bean.getKaoQingRecord().size());
            // A fresh inner adapter is built on every bind, so a recycled row shows the entries of
            // the record now at this position.
            holder.gv_attendance.setAdapter(new AttendanceHorizontalAdapter(context, bean.getKaoQingRecord()));
        } else {
            holder.gv_attendance.setAdapter(null);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_date;
        public GridView gv_attendance;
    }
}
