/*
 * Lists an attendance history by day, one row per day record. Each row shows the date as MM-dd
 * above a horizontal RecyclerView of that day's photo tiles, which a Record2Adapter renders. A row
 * with no records instead shows a no-data text sized to about one tile row. The inner RecyclerView
 * gets its layout manager and spacing decoration once, when a row is first inflated; every bind
 * then swaps in a fresh inner adapter.
 */
package com.altetro.rebirth.activity.photoattendance.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.po.DayRecord;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class StudentRecordAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setList is called; getCount then reports 0.
	 */
	private List<DayRecord> mList;

	public StudentRecordAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(List<DayRecord> list) {
		this.mList = list;
		// The list is kept by reference; later changes appear only after another notify.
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
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout manager and decoration are set up only on first inflation, because
		// addItemDecoration appends, and doing this for recycled rows would stack spacing on every
		// bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_attendance_student_record, null);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_no_data = (TextView)convertView.findViewById(R.id.tv_no_data);
			holder.rv_photo_attendance = (RecyclerView)convertView.findViewById(R.id.rv_photo_attendance);
			LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.rv_photo_attendance.setLayoutManager(layoutManager);
			// 3dp of spacing around the tiles, converted to pixels for this context.
			holder.rv_photo_attendance.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mContext, 3)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		DayRecord item = (DayRecord) getItem(position);
		// An empty day still sets an adapter with a null list, so a recycled row drops the
		// previous day's tiles because getItemCount reports 0. The no-data text is then given a
		// height of a quarter of the screen width, about the height of one tile.
		if(Utils.listIsNullOrEmpty(item.oneDayAttendanceList)){
			Record2Adapter adapter = new Record2Adapter(mContext,null);
			holder.rv_photo_attendance.setAdapter(adapter);
			holder.tv_no_data.setHeight(BaseApplication.screenWidth/4);
			holder.tv_no_data.setVisibility(View.VISIBLE);
		}else{
			// A new inner adapter per bind makes a recycled row show only this day's records.
			Record2Adapter adapter = new Record2Adapter(mContext,item.oneDayAttendanceList);
			holder.rv_photo_attendance.setAdapter(adapter);
			holder.tv_no_data.setVisibility(View.GONE);
		}
		// attendDate is formatted as month and day, so a record dated the 5th of March shows
		// 03-05.
		holder.tv_date.setText(DateUtils.timestamp2String(item.attendDate,"MM-dd"));

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_date;
		public TextView tv_no_data;
		public RecyclerView rv_photo_attendance;
	}

	/**
	 * Gives each tile mSpace on its top, bottom and right edges, and on its left only for the
	 * first tile. With 3dp, adjacent tiles are exactly 3dp apart and the row is inset 3dp at both
	 * ends.
	 */
	class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		int mSpace ;
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The base call zeroes outRect, so every tile after the first keeps a left offset of 0
			// and the gaps between tiles are not doubled.
			super.getItemOffsets(outRect, view, parent, state);
			outRect.top = mSpace;
			outRect.bottom = mSpace;
			outRect.right = mSpace;

			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.left = mSpace;
			}

		}

		public SpaceItemDecoration(int space) {
			this.mSpace = space;
		}

	}
}
