/*
 * Lets the user pick a target for forwarding a message passed in through intent extras, then
 * returns that target and the payload to the caller as this activity's result. A radio group swaps
 * a recent-chats fragment and a contacts fragment in one container, and the search view sends
 * typed queries to whichever tab is checked. Circle and group pickers are started for a result,
 * and a picked id goes to forwardTo. forwardTo asks for confirmation and only then sets RESULT_OK
 * and finishes. The forward fields are read once in onCreate and read again when the confirmation
 * callback builds the result intent.
 */
package cc.velroro.circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.group.GroupListActivity;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.ui.fragment.ContactFragment;
import cc.velroro.circle.ui.fragment.RecentlyFragment;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.Lib_DialogUtil.ConfirmCallback;
import cc.velroro.circle.view.ContactSearchView;
import cc.velroro.circle.view.ContactSearchView.OnSearchActionListener;
import cc.velroro.circle.view.ContactSearchView.OnSearchTextListener;
import cc.velroro.im.xmpp.IXMPPMessage.MessageType;

public class ForwardActivity extends BaseFragmentActivity
		implements
			OnClickListener,
			OnCheckedChangeListener,
			OnSearchActionListener,
			OnSearchTextListener {
	private AndroidConfiguration configuration;
	private RadioGroup rgTitleSelector;
	private RadioButton recentlyRadio;
	private RadioButton contactsRadio;
	private Button backButton;
	private RecentlyFragment recentlyFragment;
	private ContactFragment contactFragment;
	private ContactSearchView contactSearchView;

	/**
	 * Empty defaults hold only until onCreate; getStringExtra returns null for a missing extra, so
	 * these fields may be null afterwards.
	 */
	private String forwardText = "";
	private String forwardType = "";
	private String forwardImage = "";
	private String forwardImageSource = "";
	private String[] forwardTextList = {};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward);

		configuration = new AndroidConfiguration(this);

		// Both fragments are created once and reused on every tab switch, so replace swaps the
		// same instances and onQueryChanged can call them directly.
		recentlyFragment = new RecentlyFragment();
		contactFragment = new ContactFragment();
		if (getIntent() != null) {
			forwardText = getIntent().getStringExtra("extra_forward_text");
			forwardType = getIntent().getStringExtra("extra_forward_type");
			forwardImageSource = getIntent().getStringExtra("EXTRA_FORWARD_IMG_SOURCE");
			forwardImage = getIntent().getStringExtra("EXTRA_FORWARD_IMG");
			forwardTextList = getIntent().getStringArrayExtra("extra_forward_list_text");
		}
		// The three fields are reset to empty only when both text and image source are absent;
		// forwardType and forwardTextList keep whatever was read, possibly null.
		if (forwardText == null && forwardImageSource == null) {
			forwardText = "";
			forwardImage = "";
			forwardImageSource = "";
		}

		rgTitleSelector = (RadioGroup) findViewById(R.id.rg_title_selector);
		recentlyRadio = (RadioButton) findViewById(R.id.rbtn_recently);
		contactsRadio = (RadioButton) findViewById(R.id.rbtn_contacts);
		rgTitleSelector.setOnCheckedChangeListener(this);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		// Checking the radio fires onCheckedChanged, which puts the recent fragment in place, so
		// the listener must be attached above before this line.
		recentlyRadio.setChecked(true);

		contactSearchView = new ContactSearchView(this);
		contactSearchView.setListeners(this, this);
		contactSearchView.setupGroupAndCircleItems();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from onCircleClick and 2 from onGroupClick; both read the id and
		// name under the same extra keys, and either is forwarded as a group chat. A cancelled
		// pick or an empty id leaves the screen open.
		if (resultCode == Activity.RESULT_OK) {
			String id = "";
			String name = "";
			if (requestCode == 1) {
				id = data.getStringExtra("extra_group_id");
				name = data.getStringExtra("extra_group_name");
			} else if (requestCode == 2) {
				id = data.getStringExtra("extra_group_id");
				name = data.getStringExtra("extra_group_name");
			}
			if (!TextUtils.isEmpty(id)) {
				forwardTo(id, true, name);
			}
		}
	}

	public final ContactSearchView getContactSearchView(){
		return contactSearchView;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.back :
				finish();
				break;

			default :
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Each tab change replaces the single fl_fragment container with the matching fragment
		// under a fixed tag and records the change on the back stack.
		if (checkedId == recentlyRadio.getId()) {
			fragmentTransaction.replace(R.id.fl_fragment, recentlyFragment, "mRecentlyFragment");
		} else if (checkedId == contactsRadio.getId()) {
			fragmentTransaction.replace(R.id.fl_fragment, contactFragment, "mContactFragment");
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public final void onQueryChanged(final String query) {
		// Queries go to the visible tab: recent chats when its radio is checked, otherwise
		// contacts.
		if (recentlyRadio.isChecked()) {
			recentlyFragment.search(query);
		} else {
			contactFragment.searchContacts(query);
		}
	}

	@Override
	public final void onHelperClick() {
	}

	@Override
	public final void onCircleClick() {
		Intent intent = new Intent(this, UserCircleActivity.class);
		intent.putExtra("extra_get_info", true);
		intent.putExtra("extra_show_create", false);
		// Request code 1 is matched in onActivityResult to read the picked circle.
		startActivityForResult(intent, 1);
	}

	@Override
	public final void onGroupClick() {
		Intent intent = new Intent(this, GroupListActivity.class);
		intent.putExtra("extra_get_info", true);
		// Request code 2 is matched in onActivityResult to read the picked group.
		startActivityForResult(intent, 2);
	}

	/**
	 * An empty userId does nothing. Otherwise a dialog shows the name with the send_to text, and
	 * only a confirmed answer builds the result. The payload depends on forwardType: MESSAGE adds
	 * the text list, PHOTO adds the image and its source, and any other type carries only the type
	 * string.
	 */
	public final void forwardTo(final String userId, final boolean groupChat, final String name) {
		if (!TextUtils.isEmpty(userId)) {
			CCMainApplication app = (CCMainApplication) this.getApplication();
			Lib_DialogUtil dialog = new Lib_DialogUtil(this, app);
			dialog.showMessageDialog(name, getString(R.string.send_to),
					new ConfirmCallback() {
						@Override
						public void onConfirm(final boolean confirmed) {
							if (confirmed) {
								Intent intent = new Intent();
								intent.putExtra("cloudconstant_userid", userId);
								intent.putExtra("group_chat", groupChat);
								intent.putExtra("cloudconstant_name", name);
								intent.putExtra("extra_forward_type", forwardType);
								if (MessageType.MESSAGE.toString().equals(forwardType)) {
									intent.putExtra("extra_forward_list_text", forwardTextList);
								}else if (MessageType.PHOTO.toString().equals(forwardType)) {
									intent.putExtra("EXTRA_FORWARD_IMG", forwardImage);
									intent.putExtra("EXTRA_FORWARD_IMG_SOURCE", forwardImageSource);
								}
								// Every confirmed result carries forward=true along with the
								// target id, the group flag and the name.
								intent.putExtra("forward", true);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					});
		}
	}
}
