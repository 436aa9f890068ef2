/*
 * Binds each RoleInfo to an item_popup_role row, showing its class name and a tick for the role
 * passed to setSelected.
 */
package com.altetro.rebirth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.view.quickadapter.BaseAdapterHelper;
import com.altetro.rebirth.view.quickadapter.QuickAdapter;

/**
 * 角色 (班级) 选择弹窗的列表; 与 selected 相同 (RoleInfo.equals) 的一行打勾。家长一行带孩子名字。
 */
public class PopupRoleAdapter extends QuickAdapter<RoleInfo> {
	private RoleInfo selected;

	public PopupRoleAdapter(Context context) {
		super(context, R.layout.item_popup_role);
	}

	public void setSelected(RoleInfo selected) {
		// No redraw is triggered here. A null selection ticks no row, since equals(null) is false.
		this.selected = selected;
	}

	/**
	 * Rows whose roleId is "2" show className, a space, then childUserName; other rows show the
	 * class name alone.
	 */
	@Override
	protected void convert(BaseAdapterHelper helper, RoleInfo role) {
		((TextView) helper.retrieveView(R.id.tv_name)).setText("2".equals(role.roleId) ? role.className + " " + role.childUserName : role.className);
		helper.retrieveView(R.id.iv_selected).setVisibility(role.equals(selected) ? View.VISIBLE : View.INVISIBLE);
	}
}
