/*
 * Persists app settings in the private SharedPreferences file "setting". Each setter opens an
 * editor, writes or removes one key and commits synchronously. Several getters fall back to
 * defaults read from resource strings, with booleans and the port parsed from those strings. The
 * ad offer list is kept decrypted in memory and stored hex-encrypted through `SecureCodec`, and
 * the login user is stored as JSON encrypted with `DesCipher`. The temp-account flag is stored per
 * user, under a key prefixed with the logged-in user id.
 */
package cc.velroro.circle.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.manager.LoginUserManager;

import com.velroro.common.util.DesCipher;
import com.velroro.common.util.SecureCodec;
import com.velroro.utils.JSONUtil;

public class AndroidConfiguration implements Configuration {
	
	//KEY
	public static final String SHOW_NOTIFICATION = "configuration_show_notification"; 
	/**
	 * Preference keys shared by the getters and setters; the remaining keys appear as inline
	 * string literals.
	 */
	public static final String RUNAT_BACKGROUND = "configuration_runat_background";
	public static final String LASTMESSAGE_CALLID = "configuration_lastmessage_callid";
	public static final String ADV_OFFERLIST = "configuration_adv_offerlist";
	public static final String LASTSHAKE_ADINDEX = "configuration_lastshake_adindex";
	public static final String SYNC_CONTACT = "configuration_sync_contact";
	public static final String SYNC_REMINDED = "configuration_sync_reminded";
	public static final String DEVICE_TOKEN = "configuration_device_token";
	
	
	//private
	private String advOfferListCache;
	
	//protected
	protected final Context context;
	/**
	 * Opened once in the constructor and used by every getter and setter.
	 */
	protected final SharedPreferences preferences;
	
	//CONSTANTS
	private final String tempAccountFlagSuffix = "HAS_GET_TEMP_ACCOUNT",
						 preferencesName = "setting";
	
	//CONSTRUCTOR
	public AndroidConfiguration(Context context) {
		// MODE_PRIVATE keeps the "setting" file readable only by this app.
		this.preferences = context.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
		this.context = context;
	}
	
	private String getResourceString(int id) {
		// Resolves a default value from the app resources for the getters below.
		return this.context.getResources().getString(id);
	}
	
	private String getStringPref(String pref, int defId) {
		return this.preferences.getString(pref, getResourceString(defId));
	}
	
	private boolean getBooleanPref(String pref, int defId) {
		// `Boolean.parseBoolean` is true only for "true" in any letter case, so a default such as
		// "yes" or "1" reads as false.
		return this.preferences.getBoolean(pref, Boolean.parseBoolean(getResourceString(defId)));
	}

	@Override
	public boolean isAllowShowNotification() {
		return getBooleanPref(SHOW_NOTIFICATION, R.id.default_allow_show_notification);
	}
	
	@Override
	public void setAllowShowNotification(boolean val) {
		Editor editor = this.preferences.edit();
		editor.putBoolean(SHOW_NOTIFICATION, val);
		// `commit` writes to disk synchronously and returns a success flag, which every setter in
		// this class ignores.
		editor.commit();
	}

	@Override
	public boolean isAllowRunAtBackgound() {
		return getBooleanPref(RUNAT_BACKGROUND, R.id.default_allow_runatbackground);
	}

	@Override
	public void setAllowRunAtBackgound(boolean val) {
		Editor editor = this.preferences.edit();
		editor.putBoolean(RUNAT_BACKGROUND, val);
		editor.commit();
	}
	
	@Override
	public boolean isAllowSyncContact() {
		return getBooleanPref(SYNC_CONTACT, R.id.default_allow_sync_contact);
	}
	
	@Override
	public void setAllowSyncContact(boolean val) {
		Editor editor = this.preferences.edit();
		editor.putBoolean(SYNC_CONTACT, val);
		editor.commit();
	}
	
	@Override
	public boolean isAllowSyncReminded() {
		return getBooleanPref(SYNC_REMINDED, R.id.allow_sync_contact_reminded);
	}
	
