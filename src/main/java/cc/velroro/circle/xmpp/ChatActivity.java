/*
 * Runs a one-to-one or group chat screen: it reads the chat target from an intent, pages stored
 * messages from MessageStore into one list shared with a ChatAdapter, and sends text, image and
 * location messages. Outgoing messages are appended to that list, refreshed on screen, then handed
 * to MessageSender on a thread pool, which saves them through MessageStore and posts a result code
 * to the UI-thread handler. Incoming messages posted to the handler are kept only when they match
 * the current chat id, and voice messages are shown only after their audio file downloads. The
 * input draft is saved per login user and chat id in onStop and restored in loadFromIntent.
 */
package cc.velroro.circle.xmpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.config.PreferenceHelper;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.group.GroupDetailActivity;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.MainPageManager;
import cc.velroro.circle.map.GetLocationActivity;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.ForwardActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.ui.circle.CircleDetailActivity;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.FileUtil;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.view.PullDownLoadListView;
import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.XMPPMarker;

import com.velroro.common.network.HttpRequestHelper;
import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.StringUtils;
import com.velroro.utils.map.Position;
import com.velroro.utils.ui.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Single chat screen that is reused for every conversation: onNewIntent and onActivityResult can
 * call loadFromIntent again, which switches the target and reloads the first page without creating
 * a new activity.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		PullDownLoadListView.OnLoadMoreListener, XMPPMarker {

	/**
	 * Set to this activity in onCreate and cleared in onDestroy, so it is non-null for the whole
	 * created lifetime.
	 */
	private static volatile ChatActivity instance = null;
	private NearbyUserInfo userInfo;
	User loginUser;
	/**
	 * Despite the name, this is set in onStart and cleared in onStop, so it tracks visibility
	 * rather than the resumed state.
	 */
	private volatile static ChatActivity resumedInstance = null;
	/**
	 * The same list instance is handed to ChatAdapter, so every add, remove or clear here must be
	 * followed by a refresh or notifyDataSetChanged for the list view to show it.
	 */
	private final List<XMPPMessageWapper> messages = new ArrayList<XMPPMessageWapper>();// all recent messages, include IN/OUT
	private Configuration configuration;
	/**
	 * Creation time in milliseconds as a string. It is passed unchanged to every MessageStore save
	 * and update made by this activity instance.
	 */
	private final String sessionId = String.valueOf(new Date().getTime());
	private int contactId = 0;
	private String chatName = null;
	/**
	 * Peer user id for a one-to-one chat, or the group id when isGroupChat is true. It also forms
	 * part of the draft preference key.
	 */
	String chatUserId = null;
	boolean isGroupChat = false;
	/**
	 * Read from the "grou_extend_type" extra and raised to 1 by ContactInfoLoader when a circle
	 * with this id exists. It chooses the notice text in MessageSender and which detail screen
	 * opens.
	 */
	private int groupType = 0;// 为0时为讨论组，为1时为圈
	/**
	 * Page 1 is the newest page. Handler case 5 pre-increments this before loading, so successive
	 * pulls request pages 2, 3 and so on.
	 */
	private int pageIndex = 1;
	/**
	 * Default page size. loadFromIntent raises it to the unread count, capped at 50. MessageLoader
	 * copies it once in onPreExecute.
	 */
	private int pageSize = 12;
	private int unreadCount = 0;
	private final Executor executor = TaskExecutor.getThreadPool();
	private String pendingText = "";
	private String pendingName = "";
	/**
	 * Set when a new intent carries FLAG_ACTIVITY_REORDER_TO_FRONT. finish() reads it to decide
	 * whether to move the task to the front.
	 */
	private boolean shouldMoveToFront = false;
	private PullDownLoadListView listView;
	private ChatAdapter messageAdapter;
	private View voiceContainer;
	private RelativeLayout sendContainer;
	private TextView voiceModeButton, keyboardModeButton;
	private TextView cancelView, forwardCountView;
	private Button voiceButton, groupDetailButton, contactDetailButton;
	private TextView groupNameView;
	TextView titleView;
	EditText inputEdit;
	private LinearLayout rightBar;
	private RelativeLayout bottomBar;
	private AudioManager audioManager;
	int unusedCount = 0;
	Button plusButton, sendButton;
	/**
	 * Filled by ContactInfoLoader. It is read only when an AttachMenu is constructed, so a panel
	 * built before the loader finishes keeps the old value.
	 */
	private boolean hasContactCall;
	private AttachMenu functionPanel;
	private ExpressionPanel expressionPanel;
	/**
	 * Kept in step with the input box by the TextWatcher. onClick uses it to make the send button
	 * act as the attachment button while the box is empty.
	 */
	boolean hasInputText = false;
	/**
	 * Chooses a save folder (external storage plus the app folder and "/audio/" when the card is
	 * mounted, otherwise the internal files dir plus "/audio/"), creates it if needed, and starts
	 * a VoiceDownloader into a file with a ".spx" extension.
	 */
	private void startVoiceDownload(XMPPMessageWapper message) {
		String url = message.getMessage().getFilePath();
		// 获取文件保存路径
		String savePath = "";
		if (FileUtil.checkSdcardMounted(this, false)) {
			String uploadPath = this.getString(R.id.default_application_sdpath);
			savePath = (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) ? Environment
					.getExternalStorageDirectory().getAbsolutePath() : "")
					+ "/" + uploadPath + "/audio/";
		} else {
			savePath = getFilesDir() + "/audio/";
		}

		File saveDir = new File(savePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		// The "yyyyMMddHHmmss" pattern yields 14 digits, so file names are distinct only to the
		// second.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = timeStamp + ".spx";
		final String filePath = savePath + fileName;

		// On API levels above 11, the download runs on the shared pool through executeOnExecutor,
		// so it runs alongside the loaders instead of waiting behind them in the default serial
		// queue.
		if (android.os.Build.VERSION.SDK_INT > 11) {
			new VoiceDownloader(message, url, filePath).executeOnExecutor(
					executor, new Void[0]);
		} else {
			new VoiceDownloader(message, url, filePath).execute(new Void[0]);
		}
	}

	/**
	 * Downloads one voice message in the background. The message is added to the chat list only
	 * after the download reports HTTP 200 and the task was not cancelled.
	 */
	private final class VoiceDownloader extends AsyncTask<Void, Void, Boolean> {
		private final XMPPMessageWapper message;
		private final String url;
		private final String filePath;

		public VoiceDownloader(XMPPMessageWapper message, String url,
				String filePath) {
			this.message = message;
			this.url = url;

			this.filePath = filePath;
		}

		@Override
		protected Boolean doInBackground(Void... parms) {
			return downloadFile();
		}

		private Boolean downloadFile() {
			Boolean result = false;
			File mediaFile = new File(filePath);
			try {
				// Creates the empty target file first. An IOException is only logged, and the
				// download is still attempted.
				mediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The returned status code decides the outcome: 200 keeps the file, and any other
			// value deletes it.
			int status = HttpRequestHelper.requestStatus(url, filePath);
			if (this.isCancelled()) {
				result = false;
			} else if (status == 200) {
				message.setMediaPath(filePath);
				// The stored media path is updated on another pool thread, so the UI result does
				// not wait on the database. isGroupChat chooses between the group table and the
				// single-chat table.
				TaskExecutor.execute(new Runnable() {
					public void run() {
						if (isGroupChat) {
							MessageStore.updateGroupMediaPath(ChatActivity.this,
									filePath, String.valueOf(message.getId()), false);
						} else {
							MessageStore.updateMediaPath(ChatActivity.this,
									filePath, String.valueOf(message.getId()), false);
						}
					}
				});
				result = true;
			} else {
				// A failed download removes any partly written file so a broken path is not left
				// on disk.
				File file = new File(filePath);
				if (file.exists())
					file.delete();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the UI thread. On failure nothing is added, so the incoming voice message
			// does not appear in the list.
			if (success) {
				addMessageIfAbsent(message);
			}
		}

	}

	/**
	 * Relies on XMPPMessageWapper equality, so a message delivered twice is shown once.
	 * Already-present messages cause no refresh.
	 */
	private void addMessageIfAbsent(XMPPMessageWapper message) {
		if (!messages.contains(message)) {
			messages.add(message);
			messageAdapter.refresh(listView);
		}
	}

	/**
	 * Removes the message from the screen at once and deletes it from storage on a pool thread.
	 * The group id and both user ids are passed so the store can find the right row.
	 */
	private void removeMessage(final XMPPMessageWapper msg) {
		messages.remove(msg);
		messageAdapter.refresh(listView);
		TaskExecutor.execute(new Runnable() {
			public void run() {
				MessageStore.deleteMessage(ChatActivity.this, msg.getId(),
						isGroupChat, msg.getMessage().getGroupId(), loginUser.getUserId(), chatUserId);
			}
		});
	}

	/**
	 * Views must be looked up before loadFromIntent runs, because that method writes to the title
	 * views, buttons and list view found here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		configuration = new AndroidConfiguration(ChatActivity.this);
		loginUser = LoginUserManager.getLoginedUser(configuration);
		audioManager = (AudioManager) ChatActivity.this.getSystemService(Context.AUDIO_SERVICE);
		ChatActivity.instance = this;
		// Installs touch listeners on the whole layout tree so that tapping outside text and image
		// controls closes the keyboard and both panels.
		bindHideKeyboardListener(findViewById(R.id.ll_chat_main));
		findViewById(R.id.tv_smile).setOnClickListener(this);
		forwardCountView = (TextView) findViewById(R.id.tv_forward);
		forwardCountView.setText(getString(R.string.forward_message, 0));
		forwardCountView.setOnClickListener(this);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_main);
		rightBar = (LinearLayout) findViewById(R.id.ll_right);
		titleView = (TextView) findViewById(R.id.tv_chat_title);
		groupNameView = (TextView) findViewById(R.id.tv_groupName);
		groupDetailButton = (Button) findViewById(R.id.btn_group_detail);
		groupDetailButton.setOnClickListener(this);
		contactDetailButton = (Button) findViewById(R.id.btn_chat_contactdetail);
		contactDetailButton.setOnClickListener(this);
		plusButton = (Button) findViewById(R.id.chatting_plus_btn);
		plusButton.setOnClickListener(this);
		
		sendContainer = (RelativeLayout) findViewById(R.id.rl_fasong);
		voiceContainer = findViewById(R.id.rl_yuyin);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		cancelView.setOnClickListener(this);

		listView = (PullDownLoadListView) findViewById(R.id.listview);
		// Sets up pull-to-load for older pages: load-more calls onLoadMore, which reaches handler
		// case 5, and the header stays hidden.
		listView.setModes(false, true);
		listView.setLoadMoreEnabled(true);
		listView.setOnLoadMoreListener(this);
		listView.getHeaderView().setVisibility(View.GONE);
		// Always-scroll makes each appended message jump the list to the bottom. MessageLoader
		// switches this off when it prepends older pages.
		listView
				.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setSelector(this.getResources().getDrawable(R.drawable.no));

		sendButton = (Button) findViewById(R.id.btn_send);

		sendButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		voiceModeButton = (TextView) findViewById(R.id.chatting_voice_btn);
		voiceModeButton.setOnClickListener(this);
		keyboardModeButton = (TextView) findViewById(R.id.chatting_keyboard_btn);
		keyboardModeButton.setOnClickListener(this);

		voiceButton = (Button) findViewById(R.id.btn_yuyin);

		inputEdit = (EditText) findViewById(R.id.et_sendmessage);
		// Gaining focus triggers a click, so focusing the box also runs the et_sendmessage branch
		// of onClick, which hides both panels.
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus == true) {
					inputEdit.performClick();
				}
			}
		});

		inputEdit.setOnClickListener(this);
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			// An empty box shows the plus button and hides send. Any text swaps them and sets
			// hasInputText.
			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().length() == 0) {
					hasInputText = false;
					plusButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				} else {
					hasInputText = true;
					plusButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// Loads the chat named by the launching intent. This also creates the adapter and starts
		// the first page load.
		loadFromIntent(getIntent());
		
		// 预先初始化录音器，300ms 后释放
		final MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		try {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile("");
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.prepare();
			recorder.start();
			// The Handler is created on the main thread, so stop and release run on the UI thread
			// after the delay.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recorder.stop();
					recorder.release();
				}
			}, 300);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Request code 1 is used for ForwardActivity. When it returns with "forward" set, the chat
	 * reloads for the returned target, and the returned intent becomes the activity intent.
	 * MessageLoader.onPostExecute runs later on this same UI thread, so it reads the forward
	 * extras from the new intent even though setIntent comes after loadFromIntent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			if(data.getBooleanExtra("forward", false)){
				loadFromIntent(data);
				setIntent(data);
			}
		}
	}

	/**
	 * Dispatches on boolean extras in a fixed priority order. Every special branch returns early
	 * without replacing the activity intent; only the initData path and the final else path change
	 * it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			super.onNewIntent(intent);
			// finishPreviousChat sends this flag, so recording it lets finish() bring the task
			// forward afterward.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
				shouldMoveToFront = true;
			}
			if (intent.getBooleanExtra("finishActivity", false)) {
				finish();
				return;
			} else if (intent.getBooleanExtra("initData", false)) {
				setIntent(intent);
				loadFromIntent(getIntent());
				return;
			} else if (intent.getBooleanExtra("getLocation", false)) {
				// A location is sent only when both coordinates are non-zero. The content is
				// "lon|lat|name(address)", with a null name or address becoming empty. For
				// example, lon 116.4, lat 39.9, name "Park" and a null address give
				// "116.4|39.9|Park()".
				final Position position = (Position) intent.getExtras().get(
						"position");
				if (position != null && position.getmLatitude() != 0
						&& position.getmLongitude() != 0) {
					String addr = position.getAddress();
					String title = position.getName();
					title = title == null ? "" : title;
					addr = addr == null ? "" : addr;
					String locationAddress = title + "(" + addr + ")";
					final String lon = String.valueOf(position.getmLongitude());
					final String lat = String.valueOf(position.getmLatitude());
					if (lon != null && !lon.equals("") && lat != null
							&& !lat.equals("")) {
						final Date sendDate = new Date();
						XMPPMessageWapper message = new XMPPMessageWapper(
								IXMPPMessage.MessageDirection.OUT, sendDate);
						message.getMessage().setServerDate(sendDate);
						message.getMessage().setMessageType("location");
						message.getMessage().setContent(lon.concat("|").concat(lat).concat("|").concat(locationAddress));
						message.getMessage().setContentType(IXMPPMessage.MessageType.MESSAGE);
						message.getMessage().setSender(loginUser.getUserId());
						message.getMessage().setSenderName(loginUser.getUserName());

						message.getMessage().setReceiver(chatUserId);
						message.getMessage().setReceiverName(chatName);
						message.getMessage()
								.setGroupId(isGroupChat ? chatUserId : null);
						message.getMessage()
								.setMessageKind(
										isGroupChat ? IXMPPMessage.MessageCategory.GROUPSEND
												: IXMPPMessage.MessageCategory.NORMAL);
						message.getMessage().setTitle("");
						message.setSendStatus(CircleMessageCodec.SendState.SENDING);
						// Code 11 makes the handler refresh the list once MessageSender finishes.
						enqueueMessage(message, 11, null);
					} else {
						ToastUtil.showShortToast(ChatActivity.this,
								getResources().getString(R.string.get_location_error), 0);
					}
					// Hides the keyboard 200 ms after returning from the location picker.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ContextUtils
									.hidesoftInput(ChatActivity.this, titleView);
						}
					}, 200);

				}
				return;
			} else if (intent.getBooleanExtra("friendRequst", false)) {
				XMPPMessageWapper xmppMessage = (XMPPMessageWapper) intent
						.getExtras().get("xmppMessage");
				messages.add(xmppMessage);
				messageAdapter.refresh(listView);
				return;
			}else if(intent.getBooleanExtra("selectPic",false)){
				this.sendImages(intent.getExtras().getStringArrayList("image_path_list"),intent.getExtras()
						.getBoolean("full_image_check",false));
				return;
			}else if (intent.getBooleanExtra("groupDel",false)){
				finish();
				return;
			}else if (intent.getBooleanExtra("groupUpdate", false)) {
				if (isGroupChat) {
					chatName = intent.getStringExtra("NAME");
					groupNameView.setText(chatName);
				}
				return;
			} else {
				loadFromIntent(intent);
			}
		}
		setIntent(intent);
	}

	/**
	 * Switches the screen to the chat named by the intent: it clears the notification, resolves
	 * the target id and name, sets the header, sizes the first page, starts ContactInfoLoader and
	 * MessageLoader for page 1, and restores the draft.
	 */
	@SuppressLint("NewApi")
	private void loadFromIntent(Intent intent) {
		try {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1001);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		userInfo = (NearbyUserInfo) intent.getSerializableExtra("user_info");
		contactId = intent.getIntExtra("cloudconstant_contactid", 0);
		chatName = intent.getStringExtra("cloudconstant_name");
		isGroupChat = intent.getBooleanExtra("group_chat", false);
		unreadCount = intent.getIntExtra("UNREADMESSAGECOUNT", 0);

		if (isGroupChat) {
			// For groups, "cloudconstant_id" wins over "cloudconstant_userid". If both are null,
			// chatUserId keeps the previous chat's value.
			String id = intent.getStringExtra("cloudconstant_id");
			if (id == null) {
				id = intent.getStringExtra("cloudconstant_userid");
			}
			if (id != null) {
				chatUserId = id;
			}
		} else {
			String userName = intent.getStringExtra("cloudconstant_userid");

			// For one-to-one chats, a cached contact name replaces the name passed in the intent.
			String contactName = CircleDataCache.getContactName(userName, loginUser.getUserId());
			if (!TextUtils.isEmpty(contactName)) {
				chatName = contactName;
			}

			if (userName != null) {
				chatUserId = userName;
			}

			/**
			 * 团队助手特殊处理
			 */
			if (getString(R.string.imsdk_team_id).equals(chatUserId))
				chatName =getString(R.string.imsdk_team);
		}
		// A NearbyUserInfo extra overrides the id after both branches, so the name resolved above
		// belongs to the earlier id.
		if(userInfo != null){
			chatUserId = userInfo.getIMSDKNumber();
		}
		if (isGroupChat) {

			groupType = intent.getIntExtra("grou_extend_type", 0);
			// 设置为群聊界面
			titleView.setVisibility(View.GONE);
			groupNameView.setVisibility(View.VISIBLE);
			contactDetailButton.setVisibility(View.GONE);
			groupDetailButton.setVisibility(View.VISIBLE);
		} else {
			titleView.setText(chatName);
			
			titleView.setVisibility(View.VISIBLE);
			groupNameView.setVisibility(View.GONE);
			contactDetailButton.setVisibility(View.VISIBLE);
			groupDetailButton.setVisibility(View.GONE);

			// The team assistant chat disables the attachment button.
			if (getString(R.string.imsdk_team_id).equals(chatUserId)) {
				plusButton.setBackgroundResource(R.drawable.btn_send_down);
				plusButton.setEnabled(false);
			} 
			
			plusButton.setVisibility(View.VISIBLE);
		}

		// The first page grows to show every unread message, up to 50. For example, 30 unread
		// gives pageSize 30, 80 unread gives 50, and 10 or fewer leaves the current value.
		if (unreadCount > 12) {
			pageSize = unreadCount;
			if (pageSize > 50)
				pageSize = 50;
		}
		
		if (android.os.Build.VERSION.SDK_INT > 11) {
			new ContactInfoLoader().executeOnExecutor(executor, new Void[0]);
		} else {
			new ContactInfoLoader().execute(new Void[0]);
		}
		
		// Detaches the adapter and empties the shared list before switching, so the old chat's
		// rows are not drawn while the new page loads.
		listView.setAdapter(null);
		messages.clear();
		// The adapter is reused across chat switches, and its target is reset only when the id
		// differs. The first load creates it around the shared messages list and sendCallback.
		if (messageAdapter != null) {
			if (!messageAdapter.getChatUserId().equals(chatUserId)) {
				messageAdapter.setChatTarget(chatUserId, contactId, chatName,
						isGroupChat);
			}
			messageAdapter.refresh(listView);
		} else {
			CommonUtils2.reset();
			messageAdapter = new ChatAdapter(ChatActivity.this,
					executor, messages, loginUser.getUserId(),
					loginUser.getUserNumber(), chatUserId, contactId, chatName,
					isGroupChat, sendCallback);
			messageAdapter.setPortraitUrl(UserInfoDataManager.getPortraitUrl(ChatActivity.this, loginUser.getUserNumber()));
		}
		listView.setAdapter(messageAdapter);
		// Loads the newest page. Paging restarts from 1 for every load of a chat.
		pageIndex = 1;
		if (android.os.Build.VERSION.SDK_INT > 11) {
			new MessageLoader(pageIndex).executeOnExecutor(executor,
					new Void[0]);
		} else {
			new MessageLoader(pageIndex).execute(new Void[0]);
		}
		messageAdapter.setInputEditText(inputEdit);
		// Draft key is loginUserId + "_EXTRA_DRAFT_" + chatUserId, the same key onStop writes; for
		// example, user "u1" in chat "g9" uses "u1_EXTRA_DRAFT_g9". A draft containing expression
		// codes is turned into spans before it is shown.
		PreferenceHelper pref = new PreferenceHelper(ChatActivity.this);
		String sendString = pref.getString(loginUser.getUserId().concat("_EXTRA_DRAFT_")
				.concat(chatUserId), "");
		if (sendString == null || TextUtils.isEmpty(sendString))
			;
		else {

			if (ExpressionUtil.checkHasExpress(sendString)) {
				SpannableString sendSpannable = ExpressionUtil
						.getExpressionString(this, sendString);
				inputEdit.setText(sendSpannable);

			} else
				inputEdit.setText(sendString);

		}
	}

	/**
	 * Refreshes a one-to-one title from the contact cache each time the screen becomes visible, so
	 * a contact renamed elsewhere shows up.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isGroupChat) {
			String contactName = CircleDataCache.getContactName(chatUserId, loginUser.getUserId());
			if (!TextUtils.isEmpty(contactName)) {
				chatName = contactName;
				titleView.setText(chatName);
			}
		}
		resumedInstance = this;
	}

	/**
	 * Saves the draft on a pool thread in two places: trimmed text in preferences, which
	 * loadFromIntent restores, and untrimmed text through MessageStore.saveDraft.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		resumedInstance = null;
		// 退出时备份
		TaskExecutor.execute(new Runnable() {
			public void run() {

				PreferenceHelper pref = new PreferenceHelper(ChatActivity.this);
				pref.setString(loginUser.getUserId().concat("_EXTRA_DRAFT_")
						.concat(chatUserId), inputEdit.getText().toString()
						.trim());

				// The draft carries the receiver and, for groups, the group id and shown group
				// name, so MessageStore can file it under this conversation.
				XMPPMessageWapper msg = new XMPPMessageWapper(
						IXMPPMessage.MessageDirection.OUT, new Date());
				if (isGroupChat) {
					msg.getMessage().setGroupId(chatUserId);
					msg.getMessage().setReceiverName(groupNameView.getText().toString());
				}
				msg.getMessage().setReceiver(chatUserId);
				MessageStore.saveDraft(ChatActivity.this, loginUser.getUserId(),
						inputEdit.getText().toString(), msg);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The volume keys adjust the music stream as the suggested stream, showing the volume UI and a
	 * sound, and are consumed. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (audioManager != null) {
				audioManager.adjustSuggestedStreamVolume(
						AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (audioManager != null) {
				audioManager.adjustSuggestedStreamVolume(
						AudioManager.ADJUST_RAISE, AudioManager.STREAM_MUSIC,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * Called from a screen that was opened by this chat with the "ChatActivity" extra. It sends a
	 * reorder-to-front intent with "finishActivity", so the existing chat instance receives it in
	 * onNewIntent and finishes.
	 */
	public static void finishPreviousChat(Activity activity) {
		if (activity.getIntent().getBooleanExtra("ChatActivity", false)) {
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("finishActivity", true);
			activity.startActivity(intent);
		}
	}
	/**
	 * Adapter release errors are only logged, so instance is still cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (messageAdapter != null) {
				messageAdapter.release();
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		instance = null;
	}

	/**
	 * Recurses through the view tree. EditText, every TextView (Buttons included), ImageButton and
	 * ViewPager get no listener, but the children of a ViewPager are still visited. The listener
	 * returns false, so the touch still reaches normal handling.
	 */
	private void bindHideKeyboardListener(View view) {
		if (!(view instanceof EditText || view instanceof TextView
				|| view instanceof ImageButton || view instanceof ViewPager)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					ContextUtils.hidesoftInput(ChatActivity.this);
					if (functionPanel != null) {
						functionPanel.hide();
					}
					if (expressionPanel != null) {
						expressionPanel.hide();
					}
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				bindHideKeyboardListener(innerView);
			}
		}
	}

	/**
	 * Shows the message at once, then persists it on the pool through MessageSender, which posts
	 * the given code back to the handler.
	 */
	private void enqueueMessage(XMPPMessageWapper wapper, int what, XMPPMarker listener) {
		messages.add(wapper);
		messageAdapter.refresh(listView);
		executor.execute(new MessageSender(what, wapper, listener));
	}

	/**
	 * Created as a field while the activity is built on the main thread, so every case runs on the
	 * UI thread and may touch views and the shared list.
	 */
	final Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 1, 66, 77 and 88 carry one message. SYSTEM messages are always appended; group
			// messages must match chatUserId by group id, and others by sender. Voice messages go
			// through startVoiceDownload and appear only after the file arrives.
			case 1:
			case 66:
			case 77:
			case 88: {
				String receiverUserId = null;
				XMPPMessageWapper message = (XMPPMessageWapper) msg.obj;
				if (message.getMessage().getMessageKind() == IXMPPMessage.MessageCategory.SYSTEM) {
					XMPPMessageWapper system = (XMPPMessageWapper) msg.obj;
					messages.add(system);
					messageAdapter.refresh(listView);
				} else if (message.getMessage().getMessageKind() == IXMPPMessage.MessageCategory.GROUPRECV) {
					receiverUserId = message.getMessage().getGroupId();
					if (chatUserId.equals(receiverUserId)) {
						if (message.getMessage().getContentType() == IXMPPMessage.MessageType.VOICE) {
							startVoiceDownload(message);
						} else {
							addMessageIfAbsent(message);
						}
					}
				} else {
					receiverUserId = message.getMessage().getSender();
					if (receiverUserId != null
							&& receiverUserId.equals(chatUserId)) {
						if (message.getMessage().getContentType() == IXMPPMessage.MessageType.VOICE) {
							startVoiceDownload(message);
						} else {
							addMessageIfAbsent(message);
						}
					}
				}
				break;
			}
			// Posted by onLoadMore after a one-second delay. pageIndex is incremented before the
			// load, so the first pull asks for page 2.
			case 5:
				if (android.os.Build.VERSION.SDK_INT > 11) {
					new MessageLoader(++pageIndex).executeOnExecutor(executor,
							new Void[0]);
				} else {
					new MessageLoader(++pageIndex).execute(new Void[0]);
				}
				break;
			// Sent by MessageLoader after page 1 is shown, to stop the pull indicator.
			case 6:
				listView.stopRefresh();
				break;
			// Codes posted after MessageSender finishes. A refresh is enough because the message
			// object in the list was updated in place.
			case 11:
			case 44:
			case 55:
			case 99:
				messageAdapter.refresh(listView);
				break;
			// Runs the message through MessageSender again, reporting back with code 55.
			case 56: {
				XMPPMessageWapper message = (XMPPMessageWapper) msg.obj;
				executor.execute(new MessageSender(55, message));
				break;
			}
			case 101:
				messageAdapter.setForceRefresh(true);
				messageAdapter.refresh(listView);
				break;
			// Builds and sends a text message "N-->test hot app", where N is arg1; for example,
			// arg1 3 gives "3-->test hot app".
			case 102: {
				final Date sendDate = new Date();
				XMPPMessageWapper message = new XMPPMessageWapper(IXMPPMessage.MessageDirection.OUT, sendDate);

				message.getMessage().setServerDate(sendDate);
				message.getMessage().setContent(
						msg.arg1 + "-->" + "test hot app");
				message.getMessage().setContentType(IXMPPMessage.MessageType.MESSAGE);
				message.getMessage().setSender(loginUser.getUserId());
				message.getMessage().setSenderName(loginUser.getUserName());
				String receiverName = chatName;
				String receiverUserId = chatUserId;
				message.getMessage().setReceiver(receiverUserId);
				message.getMessage().setReceiverName(receiverName);
				message.getMessage()
						.setGroupId(isGroupChat ? receiverUserId : null);
				message.getMessage().setMessageKind(
						isGroupChat ? IXMPPMessage.MessageCategory.GROUPSEND
								: IXMPPMessage.MessageCategory.NORMAL);
				message.getMessage().setTitle("");
				message.setSendStatus(CircleMessageCodec.SendState.SENDING);
				messages.add(message);
				messageAdapter.refresh(listView);

				try {
					executor.execute(new MessageSender(11, message));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Handles an outgoing friend verification. Only a SENDED message is shown, and only
			// when its content starts with "#Request#", "#Accept#" or "#Deny#". Accept and Deny
			// also clear the pending request, and Accept resyncs contacts. Any SENDED message is
			// saved and updated; other states show a failure toast.
			case 1100: {
				// 发出的好友验证消息
				XMPPMessageWapper message = (XMPPMessageWapper) msg.obj;
				String content = message.getMessage().getContent();
				if (content == null) {
					content = "";
				}
				if (message.getSendStatus() == CircleMessageCodec.SendState.SENDED) {
					if (content.startsWith("#Request#")) {
						messages.add(message);
						messageAdapter.refresh(listView);
					} else if (content.startsWith("#Accept#")) {
						messages.add(message);
						messageAdapter.refresh(listView);
						MessageStore.clearFriendRequest(ChatActivity.this, chatUserId);
						new ContactSyncManager(ChatActivity.this).sync(true);
					} else if (content.startsWith("#Deny#")) {
						messages.add(message);
						messageAdapter.refresh(listView);
						MessageStore.clearFriendRequest(ChatActivity.this, chatUserId);
					}
					MessageStore.saveMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, message, contactId, chatName);
					MessageStore.updateMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, message, contactId, chatName);
				} else {
					ToastUtil.showShortToast(ChatActivity.this,
							getResources().getString(R.string.operation_fail), 0);
				}
				break;
			}
			// Handles an incoming verification, only when it comes from the current peer. "#Deny#"
			// and "#Accept#" are shown, and Accept resyncs contacts. The message is saved and
			// updated whatever its prefix.
			case 1200: {
				// 收到的好友验证消息
				XMPPMessageWapper message = (XMPPMessageWapper) msg.obj;
				String content = message.getMessage().getContent();
				if (content == null) {
					content = "";
				}
				if (message.getMessage().getSender() != null
						&& message.getMessage().getSender().equals(chatUserId)) {
					if (content.startsWith("#Deny#")) {
						messages.add(message);
						messageAdapter.refresh(listView);
					} else if (content.startsWith("#Accept#")) {
						messages.add(message);
						messageAdapter.refresh(listView);
						new ContactSyncManager(ChatActivity.this).sync(true);
					}
					MessageStore.saveMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, message, contactId, chatName);
					MessageStore.updateMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, message, contactId, chatName);
				}
				break;
			}
			// The message is appended only if it is already VERIFY. It is then marked VERIFY
			// either way before the refresh.
			case 1300: {
				XMPPMessageWapper message = (XMPPMessageWapper) msg.obj;
				if (message.getMessage().getMessageKind() == IXMPPMessage.MessageCategory.VERIFY) {
					messages.add(message);
				}
				message.getMessage().setMessageKind(IXMPPMessage.MessageCategory.VERIFY);
				messageAdapter.refresh(listView);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the pool. For groups, it first checks the stored group flag: flag 10 or 11 replaces
	 * the send with a SYSTEM notice posted as code 1. Otherwise it saves the message, updates its
	 * stored state, and posts the original code.
	 */
	public final class MessageSender implements Runnable {
		private final int what;
		private final XMPPMessageWapper wapper;
		private XMPPMarker listener;

		public MessageSender(final int what, final XMPPMessageWapper wapper) {
			this.what = what;
			this.wapper = wapper;
		}

		public MessageSender(final int what, final XMPPMessageWapper wapper, XMPPMarker listener) {
			this.what = what;
			this.wapper = wapper;
			this.listener = listener;
		}

		@Override
		public final void run() {
			final Message msg = handler.obtainMessage(what);
			msg.obj = this.wapper;
			if (isGroupChat) {
				XMPPMessageWapper system = null;
				int groupForm = ContactGroupDao.getGroupFlag(ChatActivity.this, loginUser.getUserId(),
						chatUserId);
				// Flag 10 gives the "beRemove" notice and 11 the "del" notice. The prefix is
				// "#NotifyCircle#" when groupType is 1 and "#NotifyGroup#" otherwise.
				if (groupForm == 10) {
					system = new XMPPMessageWapper(IXMPPMessage.MessageDirection.IN, new Date());
					system.getMessage().setMessageKind(IXMPPMessage.MessageCategory.SYSTEM);
					if(groupType == 1){
						system.getMessage().setContent("#NotifyCircle#beRemove");
					}else{
						system.getMessage().setContent("#NotifyGroup#beRemove");
					}
				} else if (groupForm == 11) {
					system = new XMPPMessageWapper(IXMPPMessage.MessageDirection.IN, new Date());
					system.getMessage().setMessageKind(IXMPPMessage.MessageCategory.SYSTEM);
					if(groupType == 1){
						system.getMessage().setContent("#NotifyCircle#del");
					}else{
						system.getMessage().setContent("#NotifyGroup#del");
					}
				}
				if (system != null) {
					// Reuses the obtained Message as code 1, so the handler's incoming branch
					// appends the SYSTEM notice. The outgoing message is then neither saved nor
					// updated.
					msg.what = 1;
					msg.obj = system;
					handler.sendMessage(msg);
					return;
				} else {
					MessageStore.saveGroupMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, this.wapper, chatUserId, chatName);
				}
			} else {
				// One-to-one VERIFY messages are not written here. Handler cases 1100 and 1200
				// store them instead.
				if(this.wapper.getMessage().getMessageKind() != IXMPPMessage.MessageCategory.VERIFY){
					MessageStore.saveMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, this.wapper, contactId, chatName);
				}
			}
			
			try {
				if(IXMPPMessage.MessageType.PHOTO.toString().equals(this.wapper.getMessage().getContentType().toString()) && StringUtils.isHttpUrl(this.wapper.getMessage().getOriginalFilePath())){
					String url = this.wapper.getMessage().getOriginalFilePath();
					String filepath = this.wapper.getMessage().getFilePath();
					
					// 网络图片：先截取为 /ImFile 开头的相对路径，随后恢复原路径
					int pathShortLen = this.wapper.getMessage().getFilePath().indexOf("/ImFile");
					this.wapper.getMessage().setFilePath(filepath.subSequence(pathShortLen, filepath.length()).toString());
					this.wapper.getMessage().setContent("");
					int urlShortLen = url.indexOf("/ImFile");
					
					this.wapper.getMessage().setOriginalFilePath(url.subSequence(urlShortLen, url.length()).toString());
					
					this.wapper.getMessage().setFilePath(filepath);
					this.wapper.getMessage().setOriginalFilePath(url);
				}
				this.wapper.setSendStatus(CircleMessageCodec.SendState.FAILED);
			} catch (Exception e2) {
				this.wapper.setSendStatus(CircleMessageCodec.SendState.FAILED);
				e2.printStackTrace();
			}
			// Stamps the read time before the stored row is updated.
			this.wapper.setReadDateTime(new Date());

			if (isGroupChat) {
				MessageStore.updateGroupMessage(ChatActivity.this, loginUser.getUserId(),
						sessionId, this.wapper, chatUserId, chatName);
			} else {
				if(this.wapper.getMessage().getMessageKind() != IXMPPMessage.MessageCategory.VERIFY){
					MessageStore.updateMessage(ChatActivity.this, loginUser.getUserId(),
							sessionId, this.wapper, contactId, chatName);
				}
			}
			// Posts the code chosen by the caller, for example 11 for text or 44 for images, so
			// the handler refreshes the list.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Loads one page of stored messages on the pool and applies it on the UI thread. Page 1
	 * replaces the list, and later pages are prepended above what is shown.
	 */
	final class MessageLoader extends AsyncTask<Void, List<XMPPMessageWapper>, Void> {

		private final int startPage;
		private int limit = 12;

		public MessageLoader(int page) {
			startPage = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Copies pageSize on the UI thread before the background work starts, so a later
			// change does not affect a running load.
			limit = pageSize;
		}

		@Override
		protected final Void doInBackground(Void... params) {
			List<XMPPMessageWapper> loads = null;
			if (isGroupChat) {
				loads = MessageStore.loadGroupMessages(ChatActivity.this, loginUser.getUserId(), chatUserId, startPage, limit);
			} else {
				loads = MessageStore.loadMessages(ChatActivity.this, loginUser.getUserId(), chatUserId, startPage, limit);
			}
			if (loads != null) {
				// Sorted with the wrapper's natural order before publishing. A null result
				// publishes nothing and marks nothing read.
				Collections.sort(loads);
				publishProgress(loads);
				// Marks the conversation read on another pool thread once a page has loaded.
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						if (isGroupChat) {
							MessageStore.markGroupMessagesRead(ChatActivity.this, 
									loginUser.getUserId(), chatUserId);
						} else {
							MessageStore.markMessagesRead(ChatActivity.this, 
									loginUser.getUserId(), chatUserId);
						}
					}
				});
			}
			return null;
		}

		@Override
		protected final void onProgressUpdate(List<XMPPMessageWapper>... values) {
			final List<XMPPMessageWapper> loaded = values[0];

			// Page 1 replaces the whole list and then asks the handler (case 6) to stop the pull
			// indicator.
			if (startPage == 1) {
				messages.clear();
				messages.addAll(loaded);
				messageAdapter.refresh(listView);
				handler.sendEmptyMessage(6);
			} else if (startPage > 1) {
				listView.stopRefresh();
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						messages.addAll(0, loaded);
						listView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_DISABLED);
						messageAdapter.notifyDataSetChanged();
						if (loaded.size() > 0) {
							listView.setSelection(loaded.size());
						} else {
							listView.setSelection(0);
						}
					}
				}, 200);
			}
		}

		/**
		 * Sends any pending forward once and removes the "forward" extra, so a later reload of
		 * this intent does not resend. A photo with a web original goes through ImageSender's
		 * single-image mode, a local original is resized and sent as a new image, and text
		 * forwards are sent one by one with type "text".
		 */
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			if (getIntent().getBooleanExtra("forward", false)) {
				getIntent().removeExtra("forward");
				String forwardType = getIntent().getStringExtra("extra_forward_type");
				if (IXMPPMessage.MessageType.PHOTO.toString().equals(forwardType)) {
					String filepath = getIntent().getStringExtra("EXTRA_FORWARD_IMG");
					String originalFilepath = getIntent().getStringExtra("EXTRA_FORWARD_IMG_SOURCE");
					if (!TextUtils.isEmpty(originalFilepath)) {
						if (StringUtils.isHttpUrl(originalFilepath)) {
							new ImageSender(filepath, originalFilepath).execute(new Void[0]);
						} else{
							List<String> imgList = new ArrayList<String>();
							imgList.add(originalFilepath);
							sendImages(imgList, false);
						}
					}
				} else {
					String[] textList = getIntent().getStringArrayExtra("extra_forward_list_text");
					for (int i = 0; i < textList.length; i++) {
						sendText(textList[i],"text");
					}
				}
			}
		}
	}

	/**
	 * Builds an outgoing text message for the current target and hands it to MessageSender with
	 * code 11. The circle flag follows groupType. The send button passes an empty type, and
	 * forwarding passes "text".
	 */
	final void sendText(String str, String type) {
		String userId = this.chatUserId;
		String userName = this.chatName;
		boolean isGroup = this.isGroupChat;
		Date sendDate = new Date();
		XMPPMessageWapper wapper = new XMPPMessageWapper(
				IXMPPMessage.MessageDirection.OUT, sendDate);

		wapper.getMessage().setServerDate(sendDate);
		wapper.getMessage().setContent(str);
		wapper.getMessage().setContentType(
				IXMPPMessage.MessageType.MESSAGE);
		wapper.getMessage().setSender(loginUser.getUserId());
		wapper.getMessage().setSenderName(loginUser.getUserName());

		wapper.getMessage().setReceiver(userId);
		wapper.getMessage().setReceiverName(userName);
		wapper.getMessage().setGroupId(isGroup ? userId : null);
		wapper.getMessage().setMessageKind(
				isGroup ? IXMPPMessage.MessageCategory.GROUPSEND
						: IXMPPMessage.MessageCategory.NORMAL);
		if (groupType == 0) {		
			//讨论组
			wapper.setCircle(false);
		}else {		
			//圈
			wapper.setCircle(true);		
		}
		wapper.getMessage().setTitle("");
		wapper.getMessage().setMessageType(type);
		wapper.setSendStatus(CircleMessageCodec.SendState.SENDING);
		if (userId.equals(chatUserId)) {
			messages.add(wapper);
			messageAdapter.refresh(listView);
		}
		try {
			executor.execute(new MessageSender(11,
					wapper));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(type == "")
		inputEdit.setText("");

	}

	/**
	 * Turns image paths into outgoing PHOTO messages. The list constructor either resizes every
	 * path or, with fromPathList, uses the paths as they are. The single-image constructor pairs
	 * an existing local path with a web original and skips all processing.
	 */
	private final class ImageSender extends ProgressTask {

		private final List<String> photoPaths;
		private List<String> resultPaths;
		private final boolean fromPathList;
		private final boolean singleImage;

		@Override
		protected final Boolean doInBackground(Object... params) {
			if (singleImage) {
				return true;
			}
			// In resize mode, success needs every photo to resize. For example, if 3 are chosen
			// and 2 resize, the task returns false and nothing is sent.
			if (!fromPathList) {
				if (photoPaths != null)
					for (String photo : photoPaths) {
						String fileName = BitmapUtil.resizePhoto(
								ChatActivity.this, photo,
								R.id.default_application_sdpath);

						if (!TextUtils.isEmpty(fileName))
							resultPaths.add(fileName);
					}
				if (resultPaths.size() > 0
						&& resultPaths.size() == photoPaths.size())
					return true;
				else
					return false;
			} else {
				if (photoPaths != null && photoPaths.size() > 0) {
					resultPaths = photoPaths;
					return true;
				} else
					return false;
			}

		}
		@Override
		protected final void onPostExecute(final Object object) {
			final Boolean sucess = (Boolean) object;
			super.onPostExecute(sucess);
			if (sucess) {
				// Pairs resultPaths[i] with photoPaths[i] as the original file, so both lists must
				// stay in the same order and size.
				int size = resultPaths.size();
				for (int index = 0; index < size; index++) {
					String resultPath = resultPaths.get(index);
					String originalFilepath = photoPaths.get(index);
					Date sendDate = new Date();
					XMPPMessageWapper wapper = new XMPPMessageWapper(
							IXMPPMessage.MessageDirection.OUT, sendDate);
					wapper.getMessage().setServerDate(sendDate);
					// Only the bounds are decoded (inJustDecodeBounds), so width and height are
					// read without loading the pixels. Single-image forwards get no size and no
					// file-name content.
					if (!singleImage) {
						File file = new File(resultPath);
						wapper.getMessage().setContent(file.getName());
						/**
						 * 获取本地显示时图片的高和宽，用于生成不变形的畅聊图片
						 */
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(resultPath,
								options);

						int width =  options.outWidth;
						int height = options.outHeight;
						wapper.setImgHeight(height);
						wapper.setImgWidth(width);
					}

					wapper.getMessage().setFilePath(resultPath);
					wapper.getMessage().setOriginalFilePath(originalFilepath);
					wapper.getMessage().setContentType(
							IXMPPMessage.MessageType.PHOTO);
					wapper.getMessage().setSender(loginUser.getUserId());
					wapper.getMessage().setSenderName(loginUser.getUserName());
					wapper.getMessage().setTitle("");
					wapper.setSendStatus(CircleMessageCodec.SendState.SENDING);
					wapper.getMessage()
							.setReceiver(chatUserId);
					wapper.getMessage().setReceiverName(chatName);
					wapper.getMessage()
							.setGroupId(isGroupChat ? chatUserId : null);
					wapper.getMessage()
							.setMessageKind(
									isGroupChat ? IXMPPMessage.MessageCategory.GROUPSEND
											: IXMPPMessage.MessageCategory.NORMAL);

					// Code 44 refreshes the list after each image has been handled by
					// MessageSender.
					enqueueMessage(wapper, 44, ChatActivity.this);
				}
			}
		}

		public ImageSender(List<String> pathlist, boolean fromPathList) {
			super(ChatActivity.this);
			this.photoPaths = pathlist;
			this.fromPathList = fromPathList;
			resultPaths = new ArrayList<String>();
			singleImage = false;
		}

		public ImageSender(String path, String url) {
			super(ChatActivity.this);
			this.photoPaths = new ArrayList<String>();
			this.photoPaths.add(url);
			fromPathList = false;
			resultPaths = new ArrayList<String>();
			resultPaths.add(path);
			singleImage = true;
		}
	}

	/**
	 * Fills in header details on the pool. For groups it detects a circle and publishes the group
	 * info. For one-to-one chats it publishes a resolved user name and sets hasContactCall. Only
	 * GroupInfo and "USERNAME" updates change the screen.
	 */
	private final class ContactInfoLoader extends
			AsyncTask<Void, Object, Void> {
		private final String contactCallTag = "SHOW_CONTACT_CALL";
		@Override
		protected final Void doInBackground(Void... params) {
			if (isGroupChat) {
				// Sets groupType to 1 when a circle with this id exists. This affects later sends
				// and which detail screen the header button opens.
				if (CircleDataManager.isCircleExist(ChatActivity.this, loginUser.getUserId(), chatUserId)) {
					groupType = 1;
				}
				GroupInfo gInfo = ContactGroupDao.getGroupById(ChatActivity.this, loginUser.getUserId(),
						chatUserId);
				if (gInfo != null && gInfo.getName() != null) {
					publishProgress(gInfo);
				}
			} else {
				String username = ContactDao.resolveUsername(ChatActivity.this,
						chatUserId, loginUser.getUserId());
				if (!TextUtils.isEmpty(username)) {
					chatName = username;
					publishProgress("USERNAME", username);
				}
				if (ContactDao.getContactByUserId(ChatActivity.this, chatUserId,
						loginUser.getUserId()) == null
						&& !getString(R.string.imsdk_team_id).equals(chatUserId)) {
					if (MessageStore.hasAcceptReply(ChatActivity.this,
							loginUser.getUserId(), chatUserId)) {
						publishProgress("HIDE");
					} else {
						publishProgress("SETUP");
					}
				}
				String[] value = MessageStore.getPendingRequest(
						ChatActivity.this, chatUserId, loginUser.getUserId());
				if (value != null) {
					publishProgress("SETUP", value);
				}
				if (ContactDao.exists(ChatActivity.this,
						chatUserId, loginUser.getUserId())) {
					hasContactCall = true;
					publishProgress(contactCallTag, value);
				} else {
					hasContactCall = false;
				}
			}
			return null;
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			Object mayBeString = values[0];
			if (isGroupChat) {
				if (mayBeString instanceof GroupInfo) {
					GroupInfo gInfo = (GroupInfo) mayBeString;
					groupNameView.setText(gInfo.getName());
				}
			} else {
				if ("USERNAME".equals(mayBeString)) {
					titleView.setText((String) values[1]);
				}
			}
		}
	}

		/**
		 * Callback from ChatAdapter for resends, long-press menus and checkbox changes in forward
		 * mode.
		 */
		@SuppressLint("NewApi")
		private ChatAdapter.MessageCallback sendCallback = new ChatAdapter.MessageCallback() {

			/**
			 * 重发消息
			 */
			@Override
			public void onResend(final XMPPMessageWapper msg) {
				// Resets status and dates, removes the message and appends it again, so the resent
				// message moves to the bottom. VIDEO messages report back with code 99, and others
				// with 11.
				msg.setSendStatus(CircleMessageCodec.SendState.SENDING);
				msg.getMessage().setDate(new Date());
				msg.getMessage().setServerDate(new Date());
				messages.remove(msg);
				if (msg.getMessage().getContentType() == IXMPPMessage.MessageType.VIDEO) {
					enqueueMessage(msg, 99, ChatActivity.this);
				} else {
					enqueueMessage(msg, 11, ChatActivity.this);
				}
			}

			/**
			 * 点击气泡弹出的菜单选项按钮回调
			 */
			@SuppressWarnings("deprecation")
			@Override
			public void onMessageLongClick(final XMPPMessageWapper message) {
				// Photo, GIF and large-emoji bubbles get the media menu: 0 deletes, 1 forwards, 2 cancels.
				// Text is not offered copy.
				if (message.getMessage().getContentType() == IXMPPMessage.MessageType.PHOTO
						|| message.getMessage().getContentType() == IXMPPMessage.MessageType.GIF
						|| ExpressionUtil.isBigExpression(message.getMessage().getContent())) {
					String[] textMoreMenu2 = ChatActivity.this.getResources().getStringArray(
							R.array.text_msg_menu_2);
					new PopupHelper(ChatActivity.this).showFourSelection(sendButton,
							textMoreMenu2, new PopupHelper.OnSelectListener() {
								@Override
								public void onSelect(int order) {
									if (order == 0) {
										ChatActivity.this.removeMessage(message);
									} else if (order == 1) {
										if (IXMPPMessage.MessageType.MESSAGE == message.getMessage().getContentType()) {
											// In this menu a MESSAGE type can only be
											// large-expression content, which enters multi-select
											// forward mode. Photos open ForwardActivity with
											// request code 1, so the result returns through
											// onActivityResult.
											setForwardMode(true);
										} else if (IXMPPMessage.MessageType.PHOTO == message.getMessage().getContentType()) {
											Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
											intent.putExtra("EXTRA_FORWARD_IMG",message.getMessage().getFilePath());
											intent.putExtra("EXTRA_FORWARD_IMG_SOURCE",message.getMessage().getOriginalFilePath());
											intent.putExtra("extra_forward_type",message.getMessage().getContentType().toString());
											startActivityForResult(intent, 1);
										} 
									}
								}
							});
				} else if (message.getMessage().getContentType() == IXMPPMessage.MessageType.MESSAGE
						&& !"location".equals(message.getMessage().getMessageType())) {
					// Menu for plain text that is not a location: index 0 deletes, 1 copies the
					// content to the clipboard, and 2 forwards.
					final String[] textMoreMenu = ChatActivity.this.getResources().getStringArray(
							R.array.text_msg_menu);
					new PopupHelper(ChatActivity.this).showFourSelection(sendButton,
							textMoreMenu, new PopupHelper.OnSelectListener() {
								@Override
								public void onSelect(int order) {
									if (order == 0) {
										ChatActivity.this.removeMessage(message);
									} else if (order == 1) {
										ClipboardManager clipboard = (ClipboardManager) ChatActivity.this
												.getSystemService(CLIPBOARD_SERVICE);
										clipboard.setText(message.getMessage()
												.getContent());
									}else if (order == 2) {
										if (IXMPPMessage.MessageType.MESSAGE == message.getMessage().getContentType()) {
											setForwardMode(true);
										} else if (IXMPPMessage.MessageType.PHOTO == message.getMessage().getContentType()) {
											Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
											intent.putExtra("EXTRA_FORWARD_IMG",message.getMessage().getFilePath());
											intent.putExtra("EXTRA_FORWARD_IMG_SOURCE",message.getMessage().getOriginalFilePath());
											intent.putExtra("extra_forward_type",message.getMessage().getContentType().toString());
											startActivityForResult(intent, 1);
										} 
									}
								}
							});
				} else if (message.getOrientation() == IXMPPMessage.MessageDirection.OUT
						|| message.getMessage().getContentType() == IXMPPMessage.MessageType.VOICE
						|| "location".equals(message.getMessage().getMessageType())) {
					new Lib_DialogUtil(ChatActivity.this, (CCMainApplication)getApplication()).showNormalDialog(
							getString(R.string.remove_msg),new Lib_DialogUtil.ConfirmCallback() {
								@Override
								public void onConfirm(boolean isConfirm) {
									if(isConfirm)
									ChatActivity.this.removeMessage(message);
								}
							});
				}

			}
			// Counts the true entries. Any selection turns the forward label red, and none turns
			// it light gray. The count is written into the label text.
			@Override
			public void onCheckedChanged(final SparseArray<Boolean> hasChecked) {
				int selectedCount = 0;
				for (int i = 0; i < hasChecked.size(); i++) {
					boolean checked = hasChecked.valueAt(i);
					if(checked){
						selectedCount++;
					}
				}
				if(selectedCount!=0){
					forwardCountView.setTextColor(getResources().getColor(R.color.red));
				}else{
					forwardCountView.setTextColor(getResources().getColor(R.color.gray_light));
				}
				forwardCountView.setText(getString(R.string.forward_message, selectedCount));
			}
		};

	/**
	 * Marks the chat read on a pool thread. When the main page manager exists, it also reopens the
	 * main activity with "extra_current_page" before the default back handling finishes this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		TaskExecutor.execute(new Runnable() {
			public void run() {
				try {
					if(isGroupChat){
						MessageStore.markGroupMessagesRead(ChatActivity.this, loginUser.getUserId(), chatUserId);
					}else {
						MessageStore.markMessagesRead(ChatActivity.this, loginUser.getUserId(), chatUserId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (MainPageManager.getInstance() != null) {
			Class<?> mainActivityClass = ((CCMainApplication)getApplication()).getMainActivityClass();
            Intent intent = new Intent(this,
            		mainActivityClass);
            intent.putExtra("extra_current_page", true);
            startActivity(intent);
		}
		super.onBackPressed();
	}

	/**
	 * On API 19 and up, a chat reached through a reorder-to-front intent that is not the task root
	 * moves its task to the front along with home after finishing.
	 */
	@Override
	@SuppressLint("NewApi")
	public void finish() {
		super.finish();
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			if (!isTaskRoot() && shouldMoveToFront) {
				ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				manager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			onBackPressed();
		} else if (id == R.id.btn_send) {
			// With an empty box, the send button acts as the attachment button. Whitespace-only
			// text is trimmed to empty and shows a toast instead of sending.
			if(hasInputText == false){
				ContextUtils.hidesoftInput(ChatActivity.this);
				if (functionPanel != null) {
					functionPanel.toggle();
				} else {
					// The attachment panel is inflated from its ViewStub on first use. Later
					// presses toggle it.
					functionPanel = new AttachMenu(ChatActivity.this,
							(ViewStub) findViewById(R.id.viewstub_function),
							this,isGroupChat,hasContactCall);
					functionPanel.show();
				}
				if (expressionPanel != null) {
					expressionPanel.hide();
				}
			}else{
				if (functionPanel != null) {
					functionPanel.hide();
				}
				String text = inputEdit.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					ToastUtil.showShortToast(ChatActivity.this, getResources().getString(R.string.messageisnull), 0);
				} else {
					sendText(text,"");
				}
			}
		} else if (id == R.id.chatting_voice_btn) {
			// Enters voice mode: it hides the keyboard and panels, and swaps the text bar for the
			// voice bar.
			ContextUtils.hidesoftInput(ChatActivity.this);
			if (functionPanel != null) {
				functionPanel.hide();
			}
			voiceModeButton.setVisibility(View.GONE);
			keyboardModeButton.setVisibility(View.VISIBLE);
			sendContainer.setVisibility(View.GONE);

			voiceContainer.setVisibility(View.VISIBLE);
			if (expressionPanel != null) {
				expressionPanel.hide();
			}
		} else if (id == R.id.chatting_keyboard_btn) {
			voiceModeButton.setVisibility(View.VISIBLE);
			keyboardModeButton.setVisibility(View.GONE);
			sendContainer.setVisibility(View.VISIBLE);
			voiceContainer.setVisibility(View.GONE);
			inputEdit.requestFocus();

			if (expressionPanel != null) {
				expressionPanel.hide();
			}
		} else if (id == R.id.tv_image) {
			// Opens the picker with multi-select and the full-image option enabled.
			Intent intent = new Intent(this,
					SelectPicActivity.class);
			intent.putExtra("ChatActivity", true);
			intent.putExtra("show_full_image_check", true);
			intent.putExtra("multi_photo", true);

			this.startActivity(intent);
		} else if (id == R.id.tv_fast_group) {
			// Prefills the member chooser with the current peer. The peer's user id is also used
			// as the phone value.
			Intent intent = new Intent(this, CloudcallNumberChooseActivity.class);
			ArrayList<GroupMember> originalMemberList = new ArrayList<GroupMember>();
			GroupMember member = new GroupMember();
			member.setUserId(chatUserId);
			member.setName(chatName);
			member.setPortraitUrl(ContactDao.getPortraitUrl(this,
					chatUserId, loginUser.getUserId()));
			member.setPhone(member.getUserId());
			originalMemberList.add(member);
			intent.putParcelableArrayListExtra("originalmemberlist", originalMemberList);
			intent.putExtra("type", "chat");
			startActivity(intent);
		} else if (id == R.id.tv_smile) {

			ContextUtils.hidesoftInput(ChatActivity.this);
			// Leaves voice mode first so the input box is visible for the expressions to go into.
			if (voiceContainer.getVisibility() == View.VISIBLE) {
				voiceModeButton.setVisibility(View.VISIBLE);
				keyboardModeButton.setVisibility(View.GONE);
				sendContainer.setVisibility(View.VISIBLE);
				voiceContainer.setVisibility(View.GONE);
			}

			if (functionPanel != null) {
				functionPanel.hide();
			}

			if (expressionPanel == null) {
				expressionPanel = new ExpressionPanel(ChatActivity.this,
						(ViewStub) findViewById(R.id.viewstub_expression),
						inputEdit);
			}

			expressionPanel.show();

		} else if (id == R.id.chatting_plus_btn) {

			ContextUtils.hidesoftInput(ChatActivity.this);
			if (functionPanel != null) {
				functionPanel.toggle();
			} else {
				functionPanel = new AttachMenu(ChatActivity.this,
						(ViewStub) findViewById(R.id.viewstub_function), this,isGroupChat,hasContactCall);
				functionPanel.show();
			}

			if (expressionPanel != null) {
				expressionPanel.hide();
			}
		} else if (id == R.id.et_sendmessage) {
			if (functionPanel != null) {
				functionPanel.hide();
			}
			if (expressionPanel != null) {
				expressionPanel.hide();
			}
		} else if (id == R.id.tv_blank) {
			// Unlike the plus button, this path always shows the panel and does not toggle it.
			if (functionPanel == null) {
				functionPanel = new AttachMenu(ChatActivity.this,
						(ViewStub) findViewById(R.id.viewstub_function), this,isGroupChat,hasContactCall);
			}
			functionPanel.show();

		} else if (id == R.id.btn_chat_contactdetail) {
			// Skipped for the team assistant and for group chats.
			if (!chatUserId.equals(getString(R.string.imsdk_team_id)) && !isGroupChat) {
				Class<?> contactDetailActivity = ((CCMainApplication)getApplication()).getContactDetailActivity(chatUserId);
				Intent intent = new Intent(
						ChatActivity.this,
						contactDetailActivity);
				intent.putExtra("cloudconstant_userid", chatUserId);
				intent.putExtra("cloudconstant_name", chatName);
				intent.putExtra("ChatActivity", true);
				startActivity(intent);
			}
		} else if (id == R.id.btn_group_detail) {
			if (chatUserId != null && isGroupChat) {
				final Intent intent = new Intent();
				// groupType 0 opens the group detail screen unless handleGroupRemoved returns
				// true. Type 1 opens the circle detail screen unless the circle is in the deleted
				// state.
				if(groupType==0){
					if (!GroupOperator.handleGroupRemoved((Context) this,
							loginUser.getUserId(), chatUserId)) {
						intent.putExtra("cloudconstant_id", chatUserId);
						intent.putExtra("cloudconstant_name", chatName);
						intent.putExtra("ChatActivity",true);
						intent.setClass(ChatActivity.this, GroupDetailActivity.class);
						startActivity(intent);
					}
				}else if(groupType == 1){
					if(new CircleOperationUtils(this).isCircleBeDelState(loginUser.getUserId(), chatUserId))
						return;
					intent.setClass(this,CircleDetailActivity.class);
					intent.putExtra("ChatActivity",true);
					intent.putExtra("circleId", chatUserId);
					intent.putExtra("IS_FROM_CHAT", true);
					intent.putExtra("circleInfo", (Parcelable) CircleDataManager.getCirclesByCircleId(this, loginUser.getUserId(),chatUserId));
					startActivity(intent);
				}
			}
		} else if (id == R.id.tv_send_location) {
			Intent intent = new Intent(this,
					GetLocationActivity.class);
			startActivity(intent);
		} else if (id == R.id.tv_cancle) {
			CommonUtils2.reset();
			setForwardMode(false);
		} else if(id == R.id.tv_forward){
			List<String> msgIds = getCheckedIds(messageAdapter.getCheckedStates());
	        if (msgIds.size() == 0) {
	            return;
	        }
	        String[] msgs = new String[msgIds.size()];
	        
	        int j=0;
	        try {
				for (int i = 0; i < messages.size() ; i++) {
					XMPPMessageWapper msg = messages.get(i);
					if(msgIds.contains(String.valueOf(msg.getId()))){
						msgs[j++] = msg.getMessage().getContent();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        Intent imgIntent = new Intent(ChatActivity.this, ForwardActivity.class);
	        imgIntent.putExtra("extra_forward_list_text", msgs);
	        imgIntent.putExtra("extra_forward_type",IXMPPMessage.MessageType.MESSAGE.toString());
	        startActivityForResult(imgIntent, 1);
	        setForwardMode(false);
		}
	}
	
	/**
	 * Switches between forward selection and normal input: the bottom bar and right bar swap with
	 * the cancel and count labels, and the adapter's check mode follows.
	 */
	private void setForwardMode(boolean visible){
		if(visible){
      		bottomBar.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
			forwardCountView.setVisibility(View.VISIBLE);
			rightBar.setVisibility(View.GONE);
		}else{
			bottomBar.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			forwardCountView.setVisibility(View.GONE);
			rightBar.setVisibility(View.VISIBLE);
		}
		messageAdapter.setCheckMode(visible);
	}

	/**
	 * Delays the older-page load by one second via handler case 5.
	 */
	@Override
	public final void onLoadMore() {
		handler.sendEmptyMessageDelayed(5, 1000L);
	}

	/**
	 * Keys of the adapter's checked states are message ids. Each key whose value is true becomes a
	 * string, in key order.
	 */
	private static List<String> getCheckedIds(SparseArray<Boolean> hasChecked) {
		List<String> checkedIds = new ArrayList<String>();
		for (int i = 0; i < hasChecked.size(); i++) {
			if (hasChecked.valueAt(i)) {
				String targetId = String.valueOf(hasChecked.keyAt(i));
				checkedIds.add(targetId);
			}
		}
		return checkedIds;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For groups, this reloads the attachment panel and reads up to 20 stored messages
		// directly on the UI thread. The screen is emptied when none are found or the first sender
		// equals a fixed blank value.
		if (isGroupChat) {
			if (functionPanel != null) {
				functionPanel.refresh();
				functionPanel.hide();
			}
			List<XMPPMessageWapper> list = MessageStore.loadGroupMessages(this, loginUser.getUserId(), chatUserId, 0, 20);
			if (list == null || list.size() == 0 || list.get(0).getMessage().getSender().equals("              ")) {
				messages.clear();
				messageAdapter.refresh(listView);
			}
		} else {
			// For one-to-one chats, the user name is resolved on the pool and the title is updated
			// back on the UI thread.
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					final String username = ContactDao.resolveUsername(ChatActivity.this,
							chatUserId, loginUser.getUserId());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(username)) {
								titleView.setText(username);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Starts an ImageSender on the default AsyncTask executor. Set fromPathList to true to skip
	 * resizing.
	 */
	private void sendImages(List<String> path, boolean fromPathList) {
		new ImageSender(path, fromPathList).execute(new Void[0]);
	}
}
