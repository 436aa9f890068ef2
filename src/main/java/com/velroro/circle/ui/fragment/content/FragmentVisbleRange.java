/*
 * Sets the top title fragment to the visible_tx_title text, then builds this page's body from a
 * BaseChildView subclass. UIParserUtil supplies that subclass, which is created through reflection
 * with this fragment as its constructor argument. Before building, InitData reads the current
 * visible type and scope list from the top title fragment's bundle into dataMap. The child view
 * receives dataMap before initView runs. Any failure while building is logged and replaced by an
 * empty child view.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velroro.circle.R;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.base.BaseChildView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class FragmentVisbleRange extends BaseFragment {

	/**
	 * Message code for refresh; the shown code never sends it.
	 */
	public static int MSG_REFRESH=1;
	public static String MAPKEY_DEFAULT_VISIBLETYPE = "MAPKEY_DEFAULT_VISIBLETYPE";
	public static String MAPKEY_DEFAULT_VISIBLESCOPELIST = "MAPKEY_DEFAULT_VISIBLESCOPELIST";

	private BaseChildView view;
	/**
	 * Defaults passed to the child view, keyed by the two MAPKEY_ constants. Only InitData fills
	 * it.
	 */
	private Map<String, Object> dataMap;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Map<String, Object> dateMap = new HashMap<String, Object>();
		dateMap.put("KEY_VISIBLERANGE_TITLE",
				systemBaseFrag.getString(R.string.visible_tx_title));

		systemBaseFrag.setOrUpdateFragmentBundle(
				FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE,
				dateMap);
		systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
		
		// Must run before the view is built, because setDataMap below hands this map to the child
		// view.
		InitData();

		try {
			@SuppressWarnings("rawtypes")
			Class _class = UIParserUtil.getVisbleRangeView();
			@SuppressWarnings("unchecked")
			Constructor<BaseChildView> ctor = _class
					.getDeclaredConstructor(BaseFragment.class);
			ctor.setAccessible(true);
			view = ctor.newInstance(this);

			// The map is set before initView, so the child view can read the defaults while it
			// initializes.
			view.setDataMap(dataMap);
			view.initView();
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			view = new BaseChildView(this) {

				@Override
				public void initView() {

				}

				@Override
				public Handler setHandler() {
					return null;
				}

			};
		}
		return view;
	}

	/**
	 * Copies only the keys that are present, so a missing type or scope list stays absent in
	 * dataMap instead of being stored as null. The title fragment's bundle must not be null,
	 * because containsKey is called on it directly.
	 */
	private void InitData(){
		dataMap = new HashMap<String, Object>();
		Map<String, Object> data = systemBaseFrag.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
		if (data.containsKey("KEY_VISIBLESCOPELIST")) {
			dataMap.put(MAPKEY_DEFAULT_VISIBLESCOPELIST,
					data.get("KEY_VISIBLESCOPELIST"));
		}
		if (data.containsKey("KEY_VISIBLETYPE")) {
			dataMap.put(MAPKEY_DEFAULT_VISIBLETYPE,
					data.get("KEY_VISIBLETYPE"));
		}

	}

}
