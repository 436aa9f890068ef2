/*
 * Keeps its own copy of the grid's items and serves them to a DynamicGridView through BaseAdapter,
 * moving an item within that copy when the view reports a drag. The column count is fixed when the
 * adapter is built. Subclasses still supply the cell views. Every change made through set or
 * reorderItems calls notifyDataSetChanged, so the grid lays itself out again.
 */
package com.altetro.rebirth.view.draggrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Adapter of a DynamicGridView over a list it owns; a drag moves items within that list. */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	private final Context context;
	private final int columnCount;
	private final List<Object> items = new ArrayList<>();

	protected BaseDynamicGridAdapter(Context context, int columnCount) {
		this.context = context;
		this.columnCount = columnCount;
	}

	public Context getContext() {
		return context;
	}

	/** Replaces the items (a copy is kept). */
	public void set(List<?> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; changes made through it skip notifyDataSetChanged, so the
	 * caller must refresh the grid itself.
	 */
	public List<Object> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move with the items after a reorder and are not stable.
		return position;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public boolean canReorder(int position) {
		return position >= 0 && position < items.size();
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// The remove runs before the add, so the list is one shorter at insert time. For example,
		// moving 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
		if (newPosition < items.size()) {
			items.add(newPosition, items.remove(originalPosition));
			notifyDataSetChanged();
		}
	}
}
