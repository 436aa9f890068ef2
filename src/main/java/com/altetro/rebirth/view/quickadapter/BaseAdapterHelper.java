/*
 * A helper is created with each new row view and stored as that view's tag, so a recycled view
 * leads back to the same helper and its cache.
 */
package com.altetro.rebirth.view.quickadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Holds one row view of a QuickAdapter and caches the child views looked up in it. */
public class BaseAdapterHelper {

	private final SparseArray<View> views = new SparseArray<>();
	private final View view;

	private BaseAdapterHelper(View view) {
		this.view = view;
		view.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutResId) {
		if (convertView == null) {
			return new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false));
		}
		// convertView must be a view this class made, since its tag is cast back to a helper.
		return (BaseAdapterHelper) convertView.getTag();
	}

	View getView() {
		return view;
	}

	public View retrieveView(int viewId) {
		View v = views.get(viewId);
		// Lookups are cached by id; an id that is not found stays uncached and is searched again
		// next time.
		if (v == null) {
			v = view.findViewById(viewId);
			views.put(viewId, v);
		}
		return v;
	}
}