	@Override
	public void setAllowSyncReminded(boolean val) {
		Editor editor = this.preferences.edit();
		editor.putBoolean(SYNC_REMINDED, val);
		editor.commit();
	}
	
	/**
	 * 获取当前版本号
	 */
	@Override
	public int getCurrentVersionCode() {
		// Returns 0 when no version code has ever been stored.
		return preferences.getInt("configuration_current_versioncode", 0);
	}

	/**
	 * 设置当前版本号
	 */
	@Override
	public void setCurrentVersionCode(int versionCode) {
		Editor editor = this.preferences.edit();
		editor.putInt("configuration_current_versioncode", versionCode);
		editor.commit();
	}

	@Override
	public String getAdvOfferList() {
		// The in-memory cache is used first; a null or empty cache triggers a read from
		// preferences and a decrypt, which refills the cache. When nothing is stored, the cache is
		// returned as it is, null or empty.
		String ret = null;
		if (!TextUtils.isEmpty(this.advOfferListCache)) {
			ret = this.advOfferListCache;
		} else {
			ret = this.preferences.getString(ADV_OFFERLIST, null);
			if (!TextUtils.isEmpty(ret)) {
				this.advOfferListCache = SecureCodec.decryptFromHex(this.context, ret);
			}
			ret = this.advOfferListCache;
		}
		return ret;
	}
	
	@Override
	public void setAdvOfferList(String newOffer) {
		// The plain value goes into the cache before encryption, so the next get returns it
		// without decrypting; null clears both the cache and the stored key.
		this.advOfferListCache = newOffer;
		Editor editor = this.preferences.edit();
		String cache = null;
		if (newOffer != null) {
			cache = SecureCodec.encryptToHex(this.context, newOffer);
		}
		// The key is removed when `newOffer` is null or encryption yields nothing.
		if (TextUtils.isEmpty(cache)) {
			editor.remove(ADV_OFFERLIST);
		} else {
			editor.putString(ADV_OFFERLIST, SecureCodec.encryptToHex(this.context, newOffer));
		}
		editor.commit();
	}
	
	@Override
	public String getLastMessageCallId(){
		return this.preferences.getString(LASTMESSAGE_CALLID, null);
	}
	
	@Override
	public void setLastMessageCallId(String callId){
		Editor editor = this.preferences.edit();
		// An empty or null call id removes the key, so the getter returns null again.
		if (TextUtils.isEmpty(callId)) {
			editor.remove(LASTMESSAGE_CALLID);
		} else {
			editor.putString(LASTMESSAGE_CALLID, callId);
		}
		editor.commit();
	}
	
	@Override
	public int getLastShakeAdIndex() {
		// -1 means that no index has been stored yet.
		return this.preferences.getInt(LASTSHAKE_ADINDEX, -1);
	}
	
	@Override
	public void setLastShakeAdIndex(int newIndex) {
		Editor editor = this.preferences.edit();
		editor.putInt(LASTSHAKE_ADINDEX, newIndex);
		editor.commit();
	}
	
	@Override
	public String getImXMPPServer() {
		// Falls back to the resource default when no server has been saved.
		return this.getStringPref("configuration_im_xmppserver", R.id.default_im_server);
	}
	
	@Override
	public void setImXMPPServer(String server) {
		Editor editor = this.preferences.edit();
		// Passing null removes the key, which restores the resource default on the next get.
		if (server == null) {
			editor.remove("configuration_im_xmppserver");
		} else {
			editor.putString("configuration_im_xmppserver", server);
		}
		editor.commit();
	}
	
	@Override
	public int getImServerPort() {
		// The default port is parsed from a resource string: empty gives 0, and a non-numeric
		// string throws NumberFormatException.
		String defPort = getResourceString(R.id.default_im_serverport);
		int defPortInt = 0;
		if (!TextUtils.isEmpty(defPort)) {
			defPortInt = Integer.parseInt(defPort);
		}
		return this.preferences.getInt("configuration_im_xmppserverport", defPortInt);
	}
	
