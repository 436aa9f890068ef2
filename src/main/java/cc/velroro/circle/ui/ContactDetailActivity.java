/*
 * Shows one contact's detail screen, built from intent extras and enriched from stored contact
 * data. onCreate reads the user id, lookup key, phone number, name and contact id from the intent.
 * If the key, user id and phone are all empty it finishes at once. Otherwise ContactMenuManager
 * may swap in a stored contact, whose contact type decides the detail view options, the more
 * button and the bottom-bar actions. User info loads only when the detail view asks for it, either
 * from UserInfoCache via LoadUserInfoTask or through UserInfoUtil, whose download callback fills
 * the view and title. Menu, header and bottom-bar callbacks all come back into this activity and
 * re-run refreshContactState.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.CircleTag;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.AlbumHeaderController;
import cc.velroro.circle.manager.AlbumHeaderController.InviteCallback;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.manager.ContactManager;
import cc.velroro.circle.manager.ContactMenuManager;
import cc.velroro.circle.manager.ContactMenuManager.ShieldCallback;
import cc.velroro.circle.manager.DetailBottomBar;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserInfoCache;
import cc.velroro.circle.ui.ContactDetailView.ContactDetailViewListener;
import cc.velroro.circle.ui.BaseInfoView.MoreClickListener;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.util.ContactUtils.PhoneInfo;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.util.PopupHelper.OnSelectListener;
import cc.velroro.circle.util.UserInfoUtil;
import cc.velroro.circle.util.UserInfoUtil.UserInfoListener;
import cc.velroro.circle.xmpp.ChatActivity;

import java.util.List;

/**
 * Implements every listener interface itself, and passes itself as this to the header controller,
 * menu manager, detail view and user-info utility, so all their callbacks land here.
 */
