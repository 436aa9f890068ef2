/*
 * Builds the post-publishing screen: it sets the top title, creates the child view class supplied
 * by UIParserUtil through reflection, and passes it state as Handler messages. Starting pictures
 * come from the arguments. refresh merges picture additions and deletions from this fragment's
 * bundle with location and visibility from the title bundle, then sendDataToView packs all of that
 * into an MSG_REFRESH message. onDestroyView resets the window's soft-input mode.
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
import android.view.WindowManager;

import com.velroro.circle.R;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.base.BaseChildView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布动态界面
 */
@SuppressLint("NewApi")
public class FragmentPublish extends BaseFragment {

	public static final String BUNDLEKEY_LOCATIONNAME = "BUNDLEKEY_LOCATIONNAME";
	public static final String BUNDLEKEY_PICFILEPATHS = "KEY_PICFILEPATHS";
	public static final String BUNDLEKEY_VISIABLETYPE = "BUNDLEKEY_VISIABLETYPE";
	public static final String BUNDLEKEY_ISCLEAROLDPIC = "BUNDLEKEY_ISCLEAROLDPIC";
	public static final String KEY_DELETE_PIC_INDEX = "KEY_DELETE_PIC_INDEX";
	/**
	 * Message code for every state update sendDataToView sends to the child view.
	 */
	public static int MSG_REFRESH = 1;

	private BaseChildView view;
	private ArrayList<String> picFilePaths;
	private String locationName;
	private int visiableType = 0;
	/**
	 * Set to true once refresh has added or removed pictures, and sent with every later message.
	 */
	private boolean isClearOldPic = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		Map<String, Object> dateMap = new HashMap<String, Object>();
		dateMap.put("KEY_PUBLISH_TITLE", systemBaseFrag.getString(R.string.release_dynamics_title));
		systemBaseFrag.setOrUpdateFragmentBundle(
				FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
		systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
		// Created before the reflective setup so sendDataToView always has a non-null list, even
		// when the arguments carry none.
		picFilePaths = new ArrayList<String>();

		Map<String, Object> datas = new HashMap<String, Object>();

		try {
			Class<?> viewClass = UIParserUtil.getPublishDynamicView();
			Constructor<?> constructor;
			// The child class must declare a constructor taking exactly a BaseFragment;
			// setAccessible lets a non-public one be used.
			constructor = viewClass.getDeclaredConstructor(BaseFragment.class);
			constructor.setAccessible(true);
			view = (BaseChildView) constructor.newInstance(this);
			view.initView();
			/** 初始化参数 **/
			Bundle bundle = getArguments();
			if (bundle != null
					&& bundle
							.containsKey("KEY_PUBLISH_SELECTEDPICTURE")) {
				ArrayList<String> pics = bundle
						.getStringArrayList("KEY_PUBLISH_SELECTEDPICTURE");
				picFilePaths = pics == null ? picFilePaths : pics;
				sendDataToView();
			}
			// Reports every touch on the child view as handled, so touches are not passed on to
			// its parent.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return true;
				}
			});
		} catch (Exception e) {
			// Any failure in the reflective setup falls back to an empty child view, so
			// onCreateView still returns a view; that fallback returns a null handler from
			// setHandler.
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

	@Override
	public void refresh() {

		/** 获得frag传递过来的参数 **/
		Map<String, Object> dataMap = systemBaseFrag
				.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH);
		if (dataMap != null) {
			if (dataMap.containsKey("KEY_PUBLISH_SELECTEDPICTURE")) {
				isClearOldPic = true;
				// Appends to the current list rather than replacing it, so pictures picked in
				// several rounds add up.
				picFilePaths
						.addAll((ArrayList<String>) dataMap
								.get("KEY_PUBLISH_SELECTEDPICTURE"));
				// Removing the key after use stops a later refresh from adding the same pictures
				// again.
				dataMap.remove("KEY_PUBLISH_SELECTEDPICTURE");
			}
			if (dataMap.containsKey(KEY_DELETE_PIC_INDEX)) {
				// intValue() makes remove take the remove-by-position overload, so the picture at
				// that index is dropped.
				picFilePaths
						.remove(((Integer) dataMap.get(KEY_DELETE_PIC_INDEX)).intValue());
				isClearOldPic = true;
				sendDataToView();
				dataMap.remove(KEY_DELETE_PIC_INDEX);
			}
		}
		Map<String, Object> dataMap2 = systemBaseFrag
				.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
		if (dataMap2 != null) {
			if (dataMap2.containsKey("KEY_LOCATIONNAME")) {
				locationName = (String) dataMap2
						.get("KEY_LOCATIONNAME");
			}
			if (dataMap2.containsKey("KEY_VISIBLETYPE")) {
				visiableType = (Integer) dataMap2
						.get("KEY_VISIBLETYPE");
			}
		}
		// Sends the current state even when neither bundle changed.
		sendDataToView();
	}

	/** 把数据传递到View中 **/
	private void sendDataToView() {
		Message msg = new Message();
		msg.what = MSG_REFRESH;
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(BUNDLEKEY_PICFILEPATHS, picFilePaths);
		bundle.putString(BUNDLEKEY_LOCATIONNAME, locationName);
		bundle.putInt(BUNDLEKEY_VISIABLETYPE, visiableType);
		bundle.putBoolean(BUNDLEKEY_ISCLEAROLDPIC, isClearOldPic);
		msg.setData(bundle);
		view.getHandler().sendMessage(msg);
	}

	@Override
	public void onDestroyView() {
		// Switches the window to always hide the keyboard and to resize for it, replacing the pan
		// mode set in onCreateView.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onDestroyView();
	}
}
