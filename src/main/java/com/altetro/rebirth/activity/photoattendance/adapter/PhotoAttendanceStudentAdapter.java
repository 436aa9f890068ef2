/*
 * Backs an adapter-driven list of one student's photo attendance records. setList stores the list
 * and triggers a redraw, getCount and getItem read it behind a null-or-empty guard, and getView
 * fills a recycled row through a ViewHolder kept in the row's tag. A record with a date string
 * becomes a date header row. Any other record shows its time, status, schedule period and a
 * preview icon, and tapping the icon passes the record to the registered OnPreviewListener, if one
 * is set.
 */
package com.altetro.rebirth.activity.photoattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class PhotoAttendanceStudentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setList is called; getCount then reports 0, so no rows are requested.
	 */
	private List<PhotoAttendanceRecord> mList;
	/**
	 * Receives preview taps; assigned directly or through setOnPreviewListener, and may stay null.
	 */
	public OnPreviewListener onPreviewListener;

	public PhotoAttendanceStudentAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(List<PhotoAttendanceRecord> list) {
		this.mList = list;
		// The list is kept by reference, so changes made to it later reach the screen only after
		// another notify.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (Utils.listIsNullOrEmpty(mList) ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		return (Utils.listIsNullOrEmpty(mList) ? null : mList.get(position));
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// Child views are looked up only for a freshly inflated row; a recycled convertView
		// already carries its ViewHolder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_attendance_student, null);
			holder.ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
			holder.tv_period = (TextView)convertView.findViewById(R.id.tv_period);
			holder.iv_preview = (ImageView)convertView.findViewById(R.id.iv_preview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// getView is only asked for positions below getCount, which is 0 for a null or empty list,
		// so item is non-null here.
		final PhotoAttendanceRecord item = (PhotoAttendanceRecord) getItem(position);
		// An empty date string marks a content row, which hides the date text and shows the
		// details block; a non-empty one marks a header row, which hides the details.
		if(Utils.isEmpty(item.attendanceDateStr)){
			holder.tv_date.setVisibility(View.GONE);
			holder.ll_content.setVisibility(View.VISIBLE);
		}else{
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_date.setText(item.attendanceDateStr);
			holder.ll_content.setVisibility(View.GONE);
		}
		holder.tv_date.setText(item.attendanceDateStr);
		// A new listener is attached on every bind, so a recycled row previews the record it now
		// shows, not the one it showed before.
		holder.iv_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onPreviewListener != null){
					onPreviewListener.onPreview(item);
				}
			}
		});
		// State type 2 hides the icon with INVISIBLE rather than GONE, so the icon keeps its space
		// and the row layout does not shift.
		if(item.attendanceStateType != 2){
			holder.iv_preview.setVisibility(View.VISIBLE);
		}else{
			holder.iv_preview.setVisibility(View.INVISIBLE);
		}
		// Codes 0 to 6 each map to a fixed label; any other code leaves the period text empty.
		String schedule_type = "";
		switch (item.attendScheduleType) {
			case 0:
				schedule_type = "异常";
				break;
			case 1:
				schedule_type = "上午进校";
				break;
			case 2:
				schedule_type = "上午离校";
				break;
			case 3:
				schedule_type = "下午进校";
				break;
			case 4:
				schedule_type = "下午离校";
				break;
			case 5:
				schedule_type = "晚上进校";
				break;
			case 6:
				schedule_type = "晚上离校";
				break;
		}

		// A zero attendTime shows a placeholder instead of being formatted; otherwise the
		// timestamp is formatted with the pattern HH:mm, so a 14:05 check-in shows 14:05.
		if(item.attendTime ==0){
			holder.tv_time.setText("--:--");
		}else{
			holder.tv_time.setText(DateUtils.timestamp2String(item.attendTime, "HH:mm"));
		}
		holder.tv_period.setText(schedule_type);
		holder.tv_status.setText(item.attendanceState);

		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row so that binding a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		public LinearLayout ll_content;
		public TextView tv_date;
		public TextView tv_time;
		public TextView tv_status;
		public TextView tv_period;
		private ImageView iv_preview;
	}

	public void setOnPreviewListener(OnPreviewListener onPreviewListener) {
		this.onPreviewListener = onPreviewListener;
	}

	/**
	 * Callback for preview taps; it receives the record bound to the tapped row.
	 */
	public interface OnPreviewListener{
		public void onPreview(PhotoAttendanceRecord record);
	}
}
