/*
 * Static helpers around login state: each one builds an AndroidConfiguration from the given
 * context and passes it to LoginUserManager, UserInfoLoadTask, CircleOperationUtils or
 * UserInfoDataManager. Logging in stores the user and then starts an asynchronous profile load.
 * Circle data and profile refreshes are then read for whichever user is currently stored.
 */
package cc.velroro.circle;

import android.app.Activity;
import android.content.Context;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.task.UserInfoLoadTask;

public class CCCircleUserUtil {
	
	/*
	 * 
	 * 登录
	 * */
	public static void setLoginUser(Activity context, User user) {
		AndroidConfiguration config = new AndroidConfiguration(context);
		// The user is stored before the profile task is built, so the task is created against a
		// configuration that already holds this login. The last failed-logout marker is cleared
		// next.
		LoginUserManager.setLoginUser(config, user);// 登录
		config.setLastFailedToLogoutUser(null);

		// 登录后拉取用户信息
		UserInfoLoadTask task = new UserInfoLoadTask(context,
				config);
		task.execute();
	}

	/*
	 * 
	 * 退出
	 * */
	public static void logoutUser(Activity context) {
		AndroidConfiguration config = new AndroidConfiguration(context);
		LoginUserManager.logout(config);
	}

	/*
	 * 
	 * 获取当前登录用户
	 * */
	public static User getLoginUser(Context context) {
		AndroidConfiguration config = new AndroidConfiguration(context);
		return LoginUserManager.getLoginedUser(config);
	}

	/*
	 * 拉取用户数据
	 * */
	public static void initCirCleDate(Context context,
			CircleOperationUtils.OnGetUserCirclesListener succListener) {
		AndroidConfiguration config = new AndroidConfiguration(context);
		AppPreferences preferences = new AppPreferences(context);
		// Call this only after a user is logged in, because loginUser is dereferenced directly and
		// a missing login throws NullPointerException.
		User loginUser = LoginUserManager.getLoginedUser(config);
		CircleOperationUtils circleOperationUtils = new CircleOperationUtils(
				context);
		// Results come back through succListener. The request carries both the stored user id and
		// the user object's id, plus the longitude and latitude kept in AppPreferences.
		circleOperationUtils.getUserCircles(
				LoginUserManager.getLoginedUserId(config), loginUser.getUserId(), 
				preferences.getLongitude(), preferences.getLatitude(), succListener);
	}

	/**
	 * 更新用户头像地址
	 */
	public static void updateUserIconURL(Context context, String code,
			String userNumber, String portraitUrl) {
		UserInfoDataManager.updatePortraitUrl(context, code, userNumber, portraitUrl);
	}
	
	public static void updateUserInfo(Activity context,UserInfoCallback callback){
		AndroidConfiguration config=new AndroidConfiguration(context);
		UserInfoLoadTask task=new UserInfoLoadTask(context, config);
		
		// This is the same load that runs after login, with the caller's callback attached before
		// execute.
		task.setCallback(callback);
		
		task.execute();
	}
	
	public static interface UserInfoCallback{
	}
	
}
