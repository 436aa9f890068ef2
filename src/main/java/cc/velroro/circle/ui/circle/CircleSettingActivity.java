/*
 * Shows circle settings in one of two layouts, chosen by the isCircleFounder extra. The founder
 * can edit info, toggle invite, photo, position and member visibility, and dissolve the circle; a
 * member can toggle notifications, clear the chat, report and exit. The circle is loaded from
 * CircleDataManager by the cloudconstant_id extra and the logged-in user. Switch changes reach the
 * server through CircleApi on a background task, CircleRequestLauncher.setCirclePrivacy, or a JSON
 * request to visible.do, and the local store is written either before the request or after a
 * successful response, depending on the path. Dissolve and exit go through GroupOperator, whose
 * onGroupDismissed clears local data and closes the screen.
 */
package cc.velroro.circle.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.group.GroupCallbacks;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.network.CircleRequestType;
import cc.velroro.circle.network.CommonParams;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.view.SwitchButton;
import cc.velroro.circle.xmpp.CircleMessageCodec;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.JsonResultCallback;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class CircleSettingActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener,
		GroupCallbacks.GroupOperationListener,
		CircleRequestLauncher.ResultCallback, JsonResultCallback {

	private CircleInfo circleInfo; // 群信息
	private SwitchButton notifySwitch, allowInviteSwitch, allowPhotoSwitch,
			positionVisibleSwitch, memberVisibleSwitch;
	private RelativeLayout inviteLayout; // 邀请好友栏目

	private AndroidConfiguration configuration;
	private CircleOperationUtils circleOperationUtils;
	private GroupOperator groupOperator;

	String userId, circleId; // 用户ID，圈子ID
	private boolean infoChanged;
	private final int codeOne = 1, codeTwo = 2;
	/**
	 * String forms of the allow flags used by saveAllowSettings and by the privacy request.
	 */
	private final String valueOn = "1", valueOff = "0",
			actionUpdate = "update", actionQuery = "query";
	private boolean isFounder = false; // 是否是圈主
	/**
	 * Last known allow flags as "1" or "0"; saveAllowSettings falls back to them for whichever
	 * flag it is not given, so each privacy request carries both flags.
	 */
	String allowAddMemberValue, allowAddPhotoValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configuration = new AndroidConfiguration(this);
		circleOperationUtils = new CircleOperationUtils(this);
		groupOperator = new GroupOperator(this, this, configuration);
		infoChanged = false;
		isFounder = getIntent().getBooleanExtra("isCircleFounder", false);
		circleId = getIntent().getStringExtra("cloudconstant_id");
		circleInfo = CircleDataManager.getCirclesByCircleId(this,
				LoginUserManager.getLoginedUserId(configuration), circleId);
		userId = LoginUserManager.getLoginedUserId(configuration);

		// The founder layout reads circleInfo without null checks, so the screen closes when the
		// circle is not found; the member layout below accepts null and then shows notifications
		// as on.
		if (isFounder && circleInfo == null) {
			finish();
			return;
		}
		if (isFounder) { // 群主
			setContentView(R.layout.activity_circle_setting_master);
			findViewById(R.id.rl_edit_info).setOnClickListener(this);
			findViewById(R.id.rl_invite).setVisibility(View.GONE);
			findViewById(R.id.rl_clear_chat).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.btn_dissolve).setOnClickListener(this);

			notifySwitch = (SwitchButton) findViewById(R.id.cb_notify_msg);
			if (circleInfo.getIsMessageNotify() == 1) {
				notifySwitch.setChecked(true);
			} else {
				notifySwitch.setChecked(false);
			}
			notifySwitch.setOnCheckedChangeListener(this);

			allowInviteSwitch = (SwitchButton) findViewById(R.id.cb_allow_invite_member);
			if (circleInfo.getIsAllowAddMember() == 1) {
				allowInviteSwitch.setChecked(true);
				allowAddMemberValue = valueOn;
			} else {
				allowInviteSwitch.setChecked(false);
				allowAddMemberValue = valueOff;
			}
			allowInviteSwitch.setOnCheckedChangeListener(this);

			allowPhotoSwitch = (SwitchButton) findViewById(R.id.cb_allow_add_photo);
			if (circleInfo.getIsAllowAddPhoto() == 1) {
				allowPhotoSwitch.setChecked(true);
				allowAddPhotoValue = valueOn;
			} else {
				allowPhotoSwitch.setChecked(false);
				allowAddPhotoValue = valueOff;
			}
			allowPhotoSwitch.setOnCheckedChangeListener(this);
			// On every founder open, both current flags are written to local storage and sent to
			// the server once.
			saveAllowSettings(allowAddMemberValue, allowAddPhotoValue);

			positionVisibleSwitch = (SwitchButton) findViewById(R.id.cb_position_visible);
			// Position and member visibility are inverted: a stored 1 shows the switch off, and
			// onCheckedChanged sends isChecked ? 0 : 1, so a checked switch matches the value 0.
			if (circleInfo.getLocation_visible() == 1) {
				positionVisibleSwitch.setChecked(false);
			} else {
				positionVisibleSwitch.setChecked(true);
			}
			positionVisibleSwitch.setOnCheckedChangeListener(this);

			memberVisibleSwitch = (SwitchButton) findViewById(R.id.cb_member_visible);
			if (circleInfo.getMember_visible() == 1) {
				memberVisibleSwitch.setChecked(false);
			} else {
				memberVisibleSwitch.setChecked(true);
			}
			memberVisibleSwitch.setOnCheckedChangeListener(this);
		} else { // 群成员
			setContentView(R.layout.activity_circle_setting_general);

			inviteLayout = (RelativeLayout) findViewById(R.id.rl_invite);
			inviteLayout.setOnClickListener(this);
			findViewById(R.id.rl_clear_chat).setOnClickListener(this);
			findViewById(R.id.rl_report).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.btn_exit).setOnClickListener(this);

			notifySwitch = (SwitchButton) findViewById(R.id.cb_notify_msg);
			if (circleInfo == null || circleInfo.getIsMessageNotify() == 1) {
				notifySwitch.setChecked(true);
			} else {
				notifySwitch.setChecked(false);
			}
			// 群成员
			inviteLayout.setVisibility(View.GONE);
			findViewById(R.id.view_invite_line).setVisibility(View.GONE);
			notifySwitch.setOnCheckedChangeListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 is the edit-info screen started in onClick; its isModify flag is kept so
		// that back can report a change to the caller.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				infoChanged = data.getBooleanExtra("isModify", false);
			}
			break;
		}
	}

	// 设置允许添加群成员和允许发布照片的权限
	private void saveAllowSettings(String isAllowAddMember,
			String isAllowAddPhoto) {
		// A null or empty argument means that flag did not change: its last value from the fields
		// is sent and local storage is left alone for it. Example: turning photos on calls (null,
		// "1"); the photo flag is saved locally as true, the member flag falls back to a stored
		// value such as "0", and setCirclePrivacy receives "0" and "1". The member flag goes
		// through Integer.parseInt, so it must be numeric.
		if (!TextUtils.isEmpty(isAllowAddPhoto)) {
			boolean isAddPhoto = isAllowAddPhoto.equals(valueOn);
			CircleDataManager.updateAllowAddPhoto(this, userId, circleId,
					isAddPhoto);
			allowAddPhotoValue = isAllowAddPhoto;
		} else {
			isAllowAddPhoto = allowAddPhotoValue;
		}
		if (!TextUtils.isEmpty(isAllowAddMember)) {
			int isAddMember = Integer.parseInt(isAllowAddMember);
			ContactGroupDao.updateAllowAddMember(this, userId, circleId,
					isAddMember);
			allowAddMemberValue = isAllowAddMember;
		} else {
			isAllowAddMember = allowAddMemberValue;
		}
		CircleRequestLauncher.setCirclePrivacy(this,
				1, userId, circleId,
				actionUpdate, isAllowAddMember, isAllowAddPhoto, this);
	}

	private Handler handler = new Handler() {
	};

	// 设置状态
	private void sendVisibleRequest(String key, int state) {
		// The key selects the module, L for circle position and M for members, and is also set as
		// the request key so that onHttpJsonResultResponsed can tell which switch a response
		// belongs to. Any exception while building the JSON or the request is printed, and nothing
		// is sent.
		String tempUserId = userId;
		String tempCircleId = circleId;
		String tempAction = key;
		int tempState = state;
		Handler tempHandler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", tempUserId);
			// 圈子：L 成员：M
			if (tempAction.equals("IS_CIRCLE_VISIBLE")) {
				json.put("module", "L");
			} else if (tempAction.equals("IS_MEMBER_VISIBLE")) {
				json.put("module", "M");
			}
			json.put("circle_id", tempCircleId);
			json.put("visible", tempState);
			String requestUrl = UrlBuilder.appUrl(this,
					"/Application/circle/visible.do");

			JsonRequest2 request = new JsonRequest2(requestUrl);
			request.setJsonParams(json);
			request.setRequestKey(tempAction);
			CommonParams.executeAsync(this, request, null, tempHandler, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every view except back needs a logged-in user, a loaded circle and a circle not in the
		// deleted state; if the deleted-state check throws, the click still goes ahead.
		if (v.getId() != R.id.back) {
			// 如果传进来的群信息为空，或者根据这个群信息的群ID判断这个群已解散则返回
			if (!LoginUserManager.isLogined(configuration)
					|| circleInfo == null) {
				return;
			}
			try {
				if (circleOperationUtils
						.isCircleBeDelState(
								LoginUserManager.getLoginedUserId(configuration),
								circleInfo.getGroupId())) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (v.getId()) {
		case R.id.back:
			if (infoChanged == true) {
				// A result code is set only when the edit screen reported a change.
				setResult(48);
			}
			finish();
			break;
		case R.id.btn_exit:
		case R.id.btn_dissolve: {
			// Both buttons share one confirm dialog, and isFounder decides its title and whether
			// the group is deleted or the user leaves it.
			String tilte = isFounder ? getString(R.string.circle_dismiss)
					: getString(R.string.circle_quit);
			new Lib_DialogUtil(this, (CCMainApplication) getApplication())
					.showNormalDialog(tilte, new Lib_DialogUtil.ConfirmCallback() {
						@Override
						public void onConfirm(boolean isClickOK) {
							if (isClickOK) {
								if (isFounder) {
									groupOperator.deleteGroup(
											CircleSettingActivity.this,
											circleInfo.getGroupId());
								} else {
									groupOperator
											.exitGroup(
													CircleSettingActivity.this,
													LoginUserManager
															.getLoginedUserId(configuration),
													circleInfo.getGroupId());
								}
							}
						}
					});
		}
			break;

		case R.id.rl_edit_info: {
			Intent intent = new Intent(this, CircleEditInfoActivity.class);
			intent.putExtra("cloudconstant_id", getIntent()
					.getStringExtra("cloudconstant_id"));
			startActivityForResult(intent,
					2);
		}
			break;

		case R.id.rl_invite:
			Intent intent = new Intent(this,
					CloudcallNumberChooseActivity.class);
			intent.putExtra("type", "addcirclemember");
			intent.putExtra("groupId", circleInfo.getGroupId());
			intent.putParcelableArrayListExtra("originalmemberlist",
					(ArrayList<? extends Parcelable>) circleInfo.getMembers());
			startActivity(intent);
			break;

		case R.id.rl_clear_chat: {
			final Context context = CircleSettingActivity.this;
			PopupHelper popupHelper = new PopupHelper(
					CircleSettingActivity.this);
			popupHelper.showDefaultConfirmDialog(v, new PopupHelper.OnSelectListener() {
				@Override
				public void onSelect(int which) {
					// Choice 0 deletes the stored group messages and then saves a blank outgoing
					// group message, marked as sent, with a fixed calendar time as both its date
					// and its server date, keyed by the current time in milliseconds.
					if (which == 0) { // 清空聊天记录
						MessageStore.deleteGroup(context,
								LoginUserManager.getLoginedUserId(configuration),
								circleInfo.getGroupId());

						Date date = new Date();
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.set(Calendar.YEAR, 2013);
						calendar.set(Calendar.MONTH, 8);
						calendar.set(Calendar.DAY_OF_MONTH, 29);
						calendar.set(Calendar.HOUR_OF_DAY, 5);
						calendar.set(Calendar.MINUTE, 7);
						calendar.set(Calendar.SECOND, 6);
						calendar.set(Calendar.MILLISECOND, 200);
						date = calendar.getTime();
						XMPPMessageWapper message = new XMPPMessageWapper(
								IXMPPMessage.MessageDirection.OUT, date);

						message.getMessage().setServerDate(date);
						message.getMessage().setContent("");
						message.getMessage().setContentType(
								IXMPPMessage.MessageType.MESSAGE);
						message.getMessage().setSender("              ");
						message.getMessage().setSenderName("              ");
						message.getMessage().setReceiver(circleInfo.getGroupId());
						message.getMessage().setReceiverName(circleInfo.getName());
						message.getMessage().setGroupId(circleInfo.getGroupId());
						message.getMessage().setMessageKind(
								IXMPPMessage.MessageCategory.GROUPSEND);
						message.setCircle(true);
						message.getMessage().setTitle("");
						message.getMessage().setMessageType("text");
						message.setSendStatus(CircleMessageCodec.SendState.SENDED);

						MessageStore.saveGroupMessage(
								CircleSettingActivity.this,
								LoginUserManager.getLoginedUserId(configuration),
								String.valueOf(new Date().getTime()), message,
								circleInfo.getGroupId(), circleInfo.getName());

					}
				}
			});
		}
			break;

		case R.id.rl_report: {
			final String[] reportItems = new String[] {
					getString(R.string.circle_report1),
					getString(R.string.circle_report2),
					getString(R.string.circle_report3),
					getString(R.string.circle_report4) };
			PopupHelper popupHelper = new PopupHelper(
					CircleSettingActivity.this);
			popupHelper.showEmotionSelector(v, reportItems,
					new PopupHelper.OnSelectListener() {
						@Override
						public void onSelect(int which) {
							// Only the four listed reasons are accepted, and the chosen text
							// itself is sent as the report reason.
							if (which >= 0 && which <= 3) {
								circleOperationUtils
										.reportCircle(
												CircleSettingActivity.this,
												circleInfo.getGroupId(),
												LoginUserManager
														.getLoginedUserId(configuration),
												reportItems[which]);
							}
						}
					});
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// 设置群消息通知状态
		if (buttonView == notifySwitch) {
			// Each switch is matched by identity and its branch returns after handling it. The
			// allow switches write local storage and then send both flags; the visibility switches
			// change local storage only after the server answers.
			if (circleInfo == null) {
				return;
			}
			// The network call runs off the UI thread, and the local notify flag changes only when
			// the server reports success; on failure the switch keeps its new position while the
			// stored flag stays unchanged.
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (isChecked) {
						ResponseResult result = CircleApi
								.setCircleNotification(
										CircleSettingActivity.this, userId,
										circleInfo.getGroupId(), 1);
						if (result != null && result.isSuccess()) {
							ContactGroupDao.updateMessageNotify(
									CircleSettingActivity.this,
									LoginUserManager
											.getLoginedUserId(configuration),
									circleInfo.getGroupId(), 1);
						}
					} else {
						ResponseResult result = CircleApi
								.setCircleNotification(
										CircleSettingActivity.this, userId,
										circleInfo.getGroupId(), 0);
						if (result != null && result.isSuccess()) {
							ContactGroupDao.updateMessageNotify(
									CircleSettingActivity.this,
									LoginUserManager
											.getLoginedUserId(configuration),
									circleInfo.getGroupId(), 0);
						}
					}
				}
			});
			notifySwitch.setChecked(isChecked);
			return;
		}
		// 设置允许邀请新成员
		if (buttonView == allowInviteSwitch) {
			allowInviteSwitch.setChecked(isChecked);
			saveAllowSettings(isChecked ? "1" : "0", null);
			return;
		}
		// 设置允许发布照片
		if (buttonView == allowPhotoSwitch) {
			allowPhotoSwitch.setChecked(isChecked);
			saveAllowSettings(null, isChecked ? "1" : "0");
			return;
		}
		// 设置成员信息公开状态
		if (buttonView == memberVisibleSwitch) {
			memberVisibleSwitch.setChecked(isChecked);
			sendVisibleRequest("IS_MEMBER_VISIBLE", isChecked ? 0 : 1);
			return;
		}
		// 设置群位置信息公开状态
		if (buttonView == positionVisibleSwitch) {
			positionVisibleSwitch.setChecked(isChecked);
			sendVisibleRequest("IS_CIRCLE_VISIBLE", isChecked ? 0 : 1);
			return;
		}
	}

	@Override
	public final void onGroupDismissed(String groupId) {
		// Clears the stored circle and its chat session, then finishes with result code 32 for the
		// caller.
		String userId = LoginUserManager.getLoginedUserId(configuration);
		CircleDataManager.delCircle(this, userId, circleInfo.getGroupId());
		MessageStore.deleteGroupSession(this, userId,
				circleInfo.getGroupId());
		setResult(32);
		finish();
	}

	@Override
	public final void onNotifySet(boolean isSuccess) {

	}

	@Override
	public final void onPrivacySet(boolean isSuccess) {

	}

	@Override
	public final void onAllowAddSet(boolean isSuccess) {

	}

	@Override
	public final void onOperationFailed() {
		// Shared failure path for group operations such as dissolve and exit.
		ToastUtil.showShortToast(this, getResources().getString(
				R.string.operation_fail), 0);
	}

	@Override
	public final void onResult(int resultCode, CircleRequestType type,
			ResponseResult result) {
		// 圈子更新权限
		if (result != null && result.isSuccess()
				&& resultCode == 1
				&& type == CircleRequestType.CIRCLE_PRIVACY_SETTING) {
			String circlePrivate = "circlePrivate result: " + result;
		}
	}

	@Override
	public void onHttpJsonResultResponsed(ResponseResult result) {
		// The stored value comes from the switch's current state, not from the request, with the
		// same inversion: a checked switch is stored as 0.
		if (result != null && result.isSuccess()) {
			// 群成员信息公开状态
			if ("IS_MEMBER_VISIBLE".equals(result.getRequestKey())) {
				CircleDataManager.updateCircleInfo(this, userId, circleId,
						"IS_MEMBER_VISIBLE",
						memberVisibleSwitch.isChecked() ? 0 : 1);
			} else if ("IS_CIRCLE_VISIBLE".equals(result.getRequestKey())) {
				CircleDataManager.updateCircleInfo(this, userId, circleId,
						"IS_CIRCLE_VISIBLE",
						positionVisibleSwitch.isChecked() ? 0 : 1);
			}
		}
	}
}
