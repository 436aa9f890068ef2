/*
 * Lists blocked users, each with an avatar, a display name and an unblock button. A tap stores the
 * row in selectedIndex and runs a BlacklistTask with isBlack false. The adapter is also the task's
 * listener, so onBlacklistUpdated reads selectedIndex to know which row to drop. After a
 * successful unblock the contact is deleted locally and the row is removed; once the list is
 * empty, OnListEmptyListener is told.
 */
package cc.velroro.circle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactActions.BlacklistListener;
import cc.velroro.circle.contacts.ContactActions.BlacklistTask;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.ContactManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.ToastUtil;

import java.util.List;

/**
 * 黑名单Adapter
 *
 */
public final class BlockListAdapter extends BaseAdapter implements BlacklistListener {

	private Activity activity;
	private List<CloudContact> blockedUsers;
	private final AndroidConfiguration loginConfig;
	
	/**
	 * Row of the last unblock tap, -1 until a tap; the click handler writes it and the task
	 * callback reads it.
	 */
	private int selectedIndex = -1;
	private Configuration configuration;
	private OnListEmptyListener listener;
	
	/**
	 * blockedUsers must not be null, since getCount reads its size directly; listener may be null.
	 */
	public BlockListAdapter(final Activity activity, final List<CloudContact> blockedUsers, OnListEmptyListener listener) {
		this(activity, blockedUsers);
        this.listener = listener;
	}
	
	private BlockListAdapter(final Activity activity, final List<CloudContact> blockedUsers) {
		this.activity = activity;
		this.blockedUsers = blockedUsers;
		
		configuration = new AndroidConfiguration(activity);
		loginConfig = new AndroidConfiguration(activity);
	}

	@Override
	public final int getCount() {
		return blockedUsers.size();
	}

	@Override
	public final Object getItem(int position) {
		return blockedUsers.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		
		BlockViewHolder holder;
		if (convertView == null) {
			holder = new BlockViewHolder();
			convertView = View.inflate(activity, R.layout.item_block, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_portrait);
			holder.unblockButton = (TextView) convertView.findViewById(R.id.tv_unblock);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iconView = (TextView) convertView.findViewById(R.id.tv_icon);
			convertView.setTag(holder);
		} else {
			holder = (BlockViewHolder)convertView.getTag();
		}
		
		// Without a thumbnail URL the avatar is drawn as text from the user name; otherwise the
		// URL is loaded, passing the name and a default drawable along.
		if (TextUtils.isEmpty(blockedUsers.get(position).getThumbPortraitUrl())) {
			CommonUtils2.setAvatarText(activity, holder.iconView, holder.avatar, blockedUsers.get(position).getUsername());
		} else {
			ImageLoaderUtils.displayCloudContactAvatar(activity, holder.avatar, holder.iconView, blockedUsers.get(position).getUsername(), blockedUsers.get(position).getThumbPortraitUrl(), R.drawable.btn_default_colour);
		}
		
		Activity activity = this.activity;
		// A cached contact name for the logged-in user is used first; an empty result falls back
		// to the username.
		String contactName = CircleDataCache.getContactName(blockedUsers.get(position).getUserId(), LoginUserManager.getLoginedUserId(loginConfig));
		if(!TextUtils.isEmpty(contactName)) {
			holder.nameView.setText(contactName);
		} else {
			holder.nameView.setText(blockedUsers.get(position).getUsername());
		}
		
		// A new click listener is set on every bind, so a recycled button acts on its current
		// position.
		holder.unblockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				selectedIndex = position;
				new BlacklistTask(BlockListAdapter.this.activity, LoginUserManager.getLoginedUserId(
						BlockListAdapter.this.configuration), blockedUsers.get(selectedIndex).getUserId(), false, BlockListAdapter.this)
				.execute();
			}
		});
		
		return convertView;
	}
	
	/**
	 * 黑名单列表项
	 */
	public final class BlockViewHolder {
		ImageView avatar;
		TextView unblockButton;
		TextView nameView;
		TextView iconView;
	}

	@Override
	public final void onBlacklistUpdated(String userId, String blackId,
			Boolean isBlack, Boolean success) {
		// On failure only a toast is shown and the list stays as it is.
		if (!success) {
			ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.unblock_fail), Toast.LENGTH_SHORT);
		} else {
			ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.unblock_success), Toast.LENGTH_SHORT);
			// The range check skips removal when no tap was recorded (-1) or the index no longer
			// fits the list.
			if (selectedIndex >= 0 && selectedIndex < blockedUsers.size()) {
				ContactManager.deleteContact(activity, blockedUsers.get(selectedIndex).getUserId(), LoginUserManager.getLoginedUserId(
						BlockListAdapter.this.configuration));
				blockedUsers.remove(selectedIndex);
				notifyDataSetChanged();
                // Fires only when this removal emptied the list.
                if(blockedUsers.size() <= 0 && listener != null) {
                    listener.onListEmpty();
                }
			}
		}
	}

	public interface OnListEmptyListener {
	    void onListEmpty();
	}
}
