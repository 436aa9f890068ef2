/*
 * Singleton that drives location updates through a BaiduLocationUtil and reacts to its callbacks.
 * Each received position is stored in preferences and forwarded to one optional listener. When
 * location sharing is on, the position is uploaded and a reverse-geocode request follows, at most
 * once per update interval. The first geocoded result is then uploaded, and a successful response
 * records the time that the interval check reads back. The static isBackgroundStrategy flag, set
 * by notifyRunStateChanged, slows the locate interval and makes onReceiverLocation drop every
 * callback.
 */
package cc.velroro.circle.util.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.MorePreferences;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CommonParams;
import cc.velroro.circle.network.UrlBuilder;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.JsonResultCallback;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;
import com.velroro.common.util.PinyinUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.map.BaiduLocationListener;
import com.velroro.utils.map.BaiduLocationUtil;
import com.velroro.utils.map.MapSetting;
import com.velroro.utils.map.Position;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class CloudCallPositionServiceUtils implements JsonResultCallback, BaiduLocationListener, MapSetting.OnMapListener {
	private static final String TAG = CloudCallPositionServiceUtils.class.getSimpleName();

	// 定位频率
	public static final int FRONT_REFRESH_TIME = 8 * 60 * 1000;
	/**
	 * 120*60*1000 = 7,200,000 ms (two hours), against 8*60*1000 = 480,000 ms for the foreground
	 * value.
	 */
	public static final int BACKGROUND_REFRESH_TIME = 120 * 60 * 1000;
	/**
	 * Static state shared by all callers; besides choosing the interval, it makes
	 * onReceiverLocation return before saving or forwarding anything.
	 */
	public static boolean isBackgroundStrategy = false;
	
	private static boolean onlyUseGoogle = false;

	// 定位service_id，目前无用
	public static final int GET_LOCATION_SECCESS = 1001;// 获取地址位置成功
	public static final int GET_LOCATION_FAILED = 1002;// 获取地址位置失败

	public static final int TYPE_BAIDU = 0;
	public static final int TYPE_GOOGLE = 1;

	// 更新地址的时间间隔
	public static final int UPDATE_ADDRESS_INTERVAL = 60;

	/** The application context. */
	private Context appContext;

	private static volatile CloudCallPositionServiceUtils instance;

	/** android相关配置信息 */
	private AndroidConfiguration configuration;
	/**
	 * Holds the last successful address-upload time (a toGMTString string) and the saved position
	 * provider.
	 */
	private AppPreferences addressStore;
	private MorePreferences uploadConfig;

	/**
	 * 回调接口
	 */
	private BaiduLocationListener locateListener;
	private BaiduLocationUtil locationUtil;
	
	private static boolean unusedFlag = false;
	
	/**
	 * Counts failures since the last received location; onReceiverLocation resets it to zero.
	 */
	private int failCount = 0;
	
	
	/**
	 * Starts at the foreground interval and registers this object as the util's listener, so
	 * location, failure and geocoding callbacks all arrive here.
	 */
	private CloudCallPositionServiceUtils(Context appContext) {
		this.appContext = appContext;

		configuration = new AndroidConfiguration(this.appContext);
		addressStore = new AppPreferences(this.appContext);
		uploadConfig = new MorePreferences(this.appContext);
		
		locationUtil = new BaiduLocationUtil();
		locationUtil.initBaidu(this.appContext, FRONT_REFRESH_TIME);
		locationUtil.setLocationListener(this);
	}

	/**
	 * Returns the fixed value 101 whatever the context; requestReverseGeocode,
	 * openLocationBySystemApp and onPositionGetFinish each compare against 101.
	 */
	public static int getPositionServiceProvider(Context context) {
		return 101;
	}
	
	public static void setOnlyUseGooglePositionService(boolean flag) {
		onlyUseGoogle = flag;
	}
	
	public static boolean isOnlyUseGooglePositionService() {
		return onlyUseGoogle;
	}

	
	/**
	 * Changes the interval only on a real transition; repeating the same state leaves locationUtil
	 * untouched.
	 */
	public final void notifyRunStateChanged(Context context, boolean isRunInBackground) {
		if(isRunInBackground) {
			if(!isBackgroundStrategy) {
				isBackgroundStrategy = true;
				locationUtil.setIntervalTime(BACKGROUND_REFRESH_TIME);
			}
		} else {
			if(isBackgroundStrategy) {
				isBackgroundStrategy = false;
				locationUtil.setIntervalTime(FRONT_REFRESH_TIME);
			}
		}
	}

	/**
	 * Does nothing unless a user is logged in. With no stored date it geocodes at once; otherwise
	 * it geocodes only when checkExpire reports the interval as passed. If the stored string
	 * cannot be parsed, toUpdate stays true and a geocode still runs.
	 */
	public final void uploadAddress() {
		if(LoginUserManager.isLogined(configuration)) {
			String lastUploadAddressTime = addressStore.getSuccessGetAddressDate();
			if(TextUtils.isEmpty(lastUploadAddressTime)) {
				requestReverseGeocode();
			} else {
				boolean toUpdate = true;
				try {
					toUpdate = DateTimeUtils.checkExpire(new Date(lastUploadAddressTime), UPDATE_ADDRESS_INTERVAL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(toUpdate || TextUtils.isEmpty(lastUploadAddressTime)) {
					requestReverseGeocode();
				}
			}
		}
	}

	/**
	 * Uses the coordinates last saved by onReceiverLocation; the util takes longitude first, and
	 * its answer comes back through onPositionGetFinish because this object is passed as the
	 * listener.
	 */
	private void requestReverseGeocode() {
		AppPreferences appPreferences = new AppPreferences(appContext);
		double latitude = appPreferences.getLatitude();
		double longitude = appPreferences.getLongitude();

		// 仅当定位服务提供者匹配时请求逆地理编码
		if (BaiduLocationUtil.isValidPosition(latitude, longitude)) {
			if (getPositionServiceProvider(appContext) == 101) {
				locationUtil.getReverseGeocodingAddresss(longitude, latitude, this);
			}
		}
	}

	/**
	 * Clears the listener only when the argument equals the registered one, so a stale caller
	 * cannot remove a newer listener.
	 */
	public final void removerLocateListener(BaiduLocationListener lis) {
		if (locateListener != null) {
			if (lis != null) {
				if (locateListener.equals(lis)) {
					locateListener = null;
				}
			}
		}
	}

	/**
	 * Only one listener is held; setting a new one replaces the previous one.
	 */
	public final void setLocateListener(BaiduLocationListener listener) {
		this.locateListener = listener;
	}

	/**
	 * Stores the application context rather than the caller's context; synchronized so concurrent
	 * first calls build a single instance.
	 */
	public static final synchronized CloudCallPositionServiceUtils getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			instance = new CloudCallPositionServiceUtils(context.getApplicationContext());
		}
		return instance;
	}
	
	public final boolean startLocate() {
		return locationUtil.locate();
	}
	public final void stopLocate() {
		if(locationUtil != null) {
			locationUtil.stopBaiduLocate();
		}
	}
	
	public final void reserveLocate(final int positionServiceId) {
		locationUtil.startBaiduLocate();
	}

	@Override
	public final void onReceiverLocation(double longitude, double latitude, int positionProvider) {
		// The registered listener is not told about locations received in background mode.
		if(isBackgroundStrategy) {
			return;
		}
		if(BaiduLocationUtil.isValidPosition(longitude, latitude)) {
			addressStore.savePositionProvider(positionProvider);
		}
		// A delivered location, valid or not, ends the failure streak counted by onLocateFail.
		failCount = 0;
		if (locateListener != null) {
			locateListener.onReceiverLocation(longitude, latitude, positionProvider);
		}
		
		if(BaiduLocationUtil.isValidPosition(longitude, latitude)) {
			new AppPreferences(appContext).saveLocation(latitude, longitude);
		}

		if (uploadConfig.isShareMyLocation() && BaiduLocationUtil.isValidPosition(longitude, latitude)) {
			// 上传自己的位置信息
			if (ContextUtils.getNetWorkState(appContext) && LoginUserManager.isLogined(configuration)) {
				Context context = appContext;
				User loginedUser = LoginUserManager.getLoginedUser(configuration);
				// URL or JSON failures are only logged; the request is sent with no result
				// callback, so its response is ignored.
				try {
					String url = UrlBuilder.appUrl(context, "/Application/location/uploadlocation.do");
					JSONObject object = new JSONObject();
					object.put("userid", loginedUser.getUserId());
					object.put("telnumber", loginedUser.getUserNumber());
					object.put("longitude", longitude);
					object.put("latitude", latitude);
					JsonRequest2 request = new JsonRequest2(url);
					request.setJsonBody(object);
					CommonParams.executeAsync(context, request, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			// uploadAddress runs on a TaskExecutor thread and reads the coordinates saved a few
			// lines above.
			if (BaiduLocationUtil.isValidPosition(longitude, latitude)) {
				TaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						uploadAddress();
					}
				});
			}
		}
	}
	
	@Override
	public final void onLocationChanged(double longitude, double latitude, String address) {
		
	}

	@Override
	public final void onLocateFail(int positionServiceId) {
		// Example: fail, fail → count 2, restart; a third failure with no location in between →
		// count 3, restart again.
		failCount ++;
		if(failCount >= 2) {
			// 定位失败达到两次，重启定位
			locationUtil.startBaiduLocate();
		}
		
		if (locateListener != null) {
			locateListener.onLocateFail(positionServiceId);
		}
	}
	
	/**
	 * Latitude and longitude are inserted into the URL exactly as given; any failure, such as no
	 * app handling the VIEW intent, is caught and logged.
	 */
	public static void openLocationBySystemApp(Activity activity, String latitude, String longitude, String address) {
		try {
			String uri = null;
			if (getPositionServiceProvider(activity) == 101) {
				uri = "http://api.map.baidu.com/marker?location=" + latitude
						+ "," + longitude + "&title="
						+ activity.getString(R.string.chat_location)
						+ "&content="
						+ activity.getString(R.string.chat_location)
						+ "&output=html";
			} else {
				uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onPositionGetFinish(List<Position> positionList, int provider) {
		// Only the first entry of a non-empty list is used; an empty or null list uploads nothing.
		Position position = null;
		if(positionList != null && positionList.size() > 0) {
			position = positionList.get(0);
		}
		if(position != null && provider == 101) {
			// City and admin-area names are converted to pinyin before upload.
			position.setCity(PinyinUtil.toPinyin(position.getCity()));
			position.setAdminArea(PinyinUtil.toPinyin(position.getAdminArea()));
			
			Context context = appContext;
			/** 当前登录的用户ID. */
			String userId = LoginUserManager.getLoginedUserId(configuration);
			
			try {
				String url = UrlBuilder.appUrl(context, "/Application/location/uploadLocationName.do");
				JSONObject object = new JSONObject();
				object.put("userid", userId);
				object.put("login_country", position.getCountry());
				object.put("location_name", position.getAddress());
				object.put("login_province", position.getAdminArea());
				object.put("login_city", position.getCity());
				
				JsonRequest2 request = new JsonRequest2(url);
				request.setJsonBody(object);
				// Passing this as the callback makes onHttpJsonResultResponsed record the upload
				// time on success.
				CommonParams.executeAsync(context, request, null, null, this);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Destroys the location util and clears the singleton, so the next getInstance builds a fresh
	 * object.
	 */
	public final void release() {
		if(locationUtil != null) {
			locationUtil.destroy();
		}
		instance = null;
	}

	@Override
	public final void onHttpJsonResultResponsed(ResponseResult result) {
		// The stored toGMTString text is what uploadAddress parses back with new Date(String) to
		// test expiry.
		if (result != null && result.isSuccess()) {
			// 留下上传时间标记
			addressStore.saveSuccessGetAddressDate(new Date().toGMTString());
		}
	}
}
