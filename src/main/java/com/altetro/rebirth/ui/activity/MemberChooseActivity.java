/*
 * Lets the user pick contacts from the locally stored member list for one of five purposes chosen
 * by the launching intent: creating a group, adding or removing group members, forwarding a
 * message, or starting a chat. onCreate reads the intent extras and narrows the member list for
 * that purpose, then initUI builds the list, its header and the tap handling. In the selection
 * modes, taps toggle members in selectedList, which the adapter shares, and the done button in
 * onClick sends the selection to a server endpoint through VolleyUtil. The group modes end with
 * RESULT_OK or open the new group chat, while chat and forward modes open ChatActivity straight
 * from a single tap.
 */
package com.altetro.rebirth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.dao.MemberDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.http.volley.VolleyUtil.IData;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.adapter.MemberChooseAdapter;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemberChooseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the FUNCTION_TYPE extra; when the extra is absent, onCreate falls back to creating
	 * a group.
	 */
	public static final int FUNCTION_TYPE_CREATE_GROUP = 1;
	public static final int FUNCTION_TYPE_TRANSMIT_MESSAGE = 2;
	public static final int FUNCTION_TYPE_ADD_MEMBER = 3;
	public static final int FUNCTION_TYPE_DELETE_MEMBER = 4;
	public static final int FUNCTION_TYPE_START_CHAT = 5;

	/**
	 * Intent extra key that holds one of the FUNCTION_TYPE_* values.
	 */
	public static final String FUNCTION_TYPE = "function_type";

	private TextView tv_right;
	private ListView lv_member;
	private MemberChooseAdapter mAdapter;
	private RelativeLayout rl_class;
	private RelativeLayout rl_group;

	private int functionType;
	private List<Member> memberList = new ArrayList<Member>();
	/**
	 * Members ticked so far; this same list object is handed to the adapter and later turned into
	 * ids or a request body.
	 */
	private List<Member> selectedList = new ArrayList<Member>();
	/**
	 * Ids already in the group, supplied by the caller and read by the add and delete branches.
	 */
	private List<String> existUserList = new ArrayList<String>();
	private String forward_msg_id;
	private MemberDao memberDao;
	private EmUserDao emUserDao;

	private String groupId;
	private EMGroup group;
	private String userId;
	/**
	 * Optional id of a user preselected for a new group; that user is kept out of the visible list
	 * and held in selectedUser until done is tapped.
	 */
	private String selectUserId;
	private Member selectedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_member_choose);
		functionType = getIntent().getIntExtra(FUNCTION_TYPE, FUNCTION_TYPE_CREATE_GROUP);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		selectUserId = getIntent().getStringExtra("userId");
		// Unchecked cast, so the caller must pass a serializable list of strings; the add and
		// delete branches iterate it, so it has to be present in those modes.
		existUserList = (List<String>) getIntent().getSerializableExtra("existUserList");
		groupId = getIntent().getStringExtra("groupId");
		if (!Utils.isEmpty(groupId)) {
			// Resolved from the local group cache only when a groupId is given; the delete branch
			// reads its owner.
			group = EMClient.getInstance().groupManager().getGroup(groupId);
		}
		userId = spu.getString("userId");
		memberDao = new MemberDao(this);
		emUserDao = new EmUserDao(this);
		// Starting set: every member stored for the signed-in user. Each branch below narrows it
		// in place through this iterator.
		memberList = memberDao.queryMember(userId);
		Iterator<Member> iterator = memberList.iterator();
		// Create-group mode hides the current user and moves the preselected user out of the
		// visible list into selectedUser.
		if (functionType == FUNCTION_TYPE_CREATE_GROUP) {
			while (iterator.hasNext()) {
				Member member = iterator.next();
				if (userId.equals(member.userId)) {
					iterator.remove();
				}
				if (!Utils.isEmpty(selectUserId) && selectUserId.equals(member.userId)) {
					iterator.remove();
					selectedUser = member;
				}
			}
		} else if (functionType == FUNCTION_TYPE_ADD_MEMBER) {
			while (iterator.hasNext()) {
				Member member = iterator.next();
				for (String userId : existUserList) {
					if (userId.equals(member.userId)) {
						iterator.remove();
					}
				}
			}
		} else if (functionType == FUNCTION_TYPE_TRANSMIT_MESSAGE) {
			while (iterator.hasNext()) {
				Member member = iterator.next();
				if (userId.equals(member.userId)) {
					iterator.remove();
				}
			}
		} else if (functionType == FUNCTION_TYPE_DELETE_MEMBER) {
			List<Member> existMemberList = new ArrayList<Member>();
			while (iterator.hasNext()) {
				Member member = iterator.next();
				for (String existUserId : existUserList) {
					// 群主的id直接跳过
					if (existUserId.equals(group.getOwner())) {
						continue;
					}
					if (existUserId.equals(member.userId)) {
						existMemberList.add(member);
					}
				}
			}
			for (String existUserId : existUserList) {
				Member member = new Member();
				member.userId = existUserId;
				// contains compares with Member's equals, using a bare Member that carries only
				// the id as the probe.
				if (!memberList.contains(member)) {
					// 到user表中查询信息
					EmUser condition = new EmUser();
					condition.userId = existUserId;
					// Matches on the id with subType 0; a group id with no such row is left out of
					// the list.
					condition.subType = 0;
					EmUser emUser = emUserDao.queryOne(condition);
					if (emUser != null) {
						Member temp = new Member();
						temp.userId = emUser.userId;
						temp.userName = emUser.nickName;
						existMemberList.add(temp);
					}
				}
			}
			// Replaces the contact list, so delete mode shows only the group members that can be
			// removed.
			memberList = existMemberList;
		}
		initUI();
	}

	private void initUI() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("完成");
		tv_right.setOnClickListener(this);
		lv_member = (ListView) findViewById(R.id.lv_member);
		if (functionType == FUNCTION_TYPE_CREATE_GROUP) {
			tv_title.setText("创建群组");
		} else if (functionType == FUNCTION_TYPE_ADD_MEMBER) {
			tv_title.setText("添加成员");
		} else if (functionType == FUNCTION_TYPE_TRANSMIT_MESSAGE || functionType == FUNCTION_TYPE_START_CHAT) {
			tv_title.setText("选择联系人");
			tv_right.setVisibility(View.GONE);
			View header = LayoutInflater.from(this).inflate(R.layout.layout_member_choose_header, null);
			rl_class = (RelativeLayout) header.findViewById(R.id.rl_class);
			rl_class.setOnClickListener(this);
			rl_group = (RelativeLayout) header.findViewById(R.id.rl_group);
			rl_group.setOnClickListener(this);
			// The header shifts row positions by one; onItemClick reads items through
			// parent.getItemAtPosition, which maps positions past the header.
			lv_member.addHeaderView(header);
		} else if (functionType == FUNCTION_TYPE_DELETE_MEMBER) {
			tv_title.setText("删除成员");
		}
		mAdapter = new MemberChooseAdapter(this);
		lv_member.setAdapter(mAdapter);
		// The adapter gets the same selectedList object, so toggles made in onItemClick show up in
		// it.
		mAdapter.setSelectedList(selectedList);
		mAdapter.setList(memberList);
		lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Member item = (Member) parent.getItemAtPosition(position);
				if (functionType == FUNCTION_TYPE_TRANSMIT_MESSAGE || functionType == FUNCTION_TYPE_START_CHAT) {
					// A forward id means the tapped contact receives that message in a new
					// ChatActivity.
					if (!Utils.isEmpty(forward_msg_id)) {// 转发消息
						// 跳转新聊天界面前，关闭之前的聊天界面
						try {
							// activityInstance may be null or already gone; any exception is
							// swallowed so the new chat still opens.
							ChatActivity.activityInstance.finish();
						} catch (Exception e) {
						}
						Intent intent = new Intent(MemberChooseActivity.this, ChatActivity.class);
						intent.putExtra("userId", item.userId);
						intent.putExtra("forward_msg_id", forward_msg_id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MemberChooseActivity.this, ChatActivity.class);
						intent.putExtra("userId", item.userId);
						startActivity(intent);
					}
				} else {
					// Other modes toggle the tapped member in the selection and show the count on
					// the done button, e.g. two picks give 完成（2）.
					if (selectedList.contains(item)) {
						selectedList.remove(item);
					} else {
						selectedList.add(item);
					}
					mAdapter.setSelectedList(selectedList);
					mAdapter.notifyDataSetChanged();
					mAdapter.setList(memberList);
					if (Utils.listIsNullOrEmpty(selectedList)) {
						tv_right.setText("完成");
					} else {
						tv_right.setText("完成（" + selectedList.size() + "）");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_class:// 班级
			Intent intent_class = new Intent(this, EMClassActivity.class);
			intent_class.putExtra("forward_msg_id", forward_msg_id);
			startActivity(intent_class);
			break;
		case R.id.rl_group:// 群组
			Intent intent = new Intent(this, EMGroupActivity.class);
			intent.putExtra("forward_msg_id", forward_msg_id);
			startActivity(intent);
			break;
		case R.id.tv_right:// 完成
			// With nothing selected, done only shows a toast; otherwise the branch depends on the
			// mode.
			if (Utils.listIsNullOrEmpty(selectedList)) {
				ToastUtil.showToast(this, "请选择成员");
			} else {
				if (functionType == FUNCTION_TYPE_DELETE_MEMBER) {
					// Both group edits send the chosen ids as one comma-joined string.
					removeMemberFromGroup(generateIdList(selectedList));
				} else if (functionType == FUNCTION_TYPE_ADD_MEMBER) {
					addMemberToGroup(generateIdList(selectedList));
				} else if (functionType == FUNCTION_TYPE_CREATE_GROUP) {
					// The preselected user goes back into the list so the server receives the full
					// member set. It is added when done is tapped, and only once.
					if (!Utils.isEmpty(selectUserId) && selectedUser != null && !selectedList.contains(selectedUser)) {
						selectedList.add(selectedUser);
					}
					EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
					option.maxUsers = 200;
					option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
					try {
						// Any exception thrown while building the create request is printed, and
						// the screen stays open.
						addEmchatGroup(selectedList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends each id followed by a comma, e.g. [a, b] gives "a,b,"; a null or empty list gives an
	 * empty string.
	 */
	private String generateIdList(List<Member> selectedList) {
		String dist = "";
		if (!Utils.listIsNullOrEmpty(selectedList)) {
			for (Member member : selectedList) {
				dist += member.userId + ",";
			}
		}
		return dist;
	}

	/**
	 * Starts from the stored user name, appends "-" plus each member name, then cuts the result to
	 * 20 characters, e.g. Ann with Bob and Cy gives "Ann-Bob-Cy"; an empty list returns the bare
	 * user name.
	 */
	private String generateGroupName(List<Member> list) {
		String groupName = spu.getString("userName");
		if (!Utils.listIsNullOrEmpty(list)) {
			for (Member member : list) {
				groupName += "-" + member.userName;
			}
			if (!Utils.isEmpty(groupName) && groupName.length() > 20) {
				groupName = groupName.substring(0, 20);
			}
		}
		return groupName;
	}

	/**
	 * Plain id list in selection order, used for the members array of the create request.
	 */
	private List<String> generateMemberIdList(List<Member> list) {
		List<String> distList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			distList.add(list.get(i).userId);
		}
		return distList;
	}

	/**
	 * Posts a private group with approval on and a 200-user limit, with the current user as owner
	 * and the chosen ids as members; on success it opens the chat for the group id found in the
	 * response.
	 */
	private void addEmchatGroup(List<Member> selectedList) {
		Map<String, Object> params = new HashMap<String, Object>();
		final String groupName = generateGroupName(selectedList);
		params.put("groupname", generateGroupName(selectedList));
		params.put("owner", spu.getString("userId"));
		params.put("maxusers", 200);
		params.put("approval", 1);
		params.put("isPublic", 0);
		params.put("members", VolleyUtil.convertListToJsonArray(generateMemberIdList(selectedList), false));// 最终选中的用户
		params.put("desc", "");

		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(MemberChooseActivity.this, Method.POST, HttpUrl.URL_EMCHAT_GROUP_ADD, params, new IData() {

			@Override
			public void success(JSONObject response) {
				try {
					// Pauses two seconds before the dialog is hidden and the chat opens; an
					// interrupt only prints its trace.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				loadingDialogUtil.hide();
				// The response data is used as the new group's chat id and is sent with chatType 2
				// and the generated name.
				String groupId = VolleyUtil.getData(response);
				Intent intent = new Intent(MemberChooseActivity.this, ChatActivity.class);
				intent.putExtra("userId", groupId);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupName", groupName);
				startActivity(intent);
				// Finishing here takes the picker off the back stack, so going back from the new
				// chat skips it.
				finish();
			}

			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(MemberChooseActivity.this, msg);
			}
		});
	}

	/**
	 * Runs the chat-SDK call off the UI thread and posts both outcomes back to it; success returns
	 * RESULT_OK, and failure shows the localized message followed by the exception text.
	 */
	private void addMembersToGroup(final String[] newmembers) {
		final String addFailMessage = getResources().getString(R.string.Add_group_members_fail);
		loadingDialogUtil.show("");
		new Thread(new Runnable() {
			public void run() {
				try {
					if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
						// 创建者调用add方法
						EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
					} else {
						// 一般成员调用invite方法
						EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, null);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialogUtil.hide();
							setResult(RESULT_OK, new Intent());
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialogUtil.hide();
							Toast.makeText(getApplicationContext(), addFailMessage + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sends the comma-joined ids to the add-member endpoint as GET parameters; success returns
	 * RESULT_OK, and failure shows the server message and keeps the screen open.
	 */
	private void addMemberToGroup(String userIdList) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("userNameList", userIdList);

		VolleyUtil.requestJSONObject(MemberChooseActivity.this, Method.GET, HttpUrl.URL_EMCHAT_GROUP_MEMBER_ADD, params, new IData() {

			@Override
			public void success(JSONObject response) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(MemberChooseActivity.this, "添加成功");
				setResult(RESULT_OK, new Intent());
				finish();
			}

			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(MemberChooseActivity.this, msg);
			}
		});
	}

	/**
	 * Same request shape as addMemberToGroup, sent to the delete endpoint instead.
	 */
	private void removeMemberFromGroup(String userIdList) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("userNameList", userIdList);
		VolleyUtil.requestJSONObject(MemberChooseActivity.this, Method.GET, HttpUrl.URL_EMCHAT_GROUP_MEMBER_DELETE, params, new IData() {

			@Override
			public void success(JSONObject response) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(MemberChooseActivity.this, "移除成功");
				setResult(RESULT_OK, new Intent());
				finish();
			}

			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(MemberChooseActivity.this, msg);
			}
		});
	}

}
