package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Notice;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * Notice and news rows: kind, title, sender and time.
 */
public class NoticeAdapter extends BaseAdapter {
	private final Context context;
	private List<Notice> list;

	public NoticeAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Notice> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
		}
		Notice notice = list.get(position);
		String type = notice.getNoticeType();
		((TextView) convertView.findViewById(R.id.tv_type)).setText(Notice.NOTICE_TYPE_SCHOOL_NOTICE.equals(type) ? "学校通知"
				: Notice.NOTICE_TYPE_SCHOOL_NEWS.equals(type) ? "学校新闻" : "班级通知");
		((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(notice.getNoticeTitle());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(notice.getUserName());
		((TextView) convertView.findViewById(R.id.tv_time))
				.setText(DateUtils.timestamp2String(notice.getCreateTime(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}
}
