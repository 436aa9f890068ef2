/*
 * Shows and edits one group's settings for the logged-in user: message notification, privacy,
 * whether members may add others, the user's nickname in the group, clearing chat history, and
 * deleting or leaving the group. onCreate reads the group id, name and nickname from the intent,
 * wires the views, and starts LoadGroupTask, which reads the GroupInfo and member list off the
 * main thread. Only when that info is found does the task fill the checkboxes and then attach
 * their change listener. The notification change calls CircleApi on a TaskExecutor thread; privacy
 * and allow-add changes hand the edited GroupInfo to GroupOperator. This activity is passed to
 * GroupOperator as its second argument and implements the listener callbacks, closing the screen
 * when this group is dismissed.
 */
package cc.velroro.circle.group;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.InputMethodUtil;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;

import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ui.ToastUtil;

import java.util.List;

public class GroupSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GroupCallbacks.GroupOperationListener {

	private RelativeLayout aliasLayout, privateLayout, allowAddLayout, clearHistoryLayout;
	private CheckBox notifyCheckBox, privateCheckBox, allowAddCheckBox;
	private TextView confirmView, countView, titleView, deleteView;
	TextView nameView;
	private View nameLayout;
	private Button backButton, closeButton;
	private AndroidConfiguration configuration;
	private User currentUser;
	/**
	 * nickname holds the value from the "NIKENAME" extra, and the OK handler compares the edited
	 * text against it to skip unchanged saves.
	 */
	private String groupId, groupName, nickname;
	/**
	 * Both are written by LoadGroupTask on a background thread and read on the main thread
	 * afterwards.
	 */
	private GroupInfo groupInfo;
	private List<GroupMember> members;
	EditText nameEdit;
	/**
	 * Defaults to true and is settled by LoadGroupTask from the founder id; the delete dialog uses
	 * it to choose between deleting the group and leaving it.
	 */
	private boolean isFounder = true;
	
