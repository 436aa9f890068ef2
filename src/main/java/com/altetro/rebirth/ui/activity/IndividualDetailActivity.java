/*
 * Chat-settings screen for a one-to-one conversation with the user passed as the userId extra. It
 * shows that user's avatar and nickname through EaseUserUtils and handles taps on the avatar, the
 * add icon and the clear-history row in a single onClick switch.
 */
package com.altetro.rebirth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.base.BaseActivity;

/**
 * 单聊聊天设置界面
 */
public class IndividualDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_avatar;
	private TextView tv_name;
	private RelativeLayout rl_clear_history;
	private ImageView iv_add;

	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_individual);
		userId = getIntent().getStringExtra("userId");
		initUI();
	}

	private void initUI() {
		tv_title.setText("聊天信息");
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		EaseUserUtils.setUserAvatar(this, userId, iv_avatar);
		iv_avatar.setOnClickListener(this);

		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		EaseUserUtils.setUserNick(userId, tv_name);

		rl_clear_history = (RelativeLayout) findViewById(R.id.rl_clear_history);
		rl_clear_history.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Opens the contact's profile and passes the id under contactUserId.
			case R.id.iv_avatar:
				Intent intent = new Intent(this,ContactDetailActivity.class);
				intent.putExtra("contactUserId",userId);
				startActivity(intent);
				break;
			case R.id.iv_add:
				Intent addIntent = new Intent(this, MemberChooseActivity.class);
				// function_type 1 with the peer's userId opens the member picker, started without
				// waiting for a result.
				addIntent.putExtra("function_type", 1);
				addIntent.putExtra("userId", userId);
				startActivity(addIntent);
				break;
			case R.id.rl_clear_history:
				// Looks up the single-chat conversation with this user. When none exists nothing
				// is cleared, but the messages-are-empty toast is still shown.
				EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId,
						EMConversation.EMConversationType.Chat);
				if (conversation != null) {
					// clear all messages
					conversation.clearAllMessages();
				}
				Toast toast = Toast.makeText(this, R.string.messages_are_empty, Toast.LENGTH_SHORT);
				toast.show();
				break;
		}
	}
}
