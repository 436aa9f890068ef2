/*
 * Shows a fixed list of attendance records as square photo tiles, each with a schedule-period
 * label and a time label underneath. The list is given once to the constructor and may be null, in
 * which case getItemCount reports 0. On bind, each tile loads the record's image and maps the
 * schedule code to a fixed label. It shows either the formatted time or, for state type 2, a fixed
 * text, and colors that text by attendance state. Tapping a photo opens ImagePreviewActivity with
 * the image URL in the "remotepath" extra.
 */
package com.altetro.rebirth.activity.photoattendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.ImagePreviewActivity;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceRecord;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference and possibly null; no setter exists, so new data needs a new adapter.
	 */
	private List<PhotoAttendanceRecord> list;

	public RecordAdapter(Context context,List<PhotoAttendanceRecord> aList){
		this.mContext=context;
		this.inflater=LayoutInflater.from(mContext);
		this.list = aList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets the RecyclerView attach the item view itself
		// while the layout params still resolve against it.
		View view = inflater.inflate(R.layout.item_photo_attendance_info, parent,false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final PhotoAttendanceRecord item = list.get(position);
		ImageLoaderUtils.displayImg(mContext, holder.iv_photo, item.imageUrl, null, R.drawable.default_pohto_attendance);
		// The listener is replaced on every bind so a recycled holder opens the image of its
		// current record.
		holder.iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePreviewActivity.class);
				intent.putExtra("remotepath", item.imageUrl);
				mContext.startActivity(intent);
			}
		});

		// Codes 0 to 6 each map to a fixed label; any other code shows an empty label.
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
		holder.tv_schedule_type.setText(schedule_type);
		// State type 2 shows a fixed text in place of a formatted time, so the attendTime of such
		// a record is never read.
		if(item.attendanceStateType == 2){
			holder.tv_time.setText("未打卡");
		}else{
			holder.tv_time.setText(DateUtils.timestamp2String(item.attendTime, "HH:mm"));
		}

		// Only state type 1 gets black text; every other state, type 2 included, is shown in the
		// application red.
		if(item.attendanceStateType == 1){
			holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.font_black));
		}else{
			holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.application_red));
		}
	}

	@Override
	public int getItemCount() {
		return (Utils.listIsNullOrEmpty(list) ? 0 : list.size());
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
    	public ImageView iv_photo;
		public TextView tv_schedule_type;
		public TextView tv_time;
    	public ViewHolder(View view) {
    		super(view);
    		iv_photo = (ImageView)view.findViewById(R.id.iv_photo);
			// The tile side is (screenWidth minus 15dp) / 4 using integer division; for example,
			// 1080px minus 45px gives 1035 / 4 = 258px, so four tiles fit across one row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((BaseApplication.screenWidth-ContextUtils.convertDIP2PX(mContext, 15))/4, (BaseApplication.screenWidth-ContextUtils.convertDIP2PX(mContext, 15))/4);
			iv_photo.setLayoutParams(params);
			// Both labels take the tile width with wrapped height, so each stays aligned under its
			// photo.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((BaseApplication.screenWidth-ContextUtils.convertDIP2PX(mContext, 15))/4, ViewGroup.LayoutParams.WRAP_CONTENT);
			tv_schedule_type = (TextView)view.findViewById(R.id.tv_schedule_type);
			tv_schedule_type.setLayoutParams(params2);
			tv_time = (TextView)view.findViewById(R.id.tv_time);
			tv_time.setLayoutParams(params2);
    	}
	}
}
