/*
 * Groups callback interfaces for the moment list: item clicks for visibility, praise, comment,
 * long-press reply and delete; map location clicks carrying a Bundle; list movement reporting a
 * height and a flag; resending a moment; and the outcome of a moment update. The holder class has
 * no members of its own; callers implement the nested interfaces and pass them to the code that
 * raises these events.
 */
package com.velroro.circle.ui.base;

import android.os.Bundle;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;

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

		//需要评论内容的回调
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
	 * 查看地图的按钮的实现接口
	 *
	 */
	public interface OnLocClickListener {

		public void OnLocClick(Bundle bundle);

	}

	/**
	 * 列表的事件监听实现接口
	 *
	 */
	public interface OnMoveListener {
		public void onListViewMove(int listViewHeight, boolean cllMenu);
	}

	/**
	 * 重发消息的按钮的实现接口
	 *
	 */
	public interface OnResendMoment {
		public void onResendMoment(MsgDetailInfo momentsItem);
	}

	/**
	 * 消息更新完成后的回调接口
	 *
	 */
	public interface UpdateMomentsInfoCallBack {
		/**
		 * Reports the item together with the boolean result and the message, so one callback
		 * serves both outcomes of an update.
		 */
		public void updateMoments(MsgDetailInfo momentsItem, boolean result,
								  String message);
	}
}