	@Override
	public void setImServerPort(int port) {
		Editor editor = this.preferences.edit();
		// Zero or a negative port removes the key, so the getter falls back to the resource
		// default.
		if (port <= 0) {
			editor.remove("configuration_im_xmppserverport");
		} else {
			editor.putInt("configuration_im_xmppserverport", port);
		}
		editor.commit();
	}

	@Override
	public String getImHttpServerPath() {
		return getStringPref("configuration_im_httpserver", R.id.default_im_httpserverbase);
	}
	
	@Override
	public void setImHttpServerPath(String serverPath) {
		Editor editor = this.preferences.edit();
		if (serverPath == null) {
			editor.remove("configuration_im_httpserver");
		} else {
			editor.putString("configuration_im_httpserver", serverPath);
		}
		editor.commit();
	}
	
	@Override
	public User getLoginUser() {
		User ret = null;
		// The user is stored as a DES-encrypted JSON string; a missing key, a failed decrypt or a
		// parse error all give null.
		String json = this.preferences.getString("configuration_lastloginuser", null);
		if (json != null) {
			String userInfo = DesCipher.decrypt(DesCipher.getKey(), json);
			if (userInfo != null) {
				try {
					// Parse exceptions are printed and swallowed, and `ret` stays null.
					ret = JSONUtil.parseString(User.class, userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	@Override
	public void setLoginUser(User user) {
		Editor editor = this.preferences.edit();
		if (user == null) {
			editor.remove("configuration_lastloginuser");
		} else {
			String json = null;
			try {
				json = JSONUtil.toJsonString(user);
				json = DesCipher.encrypt(DesCipher.getKey(), json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null `json` here means serialization or encryption threw or produced nothing.
			if (json == null) {
				editor.remove("configuration_lastloginuser");
				return;
			} else {
				editor.putString("configuration_lastloginuser", json);
			}
		}
		editor.commit();
	}
	
	@Override
	public boolean isHasSmsPlatformInfo(){
		// False until the flag is set explicitly.
		return this.preferences.getBoolean("configuration_has_sms_platform_info", false);
	}

	@Override
	public void setHasSmsPlatformInfo(boolean val){
		Editor editor=this.preferences.edit();
		editor.putBoolean("configuration_has_sms_platform_info", val);
		editor.commit();
	}
	
	
	
	/**
	 * 存储短信平台号码
	 */
	@Override
	public String getSmsPlatformNumber(){
		// The SMS platform values are stored as raw strings and read back with "" as the default,
		// never null.
		return this.preferences.getString("configuration_sms_platform_number", "");
	}
	/**
	 * 存储短信平台号码
	 */
	@Override
	public void setSmsPlatformNumber(String simpaltnumber){
		Editor editor=this.preferences.edit();
		editor.putString("configuration_sms_platform_number", simpaltnumber);
		editor.commit();
	}
	/**
	 * 获取短信ID
	 */
	@Override
	public String getSmsId(){
		return  this.preferences.getString("configuration_sms_id", "");
	}
	/**
	 * 设置短信ID
	 * @param smsid
	 */
	@Override
	public void setSmsId(String smsid){
		Editor editor=this.preferences.edit();
		editor.putString("configuration_sms_id", smsid);
		editor.commit();
	}
	
	/**
	 * 存储短信平台首次发送时间间隔
	 */
	@Override
	public String getSmsPlatformFirstInterval(){
		return this.preferences.getString("configuration_sms_first_interval", "");
	}
	/**
	 * 存储短信平台首次发送时间间隔
	 */
	@Override
	public void setSmsPlatformFirstInterval(String time){
		Editor editor=this.preferences.edit();
		editor.putString("configuration_sms_first_interval", time);
		editor.commit();
	}
	
	/**
	 * 存储重发次数
	 */
	@Override
	public String getSmsPlatformRetrytimes(){
		return this.preferences
				.getString("configuration_sms_platform_retry_times", "");
	}
	/**
	 * 存储重发次数
	 */
	@Override
	public void setSmsPlatformRetrytimes(String retrytimes){
		Editor editor=this.preferences.edit();
		editor.putString("configuration_sms_platform_retry_times", retrytimes);
		editor.commit();
	}
	/**
	 * 存储重发时间间隔 
	 */
	@Override
	public String getSmsPlatformInterval(){
		return this.preferences.getString("configuration_sms_platform_interval", "");
	}
	/**
	 * 存储重发时间间隔 
	 */
	@Override
	public void setSmsPlatformInterval(String retry_interval){
		Editor editor=this.preferences.edit();
		editor.putString("configuration_sms_platform_interval", retry_interval);
		editor.commit();
	}
	/**
	 * 存储短信平台备注
	 */
	@Override
	public String getSmsPlatformRemak(){
		return this.preferences.getString("configuration_sms_platform_remark", "");
	}
	/**
	 * 存储短信平台备注
	 * @param remark
	 */
	@Override
	public void setSmsPlatformRemak(String remark){
		Editor editor=this.preferences.edit();
		editor.putString("configuration_sms_platform_remark", remark);
		editor.commit();
	}
	
	/**
	 * 短信平台控制界面是否弹出
	 */
	@Override
	public boolean getIsWindowPop(){
		// False until the flag is set explicitly.
		return this.preferences.getBoolean("configuration_sms_platform_is_window_pop", false);
	}
	/**
	 * 短信平台控制界面是否弹出
	 */
	@Override
	public void setIsWindowPop(boolean isHas){
		Editor editor=this.preferences.edit();
		editor.putBoolean("configuration_sms_platform_is_window_pop", isHas);
		editor.commit();
	}
	
	
	
	@Override
	public String getLastFailedToLogoutUser() {
		// Null means that no failed logout has been recorded.
		return this.preferences.getString("configuration_failedtologout_user", null);
	}
	
	@Override
	public void setLastFailedToLogoutUser(String userNumber) {
		Editor editor = this.preferences.edit();
		if (TextUtils.isEmpty(userNumber)) {
			editor.remove("configuration_failedtologout_user");
		} else {
			editor.putString("configuration_failedtologout_user", userNumber);
		}
		editor.commit();
	}
	
	@Override
	public String getDeviceToken() {
		return this.preferences.getString(DEVICE_TOKEN, null);
	}
	
	@Override
	public void setDeviceToken(String token) {
		final SharedPreferences.Editor editor = this.preferences.edit();
		// An empty token removes the key, so `getDeviceToken` returns null afterwards.
		if (TextUtils.isEmpty(token)) {
			editor.remove(DEVICE_TOKEN);
		} else {
			editor.putString(DEVICE_TOKEN, token);
		}
		editor.commit();
	}
	
	@Override
	public String getLanguage() { 
		// Returns the literal "default" when no language has been saved; an empty language passed
		// to `saveLanguage` restores this.
		return this.preferences.getString("configuration_language", "default");
	}
	
	@Override
	public void saveLanguage(String language) {
		final SharedPreferences.Editor editor = this.preferences.edit();
		if (TextUtils.isEmpty(language)) {
			editor.remove("configuration_language");
		} else {
			editor.putString("configuration_language", language);
		}
		editor.commit();
	}
	
	@Override
	public boolean hasTempAccount() {
		boolean ret = false;
		// The flag is read only when a user is logged in. The key is the user id followed by the
		// suffix, so user "u1" reads "u1HAS_GET_TEMP_ACCOUNT".
		if (LoginUserManager.isLogined(this)) {
			ret = this.preferences.getBoolean(
					LoginUserManager.getLoginedUserId(this) + this.tempAccountFlagSuffix, 
					false);
		}
		return ret;
	}
	
	@Override
	public void setTempAccount(boolean val) {
		SharedPreferences.Editor editor = this.preferences.edit();
		// The key is built the same way as in `hasTempAccount`, so the flag is set for the
		// currently logged-in user id.
		editor.putBoolean(LoginUserManager.getLoginedUserId(this) + this.tempAccountFlagSuffix, 
				val);
		editor.commit();
		editor.commit();
	}
	
}
