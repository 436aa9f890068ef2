/*
 * Sets the top title fragment to the visible_tx_title_2 text, then builds this page's body from a
 * BaseChildView subclass. UIParserUtil supplies that subclass, which is created through reflection
 * with this fragment as its constructor argument. If the arguments carry a visible-circle ID, the
 * ID is sent to the child view's handler as a message. Any failure while building is logged and
 * replaced by an empty child view, so onCreateView still returns a view.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class FragmentVisbleCircle extends BaseFragment {

	/**
	 * The "what" value of the message that carries the circle ID to the child view.
	 */
	public static int VISIBLECIRCLEID = 1;
	public static String BUNDLEKEY_VISIBLECIRCLEID = "BUNDLEKEY_VISIBLECIRCLEID";

	private BaseChildView view;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Map<String, Object> dateMap = new HashMap<String, Object>();
		// The title is put in the top title fragment's bundle, and that fragment is refreshed to
		// show it.
		dateMap.put("KEY_VISIBLECIRCLE_TITLE",
				systemBaseFrag.getString(R.string.visible_tx_title_2));

		systemBaseFrag.setOrUpdateFragmentBundle(
				FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE,
				dateMap);
		systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);

		Map<String, Object> dataMap = new HashMap<String, Object>();
		try {
			@SuppressWarnings("rawtypes")
			Class _class = UIParserUtil.getVisibleClassListView();
			@SuppressWarnings("unchecked")
			Constructor<BaseChildView> ctor = _class
					.getDeclaredConstructor(BaseFragment.class);
			ctor.setAccessible(true);
			view = ctor.newInstance(this);

			view.initView();
			// Consumes every touch so that it does not reach views beneath this page.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		
			Bundle bundle = this.getArguments();

			if (bundle != null
					&& bundle.containsKey(BUNDLEKEY_VISIBLECIRCLEID)) {
				// The ID is delivered through the child view's handler as a message carrying a
				// Bundle, not by a direct call.
				String visibleCircleID = bundle.getString(BUNDLEKEY_VISIBLECIRCLEID);
				Message msg = Message.obtain();
				msg.what= VISIBLECIRCLEID;
				Bundle promptMessage = new Bundle();
				promptMessage.putString(BUNDLEKEY_VISIBLECIRCLEID, visibleCircleID);
				msg.setData(promptMessage);
				view.getHandler().sendMessage(msg);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback child view with an empty initView and a null handler, so a failed
			// reflective build still shows an empty page.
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

}
