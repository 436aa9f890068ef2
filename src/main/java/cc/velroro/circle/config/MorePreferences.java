/*
 * Reads settings from a separate private preferences file named "pref_more_setting" rather than
 * the default store. Only the share-my-location flag has an accessor, and its key depends on login
 * state through LoginUserManager and an AndroidConfiguration built in the constructor.
 */
package cc.velroro.circle.config;

import android.content.Context;
import android.content.SharedPreferences;

import cc.velroro.circle.manager.LoginUserManager;

public class MorePreferences {
	
	private final String tag = MorePreferences.class.getSimpleName();
	
	private final String moreSettingPrefsName = "pref_more_setting";
	
	public final String inviteReceiverKey = "invite_receiver";
	
	private final String alertSoundKey = "alert_sound";
	private final String vibrateKey = "virbrate";
	
	public final String shareMyLocationKey="share_my_location";
	private String notSharePhotosKey="not_share_photos";
	private String notShareHotroomsKey="not_share_hotrooms";
	
	private String findByPhoneNoKey="find_by_phone_no";
	private String findByImsdkNoKey="find_by_imsdk_no";
	
	private SharedPreferences preferences;
	private Configuration configuration;
	
	public MorePreferences(Context context) {
        preferences = context.getSharedPreferences(moreSettingPrefsName, Context.MODE_PRIVATE);
        configuration = new AndroidConfiguration(context);
    }
	
	public final boolean isShareMyLocation(){
		// When logged in, the key is user id plus "share_my_location", otherwise the bare key, so
		// a value saved while logged out is not read after login. A missing value gives true.
		String key = LoginUserManager.isLogined(configuration) ? LoginUserManager.getLoginedUserId(configuration) + shareMyLocationKey : shareMyLocationKey; 
		return preferences.getBoolean(key, true);
	}
	

}
