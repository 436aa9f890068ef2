/*
 * Lists the kinds of circle and user requests, such as privacy settings, nearby and recommended
 * users, sign-in streaks and share points.
 */
package cc.velroro.circle.network;

public enum CircleRequestType {
	/**
	 * 圈子隐私设置
	 */
	CIRCLE_PRIVACY_SETTING,
	/**
	 * 圈子信息编辑
	 */
	CIRCLE_INFO_EDIT,
	/**
	 * 用户圈子列表
	 */
	GET_USER_CIRCLELIST,
	/**
	 * 获得附近的用户
	 */
	GET_NEARBY_USERINFO,
	/**
	 * 附近和推荐的用户
	 */
	GET_RECMD_INFO,
	/**
	 * 获得连续签到次数
	 */
	GET_CONTINUE_SIGN_DAY,
	
	/**
	 * 获取推荐用户列表
	 */
	GET_RECMD_USERLIST,
	
	/**
	 * 发送分享积分
	 */
	SEND_SHARE_POINT,
	
	GET_CARD_LIST;
}
