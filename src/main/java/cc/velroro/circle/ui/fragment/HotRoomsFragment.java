/*
 * Builds a screen with a header and a list below it. The header holds a paging strip of
 * recommended circles (type 200) and create and show-more actions; the list shows nearby circles
 * (type 201) and supports pull-to-refresh. loadCircles sends both queries together, and each
 * answer arrives separately in onGetCircleList, which fills the matching adapter and ends the
 * refresh. Loading runs on resume when the network is up and location sharing is on, and on
 * pull-down. Adapters and settings outlive the view: ViewState records whether they were built and
 * keeps the pager's state between onDestroyView and the next onCreateView.
 */
package cc.velroro.circle.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CircleListAdapter;
import cc.velroro.circle.adapter.CirclePagerAdapter;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.config.MorePreferences;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.ui.circle.CircleCreateActivity;
import cc.velroro.circle.ui.circle.CircleDetailActivity;
import cc.velroro.circle.ui.circle.CirclesListActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.QLXListView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.map.BaiduLocationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门圈子推荐与附近圈子列表
 */
public class HotRoomsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		CircleOperationUtils.OnListCircleListListener, QLXListView.OnRefreshListener {

	private View rootView;
	private QLXListView listView;

	private View headerView;

	private View pagerLayout;
	private View firstDivider;
	private View secondDivider;

	private CirclePagerAdapter pagerAdapter;

	private ViewPager viewPager;

	private CircleListAdapter listAdapter;

	private CircleOperationUtils circleOperations;

	/** 空提示界面 */
	private View emptyView;

	private double longitude;
	private double latitude;

	private MorePreferences settings;
	private boolean autoRefresh = true;

	private Configuration configuration;

	/**
	 * Backing lists given to the adapters at creation; onGetCircleList refills nearbyCircles in
	 * place rather than replacing the object.
	 */
	private final List<CircleInfo> nearbyCircles = new ArrayList<CircleInfo>();
	private final List<CircleInfo> recommendedCircles = new ArrayList<CircleInfo>();

	private final int circleType = -1;

	private ViewState viewState = new ViewState();

	/**
	 * Holds state that must survive the view being torn down while this fragment instance lives
	 * on.
	 */
	private final class ViewState {

		boolean needsInit;

		// 推荐圈子ViewPager状态
		Parcelable savedPagerState;

		{
			// Set by the instance initializer so a fresh fragment builds its adapters in onCreate;
			// onCreateView clears it.
			needsInit = true;
		}
	}

