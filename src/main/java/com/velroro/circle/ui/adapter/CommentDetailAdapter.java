/*
 * Builds detailed comment rows, each with an avatar, sender name, an optional reply target, a time
 * and content with expression spans. getView recycles rows through ViewHolder and fills each field
 * from a CommentDetailInfo. It tags the avatar, sender name and reply name with a one-entry map
 * from user ID to name, and the same click listener is attached to all three. The DateUtils made
 * in the constructor turns the comment timestamp into display text. setData replaces the list and
 * refreshes.
 */
package com.velroro.circle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.ui.R;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentDetailAdapter extends BaseAdapter {

	private Context context;
	private List<CommentDetailInfo> dataList;
	private View.OnClickListener onclickListener;
	private DateUtils dateUtils;

	public CommentDetailAdapter(Context mContext,
			List<CommentDetailInfo> replyList, View.OnClickListener onclickListener) {
		this.onclickListener = onclickListener;
		setData(mContext, replyList);
		dateUtils = new DateUtils(mContext);
	}

	/**
	 * A null list is replaced by an empty one. A non-null list is kept by reference, so the
	 * caller's later edits appear after the next refresh.
	 */
	public void setData(Context mContext, List<CommentDetailInfo> replyList) {

		this.context = mContext;
		if (replyList == null) {

			dataList = new ArrayList<CommentDetailInfo>();
		} else {
			dataList = replyList;
		}
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, so an item's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row inflates item_msg_tv_detail and caches its views in the holder; a recycled row
		// reuses the holder stored as its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_msg_tv_detail,null);
			holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);// 图标
			holder.send_name = (TextView) convertView.findViewById(R.id.send_name);// 发评论人
			holder.reply_temp = (TextView) convertView.findViewById(R.id.reply_temp);
			holder.reply_name = (TextView) convertView.findViewById(R.id.reply_name);// 被回复的人名字
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);// 时间
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);// 评论内容
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentDetailInfo info = dataList.get(position);
		// Text and sender name are set only when present. A recycled row then keeps the old
		// item's value when a field is empty.
		if (!TextUtils.isEmpty(info.getCommentText())) {
			SpannableString ss_string = new SpannableString(info.getCommentText());
			ss_string = ExpressionUtil.getExpressionString(context, ss_string,true);
			holder.tv_content.setText(ss_string);
		}

		// The listener is attached on every bind, so avatars on recycled and new rows behave the
		// same.
		holder.iv_icon.setOnClickListener(onclickListener);
		if (!TextUtils.isEmpty(info.getCommentName())) {
			holder.send_name.setText(info.getCommentName());
		}
		// The map holds one entry from commenter ID to name. The same instance tags both the name
		// and the avatar, so a click on either hands the listener identical data.
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put(info.getCommentUserID(), info.getCommentName());
		holder.send_name.setTag(urlMap);
		holder.iv_icon.setTag(urlMap);
		holder.send_name.setOnClickListener(onclickListener);

		// The reply name and its reply_temp label are shown together only when a reply name
		// exists. Otherwise both are GONE, so a recycled row does not keep showing a previous
		// reply target.
		if (!TextUtils.isEmpty(info.getReplyName())) {
			holder.reply_name.setText(info.getReplyName());
			holder.reply_name.setVisibility(View.VISIBLE);
			holder.reply_temp.setVisibility(View.VISIBLE);
			Map<String, String> urlMap2 = new HashMap<String, String>();
			urlMap2.put(info.getReplyUserID(), info.getReplyName());
			holder.reply_name.setTag(urlMap2);
			holder.reply_name.setOnClickListener(onclickListener);
		} else {
			holder.reply_name.setVisibility(View.GONE);
			holder.reply_temp.setVisibility(View.GONE);
		}
		// Zero or a negative value means no time, and the time field is left empty.
		holder.tv_time.setText("");
		// Date(long) reads the value as milliseconds since the epoch; for example, 1000 is one
		// second after it. If getDateText returns empty text, the field stays blank from the reset
		// above.
		if(info.getCommentCmtts()>0){
			Date date = new Date(info.getCommentCmtts());
			String timeText = dateUtils.getDateText(date);
			if (!TextUtils.isEmpty(timeText)) {
				holder.tv_time.setText(timeText);
			}
		}
		// Status 1 shows the btn_send_false icon left of the content, sized to its minimum width
		// and height. Any other status removes the icon, so a recycled row loses it.
		if (info.getStatus()== 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.btn_send_false);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_content.setCompoundDrawables(drawable,null,null,null);
		}else{
			holder.tv_content.setCompoundDrawables(null, null, null, null);
		}

		// Without an icon URL the default image is set explicitly, replacing whatever a recycled
		// avatar last showed.
		if (!TextUtils.isEmpty(info.getCommentSmallIconURL())) {
			ImageLoaderUtils.displayNormalImage(context,
					info.getCommentSmallIconURL(), holder.iv_icon);
		} else {
			holder.iv_icon.setImageResource(R.drawable.default_icon);
		}
		return convertView;

	}

	/**
	 * Caches the views found once per inflated row.
	 */
	public final class ViewHolder {
		CircleImageView iv_icon;
		TextView send_name;
		TextView reply_name;
		TextView reply_temp;
		TextView tv_time;
		TextView tv_content;
		LinearLayout ll_content;
	}
}
