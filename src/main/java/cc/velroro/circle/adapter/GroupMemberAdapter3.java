/*
 * Lists group members from a list the caller supplies, reusing row views through a ViewHolder
 * stored in each view's tag. Each row's name is resolved through CircleDataCache with several
 * fallbacks. An owner marker appears on the row whose member id equals ownerId. The avatar is
 * either loaded from the member's portrait URL or drawn as a letter avatar from the resolved name.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

public final class GroupMemberAdapter3 extends BaseAdapter {
	private final Context context;
	private final List<GroupMember> members;
	private MemberDeleteListener listener;
	private String loginUserId;
	private boolean editable;
	private String ownerId;

	public GroupMemberAdapter3(Context context, List<GroupMember> members,
			String loginUserId, MemberDeleteListener listener) {
		this.context = context;
		// Kept by reference rather than copied; changes made by the caller appear once the adapter
		// is notified.
		this.members = members;
		this.listener = listener;
		this.loginUserId = loginUserId;
		editable =false;
	}

	public void setOwnerId(String ownerId) {
		// Null leaves the owner marker hidden on every row.
		this.ownerId = ownerId;
	}
	public boolean getEditable(){
		return editable;
	}
	public void setEditable(boolean editable){
		this.editable= editable;
	}

	@Override
	public final int getCount() {
		return this.members.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.members.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Uses the position as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View view = convertView;
		// A new row looks up its child views once and keeps them in the tag; recycled rows reuse
		// them.
		if (view == null) {
			view = View.inflate(this.context,
					R.layout.group_detail_member_item, null);

			holder = new ViewHolder();
			holder.itemLayout = ((RelativeLayout) view
					.findViewById(R.id.rl_item));

			holder.iconView = ((ImageView) view.findViewById(R.id.iv_icon));

			holder.nameView = ((TextView) view.findViewById(R.id.tv_name));

			holder.numberView = ((TextView) view.findViewById(R.id.tv_number));

			holder.callView = ((ImageView) view.findViewById(R.id.iv_cloudcall));

			holder.deleteView = ((ImageView) view
					.findViewById(R.id.iv_delete_member));

			holder.arrowView = ((ImageView) view.findViewById(R.id.iv_arrow));

			holder.initialView = ((TextView) view.findViewById(R.id.tv_icon));

			holder.managerView = (TextView) view.findViewById(R.id.tv_manager);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		GroupMember member = this.members.get(position);

		String name;
		// Name order: the cached contact name when one exists, otherwise the name stored for this
		// group member, then the contact name again if that was empty, and finally the name
		// carried by the member object.
		if (CircleDataCache.hasNamedContact(member.getMemberId())) {
			name = CircleDataCache.getContactName(member.getMemberId(), loginUserId);
		}else{
		name = CircleDataCache.getGroupMemberName(
				member.getGroupId(), member.getMemberId());
		}
		if (TextUtils.isEmpty(name)) {
			name = CircleDataCache.getContactName(member.getMemberId(), loginUserId);
		}

		if (TextUtils.isEmpty(name)) {

			name = member.getMemberName();
		}

		holder.nameView.setText(name);

		String portraitUrl = member.getPortraitUrl();

		// Clears the recycled row's bitmap so the previous member's picture is not shown while
		// this one loads.
		holder.iconView.setImageBitmap(null);

		if (ownerId!=null&&ownerId.equals(member.getMemberId())) {
			holder.managerView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the marker
			// shows.
			holder.managerView.setVisibility(View.INVISIBLE);
		}

		if (TextUtils.isEmpty(portraitUrl)) {
			CommonUtils2.setAvatarText(this.context, holder.initialView,
					holder.iconView, name);
		} else {
			ImageLoaderUtils.displayCloudContactAvatar(this.context,
					holder.iconView, holder.initialView, name, portraitUrl,
					R.drawable.btn_default_colour);
		}
		return view;
	}

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			GroupMemberAdapter3.this.listener.onMemberDelete(position);
		}
	};

	/**
	 * Holds the child views found once per inflated row.
	 */
	static final class ViewHolder {
		ImageView arrowView;
		ImageView callView;
		ImageView deleteView;
		ImageView iconView;
		RelativeLayout itemLayout;
		TextView managerView;
		TextView nameView;
		TextView numberView;
		TextView initialView;
	}
}
