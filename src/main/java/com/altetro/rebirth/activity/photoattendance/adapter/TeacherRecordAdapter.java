/*
 * Lists a class's photo attendance, one row per student entry. Each row shows the student's name
 * above a horizontal RecyclerView of that student's photo tiles, which a Record2Adapter renders.
 * An entry with no records shows a no-data text sized to about one tile row. The inner
 * RecyclerView gets its layout manager and spacing decoration once, when a row is first inflated,
 * and each bind sets a fresh inner adapter so that recycled rows never show another student's
 * photos.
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
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceInfo;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class TeacherRecordAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setList is called; getCount then reports 0, so getView is not reached.
	 */
	private List<PhotoAttendanceInfo> mList;

	public TeacherRecordAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(List<PhotoAttendanceInfo> list) {
		this.mList = list;
		// Stores the list by reference; edits made to it later show only after another notify.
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
		// Setup that must happen once per row lives here: addItemDecoration appends, so repeating
		// it on recycled rows would add the spacing again on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_attendance_class, null);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_no_data = (TextView)convertView.findViewById(R.id.tv_no_data);
			holder.rv_photo_attendance = (RecyclerView)convertView.findViewById(R.id.rv_photo_attendance);
			LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.rv_photo_attendance.setLayoutManager(layoutManager);
			// Spacing of 3dp, converted to pixels, around each photo tile.
			holder.rv_photo_attendance.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mContext, 3)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		PhotoAttendanceInfo item = (PhotoAttendanceInfo) getItem(position);
		// No records still installs an adapter over null, which empties the recycled RecyclerView,
		// and shows the no-data text at a quarter of the screen width in height.
		if(Utils.listIsNullOrEmpty(item.attendRecordList)){
			Record2Adapter adapter = new Record2Adapter(mContext,null);
			holder.rv_photo_attendance.setAdapter(adapter);
			holder.tv_no_data.setHeight(BaseApplication.screenWidth/4);
			holder.tv_no_data.setVisibility(View.VISIBLE);
		}else{
			// A fresh adapter over this student's records replaces whatever the recycled row held.
			Record2Adapter adapter = new Record2Adapter(mContext,item.attendRecordList);
			holder.rv_photo_attendance.setAdapter(adapter);
			holder.tv_no_data.setVisibility(View.GONE);
		}
		// An empty name clears the label explicitly so a recycled row does not keep the previous
		// student's name.
		if(Utils.isEmpty(item.studentName)){
			holder.tv_name.setText("");
		}else{
			holder.tv_name.setText(item.studentName);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_name;
		public TextView tv_no_data;
		public RecyclerView rv_photo_attendance;
	}

	/**
	 * Adds mSpace above, below and to the right of every tile, and to the left of the first tile
	 * only. For 3dp that gives a 3dp gap between neighbours and a 3dp inset at both ends.
	 */
	class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		int mSpace ;
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The base call resets outRect to zero, so later tiles keep a zero left offset and the
			// gaps are not doubled.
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
