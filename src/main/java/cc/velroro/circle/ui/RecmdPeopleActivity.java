/*
 * Shows a paged list of recommended users loaded from the server, with a header and an invite link
 * that both open the share screen. onRefresh and onLoadMore set the shared page counter and
 * request a page of 15 users with request tag 1. onResult uses that same counter to decide between
 * replacing and appending the list, and rolls it back when a later page fails. onResult then
 * switches the screen between the list and an empty state of icon, tips and invite link.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.RecmdPeopleAdapter;
import cc.velroro.circle.bo.UserInfo2;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.network.CircleRequestType;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.view.QLXListView;

import com.velroro.common.network.ResponseResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RecmdPeopleActivity extends BaseActivity implements View.OnClickListener,
		CircleRequestLauncher.ResultCallback, QLXListView.OnRefreshListener {
	/**
	 * Sent with every request and checked in onResult, so responses with another tag or request
	 * type never change the list data.
	 */
	private final int requestType = 1;
	private QLXListView listView;
	private List<UserInfo2> peopleList = new ArrayList<UserInfo2>();
	private View progressBar, emptyIcon, tipsView, inviteView;
	/**
	 * page is 1-based and always holds the page most recently requested. pageSize goes unchanged
	 * into every request.
	 */
	private int page = 1, pageSize = 15;
	private RecmdPeopleAdapter adapter;
	private Configuration configuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recmd_people);
		adapter = new RecmdPeopleAdapter(this, peopleList);
		configuration = new AndroidConfiguration(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_invite).setOnClickListener(this);
		progressBar = findViewById(R.id.pb);
		emptyIcon = findViewById(R.id.iv_emoji);
		tipsView = findViewById(R.id.tv_tips);
		inviteView = findViewById(R.id.tv_invite);

		View headerView = View.inflate(this, R.layout.recmd_people_header, null);
		// The header gets its layout resource id as its view id so onClick can match it in the
		// same switch as the invite link.
		headerView.setId(R.layout.recmd_people_header);
		headerView.setOnClickListener(this);
		listView = (QLXListView) findViewById(R.id.lv_recmd_people);
		listView.addHeaderView(headerView);
		// peopleList was just created by its field initializer, so the list starts hidden until
		// onResult shows it.
		if (peopleList.isEmpty()) {
			listView.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// pauseOnScroll is false and pauseOnFling is true, so image loading pauses only while the
		// list is flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setRefreshModes(true, true);
		listView.refresh();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_back:
				finish();
				return;
			case R.id.tv_invite:
			// The header and the invite link fall through to the same share screen.
			case R.layout.recmd_people_header:
				startActivity(new Intent(this, SharePlatformActivity.class));
				return;
		}
	}

	@Override
	public final void onResult(int requestType, CircleRequestType type, ResponseResult result) {
		// A failed load-more gives back its page number so the next load-more asks for the same
		// page again. For example, onLoadMore moves page from 1 to 2, the request fails, and page
		// returns to 1. Page 1 is never decremented, so page stays at least 1.
		if (result == null || !result.isSuccess()) {
			if (type == CircleRequestType.GET_RECMD_USERLIST && requestType == this.requestType && page != 1) {
				page--;
			}
		} else {
			if (type == CircleRequestType.GET_RECMD_USERLIST && requestType == this.requestType) {
				@SuppressWarnings("unchecked")
				List<UserInfo2> temp = (ArrayList<UserInfo2>) result.getResultData();
				// A null or empty page changes nothing, even on a refresh, so old entries stay.
				// page is not rolled back in this case.
				if (temp != null && !temp.isEmpty()) {
					listView.setVisibility(View.VISIBLE);
					// Page 1 only comes from onRefresh, so it replaces the current entries instead
					// of appending to them.
					if (page == 1) {
						peopleList.clear();
					}
					peopleList.addAll(temp);
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Runs for every callback, success or failure and any tag, so both the refresh and the
		// load-more indicators always end.
		progressBar.setVisibility(View.GONE);
		if (peopleList.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyIcon.setVisibility(View.VISIBLE);
			inviteView.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyIcon.setVisibility(View.GONE);
			inviteView.setVisibility(View.GONE);
			tipsView.setVisibility(View.GONE);
		}
		listView.setRefreshSuccess();
		listView.stopLoadMore();
	}

	@Override public final void onRefresh() {
		// Back to the first page. Old entries are cleared only when a non-empty result for it
		// arrives.
		page = 1;
		CircleRequestLauncher.getRecommendedUsers(this, requestType, LoginUserManager.getLoginedUserId(configuration), page, pageSize, this);
	}

	@Override public final void onLoadMore() {
		// Incremented before the request so onResult sees the page that was asked for.
		page++;
		CircleRequestLauncher.getRecommendedUsers(this, requestType, LoginUserManager.getLoginedUserId(configuration), page, pageSize, this);
	}
}
