/*
 * Shows a ListView of MenuItems in a focusable PopupWindow 150 dp wide, dropped below an anchor.
 * MenuAdapter reads the menuList field on every call, so a list set with setMenuList takes effect
 * after its notify. Icon and text colour settings are read only when rows are built. A click
 * closes the popup before the listener gets the row's MenuItem.
 */
package com.altetro.rebirth.view.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A drop-down menu under an anchor view; a click reports the chosen MenuItem and closes it. */
public class DropPopMenu {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem);
	}

	private final Context context;
	private final PopupWindow popupWindow;
	private final MenuAdapter adapter = new MenuAdapter();
	/**
	 * Held by reference, not copied; a list changed later without setMenuList does not refresh the
	 * rows.
	 */
	private List<MenuItem> menuList = new ArrayList<>();
	private boolean showIcon;
	private int itemTextColor = 0xFF333333;
	private OnItemClickListener listener;

	public DropPopMenu(Context context) {
		this.context = context;
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is already closed when the listener runs.
				popupWindow.dismiss();
				if (listener != null) {
					// The list has no header row, so the position indexes menuList directly.
					listener.onItemClick(parent, view, position, id, menuList.get(position));
				}
			}
		});
		// 150 dp converted to pixels.
		int width = (int) (150 * context.getResources().getDisplayMetrics().density);
		// The popup is focusable, so it takes input focus while shown.
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	public void setIsShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public void setItemTextColor(int color) {
		itemTextColor = color;
	}

	public void setMenuList(List<MenuItem> menuList) {
		this.menuList = menuList;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// Gravity.END lines the popup's end edge up with the anchor's end edge.
		popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public MenuItem getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the MenuItem, so the listener's id argument is that item's id.
			return menuList.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This adapter only ever creates TextViews, so a recycled view can be cast.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
				tv = new TextView(context);
				tv.setPadding(pad, pad, pad, pad);
				tv.setCompoundDrawablePadding(pad);
				tv.setGravity(Gravity.CENTER_VERTICAL);
			}
			MenuItem item = getItem(position);
			tv.setText(item.getTitle());
			tv.setTextColor(itemTextColor);
			// Passing 0 sets no drawable, which is how showIcon false hides icons.
			tv.setCompoundDrawablesWithIntrinsicBounds(showIcon ? item.getIcon() : 0, 0, 0, 0);
			return tv;
		}
	}
}
