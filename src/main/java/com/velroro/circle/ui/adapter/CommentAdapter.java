/*
 * Feeds a list view with one text row per comment, each row a single TextView. getView packs the
 * comment's names, text and two user IDs into a map and has SpannableStringUtil build a spannable
 * line from it, using the reply callback and the comment_replay string. ExpressionUtil then
 * processes that line before it is shown. The constructor stores both callbacks and then calls
 * setData, which swaps the backing list and refreshes. Each row's TextView is tagged with its
 * CommentDetailInfo before the shared click listener is attached.
 */
package com.velroro.circle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.ui.R;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.SpannableStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentDetailInfo> dataList;
	private SpannableStringUtil.ReplySpanCallBack replySpanCallBack;
	private View.OnClickListener onclickListener;

	public CommentAdapter(Context mContext,
			List<CommentDetailInfo> replyList,SpannableStringUtil.ReplySpanCallBack replySpanCallBack,
			View.OnClickListener onclickListener) {
		this.replySpanCallBack = replySpanCallBack;
		this.onclickListener = onclickListener;
		setData(mContext, replyList);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, and also replaces the context. A null
	 * list becomes an empty one, so getCount returns 0 instead of throwing.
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
		// The position doubles as the ID, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Rows are recycled: a fresh row inflates item_msg_tv and stores its holder as the tag,
		// and a reused row gets that holder back from getTag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_msg_tv, null);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		CommentDetailInfo info = dataList.get(position);
		// The names, the text and both user IDs go under the keys that are handed to
		// SpannableStringUtil.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("comment_name", info.getCommentName());
		map.put("comment_replyname", info.getReplyName());
		map.put("comment_text", info.getCommentText());
		map.put("spannable_url", info.getCommentUserID());
		map.put("spannable_url_2", info.getReplyUserID());
		SpannableString ss_string = SpannableStringUtil.getCommentSpannableString(map, replySpanCallBack,context,context.getString(R.string.comment_replay));
		ss_string = ExpressionUtil.getExpressionString(context, ss_string, true);
		// Status 1 puts btn_send_false left of the text, and setCompoundDrawables shows nothing
		// without bounds, hence setBounds. Any other status clears it, which also resets a
		// recycled row.
		if (info.getStatus()== 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.btn_send_false);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_content.setCompoundDrawables(drawable,null,null,null);
		}else{
			holder.tv_content.setCompoundDrawables(null, null, null, null);
		}
		holder.tv_content.setText(ss_string);
		// LinkMovementMethod lets clickable spans in the text receive taps.
		holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_content.setTag(info);
		holder.tv_content.setOnClickListener(onclickListener);
		return convertView;

	}

	/**
	 * Caches the row's TextView so a recycled row needs no findViewById.
	 */
	public final class ViewHolder {

		TextView tv_content;
		ImageView iv_select;

	}

}
