/*
 * Keeps app state in the default SharedPreferences: the update day, a phonebook digest, the last
 * location, a per-user profession type, the last address date, the position provider and per-call
 * detail counters. Every write here goes through commit(), which runs synchronously and returns
 * whether the write succeeded. Profession type keys are prefixed with the logged-in user id, which
 * comes from LoginUserManager reading the AndroidConfiguration built in the constructor, so each
 * user keeps a separate value. addDetailCache reads the current entry through getDetailCache
 * before writing the incremented one.
 */
package cc.velroro.circle.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cc.velroro.circle.manager.LoginUserManager;

import com.velroro.utils.MD5Util;

import java.security.MessageDigest;

public class AppPreferences {

    private final String tag = AppPreferences.class.getSimpleName();
    /**
     * Key names are public so other code can reach the same entries directly; only the latitude
     * and longitude keys are private, reachable just through saveLocation and the two getters.
     */
    public final String updateDayKey = "pref_is_update_day";
    public final String phonebookDataKey = "pref_phonebook_data";
    public final String firstDialDoneKey = "pref_has_first_dial_already";
    public final String callFeeKey="call_fee";
    public final String phonebookCountKey="pref_phonebook_count";
    public final String referrerAwardKey = "pref_referrer_award";
    public final String recommendAwardKey = "pref_recommend_award";
    public final String isFirstLoginKey = "isfirstlogin";
    public final String firstStartKey="first_start";
    public final String showUserInfoPromptKey="pref_show_userinfo_write_prompt";
    public final String shakePageInKey="pref_shake_page_already_in";
    public final String acceptTimeKey="cloudconstant_accept_Time";
    private final String latitudeKey="pref_latitude";
    /**
     * The stored key text must stay exactly as written, or longitudes saved earlier would no
     * longer be found.
     */
    private final String longitudeKey="pref_longtude";
    public final String professionTypeKey="professiontype";
    public final String successGetAddressDateKey = "success_get_address_date";
    public final String positionProviderKey = "position_provider";

    //保存直拨、回拨、直拨回拨  的最后选择
    public final String currentCallStyleKey="CURRENT_CALL_STYTLE";
    public final String currentDirectCallKey="CURRENT_DIRECTCALL";
    public final String currentCallbackKey="CURRENT_CALLBACK";

    /**
     * This is only a prefix: the full key is this text plus the call id, so call id "42" is stored
     * under "DETAIL_CACHE42".
     */
    public final String detailCacheKey="DETAIL_CACHE";

    private SharedPreferences preferences;
    private Configuration configuration;

    /**
     * The configuration is used only to look up the logged-in user id for the profession type key.
     */
    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        configuration = new AndroidConfiguration(context);
    }

    /**
     * Gives an empty string, not null, when no update day has been stored.
     */
    public final String getUpdateDay() {
        return preferences.getString(updateDayKey, "");
    }

    /**
     * Stores the string that MD5Util derives from the digest rather than the digest object, so
     * later checks compare strings.
     */
    public final boolean savePhonebookData(MessageDigest digest) {
        return preferences.edit().putString(phonebookDataKey, MD5Util.getMD5(digest)).commit();
    }
    
    public final boolean saveLocation(double latitude, double longitude) {
    	// Both coordinates go through one editor and one commit, so they are saved together; each
    	// double is turned into text by concatenation, e.g. 31.5 becomes "31.5".
    	return preferences.edit().putString(latitudeKey, "" + latitude).putString(longitudeKey, "" + longitude).commit();
    }
    public final double getLatitude() {
    	// An absent value falls back to "0.0" and parses to 0.0; stored text that is not a number
    	// makes parseDouble throw NumberFormatException.
    	return Double.parseDouble(preferences.getString(latitudeKey, "0.0"));
    }
    
    public final double getLongitude() {
    	return Double.parseDouble(preferences.getString(longitudeKey, "0.0"));
    }
    
    public final boolean saveProfessionType(String professionType){
    	// The key is the user id followed by "professiontype", so user id 1001 writes
    	// "1001professiontype".
    	return preferences.edit().putString(LoginUserManager.getLoginedUserId(configuration) + professionTypeKey, professionType).commit();
    }
    
    public final String getProfessionType() {
    	// "-1" is returned when this user has no stored type.
    	return preferences.getString(LoginUserManager.getLoginedUserId(configuration) + professionTypeKey, "-1");
    }
    
    public final boolean saveSuccessGetAddressDate(String date){
    	return preferences.edit().putString(successGetAddressDateKey, date).commit();
    }
    
    public final String getSuccessGetAddressDate(){
    	// Returns null when absent, unlike getUpdateDay, so callers must check for null.
    	return preferences.getString(successGetAddressDateKey, null);
    }
    
    
    public final boolean savePositionProvider(int providerIndex){
    	// Stored as an int; no matching getter exists in this class.
    	return preferences.edit().putInt(positionProviderKey, providerIndex).commit();
    }

    // Stored as "<count>#<timestamp>"; the count is incremented on each call
    public final boolean addDetailCache(String callid){
        boolean result = false;
        // A null call id writes nothing and returns false.
        if(callid!=null){
            String cache = getDetailCache(callid);
            int count = 0;
            // First call: no entry, count stays 0, and "1#<millis>" is written; the next call
            // reads "1#…" and writes "2#…".
            if(cache!=null) {
                String[] strings = cache.split("#");
                // split never returns null, so the count always comes from the text before the
                // first "#".
                if(strings!=null) count = Integer.parseInt(strings[0]);
            }
            // The timestamp is replaced on every call, so it holds the time of the latest add.
            result = preferences.edit().putString(detailCacheKey+callid,(count+1)+"#"+System.currentTimeMillis()).commit();
        }

        return result;
    }

    public final boolean removeDetailCache(String callid){
        boolean result = false;
        // A null call id returns false without touching storage.
        if(callid!=null)
            result = preferences.edit().remove(detailCacheKey+callid).commit();

        return result;
    }

    public final String getDetailCache(String callid) {
        // There is no null check here, so a null id is looked up as "DETAIL_CACHEnull"; null is
        // returned when no entry exists.
        return preferences.getString(detailCacheKey+callid, null);
    }
}
