/*
 * Shows a grid of share targets built by ShareAppManager from the logged-in user's invite text and
 * invite link. A click on the cancel button or on the background layout closes the activity, and
 * so does the onShare callback from the manager. With no logged-in user, both values stay empty
 * strings.
 */
package cc.velroro.circle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.ShareAppManager;
import cc.velroro.circle.ui.base.BaseActivity;

/**
 * 分享到
 *
 */
public class SharePlatformActivity extends BaseActivity implements View.OnClickListener, ShareAppManager.ShareCallback{

	private ShareAppManager shareManager;
	private GridView gridView;
	/**
	 * 邀请文本内容
	 */
	private String inviteDesc = "";

	/**
	 * 邀请链接
	 */
	private String inviteUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_platform);

        Configuration configuration = new AndroidConfiguration(this);
        User user = LoginUserManager.getLoginedUser(configuration);
		// A null user leaves inviteDesc and inviteUrl as empty strings, and these are passed to
		// the manager unchanged.
		if(user!=null){
			inviteDesc = user.getInviteDesc();
			inviteUrl = user.getInviteUrl();
		}

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.main_layout).setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gv_share_app);
		shareManager = new ShareAppManager(this, inviteDesc, inviteUrl, this);
		gridView.setAdapter(shareManager.getAdapter());

	}


	/**
	 * Only the cancel button and the main layout use this listener, so either one closes the
	 * activity without an id check.
	 */
	@Override
	public void onClick(View view) {
		this.finish();
	}

	@Override
	public final void onShare() {
		finish();
	}
}
