package com.velroro.circle.ui.adapter.base;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;

/**
 * Callback interfaces for moment list items. These are separate types from the same-named ones in
 * com.velroro.circle.ui.base, so implementations of one do not satisfy the other.
 */
public class MomentsInterface {

	/**
	 * 圈子条目中头部点击事件的实现接口 1、点击对qq，微信等的可视 2、点击评论数的弹出事件 3、点击赞的弹出时间
	 *
	 */
	public interface OnCircleItemClick {

		// 选择可视设置时用的回调
		public void onVisibleClick(String visibleType);

		// 不需要评论内容的回调
		public void onPraiseClick(String momentsId, String fromUserId,
                                  LaudDetailInfo currentLaudInfo);

		// 需要评论内容的回调
		public void onCommentClick(final String momentsId, String fromUserId,
                                   String toUserId, MsgDetailInfo msgDetailInfo);

		/**
		 * 长按评论条目事件
		 * @param momentsId
		 * @param selectComment
		 * @param fromUserId
		 */
		public void replyComment(String momentsId, CommentDetailInfo selectComment,
								 String fromUserId);

		//点击删除按钮
		public void onDelClick(MsgDetailInfo momentsItem);

	}

	/**
	 * 重发消息的按钮的实现接口
	 *
	 */
	public interface OnResendMoment {
		/**
		 * Called when the user asks to resend a moment item.
		 */
		public void onResendMoment(MsgDetailInfo momentsItem);
	}

	/**
	 * 消息更新完成后的回调接口
	 *
	 */
	public interface UpdateMomentsInfoCallBack {
		/**
		 * result reports whether the update of momentsItem succeeded. message carries the
		 * accompanying text.
		 */
		public void updateMoments(MsgDetailInfo momentsItem, boolean result,
                                  String message);
	}
}
