/*
 * Feeds an ExpandableListView a two-level tree given to setList. Each top DeptInfo is a group row
 * with an open or closed arrow, and the DeptInfo objects in its list field are its child rows.
 * Child rows reuse TickListAdapter.tickRow, so they look like the flat pickers, and a child is
 * ticked when selectedList contains an equal item.
 */
package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * The school's department tree: groups are the top nodes (grades), children their list (classes);
 * chosen classes are ticked.
 */
public class DeptAdapter extends BaseExpandableListAdapter {
	private final Context context;
	/**
	 * Held by reference, not copied. A group whose list is null simply has no children.
	 */
	private List<DeptInfo> groups;
	/**
	 * Setting this does not call notifyDataSetChanged, so new ticks appear only when the list next
	 * redraws, for example after setList.
	 */
	private List<DeptInfo> selectedList;

	public DeptAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<DeptInfo> list) {
		this.groups = list;
		notifyDataSetChanged();
	}

	public void setSelectedList(List<DeptInfo> selectedList) {
		this.selectedList = selectedList;
	}

	@Override
	public int getGroupCount() {
		return Utils.listIsNullOrEmpty(groups) ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<DeptInfo> children = groups.get(groupPosition).list;
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).list.get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so the list does not rely on ids
	 * surviving a change of data.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows are inflated once and then recycled. Only the name and the arrow are rebound
		// on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dept_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_dept_name)).setText(groups.get(groupPosition).deptName);
		((ImageView) convertView.findViewById(R.id.iv_tag))
				.setImageResource(isExpanded ? R.drawable.icon_tag_open : R.drawable.icon_tag_close);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		DeptInfo item = (DeptInfo) getChild(groupPosition, childPosition);
		return TickListAdapter.tickRow(context, convertView, item.deptName,
				selectedList != null && selectedList.contains(item));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on class rows reach the list's child-click listener.
		return true;
	}
}
