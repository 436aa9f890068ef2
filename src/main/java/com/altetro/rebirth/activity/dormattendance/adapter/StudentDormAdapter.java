/*
 * Shows one student's dorm attendance records as list rows. setList swaps in a new list and
 * redraws. getView either builds a row or reuses a recycled one through the ViewHolder kept in its
 * tag. It then turns the record's state and period codes into coloured Chinese labels. Tapping the
 * photo icon opens ImagePreviewActivity with the record's photo URL.
 */
package com.altetro.rebirth.activity.dormattendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.ImagePreviewActivity;
import com.altetro.rebirth.activity.dormattendance.bean.DormInfo;
import com.altetro.rebirth.activity.dormattendance.bean.StudentDormInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class StudentDormAdapter extends BaseAdapter {
	
	/**
	 * Used for inflating rows, looking up colours and starting the preview screen.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setList is called; getCount and getItem treat null the same as an empty list,
	 * giving zero rows.
	 */
	private List<StudentDormInfo> mList;
	
	public StudentDormAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list appear only after another
	 * notifyDataSetChanged, for example another setList call.
	 */
	public void setList(List<StudentDormInfo> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Utils.listIsNullOrEmpty(mList)?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return Utils.listIsNullOrEmpty(mList)?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the position is the only way to tell rows apart.
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A row is inflated only when no recycled view is offered; the holder caches the child
		// lookups in the view's tag so reused rows skip findViewById.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_dorm_student, null);
			
			mHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			mHolder.tv_period = (TextView) convertView.findViewById(R.id.tv_period);
			mHolder.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Not null here, since getView is only asked for positions below getCount, which is zero
		// when the list is null or empty.
		final StudentDormInfo item =  (StudentDormInfo) getItem(position);
		
		// Both branches set visibility because a reused row may still carry the previous record's
		// state.
		if(Utils.isEmpty(item.attendanceDateStr)){
			mHolder.tv_date.setVisibility(View.GONE);
		}else{
			mHolder.tv_date.setVisibility(View.VISIBLE);
			mHolder.tv_date.setText(item.attendanceDateStr);
		}
		mHolder.tv_date.setText(item.attendanceDateStr);
		// The listener is replaced on every bind so it captures this row's current item, not the
		// record the recycled view first showed.
		mHolder.iv_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ImagePreviewActivity.class);
				intent.putExtra("remotepath", item.kaoQinUrl);
				mContext.startActivity(intent);
			}
		});
		
		// The state is compared with DormInfo's constants, whose values match StudentDormInfo's (0
		// and 1); the final branch labels 2 and any other value as leave.
		if(DormInfo.ATTENDANCE_STATE_NORMAL == item.attendState){
			mHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.application_blue));
			mHolder.tv_status.setText("正常");
			
			mHolder.tv_time.setText(DateUtils.timestamp2String(item.dbCreateTime, "HH:mm"));
			// Only normal records offer a photo preview.
			mHolder.iv_preview.setVisibility(View.VISIBLE);
		}else if(DormInfo.ATTENDANCE_STATE_ABSENT == item.attendState){
            mHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			mHolder.tv_status.setText("缺勤");
			// The time is cleared because a reused row may still show the time of an earlier
			// normal record.
			mHolder.tv_time.setText("");
			// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
			mHolder.iv_preview.setVisibility(View.INVISIBLE);
		}else{
            mHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.font_gray));
			mHolder.tv_status.setText("请假");
			mHolder.tv_time.setText("");
			mHolder.iv_preview.setVisibility(View.INVISIBLE);
		}
		// Codes 1 to 4 map to the four period labels; for example, scheduleType 3 gives "中午离开",
		// and anything outside 1 to 4 gives "未知".
		if(StudentDormInfo.ATTENDANCE_PERIOD_MORNING_OUT == item.scheduleType){
			mHolder.tv_period.setText("早上离开");
		}else if(StudentDormInfo.ATTENDANCE_PERIOD_NOON_IN == item.scheduleType){
			mHolder.tv_period.setText("中午进来");
		}else if(StudentDormInfo.ATTENDANCE_PERIOD_NOON_OUT == item.scheduleType){
			mHolder.tv_period.setText("中午离开");
		}else if(StudentDormInfo.ATTENDANCE_PERIOD_NIGHT_IN == item.scheduleType){
			mHolder.tv_period.setText("晚上进来");
		}else{
			mHolder.tv_period.setText("未知");
		}
		return convertView;
	}
	public class ViewHolder{
		public TextView tv_date;
		public TextView tv_time;
		public TextView tv_status;
		public TextView tv_period;
		private ImageView iv_preview;
		private ImageView iv_dial;
		private ImageView iv_push;
		private ImageView iv_to_exception;
		private ImageView iv_to_normal;
	}
}
