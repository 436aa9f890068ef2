/*
 * Keeps one view holder per tab bar item and switches tabs by showing the chosen fragment and
 * hiding the other managed fragments in one transaction. An item must be registered with addTab
 * before selectTab can select it, and the map given to the constructor must hold a fragment under
 * that item id. Added fragments are found again by their simple class name, used as the tag, so
 * later selections reuse them. Badges on items show counts up to "99+".
 */
package cc.velroro.circle.ui.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.manager.TabHost;
import cc.velroro.circle.manager.TabViewHolder;
import cc.velroro.circle.ui.base.BaseFragment;

import java.util.List;

/*****************************************************
 * 视图切换: 1.重用已加载的 fragment 2.每次只显示一个fragment.
 ****************************************************
 **/
public final class TabManager implements TabHost {

	/**
	 * Keyed by tab bar item view id; filled only by addTab.
	 */
	private SparseArray<TabViewHolder> viewHolders = new SparseArray<TabViewHolder>();
	/**
	 * Replaced by the constructor's map, which getFragments hands back to callers.
	 */
	private SparseArray<BaseFragment> fragmentMap = new SparseArray<BaseFragment>();
	/**
	 * Returned by getCurrentTab until a registered tab is selected.
	 */
	private int currentTab = 1;

	public TabManager(Activity activity, View tabBar, FragmentManager fragmentManager, int replaceViewID,
			SparseArray<BaseFragment> map) {
		this.activity = activity;
		this.tabBar = tabBar;
		this.fragmentManager = fragmentManager;
		this.replaceViewID = replaceViewID;
		this.fragmentMap = map;
	}

	public final SparseArray<BaseFragment> getFragments() {
		return fragmentMap;
	}

	private Activity activity;
	private View tabBar;
	private FragmentManager fragmentManager;
	private int replaceViewID;

	@Override
	public final void addTab(int itemID, int imageViewID, int txtViewID, int redPointID) {
		TabViewHolder viewHolder = new TabViewHolder();
		// The three-argument overload passes 0 as the badge id; setBadgeCount and hideBadge skip
		// any holder whose badge lookup found no view.
		View view = activity.findViewById(itemID);

		viewHolder.icon = (ImageView) view.findViewById(imageViewID);
		viewHolder.label = (TextView) view.findViewById(txtViewID);
		viewHolder.badge = (TextView) view.findViewById(redPointID);
		viewHolder.view = view;

		viewHolders.put(itemID, viewHolder);

	}

	@Override
	public final void addTab(int itemID, int imageViewID, int txtViewID) {
		addTab(itemID, imageViewID, txtViewID, 0);
	}

	@SuppressLint("Recycle")
	@Override
	public final void selectTab(int tabId) {
		// Any exception while switching is swallowed, e.g. a missing map entry for the id,
		// possibly after currentTab has already changed.
		try {
			// An unregistered tabId leaves the current tab and the visible fragment unchanged.
			if (viewHolders.get(tabId) != null) {
				currentTab = tabId;
				BaseFragment tempFragment;
				int itemViewCount = viewHolders.size();
				for (int i = 0; i < itemViewCount; i++) {
					int itemId = viewHolders.keyAt(i);
					TabViewHolder holder = viewHolders.get(itemId);
					if (itemId == tabId) {
						FragmentTransaction ft = fragmentManager.beginTransaction();
						BaseFragment fragment = fragmentMap.get(tabId);
						// An already added fragment with this class-name tag is shown again;
						// otherwise the mapped fragment is added under that tag.
						if ((tempFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragment.getClass()
								.getSimpleName())) != null) {
							ft.show(tempFragment);
						} else {
							ft.add(replaceViewID, fragment, fragment.getClass().getSimpleName());
						}
						{
							// A fragment from the manager is hidden when its class name differs
							// from the selected one and matches a fragment in fragmentMap, so
							// fragments outside the map are left alone.
							List<Fragment> fragments = fragmentManager.getFragments();
							if (fragments != null) {
								for (Fragment f : fragments) {
									if (null == f)
										continue;
									if (!f.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
										int size = fragmentMap.size();
										for (int temp = 0; temp < size; temp++) {
											BaseFragment fragment2 = fragmentMap.valueAt(temp);
											if (fragment2.getClass().getSimpleName().equals(f.getClass().getSimpleName())) {
												ft.hide(f);
											}
										}
									}
								}
							}
						}
						// The commit runs later on the main thread; the item highlights below
						// change right away.
						ft.commit();
						holder.icon.setSelected(true);
						holder.label.setSelected(true);
					} else { // 置灰
						// Every other registered item is unselected, so only the chosen item
						// appears selected.
						holder.icon.setSelected(false);
						holder.label.setSelected(false);
					}
				}

			} else {
				return;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public final void showTabs() {
		tabBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void hideTabs() {
		tabBar.setVisibility(View.GONE);
	}

	@Override
	public final int getCurrentTab() {
		return currentTab;
	}

	@Override
	public final void setBadgeCount(int position, int num) {
		TabViewHolder viewHolder = viewHolders.get(position);
		if (null != viewHolder && null != viewHolder.badge) {
			viewHolder.badge.setVisibility(View.VISIBLE);
			// Counts from 1 to 98 are shown as they are and 99 or more as "99+", e.g. 120 shows
			// "99+"; zero or a negative count makes the badge visible but keeps its previous text.
			if (num > 0 && num < 99) {
				viewHolder.badge.setText(num + "");

			} else if (num >= 99) {
				viewHolder.badge.setText("99+");
			}
		}
	}

	@Override
	public final void hideBadge(int position) {
		TabViewHolder viewHolder = viewHolders.get(position);
		if (null != viewHolder && null != viewHolder.badge) {
			viewHolder.badge.setVisibility(View.GONE);
		}

	}

}
