/*
 * Supplies rows for a list of VoteUserInfo entries, each shown as one square cell holding a label,
 * an avatar or a vote count. Views are inflated once and reused through a ViewHolder stored in the
 * view's tag. getView then picks which of the three children is visible from the row's position
 * and voted sum.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VoteUserAdapter extends BaseAdapter {
	private Context context;
	private List<VoteUserInfo> list = new ArrayList<VoteUserInfo>();

	public VoteUserAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference, not copied, and it may be null, in which case getCount
	 * returns 0.
	 */
	public void setList(List<VoteUserInfo> list) {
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
		// Item ids are not used; every row returns 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_vote_user, null);
			holder.iv_vote_user = (CircleImageView) convertView
					.findViewById(R.id.iv_vote_user);
			holder.tv_voted_label = (TextView) convertView
					.findViewById(R.id.tv_voted_label);
			holder.tv_vote_sum = (TextView) convertView.findViewById(R.id.tv_vote_sum);

			// Each cell is a square whose side is one eighth of the screen width after a 40dp
			// margin. If 40dp converts to 120px on a 1080px screen, the side is (1080 - 120) / 8 =
			// 120px. One params object is shared by all three children.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(BaseApplication.screenWidth - ContextUtils
							.convertDIP2PX(context, 40)) / 8,
					(BaseApplication.screenWidth - ContextUtils
							.convertDIP2PX(context, 40)) / 8);
			holder.iv_vote_user.setLayoutParams(layoutParams);
			holder.tv_voted_label.setLayoutParams(layoutParams);
			holder.tv_vote_sum.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VoteUserInfo userInfo = (VoteUserInfo) getItem(position);

		// Row 0 always shows only the label, whatever its data. A row with a voted sum of 0 that
		// is not the last shows the avatar. The last row, or any row with a non-zero sum, shows
		// the sum, so a last row with sum 0 shows "0".
		if (position == 0) {
			holder.tv_voted_label.setVisibility(View.VISIBLE);
			holder.iv_vote_user.setVisibility(View.GONE);
			holder.tv_vote_sum.setVisibility(View.GONE);
		} else if (userInfo.getVotedSum() == 0 && position != list.size() - 1) {
			holder.tv_voted_label.setVisibility(View.GONE);
			holder.iv_vote_user.setVisibility(View.VISIBLE);
			holder.tv_vote_sum.setVisibility(View.GONE);
			ImageLoaderUtils.displayImg(context, holder.iv_vote_user,
					userInfo.getAvatarUrl(), null, R.drawable.default_avatar);
		} else {
			holder.tv_voted_label.setVisibility(View.GONE);
			holder.iv_vote_user.setVisibility(View.GONE);
			holder.tv_vote_sum.setVisibility(View.VISIBLE);
			holder.tv_vote_sum.setText(userInfo.getVotedSum() + "");
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_voted_label;
		public CircleImageView iv_vote_user;
		public TextView tv_vote_sum;
	}
}
