/*
 * Refreshes the logged-in user's profile from the server in the background. It fetches the user's
 * own info and keeps the first entry of the result list. A non-empty name is written back into the
 * stored login user. The profile is then saved through UserInfoDataManager. Any exception along
 * the way yields a null result.
 */
package cc.velroro.circle.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.velroro.circle.CCCircleUserUtil;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.UserApi;

import com.velroro.common.network.ResponseResult;

import java.util.ArrayList;

public final class UserInfoLoadTask extends AsyncTask<Void, Void, UserInfo> {
    private final Context context;
    private CCCircleUserUtil.UserInfoCallback callback;
    private final Configuration configuration;

    public UserInfoLoadTask(final Context context, final Configuration configuration) {
        super();
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    protected final UserInfo doInBackground(final Void... params) {
        return this.loadLoginUserInfo();
    }

    private UserInfo loadLoginUserInfo() {
        UserInfo userInfo = null;
        try {
            User user = LoginUserManager.getLoginedUser(this.configuration);
            // The user id is passed as both ids, so the server is asked for the logged-in user's
            // own profile. The last argument is null.
            ResponseResult rs = UserApi.fetchUserInfo(this.context, user.getUserId(), user.getUserId(), null);

            if (rs != null && rs.isSuccess()) {
            	 // The result data is cast to a list of UserInfo. A missing or empty list leaves
            	 // userInfo null, so nothing is stored.
            	 ArrayList<UserInfo> userInfos = (ArrayList<UserInfo>)rs.getResultData();
            	 if (userInfos != null && userInfos.size() > 0){
 					 userInfo = userInfos.get(0);
            	 }
            }
            if (userInfo != null) {
                String name = userInfo.getName();
                // An empty name leaves the stored login user's name as it was, but the profile is
                // still saved locally.
                if (!TextUtils.isEmpty(name)) {
                    user.setUserName(name);
                    LoginUserManager.setLoginUser(this.configuration, user);
                }
                UserInfoDataManager.insertOrUpdateUserInfo(userInfo, context);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure after the fetch also discards a profile already read, so the task returns
            // null whenever anything throws.
            userInfo = null;
        }
        return userInfo;
    }
    public final void setCallback(final CCCircleUserUtil.UserInfoCallback callback) {
        this.callback = callback;
    }
}
