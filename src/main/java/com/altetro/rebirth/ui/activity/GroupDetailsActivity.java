/*
 * Shows and edits the details of a chat group or, when launched with isEmClass, a class group.
 * onCreate reads the ids from the intent, picks the layout and registers for EventBus and SDK
 * group events. updateGroup then loads the group from the chat server on a worker thread. Back on
 * the UI thread it sets the owner flag and button visibility, and queryGroupMemberList fetches
 * members from the app server, caches them and fills the member grid. Name, avatar and
 * own-nickname edits go to the chat SDK or the app server, then sendCmdMessage broadcasts them to
 * the group.
 */
package com.altetro.rebirth.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.velroro.utils.ImageLoaderUtils;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseExpandGridView;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.activity.individual.HeadPortraitPreviewActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.QrcodeBean;
import com.altetro.rebirth.bean.event.ModifyNickNameEvent;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.dao.MemberDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.EditTextDialogUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GroupDetailsActivity";
	/**
	 * Request codes for the screens started from here; onActivityResult tells results apart only
	 * by these values, so they must stay distinct.
	 */
	private static final int REQUEST_CODE_ADD_MEMBER = 7;
	private static final int REQUEST_CODE_REMOVE_MEMBER = 8;
	private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
	private static final int REQUEST_CODE_MODIFY_GROUP_AVATAR = 6;
	private static final int REQUEST_CODE_GROUP_MEMBER = 9;
	private String groupId;
	private EaseExpandGridView gv_member;
	private Button btn_exit_group, btn_dismiss_group;
	private ProgressDialog progressDialog;
	private EMGroup group;
	private GridAdapter mAdapter;
	private ImageView iv_group_avatar;
	private RelativeLayout rl_class_nick,rl_group_avatar, rl_group_qrcode, rl_group_nick, rl_group_owner,
			rl_group_member, rl_more, rl_clear_history, rl_switch;
	private EaseSwitchButton switchButton;
	private boolean isOwner;
	/**
	 * Chooses the class layout and class behaviour: a grid with no add/remove tiles, a nickname
	 * row and a send-message button instead of exit/dismiss.
	 */
	private boolean isEmClass;
	/**
	 * Owner id copied from the group in updateGroup's worker thread; it stays null until that call
	 * succeeds and is forwarded to GroupMemberActivity.
	 */
	private String groupOwner;
	private String classId;
	/**
	 * Members from the last app-server query, replaced as a whole on each success; the grid and
	 * editNickNotify read the same Member objects.
	 */
	private List<Member> memberList = new ArrayList<Member>();
	/**
	 * User ids in the same order as memberList, filled by appending in queryGroupMemberList; the
	 * grid uses index i here and index i in memberList for the same tile.
	 */
	private List<String> membersUserid = new ArrayList<String>();
	private MemberDao memberDao;
	private EmUserDao emUserDao;
	private TextView tv_group_name, tv_group_owner, tv_group_member_count, tv_class_nick;
	private Button btn_send_message;
	private ImageView iv_group_qrcode;
	/**
	 * Set by queryQrCode from the first returned QR code; it is null until that request succeeds,
	 * and it is passed on to EmQrcodeActivity as it stands.
	 */
	private String qrcodeUrl;
	private GroupChangeListener groupChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister in onDestroy; it lets onDataSynEvent receive
		// nickname changes made in other screens.
		EventBus.getDefault().register(this);
		isEmClass = getIntent().getBooleanExtra("isEmClass", false);
		classId = getIntent().getStringExtra("classId");
		groupId = getIntent().getStringExtra("groupId");
		emUserDao = new EmUserDao(this);
		memberDao = new MemberDao(this);
		// The layout must be set before initUI, because initUI looks up views in it; the
		// class-only views are looked up only when isEmClass is true.
		if (isEmClass) {
			setContentView(R.layout.em_activity_class_details);
		} else {
			setContentView(R.layout.em_activity_group_details);
		}
		initUI();

		// 获取群组信息
		groupChangeListener = new GroupChangeListener();
		// The listener is removed again in onDestroy; it closes this screen when the user is
		// removed or the group is destroyed.
		EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
		updateGroup();

		if (isEmClass) {
			tv_title.setText("班级资料");
			// The QR code query runs only for class groups, since only that request takes a
			// classId.
			queryQrCode(classId);
		} else {
			tv_title.setText("群资料");
		}
	}

	private void initUI() {
		rl_group_avatar = (RelativeLayout) findViewById(R.id.rl_group_avatar);
		rl_group_avatar.setOnClickListener(this);
		iv_group_avatar = (ImageView) findViewById(R.id.iv_group_avatar);
		rl_group_qrcode = (RelativeLayout) findViewById(R.id.rl_group_qrcode);
		rl_group_qrcode.setOnClickListener(this);
		iv_group_qrcode = (ImageView) findViewById(R.id.iv_group_qrcode);
		rl_group_nick = (RelativeLayout) findViewById(R.id.rl_group_nick);
		rl_group_nick.setOnClickListener(this);
		tv_group_name = (TextView) findViewById(R.id.tv_group_nick_value);
		rl_group_owner = (RelativeLayout) findViewById(R.id.rl_group_owner);
		rl_group_owner.setOnClickListener(this);
		tv_group_owner = (TextView) findViewById(R.id.tv_group_owner_value);
		rl_group_member = (RelativeLayout) findViewById(R.id.rl_group_member);
		rl_group_member.setOnClickListener(this);
		tv_group_member_count = (TextView) findViewById(R.id.tv_group_member_count);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_more.setOnClickListener(this);
		rl_clear_history = (RelativeLayout) findViewById(R.id.rl_clear_history);
		rl_clear_history.setOnClickListener(this);
		rl_switch = (RelativeLayout) findViewById(R.id.rl_switch);
		rl_switch.setOnClickListener(this);
		switchButton = (EaseSwitchButton) findViewById(R.id.switch_btn);
		btn_exit_group = (Button) findViewById(R.id.btn_exit_group);
		btn_exit_group.setOnClickListener(this);
		btn_dismiss_group = (Button) findViewById(R.id.btn_dismiss_group);
		btn_dismiss_group.setOnClickListener(this);
		gv_member = (EaseExpandGridView) findViewById(R.id.gridview);
		mAdapter = new GridAdapter();
		gv_member.setAdapter(mAdapter);
		gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null for positions past the member list, so the later branches
				// handle only the extra add/remove tiles.
				String item = (String) parent.getItemAtPosition(position);
				if (!Utils.isEmpty(item)) {
					Intent intent = new Intent(GroupDetailsActivity.this, ContactDetailActivity.class);
					intent.putExtra("cloudconstant_userid", item);
					startActivity(intent);
				} else if (isOwner) {
					// For an owner the adapter appends two tiles: the add tile at list.size() and
					// the remove tile after it. With 5 members, count is 7, so position 6 is
					// remove and position 5 is add.
					if (position == parent.getCount() - 1) {
						// 点击移除群成员
						Intent intent = new Intent(GroupDetailsActivity.this, MemberChooseActivity.class);
						intent.putExtra("function_type", 4);
						intent.putExtra("existUserList", (Serializable) group.getMembers());
						intent.putExtra("groupId", groupId);
						startActivityForResult(intent, REQUEST_CODE_REMOVE_MEMBER);
					} else if (position == parent.getCount() - 2) {
						// 点击添加群成员
						Intent intent = new Intent(GroupDetailsActivity.this, MemberChooseActivity.class);
						intent.putExtra("function_type", 3);
						intent.putExtra("existUserList", (Serializable) group.getMembers());
						intent.putExtra("groupId", groupId);
						startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
					}
				} else {
					// 非群主
					if(position==parent.getCount()-1){
						// 点击添加群成员
						Intent intent = new Intent(GroupDetailsActivity.this, MemberChooseActivity.class);
						intent.putExtra("function_type", 3);
						intent.putExtra("existUserList", (Serializable) group.getMembers());
						intent.putExtra("groupId", groupId);
						startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
					}
				}
			}
		});
		if (isEmClass) {
			btn_send_message = (Button) findViewById(R.id.btn_send_message);
			btn_send_message.setOnClickListener(this);
			rl_class_nick = (RelativeLayout) findViewById(R.id.rl_class_nick);
			rl_class_nick.setOnClickListener(this);
			tv_class_nick = (TextView) findViewById(R.id.tv_class_nick);
		}
	}

	@Override
	public void onClick(View v) {
		// group is loaded asynchronously by updateGroup; every row is ignored until it is set,
		// because most branches read from it.
		if (group == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.rl_group_owner:
			Intent intent = new Intent(GroupDetailsActivity.this, ContactDetailActivity.class);
			intent.putExtra("contactUserId", group.getOwner());
			startActivity(intent);
			break;
		case R.id.rl_group_qrcode:
			Intent qrcodeintent = new Intent(this, EmQrcodeActivity.class);
			qrcodeintent.putExtra("qrcodeUrl", qrcodeUrl);
			startActivity(qrcodeintent);
			break;
		case R.id.rl_group_nick:
			// Only the user whose stored userId equals the group owner may rename the group; for
			// others the tap does nothing.
			if (spu.getString("userId").equals(group.getOwner())) {
				startActivityForResult((new Intent(GroupDetailsActivity.this, EditActivity.class).putExtra("data",
						group.getGroupName())), REQUEST_CODE_EDIT_GROUPNAME);
			}
			break;

		case R.id.rl_group_member:
			break;

		case R.id.rl_group_avatar:
			Intent intent1 = new Intent(GroupDetailsActivity.this, HeadPortraitPreviewActivity.class);
			// The avatar is looked up by the group id through IMHelper's user info; if nothing is
			// cached, the preview opens without an avatar_url extra.
			EaseUser eu = IMHelper.getInstance().getUserInfo(groupId);
			if (eu != null) {
				intent1.putExtra("avatar_url", eu.getAvatar());
			}
			// The original extra tells the preview whether the viewer owns the group. A picture
			// chosen there comes back as pic_path and is uploaded by modifyGroupAvatar.
			if (spu.getString("userId").equals(group.getOwner())) {
				intent1.putExtra("original", "myself");
			} else {
				intent1.putExtra("original", "other");
			}

			startActivityForResult(intent1, REQUEST_CODE_MODIFY_GROUP_AVATAR);
			break;
		case R.id.rl_clear_history:
			// 清空记录
			clearHistory();
			break;
		case R.id.rl_switch:
			// 屏蔽/取消屏蔽群
			toggleBlockGroup();
			break;

		case R.id.btn_exit_group:
			// 退出群
			exitGroup();
			break;

		case R.id.btn_dismiss_group:
			// 解散群
			dismissGroup();
			break;
		case R.id.btn_send_message:
			sendMessage();
			break;
		case R.id.rl_more:
			Intent intent2 = new Intent(this, GroupMemberActivity.class);
			group.getMembers();
			// The full member id and Member lists are passed, not the 10-entry slice the grid
			// shows, along with owner and class info for GroupMemberActivity.
			intent2.putExtra("memberList",(Serializable)membersUserid);
			intent2.putExtra("members", (Serializable)memberList);
			intent2.putExtra("isEmClass", isEmClass);
			intent2.putExtra("isOwner",isOwner);
			intent2.putExtra("groupOwner",groupOwner);
			intent2.putExtra("groupId", groupId);
			intent2.putExtra("classId", classId);
			startActivityForResult(intent2,REQUEST_CODE_GROUP_MEMBER);
			break;
		case R.id.rl_class_nick:
			final EditTextDialogUtil editTextDialogUtil = new EditTextDialogUtil(this);
			editTextDialogUtil.showDialog("修改昵称", tv_class_nick.getText().toString(),
					new EditTextDialogUtil.OnDialogSureClickListener() {
						@Override
						public void onDialogSureBtnClick(String content) {
							modifyNick(content);
						}
					});
			break;
		default:
			break;
		}

	}


	/**
	 * 修改昵称的方法
	 */
	private void modifyNick(final String nick){
		// The current user is both the caller and the user being changed, so this edits only one's
		// own nickname in the class.
		Map<String,Object> params = new HashMap<>();
		params.put("currentUserId",spu.getString("userId"));
		params.put("toModifyUserId",spu.getString("userId"));
		params.put("classId",classId);
		params.put("nickName",nick);
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_NICK_MODIFY, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				ToastUtil.showToast(GroupDetailsActivity.this,"修改成功");
				//修改本地数据库 修改昵称

				memberDao.updateNickByUserIdAndClassId(spu.getString("userId"),classId,nick);
				tv_class_nick.setText(nick);
				if(isEmClass){
					String userid = spu.getString("userId");
					editNickNotify(userid,nick);
				}

				sendCmdMessage(spu.getString("userId"), groupId, nick, "cmd_action_modify_group_nickname");
			}
			@Override
			public void fail(String msg) {
				ToastUtil.showToast(GroupDetailsActivity.this,msg);
			}
		});
	}

	/**
	 * 完成修改昵称后通知
	 */
	private void editNickNotify(String userid,String nick){
		// Changes every member whose userId matches. The grid shares these Member objects, so
		// notifyDataSetChanged is enough to show the new name.
		for(Member member :memberList){
			if (userid.equals(member.userId)){
				member.nickName = nick;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored. This also means an OK from a
		// child screen that returns no Intent does not close this screen.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_MODIFY_GROUP_AVATAR) {
			final String groupAvatar = data.getStringExtra("pic_path");
			if (!Utils.isEmpty(groupAvatar)) {
				modifyGroupAvatar(groupAvatar);
			}
		}else if (requestCode == REQUEST_CODE_EDIT_GROUPNAME) {
			final String returnData = data.getStringExtra("data");
			if (!TextUtils.isEmpty(returnData)) {
				// changeGroupName is a blocking SDK call, so it runs on a new thread; the label
				// update, toast and broadcast are posted back to the UI thread only after it
				// returns without an exception.
				new Thread(new Runnable() {

					public void run() {
						try {
							//修改群名称
							EMClient.getInstance().groupManager().changeGroupName(groupId, returnData);
							runOnUiThread(new Runnable() {
								public void run() {
									tv_group_name.setText(returnData);
									Toast.makeText(getApplicationContext(), "修改成功",
											Toast.LENGTH_SHORT).show();
									sendCmdMessage(spu.getString("userId"), groupId, returnData, "cmd_action_modify_group_name");
								}
							});
						} catch (HyphenateException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		} else if (requestCode == REQUEST_CODE_ADD_MEMBER) {// 增减群成员
			// After members are added or removed elsewhere, this screen does not refresh itself;
			// it closes with RESULT_OK so the caller can react.
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == REQUEST_CODE_REMOVE_MEMBER) {
			setResult(RESULT_OK);
			finish();
		} else if(requestCode == REQUEST_CODE_GROUP_MEMBER){
			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * 修改群头像
	 *
	 * @param groupAvatar
	 */
	private void modifyGroupAvatar(final String groupAvatar) {
		// The dialog cannot be cancelled and is hidden in onPostExecute whatever the outcome.
		loadingDialogUtil.showUnCancelDialog("");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);// 10s超时
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);// 1分钟没有传完，就超时
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(HttpUrl.URL_EMCHAT_GROUP_AVATAR_MODIFY);

				MultipartEntity entity = new MultipartEntity();
				String responseString = null;
				try {
					// The multipart body carries a token derived from the stored one, the group id
					// and the image file read from the local path. Any exception leaves
					// responseString null, which onPostExecute reports as a failure.
					entity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu
							.getString("token")), Charset.forName("UTF-8")));
					entity.addPart("groupId", new StringBody(group.getGroupId(), Charset.forName("UTF-8")));
					entity.addPart("attachment", new FileBody(new File(groupAvatar)));
					post.setEntity(entity);
					HttpResponse resp = client.execute(post);
					responseString = EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					loadingDialogUtil.hide();
					ToastUtil.showToast(GroupDetailsActivity.this, "修改失败");
					e.printStackTrace();
				}
				return responseString;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialogUtil.hide();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String rescode = jsonObject.optString("rescode");
						String resmsg = jsonObject.optString("resmsg");
						boolean success = jsonObject.optBoolean("success");
						String data = jsonObject.optString("data");
						// For rescode 12088 a notice dialog is shown; confirming it closes the
						// main activity, logs out of both the IM helper and the application, and
						// opens the login screen.
						if ("12088".equals(rescode)) {
							LibDailogUtil libDailogUtil = new LibDailogUtil(GroupDetailsActivity.this);
							libDailogUtil.showOkDialog(GroupDetailsActivity.this, "温馨提示",
									"由于您长时间未操作，您的登录信息已过期，请重新登录。",
									new LibDailogUtil.OnDialogSureClickListener() {
										@Override
										public void onDialogSureClick() {
											if (MainIMActivity.sMainActivity != null) {
												MainIMActivity.sMainActivity.finish();
											}
											IMHelper.getInstance().logout(true, null);
											BaseApplication.getInstance().logout();
											Intent intent = new Intent(
													GroupDetailsActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
						} else if ("10000".equals(rescode) || success) {
							com.altetro.rebirth.bean.EMGroup emGroup = GsonUtil.fromJson(data,
									com.altetro.rebirth.bean.EMGroup.class);
							ToastUtil.showToast(GroupDetailsActivity.this, "修改成功");
							// 去更新群头像
							ImageLoaderUtils.displayImg(GroupDetailsActivity.this, iv_group_avatar,
									emGroup.groupAvatar, null, R.drawable.ease_group_icon);
							// 修改本地数据库 群头像 groupAvatar
							emUserDao.add(new EmUser(group.getGroupId(), group.getGroupName(), emGroup.groupAvatar,
									isEmClass ? 2 : 1, isOwner, classId));

							sendCmdMessage(spu.getString("userId"), groupId, emGroup.groupAvatar, "cmd_action_modify_individual_avatar");
						} else {
							ToastUtil.showToast(GroupDetailsActivity.this, resmsg);
						}
					} catch (Exception e) {
						ToastUtil.showToast(GroupDetailsActivity.this, "修改失败");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(GroupDetailsActivity.this, "修改失败");
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 发送透传消息，通知群内成员群信息的修改
	 *
	 * @param userid
	 * @param receipt
	 * @param content
	 */
	private void sendCmdMessage(String userid, String receipt, String content, String cmdAction) {
		// Each action puts its value under a different attribute: subjectName for a name,
		// groupAvatarUrl for an avatar and nickName for a nickname. The nickname case also sets
		// the sender id. The action string becomes the body, and the receipt is the group id, so
		// the message goes to the whole group chat.
		EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
		if ("cmd_action_modify_group_name".equals(cmdAction)) {// 群名称修改的消息
			cmdMessage.setAttribute("subjectName", content);
		} else if ("cmd_action_modify_individual_avatar".equals(cmdAction)) {// 群头像修改的消息
			cmdMessage.setAttribute("groupAvatarUrl", content);
		} else if("cmd_action_modify_group_nickname".equals(cmdAction)){
			cmdMessage.setAttribute("nickName", content);
			cmdMessage.setFrom(userid);
		}
		cmdMessage.setChatType(EMMessage.ChatType.GroupChat);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(cmdAction);
		cmdMessage.setReceipt(receipt);
		cmdMessage.addBody(cmdBody);
		EMClient.getInstance().chatManager().sendMessage(cmdMessage);
	}

	/**
	 * 清空记录
	 */
	private void clearHistory() {
		LibDailogUtil dialogUtil = new LibDailogUtil(GroupDetailsActivity.this);
		dialogUtil.showOkCancelDialog(this, "温馨提示", "确定清空聊天记录？", new LibDailogUtil.OnDialogSureClickListener() {
			@Override
			public void onDialogSureClick() {
				// The conversation is looked up by the group id. If none exists yet nothing is
				// cleared, but the emptied toast is still shown.
				EMConversation conversation = EMClient.getInstance().chatManager()
						.getConversation(group.getGroupId(), EMConversation.EMConversationType.GroupChat);
				if (conversation != null) {
					conversation.clearAllMessages();
				}
				ToastUtil.showToast(getApplicationContext(), R.string.messages_are_empty);
			}
		});

	}

	@Override
	public void back(View view) {
		// Back paths return RESULT_OK with the current group name so the caller can refresh its
		// title. If the group never loaded, the extra is left out.
		Intent intent = new Intent();
		if (group != null) {
			intent.putExtra("groupName", group.getGroupName());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (group != null) {
			intent.putExtra("groupName", group.getGroupName());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 屏蔽或取消屏蔽群
	 */
	private void toggleBlockGroup() {
		// An open switch means messages are blocked, so tapping it unblocks them, and a closed
		// switch blocks them. The switch changes only after the SDK call succeeds; a failure
		// leaves it as it was and shows a toast.
		if (switchButton.isSwitchOpen()) {
			EMLog.d(TAG, "change to unblock group msg");
			loadingDialogUtil.show("");
			new Thread(new Runnable() {
				public void run() {
					try {
						EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
						runOnUiThread(new Runnable() {
							public void run() {
								switchButton.closeSwitch();
								loadingDialogUtil.hide();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								loadingDialogUtil.hide();
								ToastUtil.showToast(getApplicationContext(), R.string.remove_group_of);
							}
						});
					}
				}
			}).start();

		} else {
			getResources().getString(R.string.group_is_blocked);
			final String blockFailMessage = getResources().getString(R.string.group_of_shielding);
			EMLog.d(TAG, "change to block group msg");
			loadingDialogUtil.show("");
			new Thread(new Runnable() {
				public void run() {
					try {
						EMClient.getInstance().groupManager().blockGroupMessage(groupId);
						runOnUiThread(new Runnable() {
							public void run() {
								switchButton.openSwitch();
								loadingDialogUtil.hide();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								loadingDialogUtil.hide();
								ToastUtil.showToast(getApplicationContext(), blockFailMessage);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 解散群
	 */
	private void dismissGroup() {
		// The failure text is read before the thread starts, so the worker thread only reads a
		// final local.
		final String dismissFailMessage = getResources().getString(R.string.Dissolve_group_chat_tofail);
		new Thread(new Runnable() {
			public void run() {
				try {
					// destroyGroup blocks on the network, so it runs off the UI thread. On success
					// this screen and any open ChatActivity are closed, because the group no
					// longer exists.
					EMClient.getInstance().groupManager().destroyGroup(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							setResult(RESULT_OK);
							finish();
							if (ChatActivity.activityInstance != null) {
								ChatActivity.activityInstance.finish();
							}
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showToast(getApplicationContext(), dismissFailMessage + e.getMessage());
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 退出群
	 */
	private void exitGroup() {
		getResources().getString(R.string.Exit_the_group_chat_failure);
		new Thread(new Runnable() {
			public void run() {
				try {
					// leaveGroup runs on a worker thread. On success this screen and the shared
					// ChatActivity instance are closed; on failure the exception message is
					// appended to the toast.
					EMClient.getInstance().groupManager().leaveGroup(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							setResult(RESULT_OK);
							finish();
							if (ChatActivity.activityInstance != null) {
								ChatActivity.activityInstance.finish();
							}
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showToast(getApplicationContext(),
									getResources().getString(R.string.Exit_the_group_chat_failure) + " " + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 发起群聊
	 */
	private void sendMessage() {
		Intent intent = new Intent(this, ChatActivity.class);
		// chatType 2 together with the group id as userId makes ChatActivity open the group
		// conversation.
		intent.putExtra("chatType", 2);
		intent.putExtra("userId", groupId);
		startActivity(intent);
	}

	/**
	 * Only removal from the group and destruction of the group have an effect here: each closes
	 * this screen. The other callbacks do nothing.
	 */
	private class GroupChangeListener implements EMGroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {

		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {

		}

		@Override
		public void onInvitationAccepted(String groupId, String inviter, String reason) {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// 用户被移出群聊
			finish();
		}

		@Override
		public void onGroupDestroyed(String groupId, String groupName) {
			// 群被解散
			finish();
		}

		@Override
		public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {

		}

	}

	private class GridAdapter extends BaseAdapter {
		/**
		 * The ids shown, at most 10, plus the matching Members; membersData must be index-aligned
		 * with list and at least as long, because class mode reads membersData.get(position).
		 */
		private List<String> list = new ArrayList<String>();
		private List<Member> membersData = new ArrayList<Member>();

		public void setList(List<String> list,List<Member> memberList) {
			if (Utils.listIsNullOrEmpty(list)) {
				this.list = list;
				this.membersData = memberList;
			} else {
				// Both lists are cut to their first 10 entries with subList, which returns views
				// of the caller's lists, not copies. With 15 members the grid shows 10; an owner's
				// plain group then gets positions 10 and 11 as the add and remove tiles.
				if (list.size() >= 10) {
					this.list = list.subList(0, 10);
					this.membersData = memberList.subList(0, 10);

				} else {
					this.list = list;
					this.membersData = memberList;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The extra tiles are added only when at least one member id is present. Class groups
			// get none, owners get two (add and remove), and other users get one (add).
			if (Utils.listIsNullOrEmpty(list)) {
				return 0;
			} else {
				if (isEmClass) {
					return list.size();
				} else {
					if (isOwner) {
						// 群主
						return list.size() + 2;
					} else {
						// 非群主
						return list.size() + 1;
					}
				}
			}
		}

		@Override
		public Object getItem(int position) {
			// Positions past the member ids, the extra tiles, return null; the grid click handler
			// uses that to tell tiles from members.
			if (!Utils.listIsNullOrEmpty(list) && position < list.size()) {
				return list.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; positions, not ids, identify items throughout this class.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GroupDetailsActivity.this).inflate(R.layout.em_grid, null);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Member tiles show the avatar by user id. The label is the Member nickname in class
			// mode and the EaseUI nick lookup otherwise.
			if (position < list.size()) {
				String userId = (String) getItem(position);
				EaseUserUtils.setUserAvatar(GroupDetailsActivity.this, userId, holder.iv_avatar);
				if(isEmClass){
					Member member = membersData.get(position);
					holder.tv_nick.setText(member.nickName);
				}else{
					EaseUserUtils.setUserNick(userId, holder.tv_nick);
				}
			} else if (isOwner) {// 群主时才去显示“+”、“-”号
				if (position == list.size()) {
					holder.iv_avatar.setImageResource(R.drawable.add);
				} else if (position == list.size() + 1) {
					holder.iv_avatar.setImageResource(R.drawable.icon_minus_normal);
				}

			} else if(position == list.size()){
				holder.iv_avatar.setImageResource(R.drawable.add);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_avatar;
			public TextView tv_nick;
		}
	}

	/**
	 * 获取群成员列表
	 */
	private void queryGroupMemberList() {
		Map<String, Object> params = new HashMap<>();
		params.put("groupId", groupId);
		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_EMCHAT_GROUP_MEMBER_LIST, params,
				new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						loadingDialogUtil.hide();
						// Nothing is updated unless the response yields a non-empty list. In that
						// case the optional groupDetail object refreshes the cached and shown
						// group avatar first.
						String listJson = VolleyUtil.getList(response);
						if (!Utils.isEmpty(listJson)) {
							String detailJson = response.optJSONObject("data").optString("groupDetail");
							if (!Utils.isEmpty(detailJson)) {
								com.altetro.rebirth.bean.EMGroup emGroup = GsonUtil.fromJson(detailJson,
										com.altetro.rebirth.bean.EMGroup.class);
								emUserDao.add(new EmUser(group.getGroupId(), group.getGroupName(), emGroup.groupAvatar,
										isEmClass ? 2 : 1,
										isOwner, classId));
								// 设置群头像
								ImageLoaderUtils.displayImg(GroupDetailsActivity.this, iv_group_avatar,
										emGroup.groupAvatar, null, R.drawable.ease_group_icon);
							}

							memberList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Member>>() {
							}.getType());
							// The count label uses the full member list, while the grid later
							// shows at most 10 of them.
							tv_group_member_count.setText(memberList.size() + "人");
							for (Member member : memberList) {
								membersUserid.add(member.userId);
							}
							for (final Member member : memberList) {
								// The owner row shows the member's userName when the owner appears
								// in the list, replacing the EaseUI nick set earlier in
								// updateGroup.
								if (group.getOwner().equals(member.userId)) {
									tv_group_owner.setText(member.userName);
									break;
								}
							}
							for(final Member member : memberList){
								// In class mode the current user's own nickname fills the class
								// nickname row that the rl_class_nick dialog edits.
								if(isEmClass && spu.getString("userId").equals(member.userId)){
									tv_class_nick.setText(member.nickName);
									break;
								}
							}
							//保存成员信息
							emUserDao.addList(generateEmUserList(memberList));
							// The adapter receives the id list and Member list in matching order,
							// which the class-mode label lookup depends on.
							mAdapter.setList(membersUserid, memberList);
						}
					}

					@Override
					public void fail(String msg) {
						loadingDialogUtil.hide();
					}
				});
	}
	/**
	 * 将群成员转换为本地保存的用户信息
	 */
	private List<EmUser> generateEmUserList(List<Member> memberList){

        // Each member is cached as type 0, not owner, with the current classId. userName is used
        // as the display name, falling back to nickName when userName is empty.
        List<EmUser> emUserList = new ArrayList<>();
        for(Member member :memberList){
            EmUser emUser = new EmUser(member.userId,Utils.isEmpty(member.userName)? member.nickName:member.userName,
                    member.avatarUrl,0,false,classId);
            emUserList.add(emUser);
        }
		return emUserList;
    }

	/**
	 * 刷新群成员
	 */
	private void refreshMembers() {
		// Copies the SDK's member ids into a new list but pairs them with memberList from the app
		// server, so the two orders must agree for class-mode labels.
		List<String> members = new ArrayList<String>();
		members.addAll(group.getMembers());
		mAdapter.setList(members,memberList);
	}

	/**
	 * 更新群详情
	 */
	protected void updateGroup() {
		// The non-cancellable dialog is hidden on the UI thread both after success and in the
		// exception path.
		loadingDialogUtil.showUnCancelDialog("");
		new Thread(new Runnable() {
			public void run() {
				try {
					// 从服务器获取群详情
					group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					if (group == null) {
						finish();
					}
					// 获取群主
					groupOwner = group.getOwner();
					runOnUiThread(new Runnable() {
						public void run() {
							if (loadingDialogUtil != null) {
								loadingDialogUtil.hide();
							}
							// 刷新ui
							if (spu.getString("userId").equals(group.getOwner())) {
								isOwner = true;
							}
							tv_group_name.setText(group.getGroupName());
							EaseUserUtils.setUserAvatar(GroupDetailsActivity.this, group.getGroupId(),
									iv_group_avatar, EMConversation.EMConversationType.GroupChat);

							EaseUserUtils.setUserNick(group.getOwner(), tv_group_owner);

							EMLog.d(TAG, "group msg is blocked:" + group.isMsgBlocked());
							// Owners do not see the block switch. For other users the switch
							// mirrors the group's current blocked state.
							if (spu.getString("userId").equals(group.getOwner())) {
								rl_switch.setVisibility(View.GONE);
							} else {
								rl_switch.setVisibility(View.VISIBLE);
								if (group.isMsgBlocked()) {
									switchButton.openSwitch();
								} else {
									switchButton.closeSwitch();
								}
							}
							// Class groups hide exit and dismiss and show send-message. Otherwise
							// the SDK's current user decides: the owner may dismiss and anyone
							// else may exit.
							if (isEmClass) {
								btn_exit_group.setVisibility(View.GONE);
								btn_dismiss_group.setVisibility(View.GONE);
								btn_send_message.setVisibility(View.VISIBLE);
							} else if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
								// 非群主不提供解散群功能
								btn_exit_group.setVisibility(View.VISIBLE);
								btn_dismiss_group.setVisibility(View.GONE);
							} else {
								btn_exit_group.setVisibility(View.GONE);
								btn_dismiss_group.setVisibility(View.VISIBLE);
							}
							// The member query starts only after the group and the owner flag are
							// ready, because its callback reads group.getOwner() and isOwner.
							queryGroupMemberList();
						}
					});

				} catch (Exception e) {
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
	 * 请求查询二维码数据
	 * 
	 * @param classId
	 */
	private void queryQrCode(final String classId) {
		Map<String, Object> params = new HashMap<>();
		// The request sends the single class id under the key classIds. Only the first returned QR
		// code is used, and the row is revealed only when at least one exists.
		params.put("classIds", classId);
		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_QUERY_QRCODE_LIST, params,
				new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						loadingDialogUtil.hide();
						String listJson = VolleyUtil.getList(response);
						List<QrcodeBean> qrcodeList = GsonUtil.toArrayListfromJson(listJson,
								new TypeToken<ArrayList<QrcodeBean>>() {
								}.getType());
						if (!Utils.listIsNullOrEmpty(qrcodeList)) {
							rl_group_qrcode.setVisibility(View.VISIBLE);
							qrcodeUrl = qrcodeList.get(0).getQrcodeUrl();
							ImageLoaderUtils.displayImg(GroupDetailsActivity.this, iv_group_qrcode, qrcodeUrl, null,
									R.drawable.default_image);
						}
					}

					@Override
					public void fail(String msg) {
						loadingDialogUtil.hide();
						ToastUtil.showToast(GroupDetailsActivity.this, msg);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as onBackPressed and back, returning the group name.
		// Returning false after finish stops the default back handling from running again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (group != null) {
				intent.putExtra("groupName", group.getGroupName());
			}
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives nickname changes posted on the EventBus and applies them on the main thread, so the
	 * adapter can be refreshed directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDataSynEvent(ModifyNickNameEvent event){
		String nickname = event.getNickname();
		String userid = event.getUserid();
		editNickNotify(userid, nickname);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes both registrations made in onCreate, so no EventBus or group callback
		// reaches the finished activity.
		EventBus.getDefault().unregister(this);
		EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
	}
}
