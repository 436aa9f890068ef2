package com.altetro.rebirth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.RoleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色 (班级) 选择弹窗的列表; 与 selected 相同 (RoleInfo.equals) 的一行打勾。家长一行带孩子名字。
 */
public class PopupRoleAdapter extends BaseAdapter {
	private final Context context;
	private List<RoleInfo> list = new ArrayList<RoleInfo>();
	private RoleInfo selected;

	public PopupRoleAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<RoleInfo> list) {
		this.list = list == null ? new ArrayList<RoleInfo>() : list;
		notifyDataSetChanged();
	}

	public void setSelected(RoleInfo selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_role, parent, false);
		}
		RoleInfo role = list.get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText("2".equals(role.roleId) ? role.className + " " + role.childUserName : role.className);
		((ImageView) convertView.findViewById(R.id.iv_selected))
				.setVisibility(role.equals(selected) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
