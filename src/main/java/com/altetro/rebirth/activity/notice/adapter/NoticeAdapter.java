/*
 * Binds one Notice to an item_notice row each time QuickAdapter asks for it. It turns the notice's
 * type code into a label and its creation timestamp into text to the minute.
 */
package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Notice;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.view.quickadapter.BaseAdapterHelper;
import com.altetro.rebirth.view.quickadapter.QuickAdapter;

/**
 * Notice and news rows: kind, title, sender and time.
 */
public class NoticeAdapter extends QuickAdapter<Notice> {

	public NoticeAdapter(Context context) {
		super(context, R.layout.item_notice);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, Notice notice) {
		// Only the two school constants get their own label. Any other type, null included, is
		// shown as 班级通知.
		String type = notice.getNoticeType();
		((TextView) helper.retrieveView(R.id.tv_type)).setText(Notice.NOTICE_TYPE_SCHOOL_NOTICE.equals(type) ? "学校通知"
				: Notice.NOTICE_TYPE_SCHOOL_NEWS.equals(type) ? "学校新闻" : "班级通知");
		((TextView) helper.retrieveView(R.id.tv_notice_title)).setText(notice.getNoticeTitle());
		((TextView) helper.retrieveView(R.id.tv_name)).setText(notice.getUserName());
		((TextView) helper.retrieveView(R.id.tv_time))
				.setText(DateUtils.timestamp2String(notice.getCreateTime(), "yyyy-MM-dd HH:mm"));
	}
}
