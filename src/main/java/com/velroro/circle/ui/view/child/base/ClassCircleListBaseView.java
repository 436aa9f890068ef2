/*
 * Shared base for views that list messages with a stretchable cover image above a pull-to-zoom
 * list. It keeps the logged-in user's id, name and icon, and sends comment, reply, delete and like
 * requests whose results are applied to the adapter. Comment actions build a CommentDetailInfo
 * from the user fields and check the network. Offline, they mark the entry unsent (status 1);
 * online, they call CircleTaskManager, and on success the callback sets the server id, timestamp
 * and status 0. onSetData must run before these actions so the user fields are filled, and
 * initHead must run, with ivCover set, before mHandler animates the cover.
 */
package com.velroro.circle.ui.view.child.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.CommentResp;
import com.velroro.circle.beans.httpentity.DelCommentResp;
import com.velroro.circle.beans.httpentity.DelLaudResp;
import com.velroro.circle.beans.httpentity.DeleteMsgResp;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.beans.httpentity.LaudResp;
import com.velroro.circle.beans.httpentity.ReplyCommentResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.CommentCompletedListener;
import com.velroro.circle.managers.http.callback.DelCommentCompletedListener;
import com.velroro.circle.managers.http.callback.DelLaudCompletedListener;
import com.velroro.circle.managers.http.callback.DeleteMsgCompletedListener;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;
import com.velroro.circle.managers.http.callback.LaudCompletedListener;
import com.velroro.circle.managers.http.callback.ReplyCommentCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.ClassCircleAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.view.qlxlistview.PullZoomListView;

public class ClassCircleListBaseView extends BaseChildView {
	protected PullZoomListView listView;
	protected ClassCircleAdapter adapter;
	protected String mUserid;
	protected String smalliconurl;
	protected String mUserName;
	/**
	 * True while mHandler is shrinking the cover back; set false once the animation reaches the
	 * resting size.
	 */
	protected boolean isBacking = false;
	// 动作标志
	protected int mode = BACK_SCALE;
	/**
	 * Serves both as the default mode value and as the message code that runs the shrink-back
	 * animation in mHandler.
	 */
	protected static final int BACK_SCALE = 0;
	protected final int MODE_DRAG = 1;
	protected PointF startPoint = new PointF();
	protected Matrix matrix = new Matrix();
	/**
	 * Matrix each animation tick starts from; mHandler copies it into matrix before applying that
	 * tick's scale.
	 */
	protected Matrix currentMatrix = new Matrix();
	/**
	 * Fit-to-width matrix computed by initHead and restored when the animation finishes.
	 */
	protected Matrix defaultMatrix = new Matrix();
	protected ImageView ivCover;
	protected Bitmap bmp;
	protected int displayWidth;
	protected float imgWidth;
	protected float imgHeight;
	/**
	 * Extra pull length in the same units as imgHeight; while above 0 the cover is drawn
	 * stretched.
	 */
	protected float scaleY = 0;

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 拖拉图片回去
			case BACK_SCALE:
				// Stretch factor relative to the resting height, e.g. imgHeight 400 and scaleY 200
				// give (200 + 400) / 400 = 1.5.
				float moveScaleY = (scaleY + imgHeight) / imgHeight;
				if (moveScaleY > 1.5) {
					// 滑动到最大值
					moveScaleY = 1.5f;
				}
				if (scaleY > 0) {
					isBacking = true;
					matrix.set(currentMatrix);
					android.widget.RelativeLayout.LayoutParams relativeLayout = new android.widget.RelativeLayout.LayoutParams(
							(int) (imgWidth * moveScaleY),
							(int) (imgHeight * moveScaleY));
					ivCover.setLayoutParams(relativeLayout);
					ivCover.setImageResource(R.drawable.default_cover);
					// Scales around the top centre so the image grows downward and evenly to both
					// sides.
					matrix.postScale(moveScaleY, moveScaleY, imgWidth / 2f, 0);
					ivCover.setImageMatrix(matrix);
					// Each tick roughly halves the stretch: with imgHeight 400 and scaleY 300 the
					// factor is 1.5 (capped), then 1.37 at 149, 1.18 at 73.5, and so on; after
					// eight shrinking ticks scaleY is -0.82 and the ninth tick resets the view.
					scaleY = scaleY / 2 - 1;
					// The loop re-posts itself every 20 ms and ends only once scaleY is no longer
					// positive.
					mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
					// A pull that reaches the cap triggers a list refresh, and this repeats on
					// every tick where the factor is still capped.
					if (moveScaleY == 1.5f) {
						listView.refresh();
					}
				} else {
					// Clamped to 0 so the next pull starts from rest rather than from a negative
					// remainder.
					scaleY = 0;
					// 利用ImageView的ScaleType的Matrix来实现图像的缩放与移动.
					// 移动图片
					android.widget.RelativeLayout.LayoutParams relativeLayout = new android.widget.RelativeLayout.LayoutParams(
							(int) imgWidth, (int) imgHeight);
					ivCover.setLayoutParams(relativeLayout);
					ivCover.setImageResource(R.drawable.default_cover);

					matrix.set(defaultMatrix);
					ivCover.setImageMatrix(matrix);
					// 回滚完毕,动作标志重置为默认值
					isBacking = false;
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	protected ProgressDialogUtil dialogUtil;

	public ClassCircleListBaseView(BaseFragment baseFragment) {
		super(baseFragment);
		dialogUtil = new ProgressDialogUtil(getContext());
	}

	public ClassCircleListBaseView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
		dialogUtil = new ProgressDialogUtil(getContext());
	}

