/*
 * Opens the circle member list screen for result when the member strip of a `CircleInfoPanel` is
 * clicked.
 */
package cc.velroro.circle.circle;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import cc.velroro.circle.ui.circle.CircleMemberListActivity;

import java.util.ArrayList;

final class MemberListClickListener implements View.OnClickListener {
	
	final CircleInfoPanel panel;
	MemberListClickListener(CircleInfoPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void onClick(View v) {
		// With no logged-in user the deleted-state check is skipped and the list opens; otherwise
		// it opens only when the circle is not deleted for that user.
		if (this.panel.loginUser == null || !this.panel.operations.isCircleBeDelState(
				this.panel.loginUser.getUserId(), 
				this.panel.circleInfo.getGroupId())) {
			Intent intent = new Intent(panel.activity, CircleMemberListActivity.class);
			intent.putParcelableArrayListExtra("extra_memeber_list", 
					(ArrayList<? extends Parcelable>) this.panel.circleInfo.getMembers());
			intent.putExtra("extra_circle_founder", this.panel.circleInfo.getFounderId());
			intent.putExtra("extra_circle_id", this.panel.circleInfo.getGroupId());
			// Request code 4 identifies this result in the activity's `onActivityResult`.
			panel.activity.startActivityForResult(intent, 4);
		}
	}
}
