/*
 * Reads the picked members from the intent, pre-fills the group name from their names and shows
 * how many there are. On create it builds a GroupInfo whose id is the login user's id joined to
 * the current time, then hands that group and the members to GroupOperator. The activity is also
 * the operator's update listener, so onGroupUpdated opens the group chat and closes this form.
 */
package cc.velroro.circle.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;

/**
 * Names a new group of the members picked before ("groupmenberlist", the user first) and creates
 * it; once stored, the group chat opens.
 */
public class GroupCreateDetailActivity extends BaseActivity implements View.OnClickListener,
		GroupCallbacks.GroupUpdateListener {
	private ArrayList<GroupMember> members;
	private EditText nameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create_detail);
		// A missing extra becomes an empty list, so the loop and count below still work and the
		// member count reads 0.
		members = getIntent().getParcelableArrayListExtra("groupmenberlist");
		if (members == null) {
			members = new ArrayList<GroupMember>();
		}
		nameInput = (EditText) findViewById(R.id.et_group_name);
		StringBuilder names = new StringBuilder();
		for (GroupMember m : members) {
			// The length is checked before each append, so the text can pass 20 chars: after
			// "Alexandra" (9) the builder is still under 20, so "Benjamin Franklin" is added,
			// giving 9 + 1 + 17 = 27, and later names are skipped. Empty names add no separator.
			if (!TextUtils.isEmpty(m.getMemberName()) && names.length() < 20) {
				names.append(names.length() > 0 ? "、" : "").append(m.getMemberName());
			}
		}
		nameInput.setText(names);
		((TextView) findViewById(R.id.tv_member_count)).setText(getString(R.string.group_member_count, members.size()));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_create).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every other wired view, here only the back button, closes the screen.
		if (v.getId() != R.id.btn_create) {
			finish();
			return;
		}
		String name = nameInput.getText().toString().trim();
		// Checked after trimming, so a name of only spaces counts as empty.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showShortToast(this, getString(R.string.groupname_should_not_empty), 0);
			return;
		}
		AndroidConfiguration configuration = new AndroidConfiguration(this);
		GroupInfo group = new GroupInfo();
		// For example, user id 42 at millis 123456 gives "42_123456".
		group.setGroupId(LoginUserManager.getLoginedUserId(configuration) + "_" + System.currentTimeMillis());
		group.setName(name);
		group.setGroupType("public");
		group.setFounderId(LoginUserManager.getLoginedUserId(configuration));
		group.setMemberCount(members.size());
		group.setIsAllowAddMember(1);
		group.setIsMessageNotify(1);
		group.setUpdateTime(String.valueOf(System.currentTimeMillis()));
		new GroupOperator(this, this, configuration).createGroup(this, group, members);
	}

	/** Called off the main thread once the new group is stored. */
	@Override
	public void onGroupUpdated(final String groupId, final String name) {
		// The callback arrives off the main thread, so starting the chat must be posted to the UI
		// thread. The group id is sent both as the id and as the number extra. finish() keeps this
		// form out of the back stack.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(GroupCreateDetailActivity.this, ChatActivity.class);
				intent.putExtra("cloudconstant_id", groupId);
				intent.putExtra("cloudconstant_name", name);
				intent.putExtra("cloudconstant_number", groupId);
				intent.putExtra("group_chat", true);
				intent.putExtra("initData", true);
				startActivity(intent);
				finish();
			}
		});
	}
}
