/*
 * Shows the members of a chat group or class in a swipeable list built from the user-id list and
 * the Member list passed in the launching Intent. Swiping a row offers either a nickname edit or a
 * removal, depending on the row's view type, and each action posts a request through VolleyUtil. A
 * successful removal, like any return from the add-member picker, ends the screen with RESULT_OK
 * so the caller can refresh. A successful nickname edit keeps the screen open and pushes the new
 * name to the local MemberDao store, to the group through a CMD message, to EventBus subscribers
 * and to the in-memory row.
 */
package com.altetro.rebirth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.event.ModifyNickNameEvent;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.dao.MemberDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.adapter.GroupMemberAdapter;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.EditTextDialogUtil;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenu;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuCreator;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuItem;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 环信群/班级成员界面
 */
public class GroupMemberActivity extends BaseActivity {

	/**
	 * Request code for the member picker; onActivityResult finishes with RESULT_OK whenever this
	 * code comes back.
	 */
	private static final int REQUEST_CODE_ADD_MEMBER = 7;
	private static final int REQUEST_CODE_REMOVE_MEMBER = 8;

	private TextView tv_right;
	private SwipeMenuListView lv_group_member;

	private GroupMemberAdapter mAdapter;

	private String groupId;
	private String classId;
	/**
	 * User ids of every member; its size sets the title count, and it is handed to the picker as
	 * existUserList.
	 */
	private List<String> memberList;
	/**
	 * Member records indexed by the swipe menu's row position, so their order has to match the
	 * adapter's rows; nickname edits change entries in place.
	 */
	private List<Member> members;
	private String groupOwner;

	/**
	 * True for a class: the title reads as class members and no add button is wired.
	 */
	private boolean isEmClass;
	private boolean isOwner;

