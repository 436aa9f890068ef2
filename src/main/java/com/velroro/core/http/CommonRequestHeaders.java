/*
 * Builds the identifying headers sent with HTTP calls in two forms: an array of eleven Apache
 * headers and a JSON object with the same fields. Each form is built once on first use from static
 * settings, device data and the app version, then cached for the life of the process. Both
 * builders lock on the same array. Afterwards only language is refreshed, by re-putting it into
 * the JSON object and the extra-headers map on each call.
 */
package com.velroro.core.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonRequestHeaders{

    private static String appKey = "YOUR_APP_KEY";

    private static String deviceType = "Android";

    private static String marketId = "801";

    private static String protocol = "0";

    private static String language = "CN";

    private static String intlFlag = "0";

    /**
     * Sized for exactly the eleven headers getHeaders writes, so adding a header means growing
     * this array.
     */
    private static final Header[] headerCache = new Header[11];

    private static volatile boolean headersReady = false;

    private static volatile JSONObject jsonHeaderCache = null;

    private static final HashMap<String, String> extHeaders = new HashMap<String, String>();

    /**
     * Returns the single shared map, re-putting language on each call, so every caller sees the
     * same instance.
     */
    public static HashMap<String, String> getExtHeaders(){
        extHeaders.put("language", language);
        return extHeaders;
    }

    public static Header[] getHeaders(Context context){
        // The ready flag, set once every slot is filled, marks the cache as ready. The check runs
        // outside the lock, then again inside it.
        if (headersReady) {
            return headerCache;
        }

        synchronized (headerCache) {
            if (headersReady) {
                return headerCache;
            }

            int index = 0;
            headerCache[index++] = new BasicHeader("appkey", appKey);

            headerCache[index++] = new BasicHeader("devicetype", deviceType);

            String deviceid = getDeviceId(context);
            String macAddr = getMacAddress3(context);

            // With no device id, the MAC string is used instead, so the deviceid and mac headers
            // then carry the same value.
            if (TextUtils.isEmpty(deviceid)) {
                headerCache[index++] = new BasicHeader("deviceid", macAddr);
            } else {
                headerCache[index++] = new BasicHeader("deviceid", deviceid);
            }

            headerCache[index++] = new BasicHeader("devicename", android.os.Build.MODEL);

            headerCache[index++] = new BasicHeader("mac", macAddr);

            headerCache[index++] = new BasicHeader("osversion", android.os.Build.VERSION.RELEASE);

            headerCache[index++] = new BasicHeader("appversion", getAppVersion(context));

            headerCache[index++] = new BasicHeader("marketid", marketId);

            headerCache[index++] = new BasicHeader("protocol", protocol);

            headerCache[index++] = new BasicHeader("language", language);

            headerCache[index++] = new BasicHeader("intlflag", intlFlag);

            // Set only after all eleven slots are written. Because the flag is volatile, a thread
            // that sees true outside the lock also sees the filled array.
            headersReady = true;
            return headerCache;
        }
    }

    public static JSONObject getJsonHeaders(Context context) throws JSONException{
        // Fields other than language keep the values read on the first call, while language is
        // written into the cached object on each return.
        if (jsonHeaderCache != null) {
            jsonHeaderCache.put("language", language);
            return jsonHeaderCache;
        }

        synchronized (headerCache) {
            if (jsonHeaderCache != null) {
                jsonHeaderCache.put("language", language);
                return jsonHeaderCache;
            }
            JSONObject header = new JSONObject();

            header.put("appkey", appKey);

            header.put("devicetype", deviceType);

            String mac = getMacAddress3(context);
            String deviceid = getDeviceId(context);

            header.put("deviceid", TextUtils.isEmpty(deviceid) ? mac : deviceid);

            header.put("devicename", android.os.Build.MODEL);

            header.put("mac", TextUtils.isEmpty(mac) ? "" : mac);

            header.put("osversion", android.os.Build.VERSION.RELEASE);

            header.put("appversion", getAppVersion(context));
            header.put("marketid", marketId);
            header.put("protocol", protocol);
            header.put("intlflag", intlFlag);
            header.put("language", language);

            jsonHeaderCache = header;
            return jsonHeaderCache;
        }
    }

    private static String getDeviceId(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Falls back to the secure ANDROID_ID setting when there is no telephony service or its
        // device id is null or empty.
        return (telephonyManager == null || (TextUtils.isEmpty(telephonyManager.getDeviceId()))) ?
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                : telephonyManager.getDeviceId();
    }

    private static String getMacAddress3(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = manager.getConnectionInfo().getMacAddress();
        // Colons are removed, so six colon-separated pairs become twelve characters, and a null
        // address becomes an empty string.
        return macAddress != null ? macAddress.replace(":", "") : "";
    }

    private static String getAppVersion(Context context) {
        String strVersionName = null;// 版本名称
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            strVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package lookup fails, after the exception is printed, and the
        // appversion header then carries null.
        return strVersionName;
    }
}
