/*
 * Builds and drives the overflow menu of a contact detail screen. resolveContact must run first:
 * it classifies the contact and stores both the contact and its type, and showMenu uses them to
 * build a popup once and then toggle it. Menu clicks map to remark, system edit, block or unblock,
 * and delete; all but edit check login first, and block and delete also ask for confirmation.
 * Deletion and blacklist work runs in ContactActions tasks that report back through
 * onFriendDeleted and onBlacklistUpdated, which update the local contact and message stores and
 * then finish the screen or rebuild the menu.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactActions;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.ui.RemarkActivity;
import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.MoreListPopup;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactMenuManager implements AdapterView.OnItemClickListener, ContactActions.DeleteFriendListener, ContactActions.BlacklistListener{
	/**
	 * Cast to Activity to start screens and to finish, so it must be an Activity; the separate
	 * activity field is used only to reach the Application for dialogs.
	 */
	private Context context;
	/**
	 * Built once by showMenu and reused; only a successful unblock rebuilds it.
	 */
	private MoreListPopup menuDialog;
	/**
	 * Set by resolveContact and read by every menu action, which all take it as non-null.
	 */
	private CloudContact contact;
	// 3: cloud user in local contacts, 1: cloud user only, 2: not found, 0: local contact not yet matched
	private int contactType;
	private final Configuration configuration;
	/**
	 * Optional; notified only after a successful unblock.
	 */
	private ShieldCallback shieldCallback;
	private Activity activity;
	/**
	 * Kept so the popup can be rebuilt on the same anchor after an unblock.
	 */
	private View anchorView;
	/**
	 * Icons run in menu order and are read at the same index as the string arrays in
	 * createMenuDialog, so each string array may be no longer than its icon array: cloud-only has
	 * remark, block and delete; the full set adds edit at index 1; local-only has just edit.
	 */
	private int[] cloudMenuIcons = {R.drawable.remark,R.drawable.block,R.drawable.del};
	private int[] fullMenuIcons = {R.drawable.remark,R.drawable.edit,R.drawable.block,R.drawable.del};
	private int[] editMenuIcons = {R.drawable.edit};
	/**
	 * Passed as the phone argument of the ContactManager phone lookups in toggleBlock.
	 */
	private String cachedUserId;
	public ContactMenuManager(Context context,Configuration configuration, ShieldCallback shieldCallback, Activity activity) {
		this.context = context;
		this.configuration = configuration;
		this.shieldCallback = shieldCallback;
		this.activity = activity;
	}
	/**
	 * Lets the owning screen react after a contact is removed from the blacklist.
	 */
	public interface ShieldCallback {
		public void onRemoveShieldCallback();
	}

	public void setCachedUserId(String id) {
		this.cachedUserId = id;
	}

	/**
	 * The type and uid only matter on the first call; later calls ignore them and toggle the
	 * cached popup.
	 */
	public void showMenu(int contactType, String uid, View anchorView) {
		if (menuDialog == null)
			menuDialog = createMenuDialog(contactType, uid, anchorView);
		menuDialog.toggle();
	}

	/**
	 * Builds the items as maps with name and imgId keys for MoreListPopup. For types 3 and 1, when
	 * ContactManager.hasContact finds the contact's user id under uid, the _unblock string array
	 * replaces the normal one, so the block entry reads as unblock. Every other type, including 0
	 * and 2, gets only the edit entry.
	 */
	private MoreListPopup createMenuDialog(int contactType, String uid, View anchorView) {
		this.anchorView = anchorView;

		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		String[] tParam;
		if (contactType == 3) {
			tParam = context.getResources().getStringArray(R.array.contact_detail_cloudandcontact);
			if (ContactManager.hasContact(context, contact.getUserId(), uid)) {
				tParam = context.getResources().getStringArray(R.array.contact_detail_cloudandcontact_unblock);
			}
			for (int i = 0; i < tParam.length; i++){
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("name", tParam[i]);
				hash.put("imgId", fullMenuIcons[i]);
				items.add(hash);
			}
		} else if (contactType == 1) {
			tParam = context.getResources().getStringArray(R.array.contact_detail_cloud);
			if (ContactManager.hasContact(context, contact.getUserId(), uid)) {
				tParam = context.getResources().getStringArray(R.array.contact_detail_cloud_unblock);
			}
			for (int i = 0; i < tParam.length; i++) {
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("name", tParam[i]);
				hash.put("imgId", cloudMenuIcons[i]);
				items.add(hash);
			}
		} else {
			tParam = context.getResources().getStringArray(R.array.contact_detail_contact);
			for (int i = 0; i < tParam.length; i++){
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("name", tParam[i]);
				hash.put("imgId", editMenuIcons[i]);
				items.add(hash);
			}
		}

		menuDialog = new MoreListPopup(context);
		menuDialog.setData(items);
		menuDialog.setOnItemClickListener(this);
		menuDialog.setAnchor(anchorView);

		return menuDialog;
	}

	/**
	 * Checks identifiers in the order contactId, lookupKey, number. With a contactId, a stored
	 * cloud record gives 3 if it has a phone-book lookup key and 1 if not, and no record gives 2.
	 * With a lookupKey, a stored record gives 3; otherwise the phone-book entry is used and the
	 * type stays 0. With only a number, a phone-book match stays 0 unless a stored record shares
	 * its lookup key, which gives 3. With no phone-book match, a stored phone lookup gives 1, and
	 * failing that 2.
	 */
	public CloudContact resolveContact(String UserId, String contactId, String lookupKey, String number) {
		CloudContact contact = null;
		int contactType = 0;
		if (!TextUtils.isEmpty(contactId)) {
			contact = ContactDao.getContactByUserId(context, contactId, UserId);
			if (contact != null) {
				if (!TextUtils.isEmpty(contact.getContactLookupKey()))
					contactType = 3;
				else
					contactType = 1;
			} else
				contactType = 2;
		} else if (!TextUtils.isEmpty(lookupKey)) {
			contact = ContactDao.findByLookupKey(context, lookupKey, UserId);
			if (contact == null) {
				contact = ContactUtils.getContactByLookup(context, lookupKey);
			} else
				contactType = 3;
		} else {
			if (TextUtils.isEmpty(number)) {
				contactType = 2;
			} else {
				contact = ContactUtils.getContactByPhone(context, number);
				if (contact != null) {
					CloudContact existed = ContactDao.findByLookupKey(context,
							contact.getContactLookupKey(), UserId);
					if (existed != null) {
						contact = existed;
						contactType = 3;
					}
				} else {
					contact = ContactDao.findContactByPhone(context, number, UserId);
					if (contact != null) {
						contactType = 1;
					} else {
						contactType = 2;
					}
				}
			}
		}
		
		// Type 0 means a phone-book contact with no cloud match yet, so a second lookup by number
		// with the country prefix stripped can still find one. Example: a number whose phone-book
		// entry has no stored record, but which matches a ContactManager entry after stripping,
		// becomes type 3, and the contact takes that entry's user id, note and region.
		if (contactType == 0) {
			String noCountryNumber = ContactUtils.stripCountryPrefix(number,
					context);
			CloudContact tmpContact = ContactManager.getContactByPhone(context,
					noCountryNumber, UserId);
			if (tmpContact != null) {
				contactType = 3;
				contact.setUserId(tmpContact.getUserId());
				contact.setNote(tmpContact.getNote());
				contact.setRegion(tmpContact.getRegion());
			}
		}
        // The type is written into the contact too, so code holding only the returned object can
        // read it.
        this.contactType = contactType;
        if(contact!=null)contact.setContactType(this.contactType);
        this.contact = contact;
        return contact;
	}
	/**
	 * Only contacts with a positive phone-book id open the system editor; for others the click
	 * does nothing.
	 */
	private void editContact() {
		if (contact.getContactId() > 0) {
			Intent view = new Intent(Intent.ACTION_EDIT);
			view.setData(ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
			context.startActivity(view);
		}
	}
	/**
	 * Passes the remark if set, otherwise the username, as the name, plus the user id; the result
	 * returns to the hosting activity under request code 100. Without login the login dialog
	 * appears instead.
	 */
	private void openRemark() {
		if (LoginUserManager.isLogined(configuration)) {
			Intent intent = new Intent(context, RemarkActivity.class);
			if (contact != null && !TextUtils.isEmpty(contact.getRemark()))
				intent.putExtra("cloudconstant_name", contact.getRemark());
			else
				intent.putExtra("cloudconstant_name", contact.getUsername());
			intent.putExtra("cloudconstant_userid", contact.getUserId());
			((Activity) context).startActivityForResult(intent, 100);
		} else {
			new Lib_DialogUtil(context, (CCMainApplication) activity.getApplication())
					.showLoginDialog();
		}
	}
	/**
	 * Type 1 (cloud-only) is deleted as a friend through DeleteFriendTask, using the logged-in id
	 * from configuration. Every other type is instead blacklisted through BlacklistTask with block
	 * set to true and the given loginUid. Each path confirms with its own text and reports back to
	 * this object.
	 */
	private void confirmDelete(int contactType, final String loginUid) {
		if (LoginUserManager.isLogined(configuration)) {
            if(contactType == 1){
            	new Lib_DialogUtil(context, (CCMainApplication) activity.getApplication()).showNormalDialog(context.getString(R.string.del_tip), new Lib_DialogUtil.ConfirmCallback() {
    				@Override
    				public void onConfirm(boolean confirm) {
    					if (confirm) {
    						new ContactActions.DeleteFriendTask((Activity) context, LoginUserManager
    								.getLoginedUserId(configuration), contact.getUserId(),
    								ContactMenuManager.this).execute();
    					}

    				}
    			});
            }else{
            	new Lib_DialogUtil(context, (CCMainApplication) activity.getApplication()).showNormalDialog(context.getString(R.string.del_contact_tip), new Lib_DialogUtil.ConfirmCallback() {
    				@Override
    				public void onConfirm(boolean confirm) {
    					if (confirm) {
    						new ContactActions.BlacklistTask((Activity) context, loginUid,
    							contact.getUserId(), true,
    							ContactMenuManager.this).execute();
    					}

    				}
    			});
            }
		} else {
			new Lib_DialogUtil(context, (CCMainApplication) activity.getApplication())
					.showLoginDialog();
		}
	}

	/**
	 * Public entry to the block toggle for callers outside the menu.
	 */
	public void blockContact(String loginUid){
		toggleBlock(loginUid);
	}

	/**
	 * Picks the direction from current state. If ContactManager holds the contact by user id, or
	 * by cachedUserId as phone, the unblock prompt is shown and the task runs with false;
	 * otherwise it runs with true to block. This state is read when the dialog is built, before
	 * the login check.
	 */
	private void toggleBlock(final String loginUid) {
		String blockTip = context.getString(R.string.block_tip);
		boolean isBlock= false;
		if (ContactManager.hasContact(context, contact.getUserId(),loginUid) || ContactManager.hasContactByPhone(context, cachedUserId, loginUid)) {
			isBlock = true;
			blockTip = context.getString(R.string.unblock_tip);
		}
		if (LoginUserManager.isLogined(configuration)) {
			final boolean block = isBlock;
			new Lib_DialogUtil(context,(CCMainApplication) activity.getApplication())
					.showNormalDialog(blockTip, new Lib_DialogUtil.ConfirmCallback() {
						@Override
						public void onConfirm(boolean joinBlack) {
							if (joinBlack) {
								// A contact without a user id falls back to the ContactManager
								// entry found by cachedUserId; if that id is also empty, nothing
								// is sent.
								String contactFriendId = contact.getUserId();
								if (TextUtils.isEmpty(contactFriendId)) {
									contactFriendId = ContactManager
											.getContactByPhone(context, cachedUserId, loginUid)
											.getUserId();
								}
								if (!TextUtils.isEmpty(contactFriendId)) {
									new ContactActions.BlacklistTask((Activity) context, loginUid,
											contactFriendId, !block,
											ContactMenuManager.this).execute();
								}
							}

						}
					});
		} else {
			new Lib_DialogUtil(context, (CCMainApplication) activity.getApplication())
					.showLoginDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks from a list with id R.id.listview are ignored. For others the popup is closed
		// first, then the position maps to an action in the order of the icon arrays.
		if (parent.getId() != R.id.listview) {
			menuDialog.toggle();
			if (contactType == 3) {
				switch (position) {
				case 0:
					openRemark();
					break;
				case 1:
					editContact();
					break;
				case 2:
					toggleBlock(LoginUserManager.getLoginedUserId(configuration));
					break;
				case 3:
					// confirmDelete gets type 3 here, so it takes the blacklist path, not friend
					// deletion.
					confirmDelete(contactType, LoginUserManager.getLoginedUserId(configuration));
					break;
				default:
					break;
				}
			} else if (contactType == 1) {
				switch (position) {
				case 0:
					openRemark();
					break;
				case 1:
					toggleBlock(LoginUserManager.getLoginedUserId(configuration));
					break;
				case 2:
					// Type 1 takes the friend-deletion path.
					confirmDelete(contactType, LoginUserManager.getLoginedUserId(configuration));
					break;
				default:
					break;
				}
			} else {
				// Types 0 and 2 offer only editing, at position 0.
				switch (position) {
				case 0:
					editContact();
					break;
				default:
					break;
				}
			}

		}

	}

	@Override
	public void onFriendDeleted(String uid, String friendid,Boolean isFriendDelete) {
		if(!isFriendDelete){
			ToastUtil.showShortToast(context,
					context.getResources().getString(
							R.string.del_friend_fail), 0);
		}else{
			ToastUtil.showShortToast(context,
					context.getResources().getString(
							R.string.del_friend_success), 0);
			ContactDao.deleteContact(context, friendid, uid);
			MessageStore.deleteContactSession(context, uid, friendid);
			MessageStore.deleteContactMessages(context, uid, friendid);
			ChatActivity.finishPreviousChat((Activity) context);
			((Activity) context).finish();
			
		}
	}


	@Override
	public void onBlacklistUpdated(String uid, String contactId, Boolean isBlock,Boolean isBlockSuccess) {
		// A successful block clears the stored cloud record, session and messages. It then saves
		// the contact into ContactManager, the same store toggleBlock checks to choose unblock,
		// and finishes the screen.
		if (isBlock) {
			if(!isBlockSuccess){
				ToastUtil.showShortToast(context,
						context.getResources().getString(
								R.string.block_fail), 0);
			}else{
				ToastUtil.showShortToast(context,
						context.getResources().getString(
								R.string.block_success), 0);
				ContactDao.deleteContact(context, contactId, uid);
				MessageStore.deleteContactSession(context, uid, contactId);
				MessageStore.deleteContactMessages(context, uid,
						contactId);
				ContactManager.saveContact(context, contact,
						LoginUserManager.getLoginedUserId(configuration));
				ChatActivity.finishPreviousChat((Activity) context);
				((Activity) context).finish();
			}
		} else {
			if(!isBlockSuccess){
				ToastUtil.showShortToast(context,
						context.getResources().getString(
								R.string.unblock_fail), 0);
			}else{
				// A successful unblock reverses that: the ContactManager entry is removed, and the
				// contact, given contactId as its user id, is stored again as a cloud contact. The
				// menu is rebuilt so the entry reads as block again, the callback runs and a
				// contact sync starts.
				String loginUserId = LoginUserManager.getLoginedUserId(configuration);
				ToastUtil.showShortToast(context,
						context.getResources().getString(
								R.string.unblock_success), 0);
				ContactManager.deleteContact(context, contactId,
						loginUserId);
				contact.setUserId(contactId);
				ContactDao.insertCloudContact(context, contact, loginUserId);
				menuDialog = createMenuDialog(contactType, loginUserId, anchorView);
				if (shieldCallback != null) {
					shieldCallback.onRemoveShieldCallback();
				}
				new ContactSyncManager(context, configuration).startSync(true);
			}
		}
	}
}