	/**
	 * Returns no handler; the cover animation runs on mHandler.
	 */
	@Override
	public Handler setHandler() {
		return null;
	}

	@Override
	public void initView() {

	}

	protected void initHead() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dm);
		// Scales the cover to the full screen width, e.g. a 540x300 bitmap on a 1080-pixel-wide
		// display gets scale 2 and a 1080x600 resting size.
		displayWidth = dm.widthPixels;
		Drawable drawable = getContext().getResources().getDrawable(
				R.drawable.default_cover);
		// The cast requires the default_cover resource to be a bitmap drawable.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		bmp = bitmapDrawable.getBitmap();
		float scale = (float) displayWidth / (float) bmp.getWidth();
		matrix.postScale(scale, scale, 0, 0);
		ivCover.setImageMatrix(matrix);
		// Saved so mHandler can restore the resting matrix after a pull.
		defaultMatrix.set(matrix);
		imgHeight = bmp.getHeight() * scale;
		imgWidth = bmp.getWidth() * scale;
		android.widget.RelativeLayout.LayoutParams relativeLayout = new android.widget.RelativeLayout.LayoutParams(
				(int) imgWidth, (int) imgHeight);
		ivCover.setLayoutParams(relativeLayout);
		ivCover.setImageResource(R.drawable.default_cover);
	}

	protected void onSetData() {
		// Fills the user fields from the cache at once, then overwrites them when the asynchronous
		// lookup returns, taking the first entry of its list; the cached user is dereferenced
		// directly, so one must exist.
		UserInfo loginUser = CircleApplicationCache.getInstance()
				.getLoginUserInfo();
		mUserid = loginUser.getUserID();
		smalliconurl = loginUser.getSmallIconURL();
		mUserName = loginUser.getName();
		CircleApplicationCache.getInstance().getLoginUserInfo(
				new GetUserCompletedListener() {

					@Override
					public void completedTask(GetUserIconAndNameResp result) {
						UserInfo loginUser = result.getInfo_list().get(0);
						mUserid = loginUser.getUserID();
						smalliconurl = loginUser.getSmallIconURL();
						mUserName = loginUser.getName();
					}
				});
	}

	/**
	 * Sends a reply to a comment, or resends a reply that was stored locally after a failed send.
	 */
	protected void onStartReplyComment(final CommentDetailInfo info,
			final String text) {
		// status 1 marks a comment that failed to send and is being resent
		boolean isReSend = false;
		if (info.getStatus() == 1) {
			isReSend = true;
		}
		final CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
		// Falls back to the user id when no display name is known.
		commentDetailInfo.setCommentName(TextUtils.isEmpty(mUserName) ? mUserid
				: mUserName);
		commentDetailInfo.setCommentUserID(mUserid);
		// A resend keeps the stored reply target; a new reply targets the author and id of the
		// comment being answered.
		commentDetailInfo.setReplyName(isReSend ? info.getReplyName() : info
				.getCommentName());
		commentDetailInfo.setReplyUserID(isReSend ? info.getReplyUserID()
				: info.getCommentUserID());
		commentDetailInfo.setReplyCommentID(isReSend ? info.getReplyCommentID()
				: info.getCommentID());
		commentDetailInfo.setMsgID(info.getMsgID());
		commentDetailInfo.setCommentSmallIconURL(smalliconurl);
		commentDetailInfo.setCommentCmtts(System.currentTimeMillis());
		if (!TextUtils.isEmpty(text)) {
			commentDetailInfo.setCommentText(text);
		}
		final boolean reSend = isReSend;
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(
					getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
			// A resend is left unchanged in the list and database; only a new reply is shown as
			// unsent and stored.
			if (!isReSend) {
				commentDetailInfo.setStatus(1);
				adapter.updateCommentInfo(commentDetailInfo);
				CommentDetailDBManager.save(getContext(), commentDetailInfo);
			}
		} else {
			CircleTaskManager.replyComment(new ReplyCommentCompletedListener() {
				@Override
				public void completedTask(ReplyCommentResp result) {
					if (result != null && result.getResult()) {
						if (!TextUtils.isEmpty(result.getCommentid())) {
							commentDetailInfo.setCommentID(result
									.getCommentid());
						}
						commentDetailInfo
								.setStatus(0);
						commentDetailInfo.setCommentCmtts(result.getCmtts());
						// On a successful resend the old local copy is removed from the list and
						// database before the sent reply is shown.
						if (reSend) {
							adapter.remveCommentInfo(info, true);
							CommentDetailDBManager.delete(getContext(), info);
						}
						adapter.updateCommentInfo(commentDetailInfo);
					} else {
						// A failed new reply is shown as unsent (status 1) but, unlike the offline
						// branch, is not saved to the database.
						if (!reSend) {
							commentDetailInfo
									.setStatus(1);
							adapter.updateCommentInfo(commentDetailInfo);
						}
					}
				}
			}, commentDetailInfo.getMsgID(),
					commentDetailInfo.getReplyCommentID(),
					commentDetailInfo.getReplyUserID(),
					commentDetailInfo.getReplyName(), text);
		}
	}

	/**
	 * Posts a new comment on message msgid; the entry starts with status 1 and a local timestamp
	 * so it can be shown before the server answers.
	 */
	protected void onStartComment(final String msgid, final String text) {
		final CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
		commentDetailInfo.setCommentSmallIconURL(smalliconurl);
		commentDetailInfo.setCommentUserID(mUserid);
		commentDetailInfo.setCommentName(mUserName);
		commentDetailInfo.setStatus(1);
		commentDetailInfo.setCommentCmtts(System.currentTimeMillis());
		commentDetailInfo.setMsgID(msgid);
		if (!TextUtils.isEmpty(text)) {
			commentDetailInfo.setCommentText(text);
		}
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(
					getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
			adapter.updateCommentInfo(commentDetailInfo);
			CommentDetailDBManager.save(getContext(), commentDetailInfo);
		} else {
			CircleTaskManager.comment(new CommentCompletedListener() {
				@Override
				public void completedTask(CommentResp result) {
					if (result != null && result.getResult()) {
						if (!TextUtils.isEmpty(result.getCommentid())) {
							commentDetailInfo.setCommentID(result
									.getCommentid());
						}
						commentDetailInfo.setCommentCmtts(result.getCmtts());
						commentDetailInfo
								.setStatus(0);
					}
					// Runs on success and failure alike; on failure the entry keeps status 1 and
					// is not saved to the database.
					adapter.updateCommentInfo(commentDetailInfo);
				}
			}, msgid, text);
		}
	}

	/**
	 * Resends a comment stored as unsent: a new entry copies its message id and timestamp, and
	 * only a server success replaces the old entry in the list and database.
	 */
	protected void onStartComment(final CommentDetailInfo info,
			final String text) {
		final CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
		commentDetailInfo.setCommentSmallIconURL(smalliconurl);
		commentDetailInfo.setCommentUserID(mUserid);
		commentDetailInfo
				.setCommentName(TextUtils.isEmpty(mUserName) ? mUserid
						: mUserName);
		commentDetailInfo.setCommentCmtts(info.getCommentCmtts());
		// Name precedence is the stored comment's name, then mUserName, then mUserid as set above.
		if (!TextUtils.isEmpty(info.getCommentName())) {
			commentDetailInfo.setCommentName(info.getCommentName());
		} else {
			if (!TextUtils.isEmpty(mUserName)) {
				commentDetailInfo.setCommentName(mUserName);
			}
		}
		commentDetailInfo.setStatus(1);
		commentDetailInfo.setMsgID(info.getMsgID());
		if (!TextUtils.isEmpty(text)) {
			commentDetailInfo.setCommentText(text);
		}
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(
					getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
			// Offline, the new entry goes to the adapter while the stored original is left in the
			// database.
			adapter.updateCommentInfo(commentDetailInfo);
		} else {
			CircleTaskManager.comment(new CommentCompletedListener() {
				@Override
				public void completedTask(CommentResp result) {
					// A failed send changes nothing, so the stored original is kept.
					if (result != null && result.getResult()) {
						if (!TextUtils.isEmpty(result.getCommentid())) {
							commentDetailInfo.setCommentID(result
									.getCommentid());
						}
						commentDetailInfo
								.setStatus(0);
						commentDetailInfo.setCommentCmtts(result.getCmtts());
						adapter.updateCommentInfo(commentDetailInfo);
						adapter.remveCommentInfo(info, true);
						CommentDetailDBManager.delete(getContext(), info);
					}
				}
			}, info.getMsgID(), text);
		}
	}

	protected void onStartDelComment(final CommentDetailInfo info) {
		// Status 1 marks a comment that exists only locally, so it is deleted from the database
		// and list without a network call.
		if (info.getStatus() == 1) {
			CommentDetailDBManager.delete(getContext(), info);
			adapter.remveCommentInfo(info, true);
			ToastUtil.showSynShortToast(getContext(),
					getContext().getString(R.string.delete_success),
					Toast.LENGTH_SHORT);
		} else if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(
					getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
		} else {
			CircleTaskManager.delComment(new DelCommentCompletedListener() {
				@Override
				public void completedTask(DelCommentResp result) {
					if (result != null && result.getResult()) {
						adapter.remveCommentInfo(info, true);
						ToastUtil.showSynShortToast(getContext(),
								getContext()
										.getString(R.string.delete_success),
								Toast.LENGTH_SHORT);
					} else {
						// The failure message uses the no-network string whether or not the
						// network was the cause.
						ToastUtil.showSynShortToast(
								getContext(),
								baseFragment.getString(R.string.nonetword),
								Toast.LENGTH_SHORT);
					}
				}
			}, info.getMsgID(), info.getCommentID());
		}
	}

	/**
	 * Deletes a whole message on the server and, only after success, removes it from the list by
	 * id.
	 */
	protected void onStartDelMsg(final String msgid) {
		if (!ContextUtils.getNetWorkState(getContext())) {
			ToastUtil.showSynShortToast(
					getContext(),
					getContext().getString(R.string.nonetwordremindtext),
					Toast.LENGTH_SHORT);
		} else {
			CircleTaskManager.deleteMsg(new DeleteMsgCompletedListener() {
				@Override
				public void completedTask(DeleteMsgResp result) {
					if (result != null && result.getResult()) {
						adapter.removeMomentsInfo(msgid, true);
						ToastUtil.showSynShortToast(getContext(),
								getContext()
										.getString(R.string.delete_success),
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showSynShortToast(
								getContext(),
								getContext()
										.getString(R.string.delete_failed),
								Toast.LENGTH_SHORT);
					}
				}

			}, msgid);
		}
	}

	/**
	 * Likes message msgid without a network check; the like entry is filled from the server's id
	 * and timestamp plus the current user only on success, and optype goes to the adapter as
	 * given.
	 */
	protected void onStartPraise(final String msgid, final String optype) {
		final LaudDetailInfo laudDetailInfo = new LaudDetailInfo();
		laudDetailInfo.setMsgID(msgid);
		CircleTaskManager.laud(new LaudCompletedListener() {
			@Override
			public void completedTask(LaudResp result) {
				if (result != null && result.getResult()) {
					laudDetailInfo.setLaudCmtts(result.getCmtts());
					laudDetailInfo.setLaudID(result.getLaudid());
					laudDetailInfo.setLaudName(mUserName);
					laudDetailInfo.setLaudUserID(mUserid);
					laudDetailInfo.setLaudSmallIconURL(smalliconurl);
					adapter.updateLaudInfo(laudDetailInfo, optype, true);
					ToastUtil.showSynShortToast(
							getContext(),
							getContext()
									.getString(R.string.success_laud), Toast.LENGTH_SHORT);
				}
			}
		}, msgid);
	}

	/**
	 * Removes the like with laudinfo's id; on success the adapter gets the same kind of call as
	 * for liking, with optype passed through unchanged.
	 */
	protected void onStartdelPraise(final String msgid, final String optype,
			final LaudDetailInfo laudinfo) {
		CircleTaskManager.delLaud(new DelLaudCompletedListener() {
			@Override
			public void completedTask(DelLaudResp result) {
				if (result != null && result.getResult()) {
					adapter.updateLaudInfo(laudinfo, optype, true);
				}
			}
		}, msgid, laudinfo.getLaudID());
	}
}
