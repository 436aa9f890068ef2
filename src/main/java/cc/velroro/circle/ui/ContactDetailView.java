/*
 * Contact detail panel built on BaseInfoView in its non-chat mode. bindContact stores the contact,
 * detail type and phone entries, refreshes the contact's portrait URLs from the local contact
 * store, then appends rows chosen by detailType. Types 1 and 3 show the id with a gender icon, a
 * hidden company row and the region, and type 3 also adds the name and phone rows. Type 2 either
 * only fires the callback or shows a single phone row, and type 0, or a contact with a lookup key,
 * shows the name, phones and company. Phone rows carry their number as a view tag, and icon taps
 * open an SMS compose screen.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.CountryCodeDb;
import cc.velroro.circle.manager.ContactManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.util.ContactUtils.PhoneInfo;

import java.util.List;

public class ContactDetailView extends BaseInfoView implements View.OnClickListener {
	private CloudContact contact;
	/**
	 * Picks both the row set in bindContact and the store that refreshFromDatabase queries.
	 */
	private int detailType;
	private List<PhoneInfo> phoneEntries;
	private final String className = ContactDetailView.class.getName();
	private Configuration configuration8;
	/**
	 * Must be set before bindContact; it is called synchronously at the end of types 1 and 3, and
	 * of type 2 when the contact has a user id.
	 */
	private ContactDetailViewListener detailCallback;
	/**
	 * Must be set before bindContact to affect the tags drawn by addPhoneItems.
	 */
	private boolean friendTagEnabled = false;

	public static interface ContactDetailViewListener {
		public void onGetDetailInfoCallBack();
	}

	public void setCallback(ContactDetailViewListener dropDateInfoCallback) {
		this.detailCallback = dropDateInfoCallback;
	}

	public ContactDetailView(ContactDetailActivity activity) {
		// Passes false so that the "more" button, configuration and user info presenter exist.
		super(activity, false);
	}

	public void setFriendTagEnabled(boolean enabled) {
		friendTagEnabled = enabled;
	}

	public void bindContact(int detailType, final CloudContact contact,
			List<PhoneInfo> phoneEntries) {
		this.contact = contact;
		this.detailType = detailType;
		this.phoneEntries = phoneEntries;
		String remark = this.contact.getRemark();
		if ((remark == null || remark.equals(""))
				&& TextUtils.isEmpty(this.contact.getUsername())) {
			remark = this.contact.getPhoneNumber();
		}
		// Runs before any row is built and writes the refreshed portrait URLs into the caller's
		// CloudContact object.
		refreshFromDatabase();
		if (this.detailType == 1) {// 来自CC联系人
			String regionName = this.contact.getRegion();
			// Translates the stored region into a country name; a null region stays null and the
			// region row shows empty text.
			if (regionName != null) {
				regionName = CountryCodeDb.lookupCountryName(activity,
						regionName);
			}

			addContentView(createGenderItem(
					activity.getString(R.string.imsdk_no),
					this.contact.getUserId(), this.contact));
			// Created empty and hidden; BaseInfoView.fillUserInfo fills and reveals it later when
			// the company is known.
			this.companyView = createDetailItem(
					activity.getString(R.string.userInfo_company), "");
			this.addContentView(companyView);
			this.companyView.setVisibility(View.GONE);
			addContentView(createDetailItem(activity.getString(R.string.region),
					regionName));
			if (detailCallback != null) {
				detailCallback.onGetDetailInfoCallBack();
			}
		} else if (this.detailType == 3) {// 来自CC的联系人同时也是在手机联系人中
			String regionName = this.contact.getRegion();
			if (regionName != null) {
				regionName = CountryCodeDb.lookupCountryName(activity,
						regionName);
			}
			addContentView(createGenderItem(
					activity.getString(R.string.imsdk_no),
					this.contact.getUserId(), this.contact));
			this.companyView = createDetailItem(
					activity.getString(R.string.userInfo_company), "");
			this.addContentView(companyView);
			this.companyView.setVisibility(View.GONE);
			addContentView(createDetailItem(activity.getString(R.string.region),
					regionName));
			// Names longer than 15 characters use the fixed-height wide row; a 16-character name
			// goes wide, a 15-character one does not.
			if (!TextUtils.isEmpty(this.contact.getUsername())
					&& this.contact.getUsername().length() > 15) {
				addWideContentView(createDetailItem(
						activity.getString(R.string.name),
						this.contact.getUsername()));
			} else {
				addContentView(createDetailItem(
						activity.getString(R.string.name),
						this.contact.getUsername()));
			}
			addPhoneItems();
			if (detailCallback != null) {
				detailCallback.onGetDetailInfoCallBack();
			}
		} else if (this.detailType == 2) {// 来自手机通讯录
			if (this.contact.getUserId() != null) {
				if (detailCallback != null) {
					detailCallback.onGetDetailInfoCallBack();
				}
			} else {
				// 没有用户Id时，只显示手机通讯录里的号码

				String phone = this.contact.getPhoneNumber();
				// Icon id 0 keeps the icon invisible, so only the number text gets the tag and the
				// click listener.
				View view = createDetailItemWithIcon(
						activity.getString(R.string.mobile), phone, true, 0);
				view.findViewById(R.id.tv_content).setTag(phone);
				view.findViewById(R.id.tv_content).setOnClickListener(this);
				addContentView(view);
				moreView.setVisibility(View.GONE);
			}
		} else if (this.detailType == 0
				|| this.contact.getContactLookupKey() != null) {// 手机网络数据库添加的联系人信息

			if (!TextUtils.isEmpty(this.contact.getUsername())
					&& this.contact.getUsername().length() > 15) {
				addWideContentView(createDetailItem(
						activity.getString(R.string.name),
						this.contact.getUsername()));
			} else {
				addContentView(createDetailItem(
						activity.getString(R.string.name),
						this.contact.getUsername()));
			}
			moreView.setVisibility(View.GONE);
			addPhoneItems();
			if (!TextUtils.isEmpty(this.contact.getCompany())) {
				addContentView(createDetailItem(
						activity.getString(R.string.userInfo_company),
						this.contact.getCompany()));
			}
		}
	}

	private void addPhoneItems() {
		// A null list counts as size 0 and adds no rows.
		int phoneEntriesSize = phoneEntries != null ? phoneEntries.size() : 0;
		if (phoneEntries != null && phoneEntriesSize > 0) {
			for (int i = 0; i < phoneEntriesSize; i++) {
				// Types not listed below keep the "other" label; home and work fax share the "fax"
				// label.
				String phoneType = activity.getString(R.string.other);
				if (phoneEntries.get(i).getType() == Phone.TYPE_MOBILE) {
					phoneType = activity.getString(R.string.mobile);
				} else if (phoneEntries.get(i).getType() == Phone.TYPE_HOME) {
					phoneType = activity.getString(R.string.home_detail);
				} else if (phoneEntries.get(i).getType() == Phone.TYPE_WORK) {
					phoneType = activity.getString(R.string.work);
				} else if (phoneEntries.get(i).getType() == Phone.TYPE_FAX_HOME
						|| phoneEntries.get(i).getType() == Phone.TYPE_FAX_WORK) {
					phoneType = activity.getString(R.string.fax);
				}
				View view = createDetailItemWithIcon(phoneType, phoneEntries
						.get(i).getNumber(), true, 0);
				// The number is stored on both the icon and the text as a tag, so onClick can read
				// it from whichever view was tapped.
				view.findViewById(R.id.iv_icon).setTag(
						phoneEntries.get(i).getNumber());
				view.findViewById(R.id.iv_icon).setOnClickListener(this);
				view.findViewById(R.id.tv_content).setTag(
						phoneEntries.get(i).getNumber());
				view.findViewById(R.id.tv_content).setOnClickListener(this);
				String number = phoneEntries.get(i).getNumber();
				// A null number becomes "" so the contains check below can run on it.
				if (number == null) {
					number = "";
				}
				// The friend tag needs more than one entry, the feature turned on, a non-fax type,
				// and the contact's main number as a substring; for example "+8613800000000"
				// contains "13800000000".
				if (phoneEntriesSize > 1 && number.contains(contact.getPhoneNumber())
						&& friendTagEnabled && phoneEntries.get(i).getType() != Phone.TYPE_FAX_WORK 
						 && phoneEntries.get(i).getType() != Phone.TYPE_FAX_HOME) {
					((TextView) view.findViewById(R.id.tv_content))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.tag_imsdk_firend, 0);
				}
				addContentView(view);
			}			
		}
	}
	/**
	 * 
	 * 查询数据库更新联系人的头像Url
	 */
	final void refreshFromDatabase() {
		// The logged-in user id scopes each lookup in the local contact store.
		String userId = LoginUserManager.getLoginedUserId(configuration8);
		// Types 1 and 3 are looked up by user id, and all other types by each phone number with
		// its country prefix stripped.
		if (detailType == 1
				|| detailType == 3) {
			// userId查询数据库
			if (ContactManager.hasContact(activity, contact.getUserId(), userId)) {
				// 数据库存在这个userId
				CloudContact contactByUserId = ContactManager.getContactByUserId(activity, contact.getUserId(), userId);
				// 更新头像Url
				contact.setPortraitUrl(contactByUserId.getPortraitUrl());
				contact.setThumbPortraitUrl(contactByUserId
						.getThumbPortraitUrl());
			}
		} else {
			// 手机联系人
			if (phoneEntries != null) {
				// Each matching number overwrites the URLs again, so the last matching entry wins.
				for (int i = 0; i < phoneEntries.size(); i++) {
					// 查询phoneNumber
					String number = ContactUtils.stripCountryPrefix(
							phoneEntries.get(i).getNumber(), activity);
					if (ContactManager.hasContactByPhone(activity, number, userId)) {
						CloudContact mixedContact = ContactManager
								.getContactByPhone(activity, number, userId);
						contact.setPortraitUrl(mixedContact.getPortraitUrl());
						contact.setThumbPortraitUrl(mixedContact
								.getThumbPortraitUrl());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the icon id is handled; taps on any other view, including the number text, do
		// nothing here.
		switch (v.getId()) {
		case R.id.iv_icon:
			// Builds an smsto URI from the tagged number; ACTION_SENDTO hands it to a messaging
			// app's compose screen.
			Uri smsToUri = Uri.parse("smsto:" + v.getTag().toString());
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			activity.startActivity(sendIntent);
			break;
		}
	}

}