	private MemberDao memberDao;
	private EmUserDao emUserDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		// Both lists must be present in the Intent, because the logging right after each read
		// calls toString on them.
		memberList = (List<String>) getIntent().getSerializableExtra(
				"memberList");
		L.i(TAG, "所有成员--" + memberList.toString());
		members = (List<Member>) getIntent().getSerializableExtra("members");
		L.i(TAG, "班级成员成员--" + members.toString());
		groupId = getIntent().getStringExtra("groupId");
		isEmClass = getIntent().getBooleanExtra("isEmClass", false);
		isOwner = getIntent().getBooleanExtra("isOwner", false);
		classId = getIntent().getStringExtra("classId");
		this.groupOwner = getIntent().getStringExtra("groupOwner");
		memberDao = new MemberDao(this);
		emUserDao = new EmUserDao(this);
		initUI();
	}

	private void initUI() {

		if (isEmClass) {
			tv_title.setText("班级成员（" + memberList.size() + "）");
		} else {
			tv_title.setText("群成员（" + memberList.size() + "）");
			tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setText("新增");
			// Only the owner has the button made visible here; otherwise it keeps the visibility
			// the layout gives it.
			if (isOwner) {
				tv_right.setVisibility(View.VISIBLE);
			}
			tv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupMemberActivity.this,
							MemberChooseActivity.class);
					// function_type 3 with existUserList and groupId asks MemberChooseActivity for
					// members to add to this group; its result is handled in onActivityResult.
					intent.putExtra("function_type", 3);
					intent.putExtra("existUserList", (Serializable) memberList);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
				}
			});

		}
		lv_group_member = (SwipeMenuListView) findViewById(R.id.lv_group_member);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// View type 0 gets only the nickname item and type 1 only the delete item; any
				// other type gets an empty menu. The adapter decides each row's type.
				switch (menu.getViewType()) {
				case 0:
					createMenu1(menu);
					break;
				case 1:
					createMenu2(menu);
					break;
				}
			}

		};

		lv_group_member.setMenuCreator(creator);
		lv_group_member
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Copied into finals so the dialog callback can capture them.
						final int editerPosition = position;
						// position indexes members, so a row past the end of that list would throw
						// IndexOutOfBoundsException.
						final Member item = members.get(position);
						switch (menu.getViewType()) {
						case 0:
							EditTextDialogUtil editTextDialogUtil = new EditTextDialogUtil(
									GroupMemberActivity.this);
							editTextDialogUtil.showDialog("修改昵称",
									item.nickName,
									new EditTextDialogUtil.OnDialogSureClickListener() {
										@Override
										public void onDialogSureBtnClick(String content) {
											modifyNick(item.userId, content, editerPosition);
										}
									});
							break;
						case 1:
							removeMemberFromGroup(item.userId);
							break;
						}
						return false;
					}
				});

		mAdapter = new GroupMemberAdapter(this, isEmClass, groupOwner, isOwner);
		lv_group_member.setAdapter(mAdapter);
		lv_group_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The adapter's item is cast to String, so rows must hold user ids; the id goes to
				// ContactDetailActivity under cloudconstant_userid.
				String item = (String) adapterView.getItemAtPosition(position);
				Intent intent = new Intent(GroupMemberActivity.this,
						ContactDetailActivity.class);
				intent.putExtra("cloudconstant_userid", item);
				startActivity(intent);
			}
		});
		mAdapter.setList(memberList, members);
	}

	private void createMenu1(SwipeMenu menu) {
		SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
		openItem.setBackground(R.color.application_blue);
		openItem.setWidth(Utils.dip2px(this, 90));
		openItem.setTitle("修改昵称");
		openItem.setTitleSize(16);
		openItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(openItem);
	}

	private void createMenu2(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(this);
		deleteItem.setBackground(R.color.application_red);
		deleteItem.setWidth(Utils.dip2px(this, 90));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(16);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches close with RESULT_OK and an empty Intent and ignore resultCode and data,
		// so a cancelled pick also reports success to the caller.
		if (requestCode == REQUEST_CODE_ADD_MEMBER) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else if (requestCode == REQUEST_CODE_REMOVE_MEMBER) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * Sends one user id as userNameList. On success it hides loadingDialogUtil, shows a toast and
	 * finishes with RESULT_OK; on failure it stays open and shows the server's message.
	 */
	private void removeMemberFromGroup(String userIdList) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("userNameList", userIdList);
		VolleyUtil.requestJSONObject(this, 0,
				HttpUrl.URL_EMCHAT_GROUP_MEMBER_DELETE, params,
				new VolleyUtil.IData() {

					@Override
					public void success(JSONObject response) {
						loadingDialogUtil.hide();
						ToastUtil.showToast(GroupMemberActivity.this, "移除成功");
						setResult(RESULT_OK, new Intent());
						finish();
					}

					@Override
					public void fail(String msg) {
						loadingDialogUtil.hide();
						ToastUtil.showToast(GroupMemberActivity.this, msg);
					}

				});
	}

	/**
	 * Changes a member's class nickname on the server on behalf of the logged-in user, whose id is
	 * read from spu. Only after success are the local store, the group's clients, EventBus
	 * subscribers and the visible row updated, in that order; on failure nothing local changes.
	 */
	private void modifyNick(final String userId, final String nick, final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentUserId", spu.getString("userId"));
		params.put("toModifyUserId", userId);
		params.put("classId", classId);
		params.put("nickName", nick);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_NICK_MODIFY, params,
				new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						ToastUtil.showToast(GroupMemberActivity.this, "修改成功");
						memberDao.updateNickByUserIdAndClassId(userId, classId, nick);
						sendCmdMessage(userId, groupId, nick, "cmd_action_modify_group_nickname");
						EventBus.getDefault().post(new ModifyNickNameEvent(nick, userId));
						// The list is not reloaded, so setting the captured row's nickName and
						// notifying the adapter is what makes the new name appear.
						members.get(position).nickName = nick;
						mAdapter.notifyDataSetChanged();
					}
					@Override
					public void fail(String msg) {
						ToastUtil.showToast(GroupMemberActivity.this, msg);
					}
				});
	}

	/**
	 * Builds a CMD message that carries the nickname in the nickName attribute and the action
	 * string in its body, and addresses it to the group id as a group chat. From is set to the
	 * member whose nickname changed, not to the logged-in user.
	 */
	private void sendCmdMessage(String userid, String receipt, String content, String cmdAction) {
		L.i(TAG, userid+"--群成员列表发布透传-"+receipt);
		EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmdMessage.setAttribute("nickName", content);
		cmdMessage.setChatType(EMMessage.ChatType.GroupChat);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(cmdAction);
		cmdMessage.setReceipt(receipt);
		cmdMessage.setFrom(userid);
		cmdMessage.addBody(cmdBody);
		EMClient.getInstance().chatManager().sendMessage(cmdMessage);
	}
}
