/*
 * Keeps a list of items. For each position it gets a row helper from BaseAdapterHelper, which
 * reuses the recycled view's helper when there is one, passes the helper and the item to convert,
 * and returns the helper's view.
 */
package com.altetro.rebirth.view.quickadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter of one row layout; subclasses fill a row in convert. */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected final Context context;
	private final int layoutResId;
	private List<T> data = new ArrayList<>();

	public QuickAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);

	public void setList(List<T> list) {
		// The caller's list is kept, not copied; null becomes an empty list so getCount stays
		// valid.
		data = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.getView();
	}
}