public class ContactDetailActivity extends BaseActivity implements OnClickListener, InviteCallback,
		ShieldCallback, ContactDetailViewListener, MoreClickListener,
		UserInfoListener {

	public static final String SELECT_CIRCLE_TYPE = "1";
	// contact_detail_type
	public static final String DETAILVIEW_TYPE = "contact_detail_type";
	// contact_info
	public static final String CONTACT_INFO = "contact_info";

	public static final String ISFROM_DIALER = "ISFROM_DIALER";

	public static final String GENDER = "GENDER";
	private CloudContact contactInfo = null;
	private View bottomView;
	private Button moreSelectButton;

	private ProgressBar progressBar;
	private View mainView;
	private ContactDetailView contactDetailView;
	private AlbumHeaderController carouselController;
	private DetailBottomBar bottomBar;
	private TextView titleView;

	/**
	 * Stays 2 unless resolveContact returns a stored contact; the code branches on 0, 1, 2 and 3,
	 * and treats 1 and 3 alike throughout.
	 */
	private int contactType = 2;

	private UserInfo userInfo;
	private String userId = null;
	private UserInfoUtil userInfoUtil;
	private List<PhoneInfo> invitedContacts;
	private Configuration configuration;
	/**
	 * Set after the first download callback, so onDownLoadCallBack applies only the first result
	 * it receives.
	 */
	private boolean userInfoLoaded = false;
	private String gender = null;
	private ContactMenuManager contactMenuManager;
	/**
	 * Holds the stripped number from the last pass of refreshContactState's loop, matched or not,
	 * and sendMessageClickListener checks it with hasContactByPhone; it stays null until that loop
	 * runs.
	 */
	private String contactKey = null;
	private LinearLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configuration = new AndroidConfiguration(this);
		contactInfo = new CloudContact();
		userId = this.getIntent().getStringExtra(
				"cloudconstant_userid");
		gender = this.getIntent().getStringExtra(GENDER);
		contactInfo.setGender(gender);
		contactInfo.setUserId(userId);
		contactInfo.setContactLookupKey(this.getIntent().getStringExtra(
				"cloudconstant_key"));
		String username = this.getIntent().getStringExtra(
				"cloudconstant_name");
		if (username == null)
			username = "";
		contactInfo.setUsername(username);
		contactInfo.setPhoneNumber(this.getIntent().getStringExtra(
				"cloudconstant_number"));
		contactInfo.setContactId(this.getIntent().getIntExtra(
				"cloudconstant_id", 0));
		// All three identifiers empty means nothing can be looked up, so the screen closes without
		// a layout and none of the view setup below runs.
		if (TextUtils.isEmpty(contactInfo.getContactLookupKey())
				&& TextUtils.isEmpty(contactInfo.getUserId())
				&& TextUtils.isEmpty(contactInfo.getPhoneNumber())) {
			this.finish();
		} else {
			this.setContentView(R.layout.contact_detail);

			// An exception here leaves later fields null, which the null checks on mainLayout,
			// carouselController and progressBar further down allow for.
			try {
				progressBar = (ProgressBar) this.findViewById(R.id.pb);
				mainView = this.findViewById(R.id.ic_main);
				mainLayout = (LinearLayout) mainView.findViewById(R.id.ll_main);
				carouselController = new AlbumHeaderController(this,
						mainView.findViewById(R.id.ic_carousel), this);
			} catch (Exception e) {
			}

			contactMenuManager = new ContactMenuManager(this, configuration,
					this, this);
			// A non-null result replaces contactInfo wholesale, so extras copied above survive
			// only if the stored contact carries them; gender is re-applied explicitly below.
			CloudContact ci = contactMenuManager.resolveContact(
					LoginUserManager.getLoginedUserId(configuration),
					contactInfo.getUserId(),
					contactInfo.getContactLookupKey(),
					contactInfo.getPhoneNumber());
			if (ci != null) {
				// A gender passed in the intent wins over the stored contact's value.
				if (gender != null) {
					ci.setGender(gender);
				}
				contactInfo = ci;
				contactType = contactInfo.getContactType();
			}

			findViewById(R.id.back).setOnClickListener(this);
			if (moreSelectButton == null) {
				moreSelectButton = (Button) this
						.findViewById(R.id.btn_more_select);
				moreSelectButton.setOnClickListener(this);
			}

			if (titleView == null)
				titleView = (TextView) this.findViewById(R.id.tv_title);
			updateTitle();

			/** 设置内容 */
			contactDetailView = new ContactDetailView(this);
			contactDetailView.setCallback(this);
			contactDetailView.setMoreListener(this);
			// Only contact types 1 and 3 get friend tags.
			if (contactType == 1
					|| contactType == 3) {
				contactDetailView.setFriendTagEnabled(true);
			}

			String key = contactInfo.getContactLookupKey();
			StringBuilder stringBuilder = new StringBuilder();
			// Can be null or empty; either case later hides the bottom bar's left button and skips
			// the phone loop in refreshContactState.
			invitedContacts = ContactUtils.getPhoneInfosByLookup(this, key);

			// A "grender" extra, when present, overrides gender once more, after resolution and
			// just before binding.
			if (this.getIntent().hasExtra("grender")) {
				contactInfo.setGender(this.getIntent().getStringExtra("grender"));
			}
			contactDetailView.bindContact(contactType, contactInfo,
					invitedContacts);

			if (mainLayout != null) {
				mainLayout.addView(contactDetailView.getView());
			}

			if (carouselController != null)
				carouselController.bindUserProfile(contactInfo, this.getIntent(),
						contactType);
			// Fills a missing number from the first one stored under the contact id, normalized; a
			// null or empty list leaves it null.
			if (contactInfo.getPhoneNumber() == null) {
				List<String> phones2 = ContactUtils.getPhoneNumbersByContactId(this, contactInfo.getContactId());
				if (phones2 != null && phones2.size() > 0) {
					contactInfo.setPhoneNumber(ContactUtils.normalizePhone(phones2.get(0), this));
				}
			}

			// INVISIBLE hides the menu for type 2 while keeping its space in the title bar.
			if (contactType == 2 && moreSelectButton != null) {
				moreSelectButton.setVisibility(View.INVISIBLE);
			}

			// The bottom bar is created and shown only once; refreshContactState then sets which
			// actions it offers.
			if (bottomView == null) {
				bottomView = findViewById(R.id.ic_bottom);
				bottomView.setVisibility(View.VISIBLE);
				bottomBar = new DetailBottomBar(this, bottomView, this);
			}
			if ((invitedContacts == null || invitedContacts.size() == 0)
					&& bottomBar != null) {
				bottomBar.setLeftVisible(false);
			}

			refreshContactState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (carouselController != null) {
			carouselController.resumeAutoScroll();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a cached name or remark changed while this screen was hidden
		// shows on return.
		updateTitle();
	}

	/**
	 * Title falls back from the cached contact name to the remark, the
	 * downloaded user name and finally the contact's username.
	 */
	private void updateTitle() {
		String title = "";
		if (contactInfo != null) {
			String cacheName = CircleDataCache.getContactName(
					contactInfo.getUserId(),
					LoginUserManager.getLoginedUserId(configuration));
			if (TextUtils.isEmpty(cacheName)) {
				if (TextUtils.isEmpty(contactInfo.getRemark())) {
					if (userInfo != null) {
						title = userInfo.getName();
					}
				} else {
					title = contactInfo.getRemark();
				}
			} else {
				title = cacheName;
			}
			// Example: with no cached name, an empty remark and userInfo not yet loaded, title is
			// empty here, so the contact's username is shown.
			if (TextUtils.isEmpty(title)) {
				title = contactInfo.getUsername();
			}
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (carouselController != null) {
			carouselController.pauseAutoScroll();
		}
	}

	/**
	 * Sets the left button by contact type: call for 0, 1 and 3, and for 2, add when the userId
	 * field is non-empty, else call. It then sets the right button: unblock or message for types 1
	 * and 3, depending on a stored contact under the user id. For other types it first hides it,
	 * then shows unblock if any invited number matches a stored contact.
	 */
	private void refreshContactState() {
		if (contactType == 3 && bottomBar != null) {
			bottomBar.setLeftAsCall();
		} else if (contactType == 1 && bottomBar != null) {
			bottomBar.setLeftAsCall();
		} else if (contactType == 2 && bottomBar != null) {
			if (!TextUtils.isEmpty(userId)) {
				bottomBar.setLeftAsAdd();
			} else {
				bottomBar.setLeftAsCall();
			}
		} else if (contactType == 0 && bottomBar != null) {
			bottomBar.setLeftAsCall();
			bottomBar.setRightVisible(false);
		}

		// This local shadows the userId field and holds the logged-in user's id, used as the owner
		// for the stored-contact lookups below.
		String userId = LoginUserManager.getLoginedUserId(configuration);
		if (contactType == 1 || contactType == 3) {
			boolean hasContact = ContactManager.hasContact(this, contactInfo.getUserId(), userId);
			if (hasContact && bottomBar != null) {
				// Copies the stored contact's portrait URLs into contactInfo, so the displayed
				// contact picks up the stored images.
				bottomBar.setRightAsUnblock();
				CloudContact cloudContact = ContactManager.getContactByUserId(this, contactInfo.getUserId(), userId);
				contactInfo.setPortraitUrl(cloudContact.getPortraitUrl());
				contactInfo.setThumbPortraitUrl(cloudContact.getThumbPortraitUrl());
			} else if (bottomBar != null) {
				bottomBar.setRightAsMessage();
			}
		} else {
			if (invitedContacts != null && bottomBar != null) {
				bottomBar.hideRight();
				// The loop has no break, so every matching number re-sets the bar and the
				// portraits, and contactKey ends as the last number checked.
				for (int i = 0; i < invitedContacts.size(); i++) {
					contactKey = ContactUtils.stripCountryPrefix(invitedContacts.get(i).getNumber(), this);
					if (ContactManager.hasContactByPhone(this, contactKey, userId)) {
						bottomBar.setRightAsUnblock();
						contactMenuManager.setCachedUserId(contactKey);
						CloudContact cloudContact = ContactManager.getContactByPhone(this, contactKey, userId);
						contactInfo.setPortraitUrl(cloudContact.getPortraitUrl());
						contactInfo.setThumbPortraitUrl(cloudContact.getThumbPortraitUrl());
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 returns a picked contact URI; its last path segment becomes the contact id, so
		// a URI ending in /42 sets id 42, and the tag name goes to the header.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri result = data.getData();
			CircleTag contact = ContactUtils.getContactByUri(this, result);
			if (contact != null) {
				if (carouselController != null) {
					String name = contact.getTagName();
					String lastId = result.getLastPathSegment();
					contactInfo.setContactId(Integer.parseInt(lastId));
					carouselController.setName(name);
				}
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK && titleView != null && carouselController != null) {
			// Request 100 carries an edited name in the "name" extra and updates both the title
			// and the header; it is handled only when both views exist.
			String name = data.getStringExtra("name");
			titleView.setText(name);
			carouselController.setName(name);
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// Request 5 reloads the album only when the returned flag is non-zero, with the header
			// controller as the load listener, so it receives the refreshed photos.
			int result = data.getIntExtra(AlbumActivity.UPDATE_ALBUM, 0);
			if (result != 0) {
				String contactUserId = LoginUserManager.getLoginedUserId(configuration);
				String userId = "0";
				AlbumPhotoManager albumPhotoManager = new AlbumPhotoManager(this);
				albumPhotoManager.setAlbumLoadListener(carouselController);
				albumPhotoManager.loadAlbum(this, contactUserId, userId, null,
						null, contactInfo.getUserId());
			}
		}
	}

	/**
	 * Opens the photo viewer for one image, passing its address under the "url" extra.
	 */
	public void startactivity(String url) {
		// 放大查看
		Intent mIntent = new Intent(ContactDetailActivity.this, AlbumShowPhotosActivity.class);
		mIntent.putExtra("url", url);
		startActivity(mIntent);
	}
	
	@Override
	public void onClick(View v) {
		int mId = v.getId();
		if (mId == R.id.back) {
			finish();
		} else if (mId == R.id.btn_more_select) {
			// The menu content depends on contactType and the logged-in user, and the popup
			// anchors to the more button.
			contactMenuManager.showMenu(contactType, LoginUserManager.getLoginedUserId(configuration), moreSelectButton);
		} else if (mId == R.id.rl_bottom_left) {
			if (invitedContacts != null) {
			}
		} else if (mId == R.id.rl_bottom_right) {
			// The right button needs a login; without one it shows the login dialog.
			if (LoginUserManager.isLogined(configuration)) {
				sendMessageClickListener(contactInfo.getContactId(), contactInfo.getUsername(), contactInfo.getUserId());
			} else {
				Lib_DialogUtil lib_DialogUtil = new Lib_DialogUtil(this, (CCMainApplication) getApplication());
				lib_DialogUtil.showLoginDialog();
			}
		}
	}

	/**
	 * If a stored contact matches by user id or by the phone in contactKey, it delegates to
	 * contactMenuManager.blockContact with the logged-in user's id. Otherwise only types 1 and 3
	 * open the chat screen, and other types do nothing.
	 */
	public void sendMessageClickListener(int contactId, String persionName, String persionKey) {
		if (ContactManager.hasContact(this, persionKey, LoginUserManager.getLoginedUserId(configuration))
				|| ContactManager.hasContactByPhone(this, contactKey, LoginUserManager.getLoginedUserId(configuration))) {
			contactMenuManager.blockContact(LoginUserManager.getLoginedUser(configuration).getUserId());
		} else {
			// 发消息
			if (contactType == 1 || contactType == 3) {
				Intent intent = new Intent(ContactDetailActivity.this, ChatActivity.class);
				intent.putExtra("cloudconstant_contactid", contactId);
				intent.putExtra("cloudconstant_name", persionKey);
				intent.putExtra("cloudconstant_userid", persionKey);
				startActivity(intent);
			}
		}

	}

	/**
	 * Borrows the detail view's UserInfoUtil the first time and registers this activity, so the
	 * result arrives through onDownLoadCallBack rather than as a return value.
	 */
	private void fetchUserInfo() {
		if (userInfoUtil == null) {
			userInfoUtil = contactDetailView.getUserInfoUtil();
		}
		userInfoUtil.setUserInfoListener(this);
		userInfoUtil.GetUserInfoAndCacheData(userId);
	}

	/**
	 * Shows the progress bar, then reads UserInfoCache off the main thread. On a miss it starts a
	 * download and returns null, so onPostExecute only hides the bar and the download callback
	 * fills the view later.
	 */
	public final class LoadUserInfoTask extends
			AsyncTask<Void, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo userInfo = UserInfoCache.getCachedUserInfo(userId);
			if (userInfo == null) {
				fetchUserInfo();
				return null;
			} else {
				return userInfo;
			}
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			if (result != null) {
				userInfo = result;
				contactDetailView.fillUserInfo(userInfo);
			}
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onEditCallBack(int fieldName, String key, String value) {
	}

	@Override
	public void onDownLoadCallBack(UserInfo mResultInfo) {
		// 更新用户信息
		if (!userInfoLoaded) {
			// Once userInfoLoaded is true it stays true for the activity's life, so later
			// downloads are ignored.
			userInfo = mResultInfo;
			updateTitle();
			this.contactDetailView.fillUserInfo(mResultInfo);
			userInfoLoaded = true;
		}
	}

	/**
	 * userInfo may still be null here if neither the cache task nor a download has delivered yet.
	 */
	@Override
	public void OnClickMoreCallBack() {
		// 得到了点击了更迭多信息的联系人,打开更多信息菜单
		contactDetailView.bindUserInfo(userInfo);
	}

	/**
	 * Takes the user id from contactInfo when the field is unset; if it is still null, nothing
	 * loads. Filling the field also changes later refreshContactState runs, where a non-empty
	 * userId turns the type-2 left button into add.
	 */
	@Override
	public void onGetDetailInfoCallBack() {
		// 得到用户的DetailInfo
		// 从本地或网络拉去数据
		if (userId == null) {
			userId = contactInfo.getUserId();
			if (userId != null) {
				if (UserInfoCache.isCached(userId)) {
					new LoadUserInfoTask().execute();
				} else {
					fetchUserInfo();
				}
			}
		} else {
			if (UserInfoCache.isCached(userId)) {
				new LoadUserInfoTask().execute();
			} else {
				fetchUserInfo();
			}
		}
	}

	/**
	 * Re-derives the bottom bar from stored contacts first, then reloads the detail view from the
	 * database, so both reflect the removal.
	 */
	@Override
	public void onRemoveShieldCallback() {
		// 得到移除屏蔽相关联动作
		// 刷新底部栏状态
		refreshContactState();
		contactDetailView.refreshFromDatabase();
	}

	/**
	 * A single invited number sends the SMS directly; any other count, including zero, opens a
	 * popup of numbers by the bottom bar, and the chosen index picks the recipient.
	 */
	@Override
	public void onClickInviteCallBack() {
		if (invitedContacts != null) {
			if (invitedContacts.size() == 1) {
				CommonUtils2.sendInviteSms(this, invitedContacts.get(0).getNumber(), LoginUserManager.getLoginedUser(configuration));
			} else if (bottomView != null) {
				PopupHelper popupHelper = new PopupHelper(this);
				popupHelper.showContactNumbers(bottomView, invitedContacts,
						new OnSelectListener() {
							
							@Override
							public void onSelect(int index) {
								CommonUtils2.sendInviteSms(
										ContactDetailActivity.this,
										invitedContacts.get(index)
												.getNumber(),
										LoginUserManager
												.getLoginedUser(configuration));
							}
						});
			}
		}
	}
}
