/*
 * Renders one row per attendance record with the user name, a status label and a period label, and
 * reports taps on the row's operate icon to an optional listener. The caller sets the rows with
 * setList and the listener with setOperateListener. getView reuses rows through a tag-stored
 * ViewHolder and binds the text, colours and click handler again on each call.
 */
package com.altetro.rebirth.activity.dormattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.dormattendance.bean.StudentDormInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class DormDetailAdapter extends BaseAdapter {
    private List<StudentDormInfo> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public DormDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws.
     */
    public void setList(List<StudentDormInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(mList) ? null : mList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_dorm_detail, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_status = (TextView) convertView
                    .findViewById(R.id.tv_status);
            holder.tv_period = (TextView) convertView
                    .findViewById(R.id.tv_period);
            holder.iv_operate = (ImageView) convertView
                    .findViewById(R.id.iv_operate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StudentDormInfo mStudentDormInfo = (StudentDormInfo) getItem(position);
        // A new handler is set on every bind, so a recycled icon reports the record now shown
        // rather than the one it was first bound to; taps do nothing while no listener is set.
        holder.iv_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    operateListener.toOperate(v, mStudentDormInfo);
                }
            }
        });
        holder.tv_name.setText(mStudentDormInfo.userName);
        // attendState 1 shows 正常 in blue and 0 shows 缺勤; any other value falls through to 请假 in
        // gray.
        if (1 == mStudentDormInfo.attendState) {
            holder.tv_status.setTextColor(mContext.getResources().getColor(
                    R.color.application_blue));
            holder.tv_status.setText("正常");
        } else if (mStudentDormInfo.attendState == 0) {
            holder.tv_status.setTextColor(mContext.getResources().getColor(
                    R.color.font_gray));
            holder.tv_status.setText("缺勤");
        } else {
            holder.tv_status.setTextColor(mContext.getResources().getColor(
                    R.color.font_gray));
            holder.tv_status.setText("请假");
        }

        // scheduleType 1 to 4 follow the period picker's order in DormStudentActivity; anything
        // else, such as 0, shows 未知.
        if (1 == mStudentDormInfo.scheduleType) {
            holder.tv_period.setText("早上离开");
        } else if (2 == mStudentDormInfo.scheduleType) {
            holder.tv_period.setText("中午进来");
        } else if (3 == mStudentDormInfo.scheduleType) {
            holder.tv_period.setText("中午离开");
        } else if (4 == mStudentDormInfo.scheduleType) {
            holder.tv_period.setText("晚上进来");
        } else {
            holder.tv_period.setText("未知");
        }
        return convertView;
    }

    /**
     * Public and may stay null; it is read at click time, so a listener set after rows are bound
     * still receives taps.
     */
    public OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OperateListener {
        void toOperate(View view, StudentDormInfo info);
    }

    public class ViewHolder {
        public TextView tv_name, tv_status, tv_period;
        public ImageView iv_operate;

    }
}
