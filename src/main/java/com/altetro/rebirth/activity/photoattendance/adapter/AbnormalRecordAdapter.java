/*
 * Backs a list of abnormal attendance records; each row shows a student name, a check-in period
 * label, a status text and a time. `setList` swaps in a new list and redraws. `getCount` and
 * `getItem` treat a null or empty list as zero rows, and `getView` reuses row views through a
 * tag-held holder.
 */
package com.altetro.rebirth.activity.photoattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * @类名: AbnormalRecordAdapter
 * @描述: 拍照考勤  异常记录  Adapter
 */
public class AbnormalRecordAdapter extends BaseAdapter{

    private Context mContext;
    private List<PhotoAttendanceRecord> list;

    public AbnormalRecordAdapter(Context context){
        mContext = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then notifies the view so it
     * re-queries the count and rows.
     */
    public void setList(List<PhotoAttendanceRecord> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(Utils.listIsNullOrEmpty(list)){
            return 0;
        }else{
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if(Utils.listIsNullOrEmpty(list)){
            return null;
        }else{
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_attendance_abnormal_record, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_schedule_type = (TextView) convertView.findViewById(R.id.tv_schedule_type);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(!Utils.listIsNullOrEmpty(list)){

            PhotoAttendanceRecord record = list.get(position);

            viewHolder.tv_name.setText(record.studentName);

            // Starts empty so that a code outside 0–6 yields a blank label instead of the previous
            // record's text on a recycled row.
            String scheduleType = "";
            switch (record.attendScheduleType){
                case 0:
                    scheduleType = "异常";
                    break;
                case 1:
                    scheduleType = "上午进校";
                    break;
                case 2:
                    scheduleType = "上午离校";
                    break;
                case 3:
                    scheduleType = "下午进校";
                    break;
                case 4:
                    scheduleType = "下午离校";
                    break;
                case 5:
                    scheduleType = "晚上进校";
                    break;
                case 6:
                    scheduleType = "晚上离校";
                    break;
            }
            viewHolder.tv_schedule_type.setText(scheduleType);

            viewHolder.tv_status.setText(record.attendanceState);
            // A state type of 2 shows the placeholder "--:--" instead of the record's time string;
            // every other type shows `attendanceDateStr`.
            if(record.attendanceStateType == 2){
                viewHolder.tv_time.setText("--:--");
            }else{
                viewHolder.tv_time.setText(record.attendanceDateStr);
            }

        }



        return convertView;
    }

    public class ViewHolder{
        public TextView tv_name;
        public TextView tv_schedule_type;
        public TextView tv_status;
        public TextView tv_time;
    }
}
