/*
 * Feeds a ListView with attendance exception rows, each showing a user name, an exception name, a
 * time text and a memo from one AttendanceInfo. The caller supplies data through setList, which
 * also triggers a redraw. getView inflates a row only when no recycled view is offered and keeps
 * its four TextViews in a ViewHolder stored as the view's tag, so reused rows skip the
 * findViewById lookups.
 */
package com.altetro.rebirth.activity.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.AttendanceInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class AttendanceExceptionAdapter extends BaseAdapter{
	private Context context;
	private List<AttendanceInfo> list;
	
	public AttendanceExceptionAdapter(Context context){
		this.context = context;
	}
	public void setList(List<AttendanceInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the list shows nothing until setList is
		// first given data.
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_exception,null);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_exception_name = (TextView)convertView.findViewById(R.id.tv_exception_name);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_memo = (TextView)convertView.findViewById(R.id.tv_memo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(!Utils.listIsNullOrEmpty(list)){
			AttendanceInfo info = list.get(position);
			holder.tv_name.setText(info.userName);
			holder.tv_exception_name.setText(info.name);
			// When Utils.isEmpty reports the time text as empty, a dash placeholder is shown
			// instead of a blank cell; the other fields are set as given.
			if(Utils.isEmpty(info.timetxt)){
				holder.tv_time.setText("——");
			}else{
				holder.tv_time.setText(info.timetxt);
			}
			holder.tv_memo.setText(info.memo);
		}
		return convertView;
	}
	
	public class ViewHolder{
		public TextView tv_name;
		public TextView tv_exception_name;
		public TextView tv_time;
		public TextView tv_memo;
	}
}
