/*
 * Shows a detail page for a support team. When the bottom bar is tapped, a logged-in user gets a
 * chat opened with the team id and name taken from string resources, and anyone else gets the
 * login dialog.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.xmpp.ChatActivity;

public class IMSDKTeamDetailActivity extends BaseActivity
		implements
			OnClickListener {
	private Configuration configuration;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_imsdkteam);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_back :
				finish();
				break;

			case R.id.rl_bottom :{
				// The configuration is created lazily on the first tap and reused for later login
				// checks.
				if (configuration == null) {
					configuration = new AndroidConfiguration(this);
				}
				if (LoginUserManager.isLogined(configuration)) {
					Intent intent = new Intent(this, ChatActivity.class);
					// Both the chat target id and its display name come from string resources, so
					// this screen always opens the same conversation.
					intent.putExtra("cloudconstant_userid", getString(R.string.imsdk_team_id));
					intent.putExtra("cloudconstant_name", getString(R.string.imsdk_team));
					startActivity(intent);
				} else {
					CCMainApplication app = (CCMainApplication) this.getApplication();
					Lib_DialogUtil dialog = new Lib_DialogUtil(this, app);
					dialog.showLoginDialog();
				}
				break;
			}

			default :
				break;
		}
	}
}
