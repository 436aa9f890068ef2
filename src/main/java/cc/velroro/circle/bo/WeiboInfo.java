/*
 * Holds a user's Weibo account details together with the account's raw JSON text. toString prints
 * every field, including the full jsonData string.
 */
package cc.velroro.circle.bo;

/**
 * 用户微博信息类
 */

public final class WeiboInfo {
	private String uid;		//！用户UID
	private String screenName;	//! 用户昵称
	private String gender;//! 用户性别
	private String location;//! 用户所在城市
	private String profileUrl;//! 用户微博首页的Url
	private boolean isVerified;//! 用户是否认证
	
	
	/**
	 * Kept as raw text beside the parsed fields above.
	 */
	private String jsonData;//! 该微博的JSON数据


	@Override
	public final String toString() {
		return "WeiboInfo [uid=" + uid + ", screenName=" + screenName
				+ ", gender=" + gender + ", location=" + location
				+ ", profileUrl=" + profileUrl + ", isVerified=" + isVerified
				+ ", jsonData=" + jsonData + "]";
	}
}
