/*
 * Binds one Member search result into the contact child row, showing the avatar, the nickname and
 * a bracketed role label. The divider is hidden and the dial icon is shown.
 */
package com.altetro.rebirth.activity.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.quickadapter.BaseAdapterHelper;
import com.altetro.rebirth.view.quickadapter.QuickAdapter;

public class ContactSearchAdapter extends QuickAdapter<Member> {
	public ContactSearchAdapter(Context context) {
		super(context, R.layout.item_contact_child);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, Member item) {

		ImageView iv_contact_head = (ImageView) helper
				.retrieveView(R.id.iv_contact_head);
		TextView tv_name = (TextView) helper.retrieveView(R.id.tv_name);
		TextView tv_role = (TextView) helper.retrieveView(R.id.tv_role);
		View view_line = helper.retrieveView(R.id.view_line);
		ImageView iv_dial = (ImageView) helper.retrieveView(R.id.iv_dial);

		view_line.setVisibility(View.GONE);
		iv_dial.setVisibility(View.VISIBLE);
		
		ImageLoaderUtils.displayImg(context, iv_contact_head,
				item.avatarUrl, null,
				R.drawable.default_avatar);
		tv_name.setText(item.nickName);

		String roleName = "";
		// For roleType "3", each subject name and then 班主任 (when isClassLeader is 1) are appended,
		// each followed by a slash, and the last slash is cut. For example, 语文 and 数学 plus class
		// leader give "[语文/数学/班主任]". With neither, the label stays empty and shows as "[]".
		if ("3".equals(item.roleType)) {
			// 教师
			if (!Utils.listIsNullOrEmpty(item.teachingList)) {
				for (TeachSubject teachSubject : item.teachingList) {
					roleName += teachSubject.subjectName + "/";
				}
			}
			if (item.isClassLeader == 1) {
				roleName += "班主任/";
			}

			if (!Utils.isEmpty(roleName)) {
				roleName = roleName.substring(0, roleName.length() - 1);
			}

		} else {
			// 家长

			roleName = "家长";
		}
		tv_role.setText("[" + roleName + "]");

	}
}
