/*
 * Shows one user's album as a pull-zoom list, with a header for the avatar and cover and an
 * empty-state view when there are no messages. initView reads the target user ID and a load
 * listener from dataMap, builds the list, and starts a refresh. Refresh and load-more only call
 * that listener. The owning fragment then posts Messages to the Handler built in setHandler, which
 * fill the adapter, update the header, or scroll to the top. Scrolling works out a title alpha and
 * pushes it to the top suspend fragment.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.PostMediaResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.PostMediaCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.IndividualAlbumAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.content.FragmentIndividualAlbum;
import com.velroro.circle.ui.view.CircleListOrIndividualAlbumHeaderView;
import com.velroro.circle.ui.view.ListNoneView;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.qlxlistview.PauseOnScrollListener;
import com.velroro.utils.ui.view.qlxlistview.PullZoomListView;
import com.velroro.utils.ui.view.qlxlistview.QLXAbsListView;
import com.velroro.utils.ui.view.qlxlistview.QLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The anonymous Handler created in setHandler keeps a reference to this view.
 */
@SuppressLint("HandlerLeak")
public class IndividualAlbumListView extends BaseChildView implements
		View.OnClickListener {
	private PullZoomListView listView; // 展示动态消息列表
	/**
	 * Latest message list taken from a refresh Message; it is handed to the adapter together with
	 * mediaInfoList.
	 */
	private List<MsgDetailInfo> msgDetailInfos;
	private List<List<MediaInfo>> mediaInfoList;
	private IndividualAlbumAdapter adapter;
	/**
	 * Supplied through dataMap and does the real data loading, so it must be in dataMap before
	 * initView runs.
	 */
	private QLXListView.IXListViewListener ixListViewListener;
	/**
	 * Title opacity from 0 to 255, worked out from how far the first list child has scrolled off
	 * the top.
	 */
	private int alpha_title;

	/**
	 * Read before initListView because the header is built for this user.
	 */
	private String targetUserID;
	private CircleListOrIndividualAlbumHeaderView mHeadView;
	/** 无动态时提示 */
	private ListNoneView noneView;

	public IndividualAlbumListView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
	}

	public IndividualAlbumListView(BaseFragment baseFragment) {
		super(baseFragment);
	}

	/**
	 * noneView and targetUserID are set up before initListView, and refresh() runs last so the
	 * start listeners are already in place when it fires.
	 */
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	public void initView() {
		noneView = new ListNoneView(getContext(), baseFragment, true);
		targetUserID = (String) (dataMap
				.get(FragmentIndividualAlbum.MAPKEY_TARGETUSERID));
		View.inflate(getContext(), R.layout.layout_individual_album_list, this);
		listView = (PullZoomListView) findViewById(R.id.listView);
		initListView();
		listView.refresh();
	}

	private void initListView() {

		ixListViewListener = (QLXListView.IXListViewListener) dataMap
				.get(FragmentIndividualAlbum.MAPKEY_LISTLISTENER);

		// 设置刷新
		listView.setOnRefreshStartListener(new QLXListView.OnStartListener() {

			@Override
			public void onStart() {
				// A refresh also starts a load-more right after asking the listener to reload.
				ixListViewListener.onListViewRefresh();
				listView.startLoadMore();
			}
		});
		// 设置加载
		listView.setOnLoadMoreStartListener(new QLXListView.OnStartListener() {

			@Override
			public void onStart() {
				ixListViewListener.onListViewLoadMore();
			}
		});
		// Wraps the image loader so image loading can follow scroll state, and passes scroll
		// events on to the inner listener.
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoaderUtils.getImagerLoader(getContext()), true, true,
				new QLXListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(QLXAbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(QLXAbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Any exception while working out or publishing the alpha is caught and
						// ignored.
						try {
							// Android returns null for a negative child index, so v is the topmost
							// child only while firstVisibleItem is 0.
							View v = view.getChildAt(0 - firstVisibleItem);
							// Once the first item has scrolled out of view, alpha jumps to fully
							// opaque in one step.
							if (v == null
									&& alpha_title < 255
									&& firstVisibleItem != 0) {
								alpha_title = 255;
							} else {

								if (v == null) {
									// No update is posted when the top child is missing, so the
									// fragment is not refreshed again while alpha is already 255.
									return;
								}

								if (v != null) {
									int mListItemHeight = v.getHeight();
									// Alpha rises from 0, once the top offset passes a third of
									// the item height, to 255 at its full height. For a height of
									// 300 and a top of -200: length 100, distance 200, alpha
									// 100*255/200 = 127.
									int start = mListItemHeight * 1 / 3;
									int end = mListItemHeight;
									int top = v.getTop();
									if (-top > start) {
										int length = (-top) - start;
										int distanceLength = end - start;
										alpha_title = length * 255
												/ distanceLength;
									} else {
										alpha_title = 0;
									}

								}
							}

							// Runs on every scroll event: it stores the alpha in the top suspend
							// fragment's bundle, then redraws that fragment.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("ALPHA_INDIVIDUALALBUM", alpha_title);
							baseFragment.systemBaseFrag
									.setOrUpdateFragmentBundle(
											FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND,
											map);
							baseFragment.systemBaseFrag
									.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND);

						} catch (Exception e) {

						}

					}
				}));

		// Starts with no data; the handler fills in both lists later.
		adapter = new IndividualAlbumAdapter(activity, null, null);
		listView.setAdapter(adapter);

		mHeadView = new CircleListOrIndividualAlbumHeaderView(getContext(),
				baseFragment);
		mHeadView.initIndividualAlbumHeaderView(this, targetUserID);
		// 非本人相册时隐藏标题和发布入口
		if (!dataMap.get(FragmentIndividualAlbum.MAPKEY_TARGETUSERID).equals(
				CircleApplicationCache.getInstance().getLoginUserID())) {
			 // equals is called on the raw dataMap value, so a missing target user ID would throw
			 // here.
			 mHeadView.setTitleInvisible(true);
			mHeadView.setPubilshGone(true);
		}

		// The header's background image view is passed as the second argument to the pull-zoom
		// list.
		listView.addHeaderView(mHeadView, mHeadView.getIv_bg_ablum());
	}

	public QLXListView getListView() {
		return listView;
	}

	@Override
	public Handler setHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// A MSG_REFRESH bundle carries either list data, keyed by opType, or the file
				// paths of a newly picked cover photo.
				if (msg.what == FragmentIndividualAlbum.MSG_REFRESH) {
					Bundle bundle = msg.getData();
					if (bundle
							.containsKey(FragmentIndividualAlbum.BUNDLEKEY_OPTYPE)) {
						int opType = bundle
								.getInt(FragmentIndividualAlbum.BUNDLEKEY_OPTYPE);
						msgDetailInfos = (List<MsgDetailInfo>) bundle
								.getSerializable(FragmentIndividualAlbum.BUNDLEKEY_MSG_DETAILS);
						if (msgDetailInfos != null && msgDetailInfos.size() > 0) {
							// mHeadView is always the first header, so a second header can only be
							// noneView, and it is removed once messages arrive.
							if (listView.getHeaderViewsCount() >= 2) {
								listView.removeHeaderView(noneView);
							}
							// The adapter is rebound unless opType is 0 and the count matches what
							// it already holds. For example, 10 shown and 10 received with opType
							// 0 only stops load-more.
							if (!(msgDetailInfos.size() == adapter
									.getMsgDetailInfos().size() && opType == 0)) {
								mediaInfoList = (List<List<MediaInfo>>) bundle
										.getSerializable(FragmentIndividualAlbum.BUNDLEKEY_MEDIA_INFOS);
								adapter.setMsgDetailInfos(msgDetailInfos);
								adapter.setMediaInfoList(mediaInfoList);
								adapter.notifyDataSetChanged();
							} else {
								listView.stopLoadMore();
							}
						} else {
							// An empty or null list attaches noneView once, as the second header.
							if (listView.getHeaderViewsCount() < 2) {
								listView.addHeaderView(noneView);
							}
						}
						// A negative opType leaves the refresh and load-more indicators running.
						if (opType >= 0) {
							listView.setLoadMoreSuccess();
							listView.setRefreshSuccess();
						}
					} else if (bundle.containsKey("KEY_PICFILEPATHS")) {
						// 当前用户选择了图片
						ArrayList<String> NewFileList = msg.getData()
								.getStringArrayList("KEY_PICFILEPATHS");
						// Only the first path is used for the instant local preview; the whole
						// list is passed to setCover.
						if (NewFileList != null && NewFileList.size() > 0) {
							if (ContextUtils
									.getNetWorkState(IndividualAlbumListView.this
											.getContext())) {
								String url = NewFileList.get(0);
								if (!url.startsWith("file://")) {
									url = "file://" + url;
								}
								mHeadView.setIVMianBg(url);
								// The local preview shows at once and is replaced by the server
								// URL when the upload succeeds.
								CircleTaskManager
										.setCover(
												new PostMediaCompletedListener() {

													@Override
													public void completedTask(
															PostMediaResp result) {
														if (result != null
																&& result.getResult()) {
															List<MediaInfo> mediaList = result
																	.getMediaList();
															if (mediaList != null
																	&& mediaList.size() > 0) {
																String url = mediaList
																		.get(0)
																		.getMediaURL();
																if (!TextUtils
																		.isEmpty(url)
																		&& !url.startsWith("http://")) {
																	url = "http://"
																			+ url;
																}
																mHeadView
																		.setIVAblumBg(url);
															}
														}
													}
												}, NewFileList);
							} else {
								// Without a network, only a toast is shown and the cover is left
								// unchanged.
								ToastUtil
										.showSynShortToast(
												IndividualAlbumListView.this
														.getContext(),
												IndividualAlbumListView.this
														.getContext()
														.getString(
																R.string.nonetwordremindtext),
												Toast.LENGTH_SHORT);
							}

						}

					}
				} else if (msg.what == FragmentIndividualAlbum.MSG_REFRESH_PORTRAIT) {
					Bundle bundle = msg.getData();
					String url = bundle
							.getString(FragmentIndividualAlbum.BUNDLEKEY_USERURL);
					String name = bundle
							.getString(FragmentIndividualAlbum.BUNDLEKEY_USERNAME);
					mHeadView.setIndividualAlbumData(url, name);
				} else if (msg.what == FragmentIndividualAlbum.LIST_SCROLL_TO_TOP) {
					// Scrolls by the largest possible negative distance over 20 seconds, so the
					// scroll stops at the top of the list.
					listView.smoothScrollBy(Integer.MIN_VALUE, 20000);
				}
			}

		};

	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are ignored. The view IDs are all different, so at most one of the
		// branches below runs.
		if (!UICommonUtil.isFastClick()) {
			int viewId = v.getId();
			
			if(viewId == R.id.tv_back){
				activity.toBack();
			}
			if (viewId == R.id.tv_camera) {
				// The camera action is supplied by the fragment through dataMap.
				View.OnClickListener cameraListener = (View.OnClickListener) dataMap
						.get(FragmentIndividualAlbum.MAPKEY_CAMERALISTENER);
				cameraListener.onClick(v);
			}
			if (viewId == R.id.tv_alum) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("ISNEWPUBLISH", true);
				activity.setAndShowContentFragment(
						FragmentFactory.FragmentType.FRAGMENT_CONTENT_LOCALPHOTOSELECTOR,
						bundle);
			}
			if (viewId == R.id.tv_write) {
				activity.setAndShowContentFragment(
						FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH, null);
			}

			// 查看更多
			if (viewId == R.id.btn_more) {
				activity.setAndShowContentFragment(
						FragmentFactory.FragmentType.FRAGMENT_CONTENT_HISTORY_MSG, null);
			}

			// 查看头像
			if (viewId == R.id.iv_icon) {
				// The application resolves which contact detail activity to open for targetUserID,
				// and that ID is passed as an extra.
				CCMainApplication app = (CCMainApplication) baseFragment
						.getActivity().getApplication();
				Class<?> contactDetailClass = app
						.getContactDetailActivity(targetUserID);
				Intent intent = new Intent(baseFragment.getActivity(),
						contactDetailClass);
				intent.putExtra("cloudconstant_userid", targetUserID);
				baseFragment.startActivity(intent);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are also passed on to the header, if it has been built yet.
		super.onActivityResult(requestCode, resultCode, data);
		if (mHeadView != null) {
			mHeadView.onActivityResult(requestCode, resultCode, data);
		}
	}
}
