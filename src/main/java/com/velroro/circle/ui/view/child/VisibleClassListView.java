/*
 * Shows, read-only, the names of the circles a post is visible to. The IDs arrive through the
 * handler as one comma-separated string; each ID is looked up for the logged-in user and every
 * name found is appended to the list behind the array adapter. IDs with no matching circle are
 * skipped.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;

import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.content.FragmentVisbleCircle;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ui.view.QLXListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class VisibleClassListView extends BaseChildView {
	private QLXListView listView;
	private ArrayAdapter<String> adapter;
	private List<String> circleNameList;
	/**
	 * Comma-separated circle IDs from the last handler message.
	 */
	private String visibleCircleID;
	private String mUserid;

	public VisibleClassListView(BaseFragment basefrg, AttributeSet set) {
		super(basefrg, set);
	}

	public VisibleClassListView(BaseFragment basefrg) {
		super(basefrg);
	}

	@Override
	public void initView() {
		mUserid = CircleApplicationCache.getInstance().getLoginUserID();
		View.inflate(getContext(), R.layout.layout_history_msg_list, this);
		listView = (QLXListView) findViewById(R.id.listView);
		// Pull to load more and pull to refresh are both turned off, so the list only shows what
		// updateData adds.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		circleNameList = new ArrayList<String>();

		// The adapter wraps circleNameList itself, so adding names and calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<String>(getContext(), R.layout.item_visible_range, R.id.content_tv, circleNameList);
		listView.setAdapter(adapter);
	}

	private void updateData() {
		// An empty or null ID string adds nothing; e.g. "x,y" where only x is found adds one name.
		if (!TextUtils.isEmpty(visibleCircleID)) {
			String[] circleIdList = visibleCircleID.split(",");
			if (circleIdList != null && circleIdList.length > 0) {
				for (int i = 0; i < circleIdList.length; i++) {
					String circleid = circleIdList[i];
					CircleInfo circle = CircleDataManager.getCirclesByCircleId(getContext(), mUserid, circleid);
					if (circle != null) {
						circleNameList.add(circle.getName());
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public Handler setHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle promptMessage = msg.getData();
				if (msg.what == FragmentVisbleCircle.VISIBLECIRCLEID) {
					// The ID string is read from the message bundle as a Serializable and cast to
					// String.
					visibleCircleID = (String) promptMessage.getSerializable(FragmentVisbleCircle.BUNDLEKEY_VISIBLECIRCLEID);
                    updateData();
				}
				super.handleMessage(msg);
			}
		};
	}

}
