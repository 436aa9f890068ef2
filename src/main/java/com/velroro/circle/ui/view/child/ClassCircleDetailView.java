/*
 * Shows one circle message in full and lets the viewer act on it: author, text, location, time,
 * view count, pictures, likes and comments, plus like, comment, delete and resend actions.
 * initdata builds owenCircleMap first, and initView reads it when deciding whether a non-author
 * may delete, so initdata must run before initView. initView binds the inflated views and fills
 * them from the inherited detailInfo, then runs updatePicUI, updateLaudUI, updateCommentUI,
 * showLLComment and isSendSuccess in that order. Every tap lands in onClick, which dispatches on
 * view id. The comment footer calls back into onSendClick and onTextChange, which keep per-target
 * drafts through the inherited comment cache.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.PublishResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.PublishCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.CircleGridAdapter;
import com.velroro.circle.ui.adapter.CommentDetailAdapter;
import com.velroro.circle.ui.adapter.LaudIconGridAdapter;
import com.velroro.circle.ui.adapter.base.MomentsInterface;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.base.ClassCircleDetailBaseView;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.CircleImageView;
import com.velroro.utils.ui.view.MotionlessGridView;
import com.velroro.utils.ui.view.MotionlessListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for its own child views and as the send callback of
 * CommentFootView, so clicks and footer events for this message all come back to the methods
 * below.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class ClassCircleDetailView extends ClassCircleDetailBaseView implements
		View.OnClickListener, MomentsInterface.OnResendMoment, CommentFootView.OnSendCallBack {

	// Because inflate is called with this as root and attachToRoot true, it returns the root, so
	// this field refers to this view itself.
	private View view;
	// Input bar bound to ll_bottom in initView. Comment taps open it, and any touch on the content
	// hides it again.
	private CommentFootView mFoot;
	// Progress dialog shown while a failed message is republished and hidden first thing in either
	// publish callback.
	private ProgressDialogUtil dialogUtil = new ProgressDialogUtil(getContext());

	private View line;
	private LinearLayout ly_msg_comment_container;
	private LinearLayout ly_item_msg;
	private CircleImageView iv_item_icon;
	private ImageView iv_item_img_only;
	private TextView tv_item_name;
	private TextView tv_msg_time;
	private TextView tv_page_view;
	private TextView tv_location;
	private TextView tv_item_msg;
	private MotionlessGridView gv_item_msg_imgs;
	private MotionlessGridView gv_item_laud_icon;
	private MotionlessListView lv_msg_comment_container;
	private TextView tv_send_false_title;
	private LinearLayout ll_laud;
	private LinearLayout ll_comment;

	private ImageButton bt_msg_comment;
	private ImageButton btn_laud;
	private ImageButton btn_delete;
	// Maps group ID to a circle whose founder is the login user. A message by someone else shows
	// the delete button when it was posted to one of these circles.
	private Map<String, CircleInfo> owenCircleMap;

	public ClassCircleDetailView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
	}

	public ClassCircleDetailView(BaseFragment baseFragment) {
		super(baseFragment);
	}

	public void onClick(View v) {
		// Drops rapid repeated taps so a double tap cannot open two dialogs or send two requests.
		if (UICommonUtil.isFastClick()) {
			return;
		}
		int viewId = v.getId();
		// A tap on a comment row, tagged with its CommentDetailInfo. The handling matches the list
		// item click set up in updateCommentUI.
		if (viewId == R.id.ll_content) {
			CommentDetailInfo info = (CommentDetailInfo) v.getTag();
			// Draft keys put a prefix before the ID: "1" plus the comment ID for a reply, and "0"
			// plus the message ID for a direct comment. The first characters differ, so the two
			// kinds never share a draft.
			final String key = "1" + info.getCommentID();
			// Own comments open a dialog instead of the footer. Status 0 offers delete only; any
			// other status offers resend, delete or cancel.
			if (mUserid.equals(info.getCommentUserID()))// 判断评论是不是自己的
			{
				if (info.getStatus() == 0) {
					// 删除自己的评论dialog
					onClickMineComment(info);
				} else {
					// 重新刷新自己的失败评论dialog
					onClickMineFailedComment(info);
				}

			} else {
				// Comment by someone else: toggle the footer and prefill it with the saved draft.
				// The CommentDetailInfo is the tag, so onSendClick later sends a reply.
				mFoot.changeVisibility();
				mFoot.setText(getCommentCache(key),
						info,
						key,
						getContext().getString(R.string.circle_comment_to,
								info.getCommentName()));
			}
		} else if (viewId == R.id.iv_item_img_only) {
			// The single-image view carries the whole media list as its tag (set in updatePicUI),
			// and the viewer opens at index 0.
			ArrayList<MediaInfo> medialList = (ArrayList<MediaInfo>) v.getTag();
			if (imgClickListener != null) {
				imgClickListener.OnImgClick(medialList, 0);
			}
		} else if (viewId == R.id.tv_send_false_title) {
			// Resend of a failed message. With no network only a toast is shown and nothing is
			// sent.
			if (!ContextUtils.getNetWorkState(getContext())) {
				ToastUtil
						.showSynShortToast(
								getContext(),
								getContext().getString(
										R.string.nonetwordremindtext), 0);
			} else {
				dialogUtil.show(getContext().getString(
						R.string.publish_uploading));
				// Collects the non-empty getMediaURL values. For unsent media, updatePicUI also
				// treats these values as local file paths.
				List<MediaInfo> picinfos = detailInfo.getPicList();
				List<String> publishImgs = new ArrayList<String>();
				if (picinfos != null && picinfos.size() > 0) {
					for (int i = 0; i < picinfos.size(); i++) {
						String imgpath = picinfos.get(i).getMediaURL();
						if (!TextUtils.isEmpty(imgpath)) {
							publishImgs.add(imgpath);
						}
					}
				}
				// The republished message keeps the original visibility type, hidden user IDs and
				// visible circle IDs.
				VisiableScopeInfo visibleScopeList = new VisiableScopeInfo();
				visibleScopeList
						.setVisabletype(detailInfo.getVisibleType());
				visibleScopeList.setUserid(detailInfo.getInvisibleUserID());
				visibleScopeList.setCircleid(detailInfo.getVisibleCircleID());
				// A message with pictures goes through publishWithMedia and one without goes
				// through publish. The two callbacks match except that only the first deletes the
				// cached media rows.
				if (publishImgs != null && !publishImgs.isEmpty()) {
					PublishCompletedListener pcl = new PublishCompletedListener() {

						public void completedTask(PublishResp result) {
							dialogUtil.hide();
							// On success the local copies of the failed message are deleted, then
							// the server msgid and timestamp are adopted and status becomes 0.
							// isSendSuccess then hides the resend title and enables like and
							// comment.
							if (result != null && result.getResult()) {
								MsgDetailDBManager.delete(getContext(),
										detailInfo);
								IndividualAlbumDBManager.delete(getContext(),
										detailInfo);
								for (int i = 0; i < picinfos.size(); i++) {
									MediaInfoDBManager.delete(getContext(),
											picinfos.get(i));
								}
								detailInfo.setMsgID(result.getMsgid());
								detailInfo.setMsgTs(result.getMsgts());
								detailInfo.setStatus(0);
								isSendSuccess();
								showLLComment();
							} else if (result != null && !result.getResult()) {
								ToastUtil.showSynShortToast(getContext(),
										result.getText(), 0);
							} else if (result == null) {
								ToastUtil
										.showSynShortToast(
												getContext(),
												getContext()
														.getString(
																R.string.nonetword),
												0);
							}
						}

					};
					// The visibility type is stored as a string. It is parsed to an int here, and
					// null becomes 0.
					CircleTaskManager.publishWithMedia(pcl,
							detailInfo.getText(), publishImgs, null, null,
							null, visibleScopeList, detailInfo.getVisibleType() == null ? 0 : Integer
									.parseInt(detailInfo.getVisibleType()),
							detailInfo.getLocationName(),
							detailInfo.getLongitude(), detailInfo.getLatitude());
				} else {
					PublishCompletedListener pcl = new PublishCompletedListener() {

						public void completedTask(PublishResp result) {
							dialogUtil.hide();
							if (result != null && result.getResult()) {
								MsgDetailDBManager.delete(getContext(),
										detailInfo);
								IndividualAlbumDBManager.delete(getContext(),
										detailInfo);
								detailInfo.setMsgID(result.getMsgid());
								detailInfo.setMsgTs(result.getMsgts());
								detailInfo.setStatus(0);
								isSendSuccess();
								showLLComment();
							} else if (result != null && !result.getResult()) {
								ToastUtil.showSynShortToast(getContext(),
										result.getText(), 0);
							} else if (result == null) {
								ToastUtil
										.showSynShortToast(
												getContext(),
												getContext()
														.getString(
																R.string.nonetword),
												0);
							}

						}
					};
					CircleTaskManager.publish(pcl, detailInfo.getText(), null,
							null, null, visibleScopeList,
							detailInfo.getVisibleType() == null ? 0 : Integer
									.parseInt(detailInfo.getVisibleType()),
							detailInfo.getLocationName(),
							detailInfo.getLongitude(), detailInfo.getLatitude());
				}
			}
		} else if (viewId == R.id.bt_msg_comment) {
			// Comment on the message itself. The String message ID is the tag, so onSendClick
			// later posts a new comment rather than a reply.
			mFoot.changeVisibility();
			mFoot.setText(getCommentCache("0" + detailInfo.getMsgID()),

					detailInfo.getMsgID(), "0" + detailInfo.getMsgID(), getContext()
							.getString(R.string.circle_comment));
		} else if (viewId == R.id.btn_delete) {
			// The dialog shows a single text line with no listener of its own. Only the sure
			// button acts.
			LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, OnClickListener>();
			contentMap.put(activity.getActivity().getString(R.string.delettips), null);
			DialogUtil dialogUtil = new DialogUtil(getContext(), false);
			dialogUtil.showDialog(contentMap,
					new DialogUtil.OnDialogSureClickListener() {

						public void onDialogSureBtnClick() {
							// Status 0 means the server holds the message, so deletion goes
							// through onStartDelMsg. Otherwise only the local database rows are
							// removed.
							if(detailInfo.getStatus() == 0){
								onStartDelMsg(detailInfo.getMsgID());
							}else{
								MsgDetailDBManager.delete(getContext(),
										detailInfo);
								IndividualAlbumDBManager.delete(getContext(),
										detailInfo);
								List<MediaInfo> picinfos = detailInfo
										.getPicList();
								if (picinfos != null && picinfos.size() > 0) {
									for (int i = 0; i < picinfos.size(); i++) {
										MediaInfoDBManager.delete(getContext(),
												picinfos.get(i));
									}
								}
								// Leaves this page, and leaves again if the page underneath is the
								// photo detail, so the user lands past both.
								activity.toBack();
								if (activity.getCurrentContentFragType().equals(FragmentFactory.FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO)) {
									activity.toBack();
								}
								// Flags the circle main fragment's bundle to refresh its data,
								// then refreshes both list fragments so the deleted local message
								// disappears from them.
								Map<String, Object> dataMap = new HashMap<String, Object>();
								dataMap.put(
										"NOTIFY_DATA_SET_CHANGED_TX",
										true);
								activity.setOrUpdateFragmentBundle(
										FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN,
										dataMap);
								activity.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
								activity.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
								ToastUtil.showSynShortToast(
										getContext(),
										getContext().getString(
												R.string.delete_success), 0);
							}
						}
					});
		} else if (viewId == R.id.btn_laud) {
			if (!ContextUtils.getNetWorkState(getContext())) {
				ToastUtil
						.showSynShortToast(
								getContext(),
								getContext().getString(
										R.string.nonetwordremindtext), 0);
			} else {
				// Like toggles. If the user's ID (mUserid) is already in the like list, optype
				// becomes "1" and that entry is passed on for removal. Otherwise optype stays "0"
				// and a new like is sent.
				ArrayList<LaudDetailInfo> lans = detailInfo.getLaudList();
				String optype = "0";
				LaudDetailInfo laudinfo = null;
				if (lans != null) {
					for (LaudDetailInfo lan : lans) {
						if (lan.getLaudUserID().equals(mUserid)) {
							optype = "1";
							laudinfo = lan;
							break;
						}
					}
				}
				if (optype.equals("0")) {
					onStartPraise(detailInfo.getMsgID(), optype);
				} else {
					onStartdelPraise(detailInfo.getMsgID(), optype, laudinfo);
				}
			}
		// 点击头像或用户名时
		} else if (viewId == R.id.iv_item_icon
				|| viewId == R.id.tv_item_name
				|| viewId == R.id.send_name
				|| viewId == R.id.reply_name
				|| viewId == R.id.iv_icon) {
			// The tag is the userId-to-name map built in initView, or whatever tag the comment and
			// like adapters give their name and icon views.
			Map<String, String> urlMap1 = (Map<String, String>) v.getTag();
			if (replySpanCallBack != null) {
				replySpanCallBack.onSpanClick(urlMap1,
						0, null);
			}
		} else if (viewId == R.id.tv_location) {
			// The Bundle carries the LOCATION_* coordinates, the name and PAGE_TYPE 1, prepared in
			// initView.
			Bundle bundle = (Bundle) v.getTag();
			if (locClickListener != null) {
				locClickListener.OnLocClick(bundle);
			}
		}
	}

	@Override
	public void initView() {
		// Inflates the detail layout into this view, then binds every child and fills it from
		// detailInfo when one is set.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		view = inflater.inflate(R.layout.layout_class_circle_detail, this);
		final View scrollView = view.findViewById(R.id.scrollView1);
		// Touching the scroll area hides the footer and moves focus off its input. It returns
		// false so the scroll still handles the gesture.
		scrollView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				mFoot.setVisibility(false);
				scrollView.setFocusable(true);
				scrollView.setFocusableInTouchMode(true);
				scrollView.requestFocus();
				return false;
			}
		});

		View mFootView = view.findViewById(R.id.ll_bottom);
		mFoot = new CommentFootView(getContext(), mFootView, this, baseFragment);
		
		line = view.findViewById(R.id.line);
		ly_msg_comment_container = (LinearLayout) view
				.findViewById(R.id.ly_msg_comment_container);
		ly_item_msg = (LinearLayout) view.findViewById(R.id.ly_item_msg);
		// The same hide-and-refocus on the root, but returning true consumes touches that reach
		// the root.
		view.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				mFoot.setVisibility(false);
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				return true;
			}
		});
		ll_laud = (LinearLayout) view.findViewById(R.id.ll_laud);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		iv_item_icon = (CircleImageView) view.findViewById(R.id.iv_item_icon);
		iv_item_img_only = (ImageView) view.findViewById(R.id.iv_item_img_only);
		tv_send_false_title = (TextView) view
				.findViewById(R.id.tv_send_false_title);
		tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
		tv_msg_time = (TextView) view.findViewById(R.id.tv_msg_time);
		tv_page_view = (TextView) view.findViewById(R.id.tv_page_view);
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		tv_item_msg = (TextView) view.findViewById(R.id.tv_item_msg);
		gv_item_msg_imgs = (MotionlessGridView) view
				.findViewById(R.id.gv_item_msg_imgs);
		gv_item_laud_icon = (MotionlessGridView) view
				.findViewById(R.id.gv_item_laud_icon);
		lv_msg_comment_container = (MotionlessListView) view
				.findViewById(R.id.lv_msg_comment_container);
		bt_msg_comment = (ImageButton) view.findViewById(R.id.bt_msg_comment);
		btn_laud = (ImageButton) view.findViewById(R.id.btn_laud);
		btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);
		if (detailInfo != null) {
			final String userId = detailInfo.getUserID();
			final String msgId = detailInfo.getMsgID();
			String text = detailInfo.getText();
			String name = detailInfo.getName();
			float latitude = detailInfo.getLatitude();
			float longitude = detailInfo.getLongitude();
			String locationName = detailInfo.getLocationName();
			int pageView = detailInfo.getPageview();
			String iconUrl = detailInfo.getSmallIconURL();
			long msgts = detailInfo.getMsgTs();
			detailInfo.getStatus();
			if (!TextUtils.isEmpty(iconUrl)) {
				ImageLoaderUtils.displayNormalImage(getContext(), iconUrl,
						iv_item_icon);
			} else {
				iv_item_icon.setImageResource(R.drawable.default_icon);
			}
			iv_item_icon.setOnClickListener(this);
			// One-entry map of author ID to author name, shared as the tag of both the avatar and
			// the name so either opens the same profile.
			Map<String, String> urlMap = new HashMap<String, String>();
			urlMap.put(userId, name);
			iv_item_icon.setTag(urlMap);

			if (!TextUtils.isEmpty(name)) {
				tv_item_name.setText(name);
			}
			tv_item_name.setOnClickListener(this);
			tv_item_name.setTag(urlMap);
			if (!TextUtils.isEmpty(text)) {
				tv_item_msg.setVisibility(View.VISIBLE);
				tv_item_msg.setText(text);
			} else {
				tv_item_msg.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(locationName)){
				tv_location.setVisibility(View.VISIBLE);
				tv_location.setText(locationName);
				// The location tap hands this Bundle to locClickListener. Without a location name
				// the row is hidden and gets no listener.
				Bundle bundle = new Bundle();
				bundle.putFloat("LOCATION_LATITUDE", latitude);
				bundle.putFloat("LOCATION_LONGITUDE", longitude);
				bundle.putString("LOCATION_NAME", locationName);
				bundle.putInt("PAGE_TYPE", 1);
				tv_location.setTag(bundle);
				tv_location.setOnClickListener(this);
			} else {
				tv_location.setVisibility(View.GONE);
			}
			// Page view count inserted into a formatted string resource.
			tv_page_view.setText(getContext().getString(
					R.string.tv_page_view_hint, pageView));

			// 时间
			String time = null;
			// msgts is read as milliseconds since the epoch. new Date never yields null, so
			// DateUtils always formats it.
			Date date = new Date(msgts);
			DateUtils dateUtil = new DateUtils(getContext());
			if (date != null) {
				time = dateUtil.getDateText(date);
			}
			if (!TextUtils.isEmpty(time)) {
				tv_msg_time.setText(time);
			}
			// 评论
			bt_msg_comment.setOnClickListener(this);

			// 点赞
			btn_laud.setTag(msgId);
			btn_laud.setOnClickListener(this);
			// Icon drawn to the right of the page view count. It stays null except for the
			// author's own restricted messages.
			Drawable rightIcon = null;
			// 是否有删除
			if (userId.equals(mUserid)) {
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setOnClickListener(this);
				rightIcon = getContext().getResources().getDrawable(R.drawable.bq_lock);
				String visibleType = detailInfo.getVisibleType();
				if(TextUtils.isEmpty(visibleType)){
					rightIcon = null ;
				}else if(visibleType.equals("0")){
					rightIcon = null ;
				}else if(detailInfo.getVisibleType().equals("1")){
					rightIcon = getContext().getResources().getDrawable(R.drawable.bq_lock);
					// setCompoundDrawables draws a drawable only within its bounds, so bounds are
					// set from its minimum size before use.
					rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
				}else if(detailInfo.getVisibleType().equals("2")){
					rightIcon = getContext().getResources().getDrawable(R.drawable.icon_page_view);
					rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
				}
			} else {
				btn_delete.setVisibility(View.GONE);
				rightIcon = null ;
				// Visible circle IDs are comma-separated. For example, "12,34" with circle 34
				// founded by the login user makes delete visible, and the loop stops at the first
				// match.
				String visibleCircleID = detailInfo.getVisibleCircleID();
				if(!TextUtils.isEmpty(visibleCircleID)){
					String[] cids = visibleCircleID.split(",");
					for (String cid : cids) {
						if(owenCircleMap.containsKey(cid)){
							btn_delete.setVisibility(View.VISIBLE);
							btn_delete.setOnClickListener(this);
							break;
						}
					}
				}else{
					// With no circle IDs on the message, the circles of the viewer and the author
					// are looked up asynchronously. Delete appears later if any returned group ID
					// is an owned circle.
					CircleOperationUtils circleOperationUtils = new CircleOperationUtils(baseFragment.getActivity());
					circleOperationUtils.getUserCircles(mUserid, userId,longitude,latitude, new CircleOperationUtils.OnGetUserCirclesListener() {
						
						@Override
						public void onGetCircleListComplete(String uid,
								List<CircleInfo> circleInfos) {
							if(circleInfos == null || circleInfos.isEmpty()){
								return;
							}
							for (CircleInfo circleInfo : circleInfos) {
								if(owenCircleMap.containsKey(circleInfo.getGroupId())){
									btn_delete.setVisibility(View.VISIBLE);
									// Written as ClassCircleDetailView.this because a plain this
									// inside the anonymous listener would refer to the listener.
									btn_delete.setOnClickListener(ClassCircleDetailView.this);
									break;
								}
							}
						}
					});
				}
			}
			tv_page_view.setCompoundDrawables(null, null, rightIcon, null);
			// Order matters. The laud and comment updates set ll_laud and ll_comment visibility
			// before showLLComment reads it, and isSendSuccess runs last so a failed status can
			// hide the like grid and disable the buttons.
			updatePicUI();
			updateLaudUI();
			updateCommentUI(msgId);
			showLLComment();
			isSendSuccess();
			// A caller can ask for the comment footer to open at once. A simulated click runs the
			// same path as a user tap on the comment button.
			if (dataMap.containsKey("data_is_need_open_comment")) {
				boolean isFlag = (Boolean) dataMap
						.get("data_is_need_open_comment");
				if (isFlag) {
					bt_msg_comment.performClick();
				}
			}
			// Without a message ID the like and comment sections are hidden.
			if (TextUtils.isEmpty(msgId)) {
				ll_laud.setVisibility(View.GONE);
				ll_comment.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void initdata() {
		// Keeps only circles whose founder ID equals the login user ID, keyed by group ID. A null
		// circle list leaves the map empty.
		super.initdata();
		String userID = CircleApplicationCache.getInstance().getLoginUserID();
		List<CircleInfo> circleInfos = CircleDataManager.getCircles(getContext(), userID);
		owenCircleMap = new HashMap<String, CircleInfo>();
		if(circleInfos != null){
			for (CircleInfo circleInfo : circleInfos) {
				if(circleInfo.getFounderId().equals(userID)){
					owenCircleMap.put(circleInfo.getGroupId(), circleInfo);
				}
			}
		}
	}
	
	/**
	 * 是否成功
	 * */
	private void isSendSuccess() {
		// Status 0 enables like and comment and hides the resend title. Status 1 disables both and
		// makes the title clickable to resend via onClick. Any other status leaves the views
		// untouched.
		if (detailInfo.getStatus() == 0) {
			btn_laud.setClickable(true);
			bt_msg_comment.setClickable(true);
			tv_send_false_title.setVisibility(View.GONE);
			return;
		} else if (detailInfo.getStatus() == 1) {
			// The failed state shows the comment container and hides the like icon grid.
			ly_msg_comment_container.setVisibility(View.VISIBLE);
			gv_item_laud_icon.setVisibility(View.GONE);
			tv_send_false_title.setOnClickListener(this);
			btn_laud.setClickable(false);
			bt_msg_comment.setClickable(false);
			tv_send_false_title.setVisibility(View.VISIBLE);
			return;
		} else {
			return;
		}
	}

	@Override
	protected void updateCommentUI(String msgId) {
		// Reuses the existing adapter by handing it the new list, and creates one only on first
		// use. With no comments the whole section is hidden.
		ArrayList<CommentDetailInfo> commentList = detailInfo.getCommentInfo();
		if (commentList != null && commentList.size() > 0) {
			ll_comment.setVisibility(View.VISIBLE);
			CommentDetailAdapter commentDetailAdapter;
			if (lv_msg_comment_container.getAdapter() == null) {
				commentDetailAdapter = new CommentDetailAdapter(getContext(),
						commentList, this);
			} else {
				commentDetailAdapter = (CommentDetailAdapter) lv_msg_comment_container
						.getAdapter();
				commentDetailAdapter.setData(getContext(), commentList);
			}
			lv_msg_comment_container.setAdapter(commentDetailAdapter);
			lv_msg_comment_container
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The comment is read from detailInfo at click time, so the position
							// matches the list the adapter currently shows.
							CommentDetailInfo info = detailInfo
									.getCommentInfo().get(position);
							final String key = "1" + info.getCommentID();
							if (mUserid.equals(info.getCommentUserID()))// 判断评论是不是自己的
							{
								if (info.getStatus() == 0) {
									// 删除自己的评论dialog
									onClickMineComment(info);
								} else {
									// 重新刷新自己的失败评论dialog
									onClickMineFailedComment(info);
								}
							} else {
								mFoot.changeVisibility();
								mFoot.setText(getCommentCache(key), info, key,
										getContext().getString(
												R.string.circle_comment_to,
												info.getCommentName()));
							}
						}
					});
		} else {
			ll_comment.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除自己的评论dialog
	 * 
	 * @param info
	 *            评论内容
	 * */

	private void onClickMineComment(final CommentDetailInfo info) {
		// Confirmation dialog with a single text line. Only the sure button acts, and it deletes
		// the comment through onStartDelComment.
		LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, OnClickListener>();
		contentMap.put(activity.getActivity().getString(R.string.delettips_comment), null);
		DialogUtil dialogUtil = new DialogUtil(getContext(), false);
		dialogUtil.showDialog(contentMap,
				new DialogUtil.OnDialogSureClickListener() {

					public void onDialogSureBtnClick() {
						onStartDelComment(info);
					}
				});
	}

	/**
	 * 重新刷新自己的失败评论dialog
	 * 
	 * @param info
	 *            评论内容
	 * */

	private void onClickMineFailedComment(final CommentDetailInfo info) {
		final DialogUtil dialogUtil = new DialogUtil(getContext());
		// A LinkedHashMap keeps insertion order, so the dialog lists resend, delete and cancel in
		// that order.
		LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, OnClickListener>();
		contentMap.put(activity.getActivity().getString(R.string.reSend), new OnClickListener() {

			public void onClick(View v) {
				// 是否有网络
				if (!ContextUtils.getNetWorkState(getContext())) {
					ToastUtil
							.showSynShortToast(
									getContext(),
									getContext().getString(
											R.string.nonetwordremindtext), 0);
					dialogUtil.dismiss();
				} else {
					// A comment with a reply target is resent as a reply, and one without as a
					// plain comment, both reusing the stored text.
					if (!TextUtils.isEmpty(info.getReplyUserID())) {
						onStartReplyComment(info, info.getCommentText());
					} else if (TextUtils.isEmpty(info.getReplyUserID())) {
						onStartComment(info, info.getCommentText());
					}
					dialogUtil.dismiss();
				}
			}
		});
		contentMap.put(activity.getActivity().getString(R.string.delete), new OnClickListener() {

			public void onClick(View v) {
				onStartDelComment(info);
				dialogUtil.dismiss();
			}
		});
		contentMap.put(activity.getActivity().getString(R.string.cancel), new OnClickListener() {

			public void onClick(View v) {
				dialogUtil.dismiss();
			}
		});
		dialogUtil.showDialog(contentMap);
	}

	@Override
	protected void showLLComment() {
		// Syncs the divider and container with the two sections. The line shows only when both are
		// visible, and the container hides only when both are gone. If only comments show, the
		// line keeps its previous state.
		if (ll_laud.getVisibility() == View.VISIBLE
				&& ll_comment.getVisibility() == View.VISIBLE) {
			line.setVisibility(View.VISIBLE);
			ly_msg_comment_container.setVisibility(View.VISIBLE);
		} else if (ll_laud.getVisibility() == View.GONE
				&& ll_comment.getVisibility() == View.GONE) {
			line.setVisibility(View.GONE);
			ly_msg_comment_container.setVisibility(View.GONE);
		} else if (ll_laud.getVisibility() == View.VISIBLE
				&& ll_comment.getVisibility() == View.GONE) {
			line.setVisibility(View.GONE);
			ly_msg_comment_container.setVisibility(View.VISIBLE);
		} else if (ll_laud.getVisibility() == View.GONE
				&& ll_comment.getVisibility() == View.VISIBLE) {
			ly_msg_comment_container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void updatePicUI() {
		// One picture goes to the single ImageView and two or more to the grid. An empty or null
		// list hides both.
		ArrayList<MediaInfo> medialList = detailInfo.getPicList();
		if (medialList != null && medialList.size() > 0) {
			if (medialList.size() == 1) {
				gv_item_msg_imgs.setVisibility(View.GONE);
				iv_item_img_only.setVisibility(View.VISIBLE);
				iv_item_img_only.setTag(medialList);
				iv_item_img_only.setOnClickListener(this);
				String url = null;
				if(medialList.get(0).getStatus() == 0){
					url = medialList.get(0).getMediaSmallURL();
					if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
						url = "http://" + medialList.get(0).getMediaSmallURL();
					}					
				}else{
					url= medialList.get(0).getMediaURL();
					if(!TextUtils.isEmpty(url) && !url.startsWith("file://")){
						url = "file://" + medialList.get(0).getMediaURL();
					}
				}
				if(!TextUtils.isEmpty(url)){
					final String urlPath = url;
					// Posted to ly_item_msg so it runs after layout, when getWidth returns the
					// real width used below.
					ly_item_msg.post(new Runnable() {
						
						@Override
						public void run() {
							ImageLoaderUtils.displaySmalllImage(getContext(), iv_item_img_only,
									urlPath, 0 , new ImageLoadingListener() {
										
										@Override
										public void onLoadingStarted(String imageUri, View view) {}
										
										@Override
										public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {}
										
										@Override
										public void onLoadingComplete(String imageUri, View view,
												Bitmap bitmap) {
											// The multiplication and division are integer math
											// before conversion to float. For example, a width of
											// 800 gives 540.
											float width = ly_item_msg.getWidth() * 27 / 40;
											Bitmap bitmapNew = null;
											// The target size is passed as the second matrixSize
											// argument for landscape or square bitmaps and as the
											// third for portrait ones.
											if(bitmap.getWidth() >= bitmap.getHeight()){
												bitmapNew = BitmapUtil.matrixSize(
														bitmap, width, 0);
											}else{
												bitmapNew = BitmapUtil.matrixSize(
														bitmap, 0, width);
											}
											((ImageView)view).setImageBitmap(bitmapNew);	
										}
										
										@Override
										public void onLoadingCancelled(String imageUri, View view) {}
									});
						}
					});
					
				}
			} else {
				gv_item_msg_imgs.setVisibility(View.VISIBLE);
				iv_item_img_only.setVisibility(View.GONE);
				CircleGridAdapter gridAdapter;
				// The grid adapter is reused with new data once created. It is given
				// imgClickListener so grid taps reach the same image viewer.
				if (gv_item_msg_imgs.getAdapter() == null) {
					gridAdapter = new CircleGridAdapter(getContext(),
							medialList, imgClickListener);
				} else {
					gridAdapter = (CircleGridAdapter) gv_item_msg_imgs
							.getAdapter();
					gridAdapter.setData(medialList);
				}
				gv_item_msg_imgs.setAdapter(gridAdapter);
			}

		} else {
			gv_item_msg_imgs.setVisibility(View.GONE);
			iv_item_img_only.setVisibility(View.GONE);
		}
	}

	@Override
	protected void updateLaudUI() {
		// Marks the button pressed when any like in the list belongs to mUserid. The like button
		// in onClick uses the same match to choose between liking and unliking.
		boolean isLauded = false;
		ArrayList<LaudDetailInfo> laudList = detailInfo.getLaudList();
		if (laudList != null) {
			for (LaudDetailInfo laudDetailInfo : laudList) {
				if (laudDetailInfo.getLaudUserID().equals(mUserid)) {
					isLauded = true;
				}
			}
		}
		if (isLauded) {
			btn_laud.setImageResource(R.drawable.btn_laud_down);
		} else {
			btn_laud.setImageResource(R.drawable.btn_laud_up);
		}

		// The like section shows only with at least one like, and its icon adapter is reused
		// across updates.
		if (laudList != null && laudList.size() > 0) {
			ll_laud.setVisibility(View.VISIBLE);
			LaudIconGridAdapter iconGridAdapter;
			if (gv_item_laud_icon.getAdapter() == null) {
				iconGridAdapter = new LaudIconGridAdapter(getContext(),
						laudList, replySpanCallBack);
			} else {
				iconGridAdapter = (LaudIconGridAdapter) gv_item_laud_icon
						.getAdapter();
				iconGridAdapter.setData(laudList);
			}
			gv_item_laud_icon.setAdapter(iconGridAdapter);
		} else {
			ll_laud.setVisibility(View.GONE);
		}
		// The base update runs after this class has set the button image and the like grid.
		super.updateLaudUI();
	}

	@Override
	public Handler setHandler() {
		return null;
	}

	@Override
	public void onResendMoment(MsgDetailInfo info) {

	}

	// 发送评论
	public void onSendClick(String msg, Object tag, String key) {
		// Clears the draft for the key, then dispatches on the tag given to mFoot.setText: a
		// CommentDetailInfo sends a reply and a String message ID sends a new comment.
		if (!TextUtils.isEmpty(key)) {
			setCommentCache(key, null);
		}
		if (tag instanceof CommentDetailInfo) {
			CommentDetailInfo info = (CommentDetailInfo) tag;
			onStartReplyComment(info, msg);
		} else if (tag instanceof String) {
			String msgid = (String) tag;
			onStartComment(msgid, msg);
		}

	}

	// 当评论文本改变时
	public void onTextChange(String msg, String key) {
		// Saves the footer text as the draft for its key, so reopening the footer for the same
		// target restores it.
		if (!TextUtils.isEmpty(key)) {
			setCommentCache(key, msg);
		}
	}

	// Hides the comment footer before the base class tears down.
	public void onDestory() {
		mFoot.setVisibility(false);
		super.onDestory();
	}
}
