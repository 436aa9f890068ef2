/*
 * Handles a click on the founder row of a `CircleInfoPanel`. When a user is logged in,
 * `operations` and `circleInfo` are both set, and the circle is not in the deleted state for the
 * logged-in user, it opens the contact-detail activity that the application returns for the target
 * id. When no user is logged in, it shows the login dialog instead. The detail screen gets the
 * logged-in user's id if that user founded the circle, and the founder's id otherwise.
 */
package cc.velroro.circle.circle;

import android.content.Intent;
import android.view.View;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.Lib_DialogUtil;

final class FounderClickListener implements View.OnClickListener {
	
	/**
	 * The panel whose fields are read on every click, not copied at construction, so a later
	 * `bind` is seen here.
	 */
	final CircleInfoPanel panel;
	FounderClickListener(CircleInfoPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void onClick(View v) {
		// Login state is checked against the panel's configuration, not against the cached
		// `loginUser`.
		if (LoginUserManager.isLogined(this.panel.configuration)) {
			if (this.panel.operations != null) {
				if (this.panel.circleInfo != null) {
					// The deleted-state check uses the `loginUser` captured when the panel was
					// constructed, which must not be null on this path.
					if (!this.panel.operations.isCircleBeDelState(
							this.panel.loginUser.getUserId(), 
							this.panel.circleInfo.getGroupId())) {
						// 查看创建者详细，判断创建者是当前用户还是通讯录中联系人还是其他联系人
						if (this.panel.circleInfo.getFounderId() != null 
								&& this.panel.circleInfo.getFounderId().equals(this.panel.loginUser.getUserId())) {
							//当前用户详细
							Class<?> activityClass = ((CCMainApplication)panel.activity.getApplication())
									.getContactDetailActivity(this.panel.loginUser.getUserId());
							Intent intent = new Intent(panel.activity, activityClass);
							intent.putExtra("cloudconstant_userid", 
									this.panel.loginUser.getUserId());
							panel.activity.startActivity(intent);
						} else if (ContactDao.exists(panel.activity, this.panel.circleInfo.getFounderId(), 
								LoginUserManager.getLoginedUserId(this.panel.configuration))) {
							//通讯录中联系人详细
							Class<?> activityClass = ((CCMainApplication)panel.activity.getApplication())
									.getContactDetailActivity(this.panel.circleInfo.getFounderId());
							Intent intent = new Intent(panel.activity, activityClass);
							intent.putExtra("cloudconstant_userid", 
									this.panel.circleInfo.getFounderId());
							panel.activity.startActivity(intent);
						} else {
							//其他联系人详细
							Class<?> activityClass = ((CCMainApplication)panel.activity.getApplication())
									.getContactDetailActivity(this.panel.circleInfo.getFounderId());
							Intent intent = new Intent(panel.activity, activityClass);
							intent.putExtra("cloudconstant_userid", 
									this.panel.circleInfo.getFounderId());
							panel.activity.startActivity(intent);
						}
					}
				}
			}
		} else {
			// Reached only when no user is logged in; the other failed checks end silently with no
			// feedback.
			new Lib_DialogUtil(panel.activity, (CCMainApplication)panel.activity.getApplication())
						.showLoginDialog();
		}
	}
}
