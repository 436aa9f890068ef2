/*
 * Shows the visibility choices for a post: everyone, only me, or a list of circles managed by the
 * adapter. On creation it requests the user's circles, and when they arrive it marks those whose
 * IDs appear in the default comma-separated ID string passed in through dataMap. The chosen type
 * and scope list are written back to the host activity under this range fragment's bundle: 0 with
 * no list for everyone, 1 with no list for own. The check marks iv_select_1 and iv_select_2 show
 * which of the two fixed choices is active.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.velroro.circle.CCCircleUserUtil;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleOperationUtils;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.VisibleRangeAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentVisbleRange;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可见范围 View
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VisbleRangeView extends BaseChildView implements View.OnClickListener,
		CircleOperationUtils.OnGetUserCirclesListener {
	private LinearLayout ll_visible_all, ll_visible_own, ll_visible_part;
	private ImageView iv_select_1, iv_select_2;
	private ListView lv_class;
	private VisibleRangeAdapter adapter;
	/**
	 * Circle IDs that start out selected; set only when the saved type is 2 and the scope has a
	 * non-empty ID string, otherwise null.
	 */
	private List<String> defaultCircleIDList;

	public VisbleRangeView(BaseFragment frag, AttributeSet set) {
		super(frag, set);
	}

	public VisbleRangeView(BaseFragment frag) {
		super(frag);
	}

	@Override
	public void initView() {
		// Requests the user's circles with this view as listener; the result arrives in
		// onGetCircleListComplete.
		CCCircleUserUtil.initCirCleDate(activity.getActivity(), this);
		View.inflate(getContext(), R.layout.layout_visible_range, this);
		lv_class = (ListView) findViewById(R.id.lv_class);
		iv_select_1 = (ImageView) findViewById(R.id.iv_select_1);
		iv_select_2 = (ImageView) findViewById(R.id.iv_select_2);
		ll_visible_all = (LinearLayout) findViewById(R.id.ll_visible_all);
		ll_visible_own = (LinearLayout) findViewById(R.id.ll_visible_own);
		ll_visible_part = (LinearLayout) findViewById(R.id.ll_visible_part);
		ll_visible_all.setOnClickListener(this);
		ll_visible_own.setOnClickListener(this);
		ll_visible_part.setOnClickListener(this);
		adapter = new VisibleRangeAdapter(activity.getActivity(), activity, iv_select_1, iv_select_2);
		lv_class.setAdapter(adapter);

		// With a saved type, 1 checks own only and 2 clears both marks and reads the preselected
		// circle IDs; any other type leaves the marks as the layout sets them.
		if (dataMap.containsKey(FragmentVisbleRange.MAPKEY_DEFAULT_VISIBLETYPE)) {
			int visibleType = (Integer)dataMap.get(FragmentVisbleRange.MAPKEY_DEFAULT_VISIBLETYPE);
			if (visibleType == 1) {
				iv_select_1.setVisibility(View.INVISIBLE);
				iv_select_2.setVisibility(View.VISIBLE);
			} else if (visibleType == 2) {
				iv_select_1.setVisibility(View.INVISIBLE);
				iv_select_2.setVisibility(View.INVISIBLE);
				if (dataMap.containsKey(FragmentVisbleRange.MAPKEY_DEFAULT_VISIBLESCOPELIST)) {
					VisiableScopeInfo visiableScopeInfo = (VisiableScopeInfo)dataMap.get(FragmentVisbleRange.MAPKEY_DEFAULT_VISIBLESCOPELIST);
					if (visiableScopeInfo != null) {
						String visibleCircleID = visiableScopeInfo.getCircleid();
						if (!TextUtils.isEmpty(visibleCircleID)) {
							// The ID string is split on commas, e.g. "a,b" gives the list [a, b].
							String[] circleIDs = visibleCircleID.split(",");
							defaultCircleIDList = Arrays.asList(circleIDs);
						}
					}
				}
			}
		} else {
			// With no saved type the range starts as everyone with no scope list.
			Map<String, Object> dateMap = new HashMap<String, Object>();
			dateMap.put("KEY_VISIBLETYPE", 0);
			dateMap.put("KEY_VISIBLESCOPELIST", null);
			activity.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_VISBLERANGE, dateMap);
		}
	}

	@Override
	public void onClick(View v) {
		if (UICommonUtil.isFastClick()) {
			return;
		}

		if (v.getId() == R.id.ll_visible_all) {
			// Choosing everyone or own empties any circle selection, both in place and by giving
			// the adapter a fresh empty list, then redraws so circle checks disappear.
			adapter.getSelectCircleInfos().clear();
			iv_select_1.setVisibility(View.VISIBLE);
			iv_select_2.setVisibility(View.INVISIBLE);
			adapter.setSelectCircleInfos(new ArrayList<CircleInfo>());
			adapter.notifyDataSetChanged();
			Map<String, Object> dateMap = new HashMap<String, Object>();
			dateMap.put("KEY_VISIBLETYPE", 0);
			dateMap.put("KEY_VISIBLESCOPELIST", null);
			activity.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_VISBLERANGE, dateMap);
		} else if (v.getId() == R.id.ll_visible_own) {
			adapter.getSelectCircleInfos().clear();
			iv_select_1.setVisibility(View.INVISIBLE);
			iv_select_2.setVisibility(View.VISIBLE);
			adapter.setSelectCircleInfos(new ArrayList<CircleInfo>());
			adapter.notifyDataSetChanged();
			Map<String, Object> dateMap = new HashMap<String, Object>();
			dateMap.put("KEY_VISIBLETYPE", 1);
			dateMap.put("KEY_VISIBLESCOPELIST", null);
			activity.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_VISBLERANGE, dateMap);
		} else if (v.getId() == R.id.ll_visible_part) {
		}
	}

	@Override
	public Handler setHandler() {
		return null;
	}

	@Override
	public void onGetCircleListComplete(String userId, List<CircleInfo> circleInfos) {
		// A null result leaves the list unchanged; otherwise default IDs are matched against each
		// circle's group ID, and the selection is set before the circle list so the single redraw
		// shows both.
		if (circleInfos != null) {
			if (defaultCircleIDList != null && !defaultCircleIDList.isEmpty()) {
				List<CircleInfo> selectCircleInfos = new ArrayList<CircleInfo>();
				for (CircleInfo circleInfo : circleInfos) {
					if (defaultCircleIDList.contains(circleInfo.getGroupId())) {
						selectCircleInfos.add(circleInfo);
					}
				}
				adapter.setSelectCircleInfos(selectCircleInfos);
			}
			adapter.setCircleInfos(circleInfos);
			adapter.notifyDataSetChanged();
		}
	}

}
