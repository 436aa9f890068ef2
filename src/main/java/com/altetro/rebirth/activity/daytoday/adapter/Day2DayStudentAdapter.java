/*
 * Feeds a list view with a student's day-to-day appraisal entries. getView inflates item_student
 * once per recycled row and caches its four child views in a ViewHolder kept as the row tag. It
 * then fills them from the Day2Day at that position, turning the appraisal grade into an icon, a
 * label and a colour, and showing the comment with the creator name and date.
 */
package com.altetro.rebirth.activity.daytoday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.daytoday.bean.Day2Day;
import com.altetro.rebirth.utils.DateUtils;

import java.util.ArrayList;

public class Day2DayStudentAdapter extends BaseAdapter{
	private ArrayList<Day2Day> list;

	private Context context;

	public Day2DayStudentAdapter(Context context,ArrayList<Day2Day>list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a position and getItem's null
		// branch is not reached from there.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_student,null);
			holder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
			holder.tv_time_user=(TextView)convertView.findViewById(R.id.tv_time_user);
			holder.iv_level=(ImageView)convertView.findViewById(R.id.iv_level);
			holder.tv_level=(TextView)convertView.findViewById(R.id.tv_level);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Day2Day entity=(Day2Day)getItem(position);
		// Grade codes "1", "2" and "3" select praise, good and criticism; each sets the icon, the
		// matching label and its text colour.
		if("1".equals(entity.getAppraiseGrade())){// 表扬
			holder.iv_level.setBackgroundResource(R.drawable.rcbx_biaoyang);
			holder.tv_level.setText("表扬");
			holder.tv_level.setTextColor(context.getResources().getColor(R.color.color_yellow_fcbd25));
		}else if("2".equals(entity.getAppraiseGrade())){//良好
			holder.iv_level.setBackgroundResource(R.drawable.rcbx_lianghao);
			holder.tv_level.setText("良好");
			holder.tv_level.setTextColor(context.getResources().getColor(R.color.color_green_70db57));
		}else if("3".equals(entity.getAppraiseGrade())){//批评
			holder.iv_level.setBackgroundResource(R.drawable.rcbx_piping);
			holder.tv_level.setText("批评");
			holder.tv_level.setTextColor(context.getResources().getColor(R.color.color_gray_b3b3b3));
		}
		holder.tv_comment.setText(entity.getAppraiseComment());
		// Shown as creator name, two spaces, then the appraisal timestamp formatted as yyyy-MM-dd.
		holder.tv_time_user.setText(entity.getCreateUserName() + "  "+DateUtils.timestamp2String(entity.getAppraiseDate(), "yyyy-MM-dd"));
		return convertView;
	}
	/**
	 * Holds the row's child views, attached with setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		TextView tv_comment;
		TextView tv_time_user;
		ImageView iv_level;
		TextView tv_level;		
	}

}