	public HotRoomsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skipped when the same instance is created again after its view was built, so the
		// existing adapters and their data are kept.
		if (viewState.needsInit) {
			configuration = new AndroidConfiguration(getActivity());
			settings = new MorePreferences(getActivity());
			// autoRefresh mirrors the share-my-location setting and is read again in every
			// onResume.
			autoRefresh = settings.isShareMyLocation();

			circleOperations = new CircleOperationUtils(getActivity());

			pagerAdapter = new CirclePagerAdapter(getActivity(), recommendedCircles, this);
			listAdapter = new CircleListAdapter(getActivity(), nearbyCircles);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new root view and header are inflated on every call; only the adapters and their lists
		// are reused.
		rootView = inflater.inflate(R.layout.fragment_nearby_hotrooms, null, false);
		View hotRoomView = inflater.inflate(R.layout.recmd_circle_item, null);

		listView = (QLXListView) rootView.findViewById(R.id.circlesListView);// 圈子列表

		emptyView = rootView.findViewById(R.id.rl_empty);

		viewPager = (ViewPager) hotRoomView.findViewById(R.id.viewpage_recmd_circles);
		// Keeps up to four pages on each side of the current one alive instead of recreating them
		// while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_item_margin));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(pagerAdapter);
		// Restores the page position saved in onDestroyView when the previous view was torn down.
		if (null != viewState.savedPagerState) viewPager.onRestoreInstanceState(viewState.savedPagerState);

		// 推荐圈子区域
		headerView = hotRoomView.findViewById(R.id.rl_header);
		pagerLayout = hotRoomView.findViewById(R.id.pagerlayout);
		firstDivider = hotRoomView.findViewById(R.id.view_line_1);
		secondDivider = hotRoomView.findViewById(R.id.view_line_2);
		// The header area stays hidden while there are no recommended circles.
		if (recommendedCircles.isEmpty()) {
			setHeaderVisible(false);
		} else {
			setHeaderVisible(true);
		}

		pagerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches anywhere in the surrounding layout are passed to the pager, so swipes
				// beside the visible card still turn pages.
				return viewPager.dispatchTouchEvent(event);
			}
		});

		hotRoomView.findViewById(R.id.tv_circle_showmore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CirclesListActivity.class);
				intent.putExtra("title", getString(R.string.circle_synthesize));
				intent.putExtra("circleType", 200);// 综合
				// The cast holds because recommendedCircles is created as an ArrayList;
				// CirclesListActivity reads this list under "circles" together with circleType
				// 200.
				intent.putParcelableArrayListExtra("circles", (ArrayList<? extends Parcelable>) recommendedCircles);
				startActivity(intent);
			}
		});

		listView.addHeaderView(hotRoomView);
		listView.setPullLoadEnable(false, false);
		listView.setPullRefreshEnable(true);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setOnItemClickListener(this);
		listView.setAdapter(listAdapter);

		hotRoomView.findViewById(R.id.ll_create_circle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creating a circle needs a logged-in user and then a valid stored position;
				// otherwise a login dialog or a location-failure dialog is shown instead.
				if (LoginUserManager.isLogined(configuration)) {
					AppPreferences appPreferences = new AppPreferences(getActivity());
					double longitude = appPreferences.getLongitude();
					double latitude = appPreferences.getLatitude();
					if (BaiduLocationUtil.isValidPosition(longitude, latitude)) {
						Intent intent = new Intent(getActivity(), CircleCreateActivity.class);
						startActivity(intent);
					} else {
						new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication())
								.showOkDialog(getActivity(), getString(R.string.locate_fail), "", null);
					}
				} else {
					new Lib_DialogUtil(getActivity(), (CCMainApplication) getActivity().getApplication()).showLoginDialog();
				}
			}
		});

		// Marks setup done so a later onCreate on this instance skips it.
		viewState.needsInit = false;

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a network the list is swapped for the empty view and no query is sent.
		if (!ContextUtils.getNetWorkState(getActivity())) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			autoRefresh = settings.isShareMyLocation();
			if (autoRefresh) {
				loadCircles();
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		loadCircles();

	}

	/**
	 * 查询圈子列表
	 */
	private void loadCircles() {
		AppPreferences preferences = new AppPreferences(getActivity());
		longitude = preferences.getLatitude();
		latitude = preferences.getLongitude();

		circleOperations.updateSystemCircleTypes(true);// 需要强制更新

		// 查询圈子列表
		String loginedUserId = LoginUserManager.getLoginedUserId(configuration);
		// Both queries share one callback; their answers are told apart by the type argument in
		// onGetCircleList.
		circleOperations.getCircleList(loginedUserId, 200, latitude, longitude, this);
		circleOperations.getCircleList(loginedUserId, 201, latitude, longitude, this);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 查询圈子列表回调
	 */
	@Override
	public void onGetCircleList(int type, List<CircleInfo> list) {
		// A null list leaves the current data unchanged, but the refresh indicator is still ended
		// below.
		if (type == 201 && list != null) {
			// 附近
			nearbyCircles.clear();
			nearbyCircles.addAll(list);
			listAdapter.notifyDataSetChanged();
		} else if (type == 200 && list != null) {
			// 最新热门圈子
			pagerAdapter.setCircles(list);
			pagerAdapter.notifyDataSetChanged();

			if (list.size() > 0) {
				setHeaderVisible(true);
			} else {
				setHeaderVisible(false);
			}
		}
		// Runs after every callback, whatever its type, so each of the two responses ends the
		// pull-down state.
		listView.setRefreshSuccess();
	}

	/**
	 * 显示或隐藏推荐圈子区域
	 */
	private void setHeaderVisible(boolean visible) {
		// The pager area, its header and both divider lines are always shown or hidden together.
		if (visible) {
			pagerLayout.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.VISIBLE);
			firstDivider.setVisibility(View.VISIBLE);
			secondDivider.setVisibility(View.VISIBLE);
		} else {
			pagerLayout.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			firstDivider.setVisibility(View.GONE);
			secondDivider.setVisibility(View.GONE);
		}
	}

	/*** 最新热门圈子推荐viewpager页面切换 **/
	final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// The pager sits inside the list's header view; the list is invalidated on each scroll
			// step so that header is redrawn.
			if (null != listView) {
				listView.invalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pager item views are matched by this value as their id; clicks from views with any other
		// id are ignored.
		case R.layout.recmd_circle_pager_item:
			Object tag = v.getTag();
			// 是否为查看更多
			if (tag == null) {
				Intent intent = new Intent(getActivity(), CirclesListActivity.class);
				intent.putExtra("title", getString(R.string.circle_synthesize));
				intent.putExtra("circleType", 200);// 综合
				intent.putParcelableArrayListExtra("circles", (ArrayList<? extends Parcelable>) recommendedCircles);
				startActivity(intent);
			}
			// 查看圈子详情
			else if (tag instanceof CircleInfo) {
				CircleInfo info = (CircleInfo) tag;
				Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
				intent.putExtra("circleInfo", (Parcelable) info);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {
		// Captured here and restored by onCreateView on this instance, since the pager is rebuilt
		// with each new view.
		viewState.savedPagerState = viewPager.onSaveInstanceState();// 保存推荐滚动图状态
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/************** 圈子列表条目点击处理 ***************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// ListView header rows report id -1, so taps on the recommended-circle header do not open
		// a detail screen.
		if (id != -1) {
			CircleInfo circleInfo = (CircleInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
			intent.putExtra("circleInfo", (Parcelable) circleInfo);
			startActivity(intent);
		}
	}
}
