/*
 * Builds a friend-request message for the user named in the launching intent and hands it to a
 * background ProgressTask, then reports the outcome. onClick creates an outgoing VERIFY message
 * whose content is "#Request#" plus the typed text. FriendRequestTask updates that message's send
 * state in doInBackground and acts on it in onPostExecute. On success the message goes to
 * ChatActivity when the launcher set the "ChatActivity" extra, and otherwise back to the caller
 * with result code 5. A text watcher shows the clear button only while the input is non-empty.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.xmpp.ChatActivity;
import cc.velroro.circle.xmpp.CircleMessageCodec.SendState;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage.MessageCategory;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;
import cc.velroro.im.xmpp.IXMPPMessage.MessageType;
import cc.velroro.im.xmpp.SendResult;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.ToastUtil;

import java.util.Date;

public class FriendRequestActivity extends BaseActivity
		implements
			TextWatcher,
			OnClickListener {
	private Configuration configuration;
	private EditText inputEditText;
	private String userId;
	private String userName;
	private Button clearButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);
		configuration = new AndroidConfiguration(this);
		// The launching intent must carry extras holding the target user's id and name; both are
		// used when the message is built and saved.
		Bundle msg = getIntent().getExtras();
		userId = msg.getString("cloudconstant_userid");
		userName = msg.getString("cloudconstant_name");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);

		inputEditText = (EditText) findViewById(R.id.et_text);
		inputEditText.addTextChangedListener(this);

		clearButton = (Button) findViewById(R.id.bt_clear);
		clearButton.setOnClickListener(this);
	}

	/**
	 * The task shares one message object with the UI thread: doInBackground sets its send state
	 * and dates, and onPostExecute reads them to choose the outcome.
	 */
	private final class FriendRequestTask extends ProgressTask<Void, Void, Void> {
		XMPPMessageWapper message;
		Configuration configuration;

		public FriendRequestTask(final XMPPMessageWapper message,
				final Configuration configuration) {
			super(FriendRequestActivity.this);
			this.message = message;
			this.configuration = configuration;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Only SENDED counts as success; any other state, including FAILED or a still SENDING
			// message, shows operation_fail and keeps the screen open.
			if (message.getSendState().equals(SendState.SENDED)) {
				// Content starting with "#block#", as set for return code 401, is reduced to
				// exactly that marker, and the toast says the message was sent but rejected.
				if (message.getMessage().getContent().startsWith("#block#")) {
					message.getMessage().setContent("#block#");
					Toast.makeText(FriendRequestActivity.this,
							getString(R.string.friend_msg_sentandreject), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(FriendRequestActivity.this,
							getString(R.string.friend_request_send), Toast.LENGTH_LONG).show();
				}
				Intent intent = new Intent();
				intent.putExtra("xmppMessage", message);
				// REORDER_TO_FRONT brings an existing ChatActivity forward with the message and
				// the friendRequst flag; this screen is not finished on that path.
				if (getIntent().getBooleanExtra("ChatActivity", false)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("friendRequst", true);
					intent.setClass(FriendRequestActivity.this, ChatActivity.class);
					startActivity(intent);
				} else {
					// Callers that started this screen for a result get code 5 with the message
					// under "xmppMessage".
					setResult(5, intent);
					finish();
				}
			} else {
				Toast.makeText(FriendRequestActivity.this,
						getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// Without network the task returns at once, leaving the state SENDING and no local
			// date set, so onPostExecute reports operation_fail.
			if (!ContextUtils.getNetWorkState(FriendRequestActivity.this)) {
				return null;
			}
			try {
				SendResult result = null;
				if (result != null) {
					message.getMessage().setServerDate(new Date(result.getSendTime()));
					// Code 200 marks the message SENDED, stores the server message id and saves it
					// through both the direct and the async MessageStore calls; code 401 swaps the
					// content for the block marker, still marks it SENDED, and saves it only for
					// VERIFY messages.
					if (result.getReturnCode() == 200) {
						message.setSendState(SendState.SENDED);
						message.getMessage().setServerMessageId(result.getResponseId());
						MessageStore.saveMessage(FriendRequestActivity.this, LoginUserManager
								.getLoginedUserId(configuration), null, message, 0, userName);
						MessageStore.saveMessageAsync(FriendRequestActivity.this, LoginUserManager
								.getLoginedUserId(configuration), null, message, 0, userName);
					} else if (result.getReturnCode() == 401) {
						message.getMessage().setContent("#block#");
						message.setSendState(SendState.SENDED);

						if (message.getMessage().getMessageKind() == MessageCategory.VERIFY) {
							MessageStore.saveMessageAsync(FriendRequestActivity.this, LoginUserManager
									.getLoginedUserId(configuration), null, message, 0, userName);
						}
					}
				} else {
					message.setSendState(SendState.FAILED);
				}
			} catch (Exception e) {
				message.setSendState(SendState.FAILED);
				e.printStackTrace();
			}
			// The local date is stamped after every outcome except the early no-network return.
			message.getMessage().setDate(new Date());
			return null;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_back :
				finish();
				break;
			case R.id.tv_send :
				String content = inputEditText.getText().toString();
				// Network is checked before the message is built, so an offline tap only shows a
				// toast; if there is no logged-in user the tap does nothing.
				if (!ContextUtils.getNetWorkState(this)) {
					ToastUtil.showShortToast(this,
							getResources().getString(R.string.load_webpage_fail), 0);
				} else {
					User user = LoginUserManager.getLoginedUser(configuration);
					if(user != null) {
						Date now = new Date();
						// 该消息为好友请求消息
						XMPPMessageWapper xmppMessage = new XMPPMessageWapper(MessageDirection.OUT,
								now);
						xmppMessage.getMessage().setServerDate(now);
						// An empty input still sends the bare "#Request#" prefix.
						xmppMessage.getMessage().setContent("#Request#" + content);
						xmppMessage.getMessage().setContentType(MessageType.MESSAGE);
						xmppMessage.getMessage().setTitle("");
						xmppMessage.getMessage().setSender(user.getUserId());
						xmppMessage.getMessage().setSenderName(user.getUserName());
						xmppMessage.getMessage().setReceiver(userId);
						xmppMessage.getMessage().setGroupId(null);
						xmppMessage.getMessage().setMessageKind(MessageCategory.VERIFY);
						xmppMessage.setSendState(SendState.SENDING);
						new FriendRequestTask(xmppMessage, configuration).execute();
					}
				}
				break;
			case R.id.bt_clear :
				// Clearing the text triggers afterTextChanged, which hides the clear button; the
				// case then falls through to default.
				inputEditText.setText("");
			default :
				break;
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (s.toString().equals("")) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {

	}

}
