/*
 * Lists the members of one group chat so the user can pick someone to mention, and returns the
 * chosen name in the "username" result extra. onCreate reads the cached group to decide whether
 * the owner gets an all-members header row. updateGroup then refreshes the group from the chat
 * server on a worker thread and hands over to queryGroupMemberList. That request saves member
 * profiles to the local user table, and the group's member ids are then turned into sorted
 * EaseUser rows in userList, which the adapter shares.
 */
package com.altetro.rebirth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.http.volley.VolleyUtil.IData;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择@人界面（群聊时）
 *
 */
public class PickAtUserActivity extends BaseActivity {
	/**
	 * Replaced by updateGroup with the server copy, whose member ids drive the list.
	 */
	private EMGroup group;
	private ListView listView;
	private PickUserAdapter mAdapter;
	private String groupId;
	/**
	 * Backing list shared with the adapter; it is filled in place so that notifyDataSetChanged
	 * shows the new rows.
	 */
	private List<EaseUser> userList = new ArrayList<EaseUser>();
	private EmUserDao emUserDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_at_user);

		emUserDao = new EmUserDao(this);
		groupId = getIntent().getStringExtra("groupId");
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
		listView = (ListView) findViewById(R.id.list);
		sidebar.setListView(listView);

		group = EMClient.getInstance().groupManager().getGroup(groupId);
		
		// Only the owner gets the all-members header row, which takes position 0.
		final boolean isOwner = EMClient.getInstance().getCurrentUser().equals(group.getOwner()) ? true : false;
		if(isOwner)
			addHeadView();
		mAdapter = new PickUserAdapter(this, 0, userList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isOwner){
					// Position 0 is the header, so it returns the all-members label instead of a
					// user name.
					if(position != 0){
						EaseUser user = (EaseUser) listView.getItemAtPosition(position);
						// 不能@自己
						if(EMClient.getInstance().getCurrentUser().equals(user.getUsername())){
							return;
						}
						setResult(RESULT_OK, new Intent().putExtra("username", user.getUsername()));						
					}else{
						setResult(RESULT_OK, new Intent().putExtra("username", getString(R.string.all_members)));
					}				
				}else{
					EaseUser user = (EaseUser) listView.getItemAtPosition(position);
					// 不能@自己
					if(EMClient.getInstance().getCurrentUser().equals(user.getUsername())){
						return;
					}
					setResult(RESULT_OK, new Intent().putExtra("username", user.getUsername()));
				}
				
				// Reached after a result has been set; tapping oneself returns earlier and leaves
				// the screen open.
				finish();
			}
		});
		
		updateGroup();
	}

	private void addHeadView(){
		// Reuses the contact row layout so the header looks like the rows below it.
		View view = LayoutInflater.from(this).inflate(R.layout.ease_row_contact, listView, false);
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(getString(R.string.all_members));
        avatarView.setImageResource(R.drawable.ease_groups_icon);

        listView.addHeaderView(view);		
	}
	
	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * Plain EaseContactAdapter over userList with no extra behaviour.
	 */
	private class PickUserAdapter extends EaseContactAdapter {

		public PickUserAdapter(Context context, int resource, List<EaseUser> users) {
			super(context, resource, users);
		}

	}

	protected void updateGroup() {
		// Shows a dialog that cannot be cancelled while the group is fetched; both outcomes hide
		// it on the UI thread.
		loadingDialogUtil.showUnCancelDialog("");
		new Thread(new Runnable() {
			public void run() {
				try {
					group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					if (group == null) {
						finish();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (loadingDialogUtil != null) {
								loadingDialogUtil.hide();
							}
							// Member loading starts only after the server refresh, so group holds
							// fresh member ids.
							queryGroupMemberList();
						}
					});
				} catch (Exception e) {
					// On failure the dialog closes and the list stays empty.
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialogUtil.hide();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 获取群聊成员列表
	 */
	private void queryGroupMemberList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(PickAtUserActivity.this, Method.GET, HttpUrl.URL_EMCHAT_GROUP_MEMBER_LIST, params, new IData() {

			@Override
			public void success(JSONObject response) {
				loadingDialogUtil.hide();
				String listJson = VolleyUtil.getList(response);
				if (!Utils.isEmpty(listJson)) {
					List<Member> memberList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Member>>() {
					}.getType());
					// Profiles are written to the local user table before the rows below are
					// built.
					emUserDao.addList(generateEmUserList(memberList));
					
					List<String> members = group.getMembers();

					// The signed-in user's own id is left out of the rows.
					for (String username : members) {
						EaseUser user = EaseUserUtils.getUserInfo(username);
						if(!spu.getString("userId").equals(user.getUsername()))
							userList.add(user);
					}
					// Sorts rows by initial letter, with "#" after every letter, so the initials
					// A, #, B come out as A, B, #; rows with the same initial are ordered by nick.
					Collections.sort(userList, new Comparator<EaseUser>() {

						@Override
						public int compare(EaseUser lhs, EaseUser rhs) {
							if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
								return lhs.getNick().compareTo(rhs.getNick());
							} else {
								if ("#".equals(lhs.getInitialLetter())) {
									return 1;
								} else if ("#".equals(rhs.getInitialLetter())) {
									return -1;
								}
								return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
							}
						}
					});
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
			}
		});
	}
	
	private List<EmUser> generateEmUserList(List<Member> memberList) {
		List<EmUser> emUserList = new ArrayList<EmUser>();
		for (Member member : memberList) {
			// Copies the id, name and avatar of each member and passes 0 and false for the last
			// two constructor arguments.
			EmUser emUser = new EmUser(member.userId, member.userName, member.avatarUrl, 0, false);
			emUserList.add(emUser);
		}
		return emUserList;
	}

}
