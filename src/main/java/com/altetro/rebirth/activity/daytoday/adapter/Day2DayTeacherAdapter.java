/*
 * Turns a list of Day2Day appraisals into rows whose background and badge follow the grade,
 * showing the comment, the creator's name and the creation day. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.altetro.rebirth.activity.daytoday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.daytoday.bean.Day2Day;
import com.altetro.rebirth.utils.DateUtils;

import java.util.ArrayList;

/*
	日常标签 的 适配器
*/
public class Day2DayTeacherAdapter extends BaseAdapter {
	/**
	 * Both adapters share this instance with the caller, so changes to the list show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Day2Day> list;
	/**
	 * Used only to inflate rows.
	 */
	private Context context;
	
	public Day2DayTeacherAdapter(Context context,ArrayList<Day2Day>list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row and the null from
		// getItem is not dereferenced.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row layout is inflated and its views looked up once; recycled rows get their holder
		// back from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_day_to_day,null);
			holder.layout_bg=(RelativeLayout)convertView.findViewById(R.id.layout_bg);
			holder.day_to_day_state=(ImageView)convertView.findViewById(R.id.day_to_day_state);
			holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			holder.user_and_time=(TextView)convertView.findViewById(R.id.user_and_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Positions run from 0 to getCount() − 1, so the list exists here; info is null only if
		// the list holds a null element.
		Day2Day info=(Day2Day)getItem(position);
		// Grade codes: "1" praise, "2" good, "3" criticism.
		String state=info.getAppraiseGrade();
		 //"1":表扬；"2":良好；"3":批评'appraiseGrade'
		if("1".equals(state)){//表扬
			holder.layout_bg.setBackgroundResource(R.drawable.item_orange_bg);
			holder.day_to_day_state.setBackgroundResource(R.drawable.good);
		}else if("2".equals(state)){//良好
			holder.layout_bg.setBackgroundResource(R.drawable.item_green_bg);
			holder.day_to_day_state.setBackgroundResource(R.drawable.good2);
		}else if("3".equals(state)){//批评
			holder.layout_bg.setBackgroundResource(R.drawable.item_gray_bg);
			holder.day_to_day_state.setBackgroundResource(R.drawable.good3);
		}else{
			// Any other grade, null included, gets the same gray look as "3". Every branch sets
			// both backgrounds, so a recycled row never keeps the previous row's style.
			holder.layout_bg.setBackgroundResource(R.drawable.item_gray_bg);
			holder.day_to_day_state.setBackgroundResource(R.drawable.good3);
		}
		
		// A null comment shows as empty text. The next line joins the creator's name and the day,
		// formatted yyyy-MM-dd, with four spaces between them.
		holder.tv_content.setText(info.getAppraiseComment());
		// This list shows the creation time, while the student list shows the appraisal date.
		holder.user_and_time.setText(info.getCreateUserName()+"    "+DateUtils.timestamp2String(info.getCreateTime(), "yyyy-MM-dd"));
		// The returned view may be passed back later as convertView for any position, which is why
		// every field is reset above.
		return convertView;
	}
	/**
	 * Holds the four row views, so recycled rows skip findViewById; each inflated row has exactly
	 * one holder.
	 */
	private class ViewHolder{
		RelativeLayout layout_bg;
		ImageView day_to_day_state;
		TextView tv_content;
		TextView user_and_time;
		
	}

}
