/*
 * Declares the settings and session contract as paired getters and setters: notification, contact
 * sync, reminder sync and background-run switches, the last shake ad index, the login user, SMS
 * id, device token, temp account flag, IM server host, path and port, language, version code and
 * SMS platform parameters. The preference classes in this package create AndroidConfiguration as
 * the implementation and pass it to LoginUserManager to find the current user.
 */
package cc.velroro.circle.config;

import cc.velroro.circle.bo.User;

public interface Configuration {
	/********************************************************************************************************
	 * SETTING FIELD
	 *******************************************************************************************************/
	boolean isAllowShowNotification();

	void setAllowShowNotification(boolean allow);

	boolean isAllowSyncContact();

	void setAllowSyncContact(boolean allow);

	boolean isAllowSyncReminded();

	void setAllowSyncReminded(boolean allow);

	boolean isAllowRunAtBackgound();

	void setAllowRunAtBackgound(boolean allow);

	int getLastShakeAdIndex();

	void setLastShakeAdIndex(int index);

	/**
	 * Holds the logged-in user object that login state lookups are built around.
	 */
	User getLoginUser();

	void setLoginUser(User user);

	String getSmsId();

	void setSmsId(String smsid);

	String getDeviceToken();

	void setDeviceToken(String token);

	boolean hasTempAccount();

	void setTempAccount(boolean hasTempAccount);

	String getLastMessageCallId();

	void setLastMessageCallId(String callid);

	String getLastFailedToLogoutUser();

	void setLastFailedToLogoutUser(String usercode);

	boolean getIsWindowPop();

	void setIsWindowPop(boolean isWindowPop);

	String getAdvOfferList();

	void setAdvOfferList(String advOfferList);

	String getImXMPPServer();

	void setImXMPPServer(String xmppServer);

	String getImHttpServerPath();

	void setImHttpServerPath(String imHttpServerPath);

	/**
	 * The IM port is an int, while the XMPP server and HTTP path are strings.
	 */
	int getImServerPort();

	void setImServerPort(int port);

	String getLanguage();

	/**
	 * 保存当前语言
	 * 
	 * @param language
	 */
	void saveLanguage(String language);

	/**
	 * 设置当前版本号
	 * 
	 * @param versionCode
	 */
	void setCurrentVersionCode(int versionCode);

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	int getCurrentVersionCode();

	/**
	 * The SMS platform values are all strings, including the intervals and retry count, so callers
	 * must convert them themselves.
	 */
	String getSmsPlatformNumber();

	void setSmsPlatformNumber(String platformNumber);

	String getSmsPlatformFirstInterval();

	void setSmsPlatformFirstInterval(String firsttimesInterval);

	String getSmsPlatformInterval();

	void setSmsPlatformInterval(String interval);

	String getSmsPlatformRetrytimes();

	void setSmsPlatformRetrytimes(String retrytimes);

	String getSmsPlatformRemak();

	void setSmsPlatformRemak(String remark);

	/**
	 * Flags whether the SMS platform fields above have been filled in.
	 */
	boolean isHasSmsPlatformInfo();

	void setHasSmsPlatformInfo(boolean hasSmsPlatformInfo);
}
