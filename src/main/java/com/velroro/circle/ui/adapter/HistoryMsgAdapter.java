/*
 * Lists history notices, each either a like or a comment on a post. Every getView call inflates
 * item_history_msg afresh without recycling, hence the SuppressLint, and fills it from a
 * HistoryMsg. Each row shows the replier's avatar, name and time, then either a like icon or the
 * comment text. The right side shows either the original post's image or a shortened form of its
 * text. setHistoryMsgs does not call notifyDataSetChanged, so the caller refreshes the list view
 * after setting it.
 */
package com.velroro.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.ui.R;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.view.CircleImageView;

import java.util.Date;
import java.util.List;

public class HistoryMsgAdapter extends BaseAdapter {

	// 点赞标志位
	public static final String TYPE_LAUD = "0";
	// 评论标志位
	public static final String TYPE_COMMENT = "1";

	private Context context;
	private List<HistoryMsg> historyMsgs;
	private DateUtils dateUtil;
	
	/**
	 * Stores the caller's list by reference and does not notify observers.
	 */
	public void setHistoryMsgs(List<HistoryMsg> historyMsgs) {
		this.historyMsgs = historyMsgs;
	}

	public HistoryMsgAdapter(Context context) {
		this.context = context;
		this.dateUtil = new DateUtils(context);
	}

	@Override
	public int getCount() {
		// With no list set the count is 0, so getView is not asked for rows before setHistoryMsgs
		// runs.
		return historyMsgs == null ? 0 : historyMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null when no list has been set.
		return historyMsgs == null ? null : historyMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is inflated every time. No stale values carry
		// over, so the empty-value checks below can leave views at their layout defaults.
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(context, R.layout.item_history_msg, null);
		holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
		holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
		holder.tv_comment_text = (TextView) convertView.findViewById(R.id.tv_comment_text);
		holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		holder.tv_msg_text = (TextView) convertView.findViewById(R.id.tv_msg_text);
		holder.iv_laud = (ImageView) convertView.findViewById(R.id.iv_laud);
		holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
		convertView.setTag(holder);

		HistoryMsg msg = historyMsgs.get(position);
		String comment_name = msg.getReplayName();
		String comment_text = msg.getCommentary();
		String comment_postURL = msg.getMsgMediaURL();
		String icon = msg.getReplaySmallIconURL();
		String msg_name = msg.getMsgText();
		// The type must not be null, because equals is called on it below.
		String type = msg.getType();
		// The timestamp is read as milliseconds by Date(long); zero or negative values leave the
		// time view at its layout default.
		long time = msg.getCmtts();
		if (!TextUtils.isEmpty(comment_name)) {
			holder.tv_comment_name.setText(comment_name);
		}
		if (!TextUtils.isEmpty(comment_text)) {
			SpannableString newCommentText = ExpressionUtil.getExpressionString(context, comment_text, true);
			holder.tv_comment_text.setText(newCommentText);
		}
		if (!TextUtils.isEmpty(icon)) {
			ImageLoaderUtils.displaySmalllImage(context, holder.iv_icon, icon, R.drawable.default_icon);
		}else {
			holder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon));
		}
		if(time > 0){
			Date date = new Date(time);
			String timeText = dateUtil.getDateText(date);
			if (!TextUtils.isEmpty(timeText)) {
				holder.tv_comment_time.setText(timeText);
			}
		}
		//是否是点赞
		if (type.equals(TYPE_LAUD)){
			// Only "0" counts as a like, showing iv_laud and hiding the comment text; any other
			// type, including "1", is shown as a comment.
			holder.iv_laud.setVisibility(View.VISIBLE);
			holder.tv_comment_text.setVisibility(View.GONE);
		}else{
			holder.iv_laud.setVisibility(View.GONE);
			holder.tv_comment_text.setVisibility(View.VISIBLE);
		}
		//原文是否带图片
		if (!TextUtils.isEmpty(comment_postURL)) {
			if(!comment_postURL.startsWith("http://")&&!comment_postURL.startsWith("https://")){
				comment_postURL = "http://" + comment_postURL;
			}
			holder.iv_photo.setVisibility(View.VISIBLE);
			holder.tv_msg_text.setVisibility(View.GONE);
			ImageLoaderUtils.displaySmalllImage(context, holder.iv_photo, comment_postURL, 0);
		}else {
			holder.iv_photo.setVisibility(View.GONE);
			// Long post text is cut to 15 chars plus an ellipsis; for example, 20 chars become the
			// first 15 followed by "…", 16 in all. Text of 15 or fewer chars is shown unchanged.
			if (!TextUtils.isEmpty(msg_name) && msg_name.length() > 15) {
				msg_name = msg_name.substring(0, 15) + "…";
			}
			holder.tv_msg_text.setText(msg_name);
			holder.tv_msg_text.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Holds the looked-up views; it is stored as the row's tag.
	 */
	public final class ViewHolder {

		CircleImageView iv_icon;
		TextView tv_comment_name;
		TextView tv_comment_text;
		TextView tv_comment_time;
		TextView tv_msg_text;
		ImageView iv_laud;
		ImageView iv_photo;
	}
}
