/*
 * Shows a fixed list of attendance records as a row of square photo tiles, each with its check-in
 * time underneath. The list is given once to the constructor and may be null, in which case
 * getItemCount reports 0. Each ViewHolder sizes its photo and labels from the screen width and
 * hides the schedule-type label. Tapping a photo opens ImagePreviewActivity with the record's
 * image URL in the "remotepath" extra.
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

public class Record2Adapter extends RecyclerView.Adapter<Record2Adapter.ViewHolder> {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference and possibly null; there is no setter, so the list adapters in this
	 * package build a new Record2Adapter on each bind.
	 */
	private List<PhotoAttendanceRecord> list;

	public Record2Adapter(Context context,List<PhotoAttendanceRecord> aList){
		this.mContext=context;
		this.inflater=LayoutInflater.from(mContext);
		this.list = aList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against parent with attachToRoot false lets the item's layout params resolve
		// against the RecyclerView, which then attaches the view itself.
		View view = inflater.inflate(R.layout.item_photo_attendance_info, parent,false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final PhotoAttendanceRecord item = list.get(position);
		// Loads item.imageUrl into the tile through the shared image loader, passing the default
		// attendance drawable resource.
		ImageLoaderUtils.displayImg(mContext, holder.iv_photo, item.imageUrl, null, R.drawable.default_pohto_attendance);
		// The listener is replaced on each bind so a recycled holder opens the image of the record
		// it currently shows.
		holder.iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePreviewActivity.class);
				intent.putExtra("remotepath", item.imageUrl);
				mContext.startActivity(intent);
			}
		});
		// The time is always formatted here, including for a zero timestamp; there is no
		// placeholder or missed-check-in text.
		holder.tv_time.setText(DateUtils.timestamp2String(item.attendTime, "HH:mm"));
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
			iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			// The square side is (screenWidth minus 15dp) / 4 with integer division: with a 1080px
			// screen and 15dp = 45px, (1080 - 45) / 4 = 258px, so four tiles fit across.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 15)) / 4, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 15)) / 4);
			iv_photo.setLayoutParams(params);
			// The labels use the tile width so their text lines up under each photo, while their
			// height wraps to content.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext, 15)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
			tv_schedule_type = (TextView) view.findViewById(R.id.tv_schedule_type);
			tv_schedule_type.setLayoutParams(params2);
			// The schedule-type label is hidden, so only the time appears under each photo.
			tv_schedule_type.setVisibility(View.GONE);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setLayoutParams(params2);
		}
	}
}
