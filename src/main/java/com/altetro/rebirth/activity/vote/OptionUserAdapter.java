/*
 * Feeds a list view with one row per VoteUserInfo, showing an avatar, a user name and a vote time.
 * setList replaces the backing list and asks the view to redraw. getView inflates item_option_user
 * only for rows that are not recycled, and caches the three child views in a ViewHolder stored as
 * the row's tag.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OptionUserAdapter extends BaseAdapter{
	private List<VoteUserInfo> list = new ArrayList<VoteUserInfo>();
	private Context context;

	public OptionUserAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<VoteUserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// When Utils.listIsNullOrEmpty reports the list as null or empty, the count is zero and no
		// rows are drawn.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Only a new row inflates the layout; a recycled row reuses the holder from its tag, which
		// saves findViewById calls while scrolling.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_option_user, null);
			holder.iv_photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_vote_time = (TextView) convertView.findViewById(R.id.tv_vote_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VoteUserInfo info = (VoteUserInfo) getItem(position);
		ImageLoaderUtils.displayImg(context, holder.iv_photo, info.getAvatarUrl(), null, R.drawable.default_avatar);
		holder.tv_name.setText(info.getUserName());
		// The time is formatted with the pattern MM-dd HH:mm, giving text such as 03-15 14:30.
		holder.tv_vote_time.setText(DateUtils.timestamp2String(info.getVoteTimeSec(), "MM-dd HH:mm"));
		return convertView;
	}

	public class ViewHolder {
		public CircleImageView iv_photo;
		public TextView tv_name;
		public TextView tv_vote_time;
	}
}
