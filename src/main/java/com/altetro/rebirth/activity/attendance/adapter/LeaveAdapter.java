/*
 * Renders leave requests as list rows with the leave type, student name, time range, reason and an
 * approval-status icon, plus an approve/reject bar for pending items when enabled. setList swaps
 * the data and redraws, and getView reuses rows through a ViewHolder kept in the view tag. A tap
 * on approve or reject passes the leave id to the OnClickListener given by setOnClickListener. The
 * click handlers call that listener directly, so it has to be set before any bar can be tapped.
 */
package com.altetro.rebirth.activity.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Leave;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class LeaveAdapter extends BaseAdapter{
	private Context context;
	private List<Leave> list;
	/**
	 * When false, the approve/reject bar stays hidden on every row whatever its approval state;
	 * when true it is shown only for pending items.
	 */
	private boolean showOperate;
	private OnClickListener listener;
	public LeaveAdapter(Context context, boolean showOperate){
		this.context = context;
		this.showOperate = showOperate;
	}
	
	public void setList(List<Leave> list){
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leave,null);
			holder.tv_leave_type = (TextView)convertView.findViewById(R.id.tv_leave_type);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_leave_range = (TextView)convertView.findViewById(R.id.tv_leave_range);
			holder.tv_leave_reason = (TextView)convertView.findViewById(R.id.tv_leave_reason);
			holder.iv_status = (ImageView)convertView.findViewById(R.id.iv_status);
			holder.tv_reject = (TextView)convertView.findViewById(R.id.tv_reject);
			holder.tv_approve = (TextView)convertView.findViewById(R.id.tv_approve);
			holder.ll_operate = (LinearLayout)convertView.findViewById(R.id.ll_operate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(!Utils.listIsNullOrEmpty(list)){
			final Leave item = list.get(position);
			// Type codes 1, 2 and 3 map to personal leave, sick leave and suspension of schooling;
			// any other value, null included, is labelled as other.
			if("1".equals(item.type)){
				holder.tv_leave_type.setText("事假");
			}else if("2".equals(item.type)){
				holder.tv_leave_type.setText("病假");
			}else if("3".equals(item.type)){
				holder.tv_leave_type.setText("休学");
			}else{
				holder.tv_leave_type.setText("其他");
			}
			holder.tv_name.setText(item.studentName);
			// Both ends are formatted to minute precision and joined with a tilde, so the range
			// reads as start~end, each with date, hour and minute.
			String openTime = DateUtils.timestamp2String(item.openTime, "yyyy-MM-dd HH:mm");
			String endTime = DateUtils.timestamp2String(item.endTime, "yyyy-MM-dd HH:mm");
			holder.tv_leave_range.setText(openTime + "~" + endTime);
			holder.tv_leave_reason.setText(item.cause);
			
			// approve 0 means pending and 1 approved; every other value falls through to the
			// rejected icon.
			if(item.approve == 0){//未审批
				holder.iv_status.setImageResource(R.drawable.icon_leave_no_approve);
			}else if(item.approve == 1){//已通过
				holder.iv_status.setImageResource(R.drawable.icon_leave_has_approved);
			}else{//已拒绝
				holder.iv_status.setImageResource(R.drawable.icon_leave_has_rejected);
			}
			// Visibility is set in both branches because a recycled row may still carry the bar
			// state of the item it showed before.
			if(showOperate && item.approve == 0){
				holder.ll_operate.setVisibility(View.VISIBLE);
			}else{
				holder.ll_operate.setVisibility(View.GONE);
			}
			
			// Listeners are rebound on each call so a recycled row's buttons act on the id of the
			// item it now shows, captured through the final local.
			holder.tv_approve.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					listener.approve(item.id);
				}
				
			});
			
			holder.tv_reject.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					listener.reject(item.id);
				}
				
			});
		}
		return convertView;
	}
	
	public class ViewHolder{
		public TextView tv_leave_type;
		public TextView tv_name;
		public TextView tv_leave_range;
		public TextView tv_leave_reason;
		public ImageView iv_status;
		
		public TextView tv_reject;
		public TextView tv_approve;
		public LinearLayout ll_operate;
	}
	
	/**
	 * Callback for the row buttons; each method receives the id of the leave shown in the tapped
	 * row.
	 */
	public interface OnClickListener{
		public void approve(String id);
		public void reject(String id);
	}
	
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}
}