	private GroupOperator groupManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_setting_layout);
		configuration = new AndroidConfiguration(this);
		currentUser = LoginUserManager.getLoginedUser(configuration);
		groupManager = new GroupOperator(this, this);
		groupId = getIntent().getStringExtra("cloudconstant_id");
		groupName = getIntent().getStringExtra("cloudconstant_name");
		nickname = getIntent().getStringExtra("NIKENAME");
		aliasLayout = (RelativeLayout) findViewById(R.id.rl_alias);
		aliasLayout.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setText(nickname);
		nameLayout = findViewById(R.id.layout_set_name);
		closeButton = (Button) nameLayout.findViewById(R.id.back);
		closeButton.setOnClickListener(this);
		countView = (TextView) nameLayout.findViewById(R.id.tv_num);
		countView.setOnClickListener(this);
		confirmView = (TextView) nameLayout.findViewById(R.id.btn_ok);
		confirmView.setOnClickListener(this);
		nameEdit = (EditText) nameLayout.findViewById(R.id.et_groupName);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty nickname disables the OK button, so a blank name cannot be confirmed.
				if (TextUtils.isEmpty(s.toString())) {
					confirmView.setEnabled(false);
				} else {
					confirmView.setEnabled(true);
				}
				// Shows how many of 25 characters remain: 10 typed gives "15", and 30 typed gives
				// -5, which is shown as "0". The length itself is not limited here.
				int countNum = 25 - s.toString().length();
				if (countNum >= 0) {
					countView.setText("" + countNum);
				} else {
					countView.setText("0");
				}
			}
		});
		// The watcher is already attached, so this setText runs afterTextChanged and sets the
		// initial button state and counter.
		nameEdit.setText(nickname);
		titleView = (TextView) nameLayout.findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.im_group_nickname));
		notifyCheckBox = (CheckBox) findViewById(R.id.cb_message_notify);
		privateCheckBox = (CheckBox) findViewById(R.id.cb_set_private);
		allowAddCheckBox = (CheckBox) findViewById(R.id.cb_allow_add);
		privateLayout = (RelativeLayout) findViewById(R.id.rl_set_private);
		allowAddLayout = (RelativeLayout) findViewById(R.id.rl_allow_add);
		clearHistoryLayout = (RelativeLayout) findViewById(R.id.rl_clear_chat_history);
		clearHistoryLayout.setOnClickListener(this);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		deleteView.setOnClickListener(this);
		// groupInfo and members stay null until this task finishes. The checkbox handlers check
		// for null. The OK handler uses groupId and does not read groupInfo.
		new LoadGroupTask().execute();
	}

	/**
	 * Returns the GroupInfo as an Object, which onPostExecute casts back.
	 */
	private final class LoadGroupTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			groupInfo = ContactGroupDao.getGroupById(GroupSettingActivity.this, currentUser.getUserId(), groupId);
			members = ContactGroupDao.getGroupMembers(GroupSettingActivity.this, groupId);
			return groupInfo;
		}

		@Override
		protected void onPostExecute(Object result) {
			GroupInfo info = (GroupInfo) result;
			super.onPostExecute(info);
			if (info != null) {
				// Only the founder sees the allow-add row.
				allowAddLayout.setVisibility(currentUser.getUserId().equals(info.getFounderId()) ? View.VISIBLE : View.GONE);
				notifyCheckBox.setChecked(info.getIsMessageNotify() == 1);
				privateCheckBox.setChecked(info.getGroupType().equals("private"));
				allowAddCheckBox.setChecked(info.getIsAllowAddMember() == 1);
				// Listeners are attached after the initial setChecked calls, so loading the stored
				// values sends no update to the server.
				notifyCheckBox.setOnCheckedChangeListener(GroupSettingActivity.this);
				privateCheckBox.setOnCheckedChangeListener(GroupSettingActivity.this);
				allowAddCheckBox.setOnCheckedChangeListener(GroupSettingActivity.this);
				// A non-founder gets "exit" wording, and the delete action becomes leaving the
				// group.
				if (!currentUser.getUserId().equals(info.getFounderId())) {
					isFounder = false;
					deleteView.setText(getString(R.string.exit_group));
				} else {
					isFounder = true;
				}
				// The delete or exit entry is made visible only after the group has loaded.
				deleteView.setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Every click except the two back buttons first goes through handleGroupRemoved; when it
		// returns true the click is dropped.
		if (id != R.id.btn_back && id != R.id.back) {
			if (GroupOperator.handleGroupRemoved(this, currentUser.getUserId(), groupId)) {
				return;
			}
		}
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.rl_clear_chat_history) { // 清空聊天记录
			new PopupHelper(this).showDefaultConfirmDialog(view, new PopupHelper.OnSelectListener() {
				@Override
				public void onSelect(int index) {
					// Only choice 0 clears the stored messages for this user and group.
					if (index == 0) {
						MessageStore.deleteGroup(GroupSettingActivity.this, currentUser.getUserId(), groupId);
						Toast.makeText(GroupSettingActivity.this, R.string.clearsuccessed, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (id == R.id.back) {
			nameLayout.setVisibility(View.GONE);
			InputMethodUtil.showKeyboardIfDefault(this);
		} else if (id == R.id.btn_ok) {
			// The panel closes and nameView shows the new text at once, before the server has
			// answered.
			nameLayout.setVisibility(View.GONE);
			nameView.setText(nameEdit.getText().toString());
			String nickName = nameEdit.getText().toString();
			// The text is compared with the nickname from the intent, so re-entering the original
			// value sends nothing.
			if (!nickName.equals(nickname)) {
				groupManager.setNickName(this, groupId, nickName, new GroupOperator.NickNameCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							// On success the screen returns the result code 0, which is the value
							// of RESULT_CANCELED, along with its own intent, and then closes.
							setResult(0, getIntent());
							nameView.setText(nameEdit.getText().toString());
							finish();
						}
					}
				});
			}
			InputMethodUtil.showKeyboardIfDefault(this);
		} else if (id == R.id.rl_alias) {
			nameLayout.setVisibility(View.VISIBLE);
			// The panel opens with the currently shown name, and the selection is moved to its end
			// so that typing appends.
			nameEdit.setText(nameView.getText());
			nameEdit.setHint(getResources().getString(R.string.group_nickname_hint));
			nameEdit.requestFocus();
			CharSequence text = nameEdit.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			InputMethodUtil.showKeyboard(this);
		} else if (id == R.id.tv_num) {
			// Clearing the field fires afterTextChanged, which disables OK and resets the counter
			// to 25.
			nameEdit.setText("");
		} else if (id == R.id.tv_delete) {
			String content = getString(R.string.delete_group_tip);
			// The founder is warned about deleting the group; other members are asked to confirm
			// leaving.
			content = isFounder ? getString(R.string.delete_group_tip) : getString(R.string.exit_group_confirm);
			Lib_DialogUtil lib_DialogUtil = new Lib_DialogUtil(this, (CCMainApplication) getApplication());
			lib_DialogUtil.showNormalDialog(content, new Lib_DialogUtil.ConfirmCallback() {
				@Override
				public void onConfirm(boolean positive) {
					if (positive) {
						if(isFounder) {
							groupManager.deleteGroup(GroupSettingActivity.this, groupId);
						}else {
							groupManager.exitGroup(GroupSettingActivity.this, currentUser.getUserId(), groupId);
						}
					}
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.cb_message_notify) {
			// The API call runs off the main thread; the local notify flag (1 on, 0 off) is stored
			// only when the server reports success.
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (isChecked) {
						ResponseResult result = CircleApi.setCircleNotification(GroupSettingActivity.this, currentUser.getUserId(), groupInfo.getGroupId(), 1);
						if (result != null && result.isSuccess()) {
							ContactGroupDao.updateMessageNotify(GroupSettingActivity.this, LoginUserManager.getLoginedUserId(configuration), groupInfo.getGroupId(), 1);
						}
					} else {
						ResponseResult result = CircleApi.setCircleNotification(GroupSettingActivity.this, currentUser.getUserId(), groupInfo.getGroupId(), 0);
						if (result != null && result.isSuccess()) {
							ContactGroupDao.updateMessageNotify(GroupSettingActivity.this, LoginUserManager.getLoginedUserId(configuration), groupInfo.getGroupId(), 0);
						}
					}
				}
			});
			// The box is already in this state, so setChecked fires no second callback.
			notifyCheckBox.setChecked(isChecked);
		} else if (id == R.id.cb_set_private) {
			// The shared GroupInfo is changed in place before updateGroup is called, so the local
			// object holds the new type whatever the server answers.
			if (groupInfo != null && members != null) {
				if (isChecked) {
					groupInfo.setGroupType("private");
				} else {
					groupInfo.setGroupType("public");
				}
				groupManager.updateGroup(groupInfo);
			}
		} else if (id == R.id.cb_allow_add) {
			// Same pattern as privacy: 1 allows members to add others, 0 forbids it.
			if (groupInfo != null && members != null) {
				if (isChecked) {
					groupInfo.setIsAllowAddMember(1);
				} else {
					groupInfo.setIsAllowAddMember(0);
				}
				groupManager.updateGroup(groupInfo);
			}
		}
	}

	@Override
	public void onNotifySet(boolean success) {
		//暂时不用
	}

	@Override
	public void onPrivacySet(boolean isPrivate) {
		//暂时占位
	}

	@Override
	public void onAllowAddSet(boolean allow) {
		//暂时占位
	}

	@Override
	public void onGroupDismissed (String dismissedGroupId) {
		if(groupId.equals(dismissedGroupId)) {
			String userId =  LoginUserManager.getLoginedUserId(configuration);
			ContactGroupDao.quitGroup(this, userId, dismissedGroupId);
			MessageStore.deleteGroupSession(this, userId, dismissedGroupId);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onOperationFailed() {
		ToastUtil.showShortToast(this, getResources().getString(R.string.operation_fail), 0);
	}
	
}
