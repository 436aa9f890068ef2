/*
 * Builds the message detail page: a child view class supplied by UIParserUtil is constructed
 * reflectively with this fragment, given a data map, initialised and returned as the fragment's
 * view. The data map is the shared one for FRAGMENT_CONTENT_CIRCLE_DETAIL, filled with the message
 * id, timestamp and page type from the arguments. When destroyed, the fragment empties that shared
 * map and tears down the child view.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velroro.circle.R;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.view.child.base.BaseChildView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FragmentClassCircleDetail extends BaseFragment {

	public static final String DATA_CONTENT = "data_content";
	public static final String DATA_IS_NEED_OPEN_COMMENT = "data_is_need_open_comment";
	public static final String DATA_MSGTS = "data_msgts";
	public static final String DATA_MSGID = "data_msgid";

	/**
	 * 详情页面类型：文本或照片
	 **/
	public static final String DATA_PAGE_TYPE = "data_page_type";
	/**
	 * Values stored under DATA_PAGE_TYPE.
	 */
	public static final int PAGE_TYPE_TX = 0;// 文本
	public static final int PAGE_TYPE_PHOTO = 1;// 照片

	private BaseChildView view;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 班级圈详情
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try {
			Class<?> historyMsgClass = UIParserUtil
					.getClassCircleDetailView();
			Constructor<?> constructor = historyMsgClass
					.getDeclaredConstructor(BaseFragment.class);
			// The class must declare a constructor taking exactly a BaseFragment; setAccessible
			// lets a non-public one be used.
			constructor.setAccessible(true);
			view = (BaseChildView) constructor.newInstance(this);
			Map<String, Object> map = new HashMap<String, Object>();
			String msgusername = getActivity().getString(
					R.string.circle_detail_title);
			map.put("KEY_CLASSDETAIL_TITLE", msgusername);

			// 设置顶部标题
			systemBaseFrag.setOrUpdateFragmentBundle(
					FragmentType.FRAGMENT_TOP_TITLE, map);
			systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);

			Map<String, Object> dataMap = systemBaseFrag
					.getFragmentBundle(FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL);
			// A new map made here is handed only to the child view, not stored back as the shared
			// bundle.
			if (dataMap == null) {
				dataMap = new HashMap<String, Object>();
			}

			Bundle bundle = getArguments();
			if (bundle != null) {
				// Only keys present in the arguments are copied, so values already in the shared
				// map survive when an argument is absent.
				if (bundle.containsKey(DATA_MSGID)) {
					dataMap.put(DATA_MSGID, bundle.get(DATA_MSGID));
				}
				if (bundle.containsKey(DATA_MSGTS)) {
					dataMap.put(DATA_MSGTS, bundle.get(DATA_MSGTS));
				}
				if (bundle.containsKey(DATA_PAGE_TYPE)) {
					dataMap.put(DATA_PAGE_TYPE, bundle.get(DATA_PAGE_TYPE));
				}
			}

			view.setDataMap(dataMap);
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes every touch so it does not reach views underneath.
					return true;
				}
			});
			view.initView();

		} catch (Exception e) {
			e.printStackTrace();
			// Empty placeholder so a view is always returned and onDestroyView can call onDestory.
			view = new BaseChildView(this) {
				@Override
				public Handler setHandler() {
					return null;
				}

				@Override
				public void initView() {

				}
			};
		}
		systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);
		return view;
	}

	@Override
	public void onDestroyView() {
		Map<String, Object> fragmentBundle = systemBaseFrag
				.getFragmentBundle(FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL);
		if (fragmentBundle != null) {
			// Clearing the shared map keeps a later detail page from seeing this message's id or
			// timestamp.
			fragmentBundle.clear();
		}
		view.onDestory();
		super.onDestroyView();
	}

}
