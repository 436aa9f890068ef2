/*
 * Shows the class circle feed as a pull-to-refresh list whose headers are the shared cover header,
 * an unread and failed-message tips view and, when there is no data, an empty-state view, with a
 * "no more" footer and a bottom comment bar. Refresh and load-more gestures are forwarded to the
 * IXListViewListener taken from setDataMap, and results come back as messages to the Handler from
 * setHandler, which swaps the adapter's list and resets the list's loading flags. Item callbacks
 * from ClassCircleAdapter open dialogs, navigate to other fragments or call the base class's
 * onStart* request methods. The adapter gets the listener fields as they are when initListView
 * runs, so setDataMap must have assigned them by then for the adapter to use them.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.PostMediaResp;
import com.velroro.circle.beans.httpentity.PublishResp;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.PostMediaCompletedListener;
import com.velroro.circle.managers.http.callback.PublishCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.CircleGridAdapter.OnImgClickListener;
import com.velroro.circle.ui.adapter.ClassCircleAdapter;
import com.velroro.circle.ui.adapter.ClassCircleAdapter.OnLocClickListener;
import com.velroro.circle.ui.adapter.base.ClassCircleBaseAdapter.OnClickDetailListener;
import com.velroro.circle.ui.adapter.base.MomentsInterface.OnCircleItemClick;
import com.velroro.circle.ui.adapter.base.MomentsInterface.OnResendMoment;
import com.velroro.circle.ui.adapter.base.MomentsInterface.UpdateMomentsInfoCallBack;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleMain;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage.ImagePreviewInfo;
import com.velroro.circle.ui.fragment.content.FragmentVisbleCircle;
import com.velroro.circle.ui.view.CircleListOrIndividualAlbumHeaderView;
import com.velroro.circle.ui.view.CircleMainTipsView;
import com.velroro.circle.ui.view.ListNoneView;
import com.velroro.circle.ui.view.child.CommentFootView.OnSendCallBack;
import com.velroro.circle.ui.view.child.base.ClassCircleListBaseView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.SpannableStringUtil.ReplySpanCallBack;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.DialogUtil.OnDialogSureClickListener;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.qlxlistview.PauseOnScrollListener;
import com.velroro.utils.ui.view.qlxlistview.PullZoomListView;
import com.velroro.utils.ui.view.qlxlistview.QLXAbsListView;
import com.velroro.utils.ui.view.qlxlistview.QLXListView;
import com.velroro.utils.ui.view.qlxlistview.QLXListView.IXListViewListener;
import com.velroro.utils.ui.view.qlxlistview.QLXListView.OnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HandlerLeak covers the anonymous Handler built in setHandler, and ClickableViewAccessibility
 * covers the touch listener set on the list in initListView.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility" })
public class ClassCircleListView extends ClassCircleListBaseView implements OnClickListener, OnSendCallBack,
		OnCircleItemClick, UpdateMomentsInfoCallBack, OnResendMoment {

	private View mFootView; // 底部评论布局
	private CommentFootView mFoot; // 底部评论封装对象
	private CircleListOrIndividualAlbumHeaderView mHeadView; // 班级圈和个人相册公用的listview头布局

	// Taken from the data map under "IXListViewListener"; both the refresh and the load-more start
	// listeners call it without a null check, so it must be set before the first refresh.
	private QLXListView.IXListViewListener listViewListener; //刷新或加载数据时触发的接口实例
	// Opacity from 0 to 255 for the suspended top title, recomputed on every scroll from how far
	// the cover header has moved up.
	private int alpha_title = 0;
	private float mLastY = -1;
	
	// Attached as an extra header when the data is empty; the code treats a header count of 3 or
	// more as meaning it is attached.
	private ListNoneView noneView; // 列表为空时的header视图
	private OnClickDetailListener onClickDetailListener;
	private OnImgClickListener imgClickListener;
	private OnLocClickListener locClickListener;
	private CircleMainTipsView mTipsView; // 未读消息提示视图
	private View mNoMoreView; // 没有更多数据时显示的底部视图

	// Values of "data_opType" in SUCCESS_GET_DATA messages; only LIST_LOAD can trigger the no-more
	// footer, and any positive value removes it.
	public static final int LIST_LOAD = 0; // 加载数据，额外数据接口标识ID值
	public static final int LIST_REFFRESH = 1; // 刷新数据，额外数据接口标识ID值

	// Last list received in a SUCCESS_GET_DATA message; it stays null until the first one arrives
	// and is what the failed-message tip searches when clicked.
	private ArrayList<MsgDetailInfo> detailInfos;
	private ReplySpanCallBack replySpanCallBack;

	/**
	 * 底部评论视图 发送事件回调
	 */
	@Override
	public void onSendClick(String who, Object replay, String key) {
		// The draft cached for this message is dropped once it is sent, so the bar does not show
		// it again next time.
		if (!TextUtils.isEmpty(key)) {
			adapter.setCommentCache(key, null);
		}
		// A CommentDetailInfo target means a reply to an existing comment, a String target means a
		// new comment on the moment; any other type sends nothing.
		if (replay instanceof CommentDetailInfo) {
			onStartReplyComment((CommentDetailInfo) replay, who);
		} else if (replay instanceof String) {
			onStartComment((String) replay, who);
		}

	}

	/**
	 * 评论缓存
	 */
	@Override
	public void onTextChange(String text, String msgID) {
		// Drafts are cached per message id so reopening the bar for the same moment restores the
		// typed text; an empty id is not cached.
		if (!TextUtils.isEmpty(msgID)) {
			adapter.setCommentCache(msgID, text);
		}
	}

	/************* 圈子列表Item点击事件监听 start *************/
	/**
	 * 点击评论按钮
	 */
	@Override
	public void onCommentClick(String who, String replay, String key, MsgDetailInfo info) {
		// The bar is shown first and then filled with the target and the plain comment hint.
		mFoot.changeVisibility();
		mFoot.setText(who, replay, key, getContext().getString(R.string.circle_comment));
	}

	
	/**
	 * 点赞
	 * @param msgID
	 * @param opType
	 * @param laud
	 */
	@Override
	public void onPraiseClick(String msgID, String opType, LaudDetailInfo laud) {
		// "0" adds a praise, any other value removes the given laud; opType must not be null
		// because equals is called on it.
		if(opType.equals("0")){
			onStartPraise(msgID, opType);
		}else{
			onStartdelPraise(msgID, opType, laud);
		}
	}

	/**
	 * 点击评论条回复
	 */
	@Override
	public void replyComment(String who, CommentDetailInfo replay, String key) {

		// Tapping one's own comment offers management instead of a reply; tapping someone else's
		// opens the bar to reply to them.
		if (mUserid.equals(replay.getCommentUserID())) {
			// Status 0 marks a comment the server holds, so only deletion is offered; other
			// statuses are local unsent comments and get resend, delete and cancel.
			if (replay.getStatus() == 0) {
				LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, OnClickListener>();
				contentMap.put(activity.getActivity().getString(R.string.delettips_comment), null);
				new DialogUtil(getContext(), false).showDialog(contentMap, new OnDialogSureClickListener() {

					@Override
					public void onDialogSureBtnClick() {
						// 执行删除评论
						onStartDelComment(replay);
					}

				});
			} else {
				// One DialogUtil instance is shared by all three buttons so each can dismiss the
				// dialog it belongs to.
				DialogUtil dialogUtil = new DialogUtil(getContext());
				LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, OnClickListener>();
				contentMap.put(activity.getActivity().getString(R.string.reSend), new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a network the resend is refused with a toast and the dialog
						// closed, so no request is started.
						if (!ContextUtils.getNetWorkState(getContext())) {

							ToastUtil.showSynShortToast(getContext(), getContext().getString(R.string.nonetwordremindtext), Toast.LENGTH_SHORT);
							dialogUtil.dismiss();
							return;
						}
						// A stored reply user id means the comment was a reply, so it is resent as
						// a reply; otherwise it is resent as a top-level comment with the comment
						// itself as target.
						if (!TextUtils.isEmpty(replay.getReplyUserID())) {
							onStartReplyComment(replay, replay.getCommentText());
						} else if (TextUtils.isEmpty(replay.getReplyUserID())) {
							onStartComment(replay, replay.getCommentText());
						}

						dialogUtil.dismiss();
					}
				});
				contentMap.put(activity.getActivity().getString(R.string.delete), new OnClickListener() {

					@Override
					public void onClick(View v) {
						onStartDelComment(replay);
						dialogUtil.dismiss();

					}
				});
				contentMap.put(activity.getActivity().getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUtil.dismiss();
					}
				});
				dialogUtil.showDialog(contentMap);
			}
		} else {
			// The hint names the comment's author so the user sees whom they are answering.
			mFoot.changeVisibility();
			mFoot.setText(who, replay, key, getContext().getString(R.string.circle_comment_to, replay.getCommentName()));
		}
	}

	/**
	 * 点击可见范围，进入可见圈子页面
	 */
	@Override
	public void onVisibleClick(String id) {

		// Opens the visible-circle page for the given id with the bottom bar hidden and the title
		// bar shown.
		Bundle bundle = new Bundle();
		bundle.putString(FragmentVisbleCircle.BUNDLEKEY_VISIBLECIRCLEID, id);
		activity.setAndShowBottomFragment(null, null);
		activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_VISBLE_CIRCLE, bundle);
		activity.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}

	/**
	 * 删除Item
	 */
	@Override
	public void onDelClick(final MsgDetailInfo info) {
		// The first entry has no listener and serves as the dialog's message text; deletion runs
		// only from the sure button.
		LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, OnClickListener>();
		contentMap.put(activity.getActivity().getString(R.string.delettips_msg), null);
		new DialogUtil(getContext(), false).showDialog(contentMap, new OnDialogSureClickListener() {

			@Override
			public void onDialogSureBtnClick() {
				// 移除指定条目处理
				if (info != null) {
					// Status 0 means the moment exists on the server and is deleted through a
					// request; any other status means it was never sent and is removed from the
					// local tables only.
					if (info.getStatus() == 0) {
						// 执行删除消息指令
						onStartDelMsg(info.getMsgID());
					} else {
						// 删除本地未发送成功的说说
						MsgDetailDBManager.delete(getContext(), info);
						// The unsent moment is removed from both the message table and the
						// individual album table, and its media rows are removed one by one below.
						IndividualAlbumDBManager.delete(getContext(), info);

						List<MediaInfo> picinfos = info.getPicList();
						if (picinfos != null && picinfos.size() > 0) {
							for (int i = 0; i < picinfos.size(); i++) {
								MediaInfoDBManager.delete(getContext(), picinfos.get(i));
							}
						}

						// The list is rebuilt from the local table, the 20 newest rows by MSGTS.
						@SuppressWarnings("unchecked")
						ArrayList<MsgDetailInfo> detailInfos = (ArrayList<MsgDetailInfo>) MsgDetailDBManager.findAll(
								getContext(), null, null, "MSGTS desc LIMIT " + String.valueOf(20));
						if (detailInfos != null) {
							adapter.setDetailInfos(detailInfos);
						}

						// An empty result attaches the empty-state header unless the header count
						// shows it is already there.
						if (detailInfos == null || detailInfos.size() == 0) {
							if (listView.getHeaderViewsCount() < 3) {
								listView.addHeaderView(noneView);
							}
						}
						// Refreshes the failed-message tip since one failed moment is gone.
						mTipsView.showSendFail();
					}
				}
			}
		});
	}

	/**
	 * 重新发送
	 */
	@Override
	public void onResendMoment(MsgDetailInfo info) {
		// A null moment does nothing; otherwise a progress dialog stays up until the callback
		// hides it.
		if (info != null) {
			dialogUtil.show(getContext().getString(R.string.publish_uploading));
			final List<MediaInfo> picinfos = info.getPicList();
			// The visibility scope is rebuilt from the fields stored with the moment so the resend
			// keeps the original audience.
			VisiableScopeInfo visibleScopeList = new VisiableScopeInfo();
			visibleScopeList.setVisabletype(info.getVisibleType());
			visibleScopeList.setUserid(info.getInvisibleUserID());
			visibleScopeList.setCircleid(info.getVisibleCircleID());
			// The local copy is kept until the server accepts the upload, so a failed upload
			// leaves the moment stored locally.
			// 判断是否有选择图片

			if (picinfos != null && !picinfos.isEmpty()) {
				// Moments with pictures go through publishWithMedia2 with the stored media list;
				// text-only moments use publish.
				CircleTaskManager.publishWithMedia2(new PublishCompletedListener() {

					@Override
					public void completedTask(PublishResp result) {
						dialogUtil.hide();
						// Only on a positive server result are the local rows deleted and the list
						// reloaded with the 20 newest rows.
						if (result != null && result.getResult()) {
							MsgDetailDBManager.delete(getContext(), info);
							for (int i = 0; i < picinfos.size(); i++) {
								MediaInfoDBManager.delete(getContext(), picinfos.get(i));
							}

							@SuppressWarnings("unchecked")
							ArrayList<MsgDetailInfo> detailInfos = (ArrayList<MsgDetailInfo>) MsgDetailDBManager
									.findAll(getContext(), null, null, "MSGTS desc LIMIT " + String.valueOf(20));
							if (detailInfos != null && detailInfos.size() > 0) {
								adapter.setDetailInfos(detailInfos);
							}

							mTipsView.showSendFail();
						} else if (result != null && !result.getResult()) {
							// A response with a false result shows the server's own text.
							ToastUtil.showSynShortToast(getContext(), result.getText(), Toast.LENGTH_SHORT);
						} else if (result == null) {
							ToastUtil.showSynShortToast(getContext(), getContext().getString(R.string.nonetword),
									Toast.LENGTH_SHORT);
						}

					}
				}, info.getText(), picinfos, null, null, null, visibleScopeList,
						info.getVisibleType() == null ? 0 : Integer.parseInt(info.getVisibleType()),
						info.getLocationName(), info.getLongitude(), info.getLatitude(), info.getMsgTs());
			} else {
				CircleTaskManager.publish(new PublishCompletedListener() {

					@Override
					public void completedTask(PublishResp result) {

						dialogUtil.hide();
						if (result != null && result.getResult()) {
							MsgDetailDBManager.delete(getContext(), info);
							@SuppressWarnings("unchecked")
							ArrayList<MsgDetailInfo> detailInfos = (ArrayList<MsgDetailInfo>) MsgDetailDBManager
									.findAll(getContext(), null, null, "MSGTS desc LIMIT " + String.valueOf(20));
							if (detailInfos != null && detailInfos.size() > 0) {
								adapter.setDetailInfos(detailInfos);
							}
							mTipsView.showSendFail();
						} else if (result != null && !result.getResult()) {
							ToastUtil.showSynShortToast(getContext(), result.getText(), Toast.LENGTH_SHORT);
						} else if (result == null) {
							ToastUtil.showSynShortToast(getContext(), getContext().getString(R.string.nonetword),
									Toast.LENGTH_SHORT);
						}

					}
				}, info.getText(), null, null, null, visibleScopeList,
						info.getVisibleType() == null ? 0 : Integer.parseInt(info.getVisibleType()),
						info.getLocationName(), info.getLongitude(), info.getLatitude(), info.getMsgTs());
			}
		}
	}

	/*************** 圈子列表Item点击事件监听 end *****************/

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored through isFastClick.
		if (!UICommonUtil.isFastClick()) {
			int viewId = v.getId();
			// The new-message tip opens the history page; the title text is passed as a bundle
			// entry to the title fragment, which is then refreshed to show it.
			if (viewId == R.id.rl_new_msg) {
				// 点击未读新消息事件
				mTipsView.hideNewMsg();
				activity.setAndShowBottomFragment(null, null);
				activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_HISTORY_MSG, null);
				activity.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("KEY_HISTORY_TITLE", getContext().getString(R.string.history_msg_title));
				activity.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE, dataMap);
				activity.refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);
			} else if (viewId == R.id.iv_icon) {
				// 点击未读新消息头像事件
				if (replySpanCallBack != null) {
					Map<String, String> urlMap = new HashMap<String, String>();
					urlMap.put(mUserid, mUserName);
					replySpanCallBack.onSpanClick(urlMap, 0, null);
				}
			} else if (viewId == R.id.rl_fail_msg) {
				// 点击未读发送失败消息 -> 滚动到发送失败消息位置
				MsgDetailInfo msgInfo = mTipsView.getSendFailList().get(0);
				for (int i = 0; i < detailInfos.size(); i++) {
					if (detailInfos.get(i).getMsgTs() == msgInfo.getMsgTs()) {
						scrollToIndex(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * 滚动到指定角标位上
	 *
	 * @param index
	 */
	private void scrollToIndex(final int index) {
		// If the target row is on screen the list scrolls by that row's bottom; otherwise it
		// scrolls by the last visible row's bottom and posts itself again, so each round moves
		// about one screen until the row is visible. Example: visible 5 to 9, index 12: it scrolls
		// by the bottom of child 4 and then retries.
		if (index <= listView.getCount()) {
			if (listView.getFirstVisiblePosition() <= index && listView.getLastVisiblePosition() >= index) {// listview 可见的item
				listView.smoothScrollBy(
						listView.getChildAt(index - listView.getFirstVisiblePosition()).getBottom(),
						300);
			} else {
				listView.smoothScrollBy(
						listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition())
								.getBottom(),
						300);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollToIndex(index);
					}
				}, 0);
			}
		}
	}

	/**
	 * 相册上传，调用相机
	 *
	 */
	public interface OnCameraClickListener {
		/**
		 * Callback for the camera entry used by the album upload.
		 */
		public void OnCameraClick(View view);
	}

	/*********************** get listView and set listView data start ********************/
	public ClassCircleListView(BaseFragment baseFragment) {
		// onSetData runs only after the base constructor has finished.
		super(baseFragment);
		onSetData();
	}

	public ClassCircleListView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
		onSetData();
	}

	/**
	 * 初始化布局内控件
	 */
	@Override
	public void initView() {
		// The empty-state view is built before the layout so it is ready when the first empty
		// result arrives.
		noneView = new ListNoneView(getContext(), baseFragment);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.layout_class_circle_list, this);
		mFootView = view.findViewById(R.id.ll_bottom);
		mFoot = new CommentFootView(getContext(), mFootView, this, baseFragment);

		// The list is a PullZoomListView so the cover passed with the header can zoom on pull.
		listView = (PullZoomListView) view.findViewById(R.id.listView);
		// Inflated without a parent; it is attached as a footer only when a load returns nothing
		// new.
		mNoMoreView = inflater.inflate(R.layout.layout_list_no_more, null);

		// 初始化班级圈，个人相册公用的listview
		initListView();

		// 首次进入自动刷新
		listView.refresh();
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// Any touch on the list takes focus away from the comment field and hides the bar;
		// returning false lets the list still scroll.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listView.setFocusable(true);
				listView.setFocusableInTouchMode(true);
				listView.requestFocus();
				mFoot.setVisibility(false);
				return false;
			}
		});

		// The load-more footer stays hidden until a load-more actually starts.
		listView.setShowFoot(false);
		// After asking for refreshed data the list also starts its load-more state.
		listView.setOnRefreshStartListener(new QLXListView.OnStartListener() {
			@Override
			public void onStart() {
				// refresh
				listViewListener.onListViewRefresh();
				listView.startLoadMore();
			}
		});
		// Showing the footer first makes the loading indicator visible while more data is
		// requested.
		listView.setOnLoadMoreStartListener(new QLXListView.OnStartListener() {
			@Override
			public void onStart() {
				// load more
				listView.setShowFoot(true);
				listViewListener.onListViewLoadMore();
			}
		});

		// 班级圈适配器
		adapter = new ClassCircleAdapter(getContext(), mUserid);
		adapter.setOnCircleItemClick(this);
		adapter.setOnResendMomentBack(this);
		adapter.setReplySpanCallBack(replySpanCallBack);
		adapter.setOnClickDetailListener(onClickDetailListener);
		adapter.setImgClickListener(imgClickListener);
		adapter.setLocClickListener(locClickListener);
		listView.setAdapter(adapter);

		// The header's background image is passed with the header so the list can zoom it.
		mHeadView = new CircleListOrIndividualAlbumHeaderView(getContext(), baseFragment);
		mHeadView.initCircleListHeaderView(this, mUserName);
		ivCover = mHeadView.getIv_bg_main();

		// The inner listener gets the scroll events after the PauseOnScrollListener wrapper built
		// with the image loader and two true flags.
		listView.setOnScrollListener(
				new PauseOnScrollListener(ImageLoaderUtils.getImagerLoader(getContext()), true, true,
						new OnScrollListener() {

							@Override
							public void onScrollStateChanged(QLXAbsListView view, int scrollState) {
							}

							@Override
							public void onScroll(QLXAbsListView view, int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// 根据头部的滚动位置更新顶部悬浮标题栏的透明度
								try {
									// The child index is 0 only when firstVisibleItem is 0, that
									// is, while the cover header is at the top; any other value
									// gives a negative index.
									View firstVisiableChildView = view.getChildAt(0 - firstVisibleItem);
									// Once the header has scrolled away the title becomes fully
									// opaque.
									if (firstVisiableChildView == null && alpha_title < 255 && firstVisibleItem != 0) {
										alpha_title = 255;
									} else if (firstVisiableChildView != null) {
										int height = firstVisiableChildView.getHeight();
										// Fading starts after the top third of the header is out
										// of view. Example: height 600 gives startHeight 200; top
										// -350 gives out 150, and 150*255/400 is 95; top -600
										// gives 255.
										int startHeight = (height * 1 / 3);
										int top = firstVisiableChildView.getTop();
										if (-top > startHeight) {
											int out = -top - startHeight;
											out = out * 255 / (height - startHeight);
											alpha_title = out;
										} else {
											alpha_title = 0;
										}
									} else if (firstVisiableChildView == null && alpha_title < 255) {
										alpha_title = 255;
									} else if (firstVisiableChildView == null) {
										return;
									}

									// The alpha is passed as a bundle entry to the suspended top
									// fragment, which is refreshed to apply it.
									Map<String, Object> datamap = new HashMap<String, Object>();
									datamap.put("ALPHA_MAIN", alpha_title);
									baseFragment.systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_TOP_SUSPEND,
											datamap);
									baseFragment.systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_TOP_SUSPEND);
								} catch (Exception e) {
								}

							}
				}));
		// 添加头部布局
		listView.addHeaderView(mHeadView, ivCover);

		// ClassCircleAdapter 未读消息提醒视图
		mTipsView = new CircleMainTipsView(getContext(), baseFragment);
		mTipsView.initView(this);
		listView.addHeaderView(mTipsView);
	}

	/**
	 * handler处理
	 */
	@Override
	public Handler setHandler() {
		// The Handler is bound to the looper of the thread calling setHandler; each branch matches
		// one message code of FragmentClassCircleMain.
		return new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				final Bundle promptMessage = msg.getData();
				// The message carries the operation type and the full list to show.
				if (msg.what == FragmentClassCircleMain.SUCCESS_GET_DATA) { // 查询数据返回
					int opType = promptMessage.getInt("data_opType");
					detailInfos = (ArrayList<MsgDetailInfo>) promptMessage.getSerializable("data_content");

					if (detailInfos != null && detailInfos.size() > 0) { // 数据不为空
						// A non-empty result detaches the empty-state header if the header count
						// shows it attached.
						if (listView.getHeaderViewsCount() >= 3) { // 非空时移除为空时展示的header
							listView.removeHeaderView(noneView);
						}

						// A load that returns as many rows as the adapter already has means there
						// is no more data. Example: adapter 40 rows, load returns 40, so the
						// footer appears and the list is kept.
						if (detailInfos.size() == adapter.getDetailInfos().size() && opType == LIST_LOAD) { // 没有更多数据了
							listView.stopLoadMore();
							// A footer scrolled off screen has no parent, so it is removed first
							// rather than tested, and is then attached once.
							listView.removeFooterView(mNoMoreView);
							listView.addFooterView(mNoMoreView); // 添加没有更多数据的提示
						} else { // 否则设置数据
							// The adapter takes the whole received list, not a page to append.
							adapter.setDetailInfos(detailInfos);
						}
					} else { // 数据为空
						// An empty result ends loading and attaches the empty-state header once.
						listView.stopLoadMore();
						if (listView.getHeaderViewsCount() < 3) { // 只有当header数量小于3时才添加 为空时显示的header
							listView.addHeaderView(noneView);
						}
					}

					// A refresh, any positive opType, removes the no-more footer so loading can
					// continue.
					if (opType > 0 && listView.getFooterViewsCount() > 0) { // 刷新的时候移除没有更多的提示
						listView.removeFooterView(mNoMoreView);
					}

					// 重置可刷新标识
					if (opType >= 0) {
						listView.setLoadMoreSuccess();
						listView.setRefreshSuccess();
					}
					listView.setShowFoot(false);
					mTipsView.showSendFail(); // 刷新时，查看是否有发送失败内容
					// 更新数据列表
					adapter.notifyDataSetChanged();
				} else if (msg.what == FragmentClassCircleMain.MSG_REFRESH) {
					// A newly picked cover is shown at once from its local file and then replaced
					// by the uploaded URL once setCover reports success.
					ArrayList<String> picFilelist = msg.getData().getStringArrayList("KEY_PICFILEPATHS");
					if (picFilelist != null && picFilelist.size() > 0) {
						if(ContextUtils.getNetWorkState(getContext())){
							String url = picFilelist.get(0);
							if (!url.startsWith("file://")) {
								url = "file://" + url;
							}
							mHeadView.setIVMianBg(url);
							CircleTaskManager.setCover(new PostMediaCompletedListener() {

								@Override
								public void completedTask(PostMediaResp response) {
									if (response != null && response.getResult()) {
										List<MediaInfo> picinfoup = response.getMediaList();
										if (picinfoup != null && picinfoup.size() > 0) {
											String pic = picinfoup.get(0).getMediaURL();
											if (!TextUtils.isEmpty(pic) && !pic.startsWith("http://")) {
												pic = "http://" + pic;
											}
											mHeadView.setIVMianBg(pic);
										}
									}
								}
							}, picFilelist);
						}else{
							ToastUtil.showSynShortToast(getContext(), getContext().getString(R.string.nonetwordremindtext), Toast.LENGTH_SHORT);
						}
					}
				} else if (msg.what == FragmentClassCircleMain.LIST_SCROLL_TO_TOP) {
					// Scrolls by Integer.MIN_VALUE over 20000 ms, which moves the list up as far
					// as it can go.
					listView.smoothScrollBy(Integer.MIN_VALUE, 20000);
				} else if (msg.what == FragmentClassCircleMain.STOP_HANDEL) { // 取消当前查询
					// STOP and START toggle the tips view's polling; START starts the inquiry task
					// only when it is not already running, so no second task is started.
					if (mTipsView.isRun()) {
						mTipsView.setRun(false);
					}
				} else if (msg.what == FragmentClassCircleMain.START_HANDEL) { // 启动当前查询
					if (!mTipsView.isRun()) {
						mTipsView.setRun(true);
						mTipsView.startInquiryNewCommentsTask();
					}
				} else if(msg.what == FragmentClassCircleMain.MSG_REFRESH_PORTRAIT){
					// Updates the header's portrait and name from the bundle.
					Bundle bundle = msg.getData();
					String ivPortraitUrl = bundle.getString(FragmentClassCircleMain.BUNDLEKEY_USERURL);
					String ivPortraitName = bundle.getString(FragmentClassCircleMain.BUNDLEKEY_USERNAME);
					mHeadView.setIndividualAlbumData(ivPortraitUrl, ivPortraitName);
				}else if(msg.what == FragmentClassCircleMain.NOTIFY_DATA_SET_CHANGED){
					// Redraws the list and reloads the cover.
					adapter.notifyDataSetChanged();
					mHeadView.initCover();
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * 设置数据映射
	 */
	@Override
	public void setDataMap(Map<String, Object> datamap) {
		// A null map skips all listener creation, but the base class still receives it.
		if (datamap != null) {
			if (datamap.containsKey("IXListViewListener")) {
				listViewListener = (IXListViewListener) datamap.get("IXListViewListener");
			}

			// Only the first key of the map is used: its id and name open that user's individual
			// album; an empty map does nothing.
			replySpanCallBack = new ReplySpanCallBack() {

				@Override
				public void onSpanClick(Map<String, String> users, int color,
						View view) {
					Bundle bundle = new Bundle();
					Set<String> keys = users.keySet();
					Iterator<String> iterator = keys.iterator();
					if (iterator.hasNext()) {
						String nextkey = iterator.next();
						bundle.putString("KEY_INDIVIDUALALBUM_TARGETUSERID",
								nextkey);
						bundle.putString("KEY_INDIVIDUALALBUM_TARGETUSERNAME",
								users.get(nextkey));
						baseFragment.systemBaseFrag.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM, bundle);
					}
				}

			};

			// Opens the detail page for the message with page type 0, then sets and refreshes the
			// title bar text.
			onClickDetailListener = new OnClickDetailListener() {
				@Override
				public void onClickDetail(String msgId) {
					Bundle bundleContent = new Bundle();
					bundleContent.putString("data_msgid", msgId);
					bundleContent.putInt("data_page_type", 0);

					activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL, bundleContent);
					activity.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);

					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("KEY_CLASSDETAIL_TITLE",
							getContext().getString(R.string.circle_detail_title));
					activity.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE, dataMap);

					activity.refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);
				}
			};

			// 点击图片进入图片预览
			imgClickListener = new OnImgClickListener() {

				@Override
				public void OnImgClick(ArrayList<MediaInfo> dataList, int position) {
					// Each media item becomes a preview entry; a null list opens nothing.
					if (dataList != null) {
						int size = dataList.size();
						ArrayList<ImagePreviewInfo> list = new ArrayList<FragmentPreViewImage.ImagePreviewInfo>();
						for (int i = 0; i < size; i++) {
							ImagePreviewInfo ipi = new ImagePreviewInfo();
							MediaInfo mediaInfo = dataList.get(i);
							String mediaurl = mediaInfo.getMediaURL();

							if (!TextUtils.isEmpty(mediaurl) && !mediaurl.startsWith("file://") && TextUtils.isEmpty(mediaInfo.getMsgID())) {
								ipi.urlOrFilePath = "file://" + mediaurl;
							} else if (!TextUtils.isEmpty(mediaurl) && !mediaurl.startsWith("http://") && !mediaurl.startsWith("https://") && !TextUtils.isEmpty(mediaInfo.getMsgID())) {
								ipi.urlOrFilePath = "http://" + mediaurl;
							} else {
								ipi.urlOrFilePath = mediaurl;
							}
							list.add(ipi);
						}

						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("extra_photo_list", list);
						bundle.putInt("extra_selected_index", position);
						// 设置可以打开保存功能
						bundle.putBoolean(FragmentPreViewImage.IS_LONGCLICK_SAVE, true);
						// Top and bottom fragments are cleared so the preview fills the screen.
						activity.setAndShowBottomFragment(null, null);
						activity.setAndShowTopFragment(null, null);
						activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE, bundle);

					}
				}
			};

			locClickListener = new OnLocClickListener() {

				@Override
				public void OnLocClick(Bundle bundle) {
					// A null bundle opens nothing.
					if (bundle != null) {
						activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_GETLOCATION,
								bundle);
					}
				}
			};

		}
		// The base class handles the map after the listeners here are built.
		super.setDataMap(datamap);
	}

	/**
	 * 设置滚动到首个item
	 */
	public void setTopList() {
		// 滚动到第一个
		listView.setSelection(0);
	}

	/**
	 * 更新现有说说
	 */
	@Override
	public void updateMoments(MsgDetailInfo info, boolean hasPic, String msgid) {

	}

	/**
	 * 将Activity返回结果转发给头部视图
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The header may have started the activity, so the result is passed on to it; mHeadView is
		// null until initListView runs.
		super.onActivityResult(requestCode, resultCode, data);
		if (mHeadView != null) {
			mHeadView.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
