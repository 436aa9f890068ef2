/*
 * Base for the flat single-column pickers. Subclasses supply a label and may redefine ticked, and
 * getView passes both to tickRow. tickRow is static and package-visible so DeptAdapter can draw
 * its child rows the same way.
 */
package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * A list of names, each with a tick when it is in the selected list (by equals).
 */
public abstract class TickListAdapter<T> extends BaseAdapter {
	protected final Context context;
	private List<T> list;
	/**
	 * Held by reference. Membership is tested with contains, so ticks depend on the item type's
	 * equals.
	 */
	private List<T> selectedList;

	public TickListAdapter(Context context) {
		this.context = context;
	}

	protected abstract String label(T item);

	protected boolean ticked(T item) {
		return selectedList != null && selectedList.contains(item);
	}

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelectedList(List<T> selectedList) {
		this.selectedList = selectedList;
		// Unlike DeptAdapter, a new selection redraws the list at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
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
		// getCount returns 0 for a null list, so no row is requested then.
		T item = list.get(position);
		return tickRow(context, convertView, label(item), ticked(item));
	}

	/** Fills a row of item_resource_range (inflated when convertView is null): a name and a tick. */
	static View tickRow(Context context, View convertView, String label, boolean ticked) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_range, null);
			// The class-name view is hidden only at inflation; a row recycled from this method
			// already has it gone.
			convertView.findViewById(R.id.tv_class_name).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_type_name)).setText(label);
		convertView.findViewById(R.id.iv_select).setVisibility(ticked ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
