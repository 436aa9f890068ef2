/*
 * Base view for the detail screen of one circle post. setDataMap reads the post's id, timestamp
 * and page type, then initdata loads the post with its lauds, media and comments from the local
 * database into detailInfo, before the parent's setDataMap runs. The laud, comment, reply and
 * delete methods send requests through CircleTaskManager. Their callbacks change detailInfo and
 * then call the hooks updateLaudUI, updateCommentUI and showLLComment, which are empty here for
 * subclasses to fill. A comment with status 1 is held only locally (saved to the comment table),
 * and one with status 0 has been accepted by the server.
 */
package com.velroro.circle.ui.view.child.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.CommentResp;
import com.velroro.circle.beans.httpentity.DelCommentResp;
import com.velroro.circle.beans.httpentity.DelLaudResp;
import com.velroro.circle.beans.httpentity.DeleteMsgResp;
import com.velroro.circle.beans.httpentity.LaudResp;
import com.velroro.circle.beans.httpentity.ReplyCommentResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.CommentCompletedListener;
import com.velroro.circle.managers.http.callback.DelCommentCompletedListener;
import com.velroro.circle.managers.http.callback.DelLaudCompletedListener;
import com.velroro.circle.managers.http.callback.DeleteMsgCompletedListener;
import com.velroro.circle.managers.http.callback.LaudCompletedListener;
import com.velroro.circle.managers.http.callback.ReplyCommentCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.CircleGridAdapter;
import com.velroro.circle.ui.adapter.ClassCircleAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.SpannableStringUtil;
import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClassCircleDetailBaseView extends BaseChildView {

	/**
	 * The login user's id, small icon URL and name are set by initdata and copied into every laud
	 * and comment built here; msgid comes from the data map and may stay null.
	 */
	protected String mUserid, msgid, smalliconurl, mUserName;

	/**
	 * Selects the table initdata reads: 0 uses MsgDetailDBManager, and any other value uses
	 * IndividualAlbumDBManager.
	 */
	protected int pagetype;

	/**
	 * Stays null when no row matches, yet every action callback below dereferences it, so actions
	 * need a loaded post.
	 */
	protected MsgDetailInfo detailInfo;

	/**
	 * With mUserid, this locates a post that has no msgid; it is also matched against media
	 * TIMESTAMP.
	 */
	protected long msgTS;

	protected Map<String, Boolean> switchStatusMap = new HashMap<String, Boolean>();
	/**
	 * Holds comment text per key through getCommentCache and setCommentCache.
	 */
	protected HashMap<String, String> commentCache = new HashMap<String, String>();
	/**
	 * This listener and the two below are null until setDataMap builds them with a non-null map.
	 */
	protected SpannableStringUtil.ReplySpanCallBack replySpanCallBack;
	protected ClassCircleAdapter.OnLocClickListener locClickListener = null;

	public ClassCircleDetailBaseView(BaseFragment baseFragment) {
		super(baseFragment);
	}

	public ClassCircleDetailBaseView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
	}

	protected CircleGridAdapter.OnImgClickListener imgClickListener = null;

	@Override
	public Handler setHandler() {
		return null;
	}

	@Override
	public void initView() {

	}

	/**
	 * Redraw hooks with no body here; callbacks call them after detailInfo changes so a subclass
	 * can refresh its views.
	 */
	protected void updateCommentUI(String msgId) {
	}

	protected void updateLaudUI() {
	}

	protected void showLLComment() {
	}

	protected void updatePicUI() {

	}

	/**
	 * Builds the click listeners, copies the optional map values, then loads data; the subclass UI
	 * depends on this order.
	 */
	@Override
	public void setDataMap(Map<String, Object> dataMap) {
		if (dataMap != null) {
			// Opens the individual album of the first user in urlMap; the return stops after one
			// entry. Example: a map with id "u1" and name "N" opens the album with target user
			// "u1" and name "N".
			replySpanCallBack = new SpannableStringUtil.ReplySpanCallBack() {

				@Override
				public void onSpanClick(Map<String, String> urlMap, int type,
										View widget) {
					Bundle bundle = new Bundle();

					Set<String> keySet = urlMap.keySet();
					for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
						String useId = it.next();

						bundle.putString("KEY_INDIVIDUALALBUM_TARGETUSERID", useId);
						bundle.putString("KEY_INDIVIDUALALBUM_TARGETUSERNAME", urlMap.get(useId));

						baseFragment.systemBaseFrag.setAndShowContentFragment(
								FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM,
								bundle);
						return;
					}
				}
			};
			// Turns the clicked media list into preview entries and opens the image preview at the
			// clicked position, with long-click saving enabled.
			imgClickListener = new CircleGridAdapter.OnImgClickListener() {
				@Override
				public void OnImgClick(ArrayList<MediaInfo> dataList, int position) {
					if (dataList != null) {
						int size = dataList.size();

						ArrayList<FragmentPreViewImage.ImagePreviewInfo> list = new ArrayList<FragmentPreViewImage.ImagePreviewInfo>();
						for (int i = 0; i < size; i++) {
							FragmentPreViewImage.ImagePreviewInfo ipi = new FragmentPreViewImage.ImagePreviewInfo();
							MediaInfo mediaInfo = dataList.get(i);
							String mediaURL = mediaInfo.getMediaURL();
							if ((!TextUtils.isEmpty(mediaURL) && !mediaURL.startsWith("file://")) && (TextUtils.isEmpty(mediaInfo.getMsgID()))) {
								ipi.urlOrFilePath = "file://" + mediaURL;
							} else if ((!TextUtils.isEmpty(mediaURL) && !mediaURL.startsWith("http://") && !mediaURL.startsWith("https://")) && (!TextUtils.isEmpty(mediaInfo.getMsgID()))) {
								ipi.urlOrFilePath = "http://" + mediaURL;
							} else {
								ipi.urlOrFilePath = mediaURL;
							}
							list.add(ipi);
						}

						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList(
								"extra_photo_list", list);
						bundle.putInt(
								"extra_selected_index",
								position);
						bundle.putBoolean(
								FragmentPreViewImage.IS_LONGCLICK_SAVE, true);
						activity.setAndShowBottomFragment(null, null);
						activity.setAndShowTopFragment(null, null);
						activity.setAndShowContentFragment(
								FragmentFactory.FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE,
								bundle);
					}
				}
			};

			// Passes the given bundle unchanged to the location content fragment and shows a title
			// bar with the location title; a null bundle does nothing.
			locClickListener = new ClassCircleAdapter.OnLocClickListener() {
				@Override
				public void OnLocClick(Bundle bundle) {
					if (bundle != null) {
						Bundle bundleTop = new Bundle();
						bundleTop.putString("KEY_CLASSDETAIL_TITLE",
								activity.getActivity().getString(R.string.location_title));
						activity.setAndShowContentFragment(
								FragmentFactory.FragmentType.FRAGMENT_CONTENT_GETLOCATION, bundle);
						activity.setAndShowTopFragment(
								FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, bundleTop);
					}
				}
			};
			// Each key is optional, and an absent key keeps the field's earlier value. A value of
			// another type throws ClassCastException, and a null timestamp or page type throws on
			// unboxing.
			if (dataMap.containsKey("data_msgid")) {
				msgid = (String) dataMap.get("data_msgid");
			}
			if (dataMap.containsKey("data_msgts")) {
				msgTS = (Long) dataMap.get("data_msgts");
			}
			if (dataMap.containsKey("data_page_type")) {
				pagetype = (Integer) dataMap.get("data_page_type");
			}
		}
		// This runs even for a null map, using whatever msgid, msgTS and pagetype the fields
		// already hold.
		initdata();
		super.setDataMap(dataMap);
	}

	/**
	 * Needs a logged-in user, because loginUser is dereferenced with no null check.
	 */
	protected void initdata() {
		UserInfo loginUser = CircleApplicationCache.getInstance()
				.getLoginUserInfo();
		mUserid = CircleApplicationCache.getInstance()
				.getLoginUserID();
		smalliconurl = loginUser.getSmallIconURL();
		mUserName = loginUser.getName();

		ArrayList<LaudDetailInfo> laudList = null;
		ArrayList<MediaInfo> medialList;
		ArrayList<CommentDetailInfo> commentList = null;

		// Lauds are ordered by LAUDCMTTS, media by TIMESTAMP and comments by COMMENTCMTTS, all
		// filtered on MSGID.
		if (!TextUtils.isEmpty(msgid)) {
			// 有MSGID
			if (pagetype == 0) {
				detailInfo = MsgDetailDBManager.find(getContext(),
						"MSGID = ? ", new String[] { msgid });
			} else {
				detailInfo = IndividualAlbumDBManager.find(getContext(),
						"MSGID = ? ", new String[] { msgid });
			}
			laudList = (ArrayList<LaudDetailInfo>) LaudDetailDBManager
					.findAll(getContext(), "MSGID = ? ",
							new String[] { msgid }, "LAUDCMTTS");

			medialList = (ArrayList<MediaInfo>) MediaInfoDBManager.findAll(
					getContext(), "MSGID = ? ", new String[] { msgid },
					"TIMESTAMP");
			commentList = (ArrayList<CommentDetailInfo>) CommentDetailDBManager
					.findAll(getContext(), "MSGID = ? ",
							new String[] { msgid }, "COMMENTCMTTS");

		} else {
			// 没有msgid
			if (pagetype == 0) {
				// The post is found by owner and timestamp, for example USERID "u1" and MSGTS
				// "1700". Only media is looked up, by the same user and a TIMESTAMP equal to
				// msgTS, so laudList and commentList stay null.
				detailInfo = MsgDetailDBManager
						.find(getContext(),
								"USERID = ? and MSGTS = ? ",
								new String[] { mUserid,
										String.valueOf(msgTS) });
			} else {
				detailInfo = IndividualAlbumDBManager
						.find(getContext(),
								"USERID = ? and MSGTS = ? ",
								new String[] { mUserid,
										String.valueOf(msgTS) });
			}
			medialList = (ArrayList<MediaInfo>) MediaInfoDBManager.findAll(
					getContext(), "USERID = ? and TIMESTAMP = ? ",
					new String[] { mUserid, String.valueOf(msgTS) },
					"TIMESTAMP");
		}
		// The lists are attached only to a found post, and a list may be null when no msgid was
		// given.
		if (detailInfo != null) {
			detailInfo.setLaudList(laudList);

			detailInfo.setPicList(medialList);

			detailInfo.setCommentInfo(commentList);
		}
	}

	/**
	 * The laud is filled from the server's cmtts and laud id plus the local user fields, and it is
	 * added only on a true result. A null or false result changes nothing and shows no message. No
	 * network check is made before the request.
	 */
	protected void onStartPraise(final String msgid, final String optype) {
		final LaudDetailInfo laudDetailInfo = new LaudDetailInfo();
		laudDetailInfo.setMsgID(msgid);
		CircleTaskManager.laud(new LaudCompletedListener() {

			@Override
			public void completedTask(LaudResp result) {
				if (result != null) {
					if (result.getResult()) {
						laudDetailInfo.setLaudCmtts(result.getCmtts());
						laudDetailInfo.setLaudID(result.getLaudid());
						laudDetailInfo.setLaudName(mUserName);
						laudDetailInfo.setLaudUserID(mUserid);
						laudDetailInfo.setLaudSmallIconURL(smalliconurl);
						detailInfo.addLaudInfo(laudDetailInfo);
						ToastUtil.showSynShortToast(getContext(), getContext()
								.getString(R.string.success_laud),
								Toast.LENGTH_SHORT);
						try {
							ClassCircleDetailBaseView.this.updateLaudUI();
							ClassCircleDetailBaseView.this.showLLComment();
						} catch (Exception e) {
						}
					}
				}
			}
		}, msgid);
	}

	/**
	 * Sends the message id and this laud's id. The laudinfo object itself is removed from
	 * detailInfo, so it must be the instance held there.
	 */
	protected void onStartdelPraise(final String msgid, final String optype,
			final LaudDetailInfo laudinfo) {
		CircleTaskManager.delLaud(new DelLaudCompletedListener() {

			@Override
			public void completedTask(DelLaudResp result) {
				if (result != null && result.getResult()) {
					// The laud is removed only when the server confirms the deletion.
					detailInfo.removeLaudInfo(laudinfo);
					try {
						ClassCircleDetailBaseView.this.updateLaudUI();
						ClassCircleDetailBaseView.this.showLLComment();
					} catch (Exception e) {
					}
				}
			}
		}, msgid, laudinfo.getLaudID());
	}

	/**
	 * A status 1 comment exists only locally, so it is deleted from the table and the model with
	 * no request. Any other status needs a network connection and is removed only after the server
	 * confirms.
	 */
	protected void onStartDelComment(final CommentDetailInfo info) {
		if (info.getStatus() == 1) {
			CommentDetailDBManager.delete(getContext(), info);
			detailInfo.removeCommentInfo(info);
			try {
				updateCommentUI(detailInfo.getMsgID());
				showLLComment();
			} catch (Exception e) {
			}
		} else {
			if (!ContextUtils.getNetWorkState(getContext())) {
				ToastUtil.showSynShortToast(getContext(),
						getContext().getString(R.string.nonetwordremindtext),
						Toast.LENGTH_SHORT);
			} else {
				CircleTaskManager.delComment(
						new DelCommentCompletedListener() {

							@Override
							public void completedTask(DelCommentResp result) {
								if (result != null && result.getResult()) {
									detailInfo.removeCommentInfo(info);
									try {
										updateCommentUI(detailInfo.getMsgID());
										showLLComment();
									} catch (Exception e) {
									}
								}
							}
						}, info.getMsgID(), info.getCommentID());
			}
		}
	}

	/**
	 * Builds the reply addressed to the author of info; the status copied from info is replaced
	 * before it is stored or sent.
	 */
	protected void onStartReplyComment(final CommentDetailInfo info,
			String text) {
		final CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
		commentDetailInfo.setReplyName(info.getCommentName());
		commentDetailInfo.setReplyUserID(info.getCommentUserID());
		commentDetailInfo.setStatus(info.getStatus());
		commentDetailInfo.setMsgID(info.getMsgID());
		commentDetailInfo.setCommentCmtts(System.currentTimeMillis());
		commentDetailInfo.setCommentSmallIconURL(smalliconurl);
		commentDetailInfo.setCommentUserID(mUserid);
		// The user id is a fallback name. It is overwritten by the login user's name when that is
		// not empty.
		commentDetailInfo.setCommentName(mUserid);

		if (!TextUtils.isEmpty(mUserName)) {
			commentDetailInfo.setCommentName(mUserName);
		}
		if (!TextUtils.isEmpty(text)) {
			commentDetailInfo.setCommentText(text);
		}

		// Offline, a reply to a status 1 comment gets only the toast. Otherwise the reply is
		// stored as status 1 in the model and the comment table.
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
			if (info.getStatus() != 1) {
				commentDetailInfo.setStatus(1);
				detailInfo.addCommentInfo(commentDetailInfo);
				updateCommentUI(commentDetailInfo.getMsgID());
				showLLComment();
				CommentDetailDBManager.save(getContext(), commentDetailInfo);
			}
		} else {
			// Online, the reply starts as status 1. On success a local original is removed from
			// the model and table, and the reply gets the server id and time and status 0. On
			// failure the status 1 reply is added only when the original was not local.
			commentDetailInfo.setStatus(1);
			CircleTaskManager.replyComment(new ReplyCommentCompletedListener() {

				@Override
				public void completedTask(ReplyCommentResp result) {
					if (result != null) {
						if (result.getResult()) {
							if (!TextUtils.isEmpty(result.getCommentid())) {
								commentDetailInfo.setCommentID(result
										.getCommentid());
							}
							commentDetailInfo.setCommentCmtts(result.getCmtts());
							if (info.getStatus() == 1) {
								detailInfo.removeCommentInfo(info);
								CommentDetailDBManager.delete(getContext(),
										info);
							}
							commentDetailInfo.setStatus(0);
							detailInfo.addCommentInfo(commentDetailInfo);
							updateCommentUI(commentDetailInfo.getMsgID());
							showLLComment();
						} else {
							if (info.getStatus() != 1) {
								detailInfo.addCommentInfo(commentDetailInfo);
								updateCommentUI(commentDetailInfo.getMsgID());
								showLLComment();
							}
						}
					}
				}
			}, info.getMsgID(), info.getCommentID(), info.getCommentUserID(),
					info.getCommentName(), text);
		}
	}

	/**
	 * New comments start as status 1 with a local time. Offline they are shown and saved at once,
	 * and online they wait for the response.
	 */
	protected void onStartComment(String msgid, String text) {
		final CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
		commentDetailInfo.setCommentSmallIconURL(smalliconurl);
		commentDetailInfo.setCommentCmtts(System.currentTimeMillis());
		commentDetailInfo.setCommentUserID(mUserid);
		commentDetailInfo.setStatus(1);
		commentDetailInfo.setCommentName(mUserName);
		commentDetailInfo.setMsgID(msgid);
		if (!TextUtils.isEmpty(text)) {
			commentDetailInfo.setCommentText(text);
		}
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
			commentDetailInfo.setStatus(1);
			detailInfo.addCommentInfo(commentDetailInfo);
			updateCommentUI(commentDetailInfo.getMsgID());
			showLLComment();
			CommentDetailDBManager.save(getContext(), commentDetailInfo);
		} else {
			CircleTaskManager.comment(new CommentCompletedListener() {

				@Override
				public void completedTask(CommentResp result) {
					if (result != null) {
						if (result.getResult()) {
							if (!TextUtils.isEmpty(result.getCommentid())) {
								commentDetailInfo.setCommentID(result
										.getCommentid());
							}
							commentDetailInfo.setCommentCmtts(result.getCmtts());
							commentDetailInfo.setStatus(0);
						}
						// Any non-null response adds the comment. The server id, timestamp and
						// status 0 are applied only when getResult() is true; otherwise it stays
						// status 1, as the task has saved it.
						detailInfo.addCommentInfo(commentDetailInfo);
						updateCommentUI(commentDetailInfo.getMsgID());
						showLLComment();
					}
				}
			}, msgid, text);
		}
	}

	/**
	 * Deletion needs a network connection; a failed response shows the server's text, and a null
	 * response shows nothing.
	 */
	protected void onStartDelMsg(String msgid) {
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
		} else {
			CircleTaskManager.deleteMsg(new DeleteMsgCompletedListener() {

				@Override
				public void completedTask(DeleteMsgResp result) {
					if (result != null && result.getResult()) {
						// The first toBack leaves this screen; a second runs only if the photo
						// detail fragment is then current, so both screens close.
						activity.toBack();
						if (activity
								.getCurrentContentFragType()
								.equals(FragmentFactory.FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO)) {
							activity.toBack();
						}
						// Marks the circle main fragment to reload its list, then both the main
						// list and the individual album are refreshed.
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put(
								"NOTIFY_DATA_SET_CHANGED_TX",
								true);
						activity.setOrUpdateFragmentBundle(
								FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN,
								dataMap);
						activity
								.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
						activity.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
						ToastUtil.showSynShortToast(
								ClassCircleDetailBaseView.this.getContext(),
								getContext()
										.getString(R.string.delete_success),
								Toast.LENGTH_SHORT);
					} else if (result != null) {
						ToastUtil.showSynShortToast(
								ClassCircleDetailBaseView.this.getContext(),
								result.getText(), Toast.LENGTH_SHORT);
					}
				}
			}, msgid);
		}
	}

	/**
	 * Replaces the comment info with a newly sent copy. Offline only the toast shows. The message
	 * id comes from the msgid field. Only a true result removes info from the model and table and
	 * adds the copy as status 0, so a failure leaves info in place.
	 */
	protected void onStartComment(final CommentDetailInfo info, String text) {
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
		} else {
			final CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
			commentDetailInfo.setCommentSmallIconURL(smalliconurl);
			commentDetailInfo.setCommentUserID(mUserid);
			commentDetailInfo.setStatus(1);
			commentDetailInfo.setCommentCmtts(System.currentTimeMillis());
			commentDetailInfo.setCommentName(mUserName);
			commentDetailInfo.setMsgID(msgid);
			if (!TextUtils.isEmpty(text)) {
				commentDetailInfo.setCommentText(text);
			}

			CircleTaskManager.comment(new CommentCompletedListener() {

				@Override
				public void completedTask(CommentResp result) {
					if (result != null) {
						if (result.getResult()) {
							if (!TextUtils.isEmpty(result.getCommentid())) {
								commentDetailInfo.setCommentID(result
										.getCommentid());
							}
							commentDetailInfo.setCommentCmtts(result.getCmtts());
							detailInfo.removeCommentInfo(info);
							CommentDetailDBManager.delete(getContext(), info);
							commentDetailInfo.setStatus(0);
							detailInfo.addCommentInfo(commentDetailInfo);
							updateCommentUI(commentDetailInfo.getMsgID());
							showLLComment();
						}

					}
				}
			}, commentDetailInfo.getMsgID(), text);
		}
	}

	/**
	 * Returns null for a key that was never stored.
	 */
	protected String getCommentCache(String key) {
		return commentCache.get(key);
	}

	/**
	 * A non-empty key stores text, replacing any earlier value, and null text is stored as null. A
	 * null or empty key leaves the cache unchanged.
	 */
	protected void setCommentCache(String key, String text) {
		if (TextUtils.isEmpty(key)) {
			if (!TextUtils.isEmpty(key)) {
				if (commentCache.containsKey(key)) {
					commentCache.remove(key);
				}
			}
		} else {
			commentCache.put(key, text);
		}
	}
}
