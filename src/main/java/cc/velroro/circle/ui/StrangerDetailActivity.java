/*
 * Shows the profile of a user who is not yet a friend. The data comes from a NearbyUserInfo passed
 * in the intent or, when that is absent, from one built from a user id and any locally stored
 * contact. The header panel, photo carousel and bottom bar are first filled from that local data.
 * Fuller UserInfo then arrives either from UserInfoCache through LoadUserInfoTask or from the
 * server through UserInfoUtil, which calls back onDownLoadCallBack. The bottom bar and popup menu
 * let the logged-in user send a friend request, open a chat, or block and unblock, with
 * BlacklistTask reporting back to onBlacklistUpdated.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactActions;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.AlbumHeaderController;
import cc.velroro.circle.manager.ContactManager;
import cc.velroro.circle.manager.DetailBottomBar;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserInfoCache;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.UserInfoUtil;
import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.view.MoreListPopup;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrangerDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ContactActions.BlacklistListener,
		BaseInfoView.MoreClickListener, UserInfoUtil.UserInfoListener {

	private Button moreButton;

	private MoreListPopup popupMenu;

	/**
	 * One icon per popup row, matched to the menu strings by index.
	 */
	private int[] menuIcons = new int[] { R.drawable.btn_block_contact };

	private TextView titleView;

	private LoadUserInfoTask loadTask;

	private NearbyUserInfo userInfo;

	private Configuration configuration;

	private DetailBottomBar bottomBarHelper;

	private AlbumHeaderController photoCarousel;

	private StrangerInfoPanel headerView;

	private LinearLayout contentLayout;

	private UserInfoUtil userInfoUtil;
	
	/**
	 * Profile from the cache or the server; null until a load completes, and used for chat extras
	 * and the header's more action.
	 */
	private UserInfo remoteUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_detail);

		userInfo = (NearbyUserInfo) 
				this.getIntent().getSerializableExtra("user_info");
		configuration = new AndroidConfiguration(this);
		
		
		View bottomBar = findViewById(R.id.ic_bottom);
		bottomBarHelper = new DetailBottomBar(this, bottomBar, this);
		
		findViewById(R.id.back).setOnClickListener(this);
		moreButton = (Button) findViewById(R.id.iv_contact_more);
		moreButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);

		headerView = new StrangerInfoPanel(this);
		headerView.setMoreListener(this);
		contentLayout.addView(headerView.getView());
		// Without the user_info extra, a minimal NearbyUserInfo is built from the userid extra.
		if (userInfo == null) {
			userId = getIntent().getStringExtra("userid");
			userInfo = new NearbyUserInfo();
			userInfo.setIMSDKNumber(userId);
			// Name, region, portraits and note are copied from a contact stored under the
			// logged-in account if one exists; otherwise only the id is set.
			CloudContact cont = ContactDao.findContactByUserIdAny(this, userId,
					LoginUserManager.getLoginedUserId(configuration));
			if (cont != null) {
				
				userInfo.setGender(cont.getGender());
				userInfo.setName(cont.getUsername());
				userInfo.setRegion(cont.getRegion());
				userInfo.setPortraitUrl(cont.getThumbPortraitUrl());
				userInfo.setPortraitOriginalUrl(cont.getPortraitUrl());
				userInfo.setNote(cont.getNote());
				userInfo.setGender(getIntent().getStringExtra("GENDER"));
			}
		} else {
			userId = userInfo.getIMSDKNumber();
		}
		// Must run after userId and userInfo are settled above, since the button states are
		// derived from them.
		updateBottomBar();
		// 昵称
		titleView.setText(userInfo.getName());

		headerView.showInfo(userInfo);

		refreshHeader();
		
		if (userId != null) {
			// Cached users are read through LoadUserInfoTask; uncached ones are requested through
			// UserInfoUtil and arrive in onDownLoadCallBack.
			if (UserInfoCache.isCached(userId)) {
				loadTask = new LoadUserInfoTask();
				loadTask.execute();
			} else {
				loadUserInfo();
			}
		}
	

		photoCarousel = new AlbumHeaderController(this,
				findViewById(R.id.ic_carousel));
		photoCarousel.bindContact(userId, userInfo);
		photoCarousel.setAlbumParams("0", null, userId, null,  this.getString(R.string.otherphotos));
	}

	/**
	 * Set once in onCreate, from the userid extra or the passed user's IMSDK number; when it is
	 * null no profile is loaded.
	 */
	private String userId;
	/**
	 * Takes the UserInfoUtil from the header panel and registers this activity as its listener on
	 * the first call only, so later calls reuse it.
	 */
	private void loadUserInfo() {
		if (userInfoUtil == null) {
			userInfoUtil = headerView.getUserInfoUtil();
			userInfoUtil.setUserInfoListener(this);
		}
		userInfoUtil.GetUserInfoAndCacheData(this.userId);
	}

	/**
	 * Clears the content layout and re-adds the header so it stays the only child after its
	 * content changes.
	 */
	private void refreshHeader() {
		contentLayout.removeAllViews();
		contentLayout.addView(headerView.getView());
	}

	/**
	 * Builds the popup on first use, or rebuilds it whenever true is passed (after an unblock) so
	 * the labels match the current state. The unblock string array is used when
	 * ContactManager.hasContact reports this user. Each row is a map of name and imgId, with the
	 * icon taken from menuIcons at the same index.
	 */
	private void showMenu(boolean isBlocked) {
		if (popupMenu == null || isBlocked) {
			popupMenu = new MoreListPopup(this);
			String[] stringArray = getResources().getStringArray(
					R.array.nearby_detail_menu);
			if (ContactManager.hasContact(this, userId,
					LoginUserManager.getLoginedUserId(configuration))) {
				stringArray = getResources().getStringArray(
						R.array.nearby_detail_menu_unblock);
			}
			List<HashMap<String, Object>> nearbyMenuData = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> data = null;
			for (int i = 0; i < stringArray.length; i++) {
				data = new HashMap<String, Object>();
				data.put("name", stringArray[i]);
				data.put("imgId", menuIcons[i]);
				nearbyMenuData.add(data);
			}
			popupMenu.setData(nearbyMenuData);

			popupMenu.setOnItemClickListener(this);
			popupMenu.setAnchor(moreButton);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Carousel auto-scroll runs only while the screen is shown, resuming here and pausing in
		// onStop.
		photoCarousel.resumeAutoScroll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		photoCarousel.pauseAutoScroll();
	}

	/**
	 * Left button is hidden when the user is already a contact, found by id via ContactDao.exists
	 * or by phone number with its country prefix stripped; otherwise it offers add. Right button
	 * shows unblock when hasContact reports the user, otherwise message.
	 */
	private void updateBottomBar() {
		
		String loginUser = LoginUserManager.getLoginedUserId(configuration);
		

		if (LoginUserManager.isLogined(configuration)
				&& ContactDao.exists(
						this,
						LoginUserManager.getLoginedUserId(configuration),
						userId)) {
			bottomBarHelper.setLeftVisible(false);
		} else {
			bottomBarHelper.setLeftAsAdd();
		}
		
		if (userInfo != null) {
			String contactPhone = ContactUtils.stripCountryPrefix(
					userInfo.getUserNumber(), this);
			// With no one logged in, the phone lookup is skipped and contact stays null, so the
			// earlier left-button choice stands.
			CloudContact contact = !TextUtils.isEmpty(loginUser) ? ContactManager
					.getContactByPhone(this, contactPhone, loginUser)
					: null;
			if (contact != null)
				bottomBarHelper.setLeftVisible(false);
		}

		if (userInfo != null
				&& ContactManager.hasContact(this, userInfo.getIMSDKNumber(),
						LoginUserManager.getLoginedUserId(configuration))) {
			bottomBarHelper.setRightAsUnblock();
		} else {
			bottomBarHelper.setRightAsMessage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows from this activity's popup are handled, and the popup is closed before acting.
		if (parent == popupMenu.getListView()) {
			popupMenu.toggle();
			switch (position) {
			// Row 0 is block or unblock; both the dialog text and the direction given to
			// BlacklistTask come from hasContact, so a listed user is unblocked and any other user
			// is blocked.
			case 0:
				String normalTip = getString(R.string.block_tip);
				if (!LoginUserManager.isLogined(configuration)) {

					new Lib_DialogUtil(this, (CCMainApplication) getApplication())
							.showLoginDialog();
					return;
				}
				final String loginedUserId = LoginUserManager
						.getLoginedUserId(configuration);
				if (ContactManager.hasContact(this, userId, loginedUserId)) {
					normalTip = getString(R.string.unblock_tip);
				}
				new Lib_DialogUtil(this, (CCMainApplication) getApplication()).showNormalDialog(normalTip, new Lib_DialogUtil.ConfirmCallback() {
					
					@Override
					public void onConfirm(boolean confirmed) {
						// hasContact is evaluated again when the user confirms, so the direction
						// reflects the state at that moment.
						if (confirmed)
							new ContactActions.BlacklistTask(
									StrangerDetailActivity.this,
									loginedUserId, userId, !ContactManager
											.hasContact(
													StrangerDetailActivity.this,
													userId, loginedUserId),
									StrangerDetailActivity.this).execute();
						
					}
				});
				
				break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_contact_more:
			// showMenu(false) creates the popup only if it does not exist yet; toggle then opens
			// or closes it.
			showMenu(false);
			popupMenu.toggle();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.rl_bottom_right: {
			if (LoginUserManager.isLogined(configuration)) {
				String loginedUserId = LoginUserManager
						.getLoginedUserId(configuration);
				// A listed user is unblocked here (false means remove from the blacklist); anyone
				// else gets a chat opened.
				if (ContactManager.hasContact(this, userInfo.getIMSDKNumber(),
						loginedUserId)) {
					new ContactActions.BlacklistTask(this,
							loginedUserId, userInfo.getIMSDKNumber(), false,
							this).execute();
				} else {
					// 启动聊天界面
					Intent intent = new Intent(this, ChatActivity.class);
					// REORDER_TO_FRONT brings an existing ChatActivity forward instead of stacking
					// another.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("initData",
							true);

					// The number prefers the passed user's number, then the downloaded phone; the
					// name comes from the passed user only when it has a number, else the
					// downloaded profile, else the intent's name extra.
					if (userInfo.getUserNumber() != null) {
						intent.putExtra("cloudconstant_number",
								"" + userInfo.getUserNumber());
					} else if (remoteUserInfo != null) {
						intent.putExtra("cloudconstant_number",
								"" + remoteUserInfo.getPhonenum());
					}
					if (userInfo.getUserNumber() != null) {
						intent.putExtra("cloudconstant_name",
								"" + userInfo.getName());
					} else if (remoteUserInfo != null) {
						intent.putExtra("cloudconstant_name",
								"" + remoteUserInfo.getName());
					} else {
						intent.putExtra("cloudconstant_name",
								this.getIntent().getStringExtra("name"));
					}
					intent.putExtra("user_info", userInfo);
					this.startActivity(intent);
					finish();
				}
			} else {
				new Lib_DialogUtil(this, (CCMainApplication) getApplication()).showLoginDialog();
			}

			break;
		}
		case R.id.rl_bottom_left: {
			if (LoginUserManager.isLogined(configuration)) {
				// The friend request screen receives the user's IMSDK number and name.
				Intent intent = new Intent(this, FriendRequestActivity.class);
				intent.putExtra("cloudconstant_userid",
						userInfo.getIMSDKNumber());
				intent.putExtra("cloudconstant_name",
						userInfo.getName());
				this.startActivity(intent);
			} else {
				new Lib_DialogUtil(this, (CCMainApplication) getApplication()).showLoginDialog();
			}
			return;
		}
		}
	}

	/**
	 * panel的menu键控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key toggles the popup only once the more button has built it; the event
			// still reaches the base class.
			if (popupMenu != null)
				popupMenu.toggle();
			break;
		default:
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onBlacklistUpdated(String loginedUserId,
			String blackListUserId, Boolean isAddBlacklist, Boolean isSuccess) {
		// A successful block removes the stored contact, chat session and messages, saves a
		// minimal contact with id, phone and portrait, finishes any open chat and closes this
		// screen.
		if (isAddBlacklist) {
			if (isSuccess) {
				String currentUserId = LoginUserManager.getLoginedUserId(configuration);
				ToastUtil
						.showShortToast(
								this,
								getResources().getString(R.string.block_success),0);

				ContactDao.deleteContact(this, blackListUserId, currentUserId);

				MessageStore.deleteContactSession(this, loginedUserId,
						blackListUserId);

				MessageStore.deleteContactMessages(this, loginedUserId,
						blackListUserId);

				CloudContact ct = new CloudContact();
				ct.setUserId(blackListUserId);
				ct.setPhoneNumber(userInfo.getUserNumber());
				ct.setThumbPortraitUrl(userInfo.getPortraitUrl());
				ct.setPortraitUrl(userInfo.getPortraitUrl());
				ContactManager.saveContact(this,
						ct, currentUserId);

				ChatActivity.finishPreviousChat(this);

				finish();

			} else
				ToastUtil
						.showShortToast(
								this,
								getResources().getString(R.string.block_fail),0);
		} else {
			// A successful unblock removes the entry through ContactManager and reinserts the
			// phone-book contact matching the user's number, if one exists, with the profile
			// fields. It then rebuilds the bottom bar and menu for the new state.
			if (isSuccess) {
				String currentUserId = LoginUserManager.getLoginedUserId(configuration);
				ToastUtil
						.showShortToast(
								this,
								getResources().getString(R.string.unblock_success),0);
				
				ContactManager.deleteContact(
						this, blackListUserId, currentUserId);
				CloudContact cc = ContactUtils.getContactByPhone(this,
						userInfo.getUserNumber());
				if (cc != null) {
					cc.setUserId(blackListUserId);
					cc.setThumbPortraitUrl(userInfo.getPortraitUrl());
					cc.setPortraitUrl(userInfo.getPortraitUrl());
					cc.setRegion(userInfo.getRegion());
					cc.setNote(userInfo.getNote());
					cc.setUsername(userInfo.getName());
					cc.setGender(userInfo.getGender());
					ContactDao.insertCloudContact(this, cc, currentUserId);
				}
				updateBottomBar();
				showMenu(true);
			} else {
				ToastUtil
						.showShortToast(this, getResources()
								.getString(R.string.unblock_fail),0);
			}
		}
	}

	@Override
	public void OnClickMoreCallBack() {
		// Binds the downloaded profile into the header when its more action is clicked.
		headerView.bindUserInfo(this.remoteUserInfo);
	}

	@Override
	public void onEditCallBack(int updated, String typeId, String value) {
		
	}

	@Override
	public void onDownLoadCallBack(UserInfo usrInfo) {
		// Keeps the downloaded profile for later chat extras and the more action, then refreshes
		// the title, header and carousel.
		remoteUserInfo = usrInfo;
		titleView.setText(usrInfo.getName());
		headerView.showUserInfo(usrInfo);
		refreshHeader();
		headerView.fillUserInfo(usrInfo);
		photoCarousel.bindUser(userId, usrInfo);
		if (usrInfo != null)
		headerView.setGenderIcon(usrInfo.getGender());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task that is still running is cancelled.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);
	}

	/**
	 * Reads the profile from UserInfoCache off the UI thread and binds it to the carousel and
	 * header on the UI thread.
	 */
	public final class LoadUserInfoTask extends AsyncTask<Void, Void, UserInfo> {

		@Override
		protected final UserInfo doInBackground(Void... params) {
			UserInfo ui = UserInfoCache.getCachedUserInfo(userId);
			if (ui == null) {
				// nothing cached, request it from the server instead
				loadUserInfo();
			}
			// On a cache miss this returns null, so onPostExecute binds nothing and the server
			// result arrives through onDownLoadCallBack.
			return ui;
		}

		@Override
		protected final void onPostExecute(UserInfo uf) {
			if (uf != null) {
				remoteUserInfo = uf;
				photoCarousel.bindUser(userId, uf);
				headerView.fillUserInfo(uf);
			}
		}
	}

}
