/*
 * Lists circle members, each row showing a display name, a founder badge, an avatar and a gender
 * icon, with rows reused through a holder kept in the view tag. The name comes from
 * CircleDataCache, looked up by member id and the logged-in user id, and falls back to the
 * member's own name. The founder badge appears when the member id equals founderId.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

public final class GroupMemberAdapter2 extends BaseAdapter {
	private final int maleIconRes;
	private final int femaleIconRes;
	private final int unknownIconRes;
	
	private final List<GroupMember> members;
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Must be non-null, because getView calls equals on it for every row.
	 */
	private final String founderId;
	/**
	 * Read once in the constructor, so a later change of logged-in user is not seen until a new
	 * adapter is built.
	 */
	private final String loginUserId;
	
	public GroupMemberAdapter2(Context context, List<GroupMember> members, String founderId) {
		this.maleIconRes = R.drawable.icon_mr;
		this.femaleIconRes = R.drawable.icon_ms;
		this.unknownIconRes = R.drawable.icon_unknown_gender;
		this.members = members;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.founderId = founderId;
		this.loginUserId = LoginUserManager.getLoginedUserId(new AndroidConfiguration(context));
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a recycled row, a new one is inflated and its four child views are cached in a
		// holder; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_circle_member, null);
			holder = new ViewHolder();
			
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.founderIcon = (ImageView) convertView.findViewById(R.id.iv_founder);
			holder.portraitImage = (ImageView) convertView.findViewById(R.id.iv_portrait);
			holder.iconText = (TextView) convertView.findViewById(R.id.tv_icon);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		String name = CircleDataCache.getContactName(members.get(position).getMemberId(), loginUserId);
		if (TextUtils.isEmpty(name)) {
			name = members.get(position).getMemberName();
		}
		holder.nameText.setText(name);
		
		// A member with a null id fails the match and the badge is hidden. INVISIBLE keeps the
		// badge's space, so names stay aligned whether or not the badge shows.
		if (founderId.equals(members.get(position).getMemberId())) {
			holder.founderIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.founderIcon.setVisibility(View.INVISIBLE);
		}
		
		// An empty thumbnail gives a text avatar built from the display name chosen above.
		if (TextUtils.isEmpty(members.get(position).getPortraitThumbnailUrl())) {
			CommonUtils2.setAvatarText(context, holder.iconText, holder.portraitImage, name);
		}
		else {
			ImageLoaderUtils.displayCloudContactAvatar(context, holder.portraitImage, holder.iconText, name, members.get(position).getPortraitThumbnailUrl(), R.drawable.btn_default_colour);
		}
		
		// The gender icon goes in the right-hand drawable slot and is set in both branches, so a
		// recycled row never keeps the previous member's icon.
		if (!TextUtils.isEmpty(members.get(position).getGender())) {
			// Any non-empty gender other than exactly "male" selects the female icon.
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, members.get(position).getGender().equals("male") ? maleIconRes : femaleIconRes, 0);
		}
		else {
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, unknownIconRes, 0);
		}
		
		return convertView;
	}


	private static final class ViewHolder {
		public TextView nameText;
		public ImageView founderIcon;
		public ImageView portraitImage;
		public TextView iconText;
	}

}
