/*
 * Inflates a pull list whose refresh and load-more listener comes from dataMap, so setDataMap must
 * run before initView. Rows arrive only through the handler: a SUCCESS_GET_DATA message replaces
 * the adapter's rows with the list in its bundle and ends both pull states. Tapping a row with a
 * non-empty media URL opens the photo comment page with that message's id.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.HistoryMsgAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentHistoryMsg;
import com.velroro.circle.ui.fragment.top.FragmentTopTitle;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ui.view.QLXListView;

import java.util.List;

/**
 * History messages (likes and comments on my posts): a pull list whose refresh and load-more go to
 * the page's listener; the page sends the rows back as SUCCESS_GET_DATA. A photo post's row opens
 * the photo comment page.
 */
@SuppressLint("HandlerLeak")
public class HistoryMsgListView extends BaseChildView {
	private QLXListView listView;
	private HistoryMsgAdapter adapter;

	public HistoryMsgListView(BaseFragment baseFragment) {
		super(baseFragment);
	}

	public HistoryMsgListView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
	}

	@Override
	public void initView() {
		View.inflate(getContext(), R.layout.layout_history_msg_list, this);
		listView = (QLXListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Cast from the map: a value of another type throws here, and a missing one passes null.
		listView.setXListViewListener((QLXListView.IXListViewListener) dataMap
				.get(FragmentHistoryMsg.MAPKEY_LISTLISTENER));
		adapter = new HistoryMsgAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				HistoryMsg historyMsg = (HistoryMsg) parent.getItemAtPosition(pos);
				// A null item, or one without media, opens nothing, so text-only posts stay on
				// this page.
				if (historyMsg != null && !TextUtils.isEmpty(historyMsg.getMsgMediaURL())) {
					Bundle bundle = new Bundle();
					bundle.putString(FragmentTopTitle.KEY_MSGDETAILPHOTOCOMMENT_MSGID, historyMsg.getMsgID());
					activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTOCOMMENT, bundle);
				}
			}
		});
	}

	@Override
	public Handler setHandler() {
		// Called from BaseChildView's constructor, before this class's fields are assigned. The
		// handler reads adapter and listView only when a message arrives, which is after initView.
		return new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FragmentHistoryMsg.SUCCESS_GET_DATA) {
					adapter.setHistoryMsgs((List<HistoryMsg>) msg.getData()
							.getSerializable(FragmentHistoryMsg.BUNDLEKEY_HISTORYMSGS));
					adapter.notifyDataSetChanged();
					// Both stop calls run on every delivery, whichever pull started it, so neither
					// indicator is left running.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				super.handleMessage(msg);
			}
		};
	}
}
