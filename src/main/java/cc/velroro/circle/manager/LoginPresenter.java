/*
 * Drives login for a screen: startLogin runs a background LoginTask that calls the account
 * confirmation API, saves the returned user and refreshes cached circle data, then hands the user,
 * or null on failure, to the LoginView. Around it sit helpers the screen calls on its own thread:
 * recording a newer app version code, preparing the country code database and local contacts,
 * refreshing cached data for an already logged-in user, and opening the main screen.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.LoginUserInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactDao2;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.data.CountryCodeDb;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.data.UserStore;
import cc.velroro.circle.network.UserApi;
import cc.velroro.circle.share.ImServerLoader;
import cc.velroro.circle.util.ContactUtils;

import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.velroro.utils.ui.ToastUtil;

import java.util.List;

public final class LoginPresenter {
    public interface LoginView {
        void onUserLoaded(User user);
    }

    /** A LoginView that hears the logged-in user as onUserInfoReady. */
    public interface Callback extends LoginView {
        void onUserInfoReady(User user);

        /**
         * A Callback only implements onUserInfoReady; LoginTask's call to onUserLoaded reaches it
         * through this default.
         */
        default void onUserLoaded(User user) {
            onUserInfoReady(user);
        }
    }

    private Activity activity;
    private Configuration configuration;
    private LoginView callback;

    public LoginPresenter(Activity activity, Configuration configuration, LoginView callback) {
        this.activity = activity;
        this.configuration = configuration;
        this.callback = callback;
    }

    public final void updateStoredVersionCode() {
        int savedCode = configuration.getCurrentVersionCode();
        int currentCode = 0;
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            currentCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only ever raises the stored code; if the package lookup fails currentCode stays 0 and
        // nothing is written.
        if (currentCode > savedCode) {
            configuration.setCurrentVersionCode(currentCode);
        }
    }

    @SuppressWarnings("unchecked")
    public final void startLogin(String phone, String invite, String passwd) {
        (new LoginTask(activity, phone, invite, passwd)).execute();
    }

    /** Logs in with the number given as country code and phone. */
    public final void login(String countryCode, String phoneNumber, String password) {
        // Country code and number are joined with no separator, e.g. "44" and "7700900000" become
        // "447700900000".
        startLogin(countryCode + phoneNumber, null, password);
    }

    /** Refreshes the cached names and portraits of the user logged in before. */
    public final void restoreLogin() {
        User user = LoginUserManager.getLoginedUser(configuration);
        if (user != null) {
            // Cleared before refreshing so cached entries are rebuilt for this user; with no
            // stored user nothing changes.
            CircleDataCache.clearAll();
            CircleDataCache.refreshAll(activity.getApplicationContext(), user.getUserId());
        }
    }

    public final void prepare() {
        if (!CountryCodeDb.isDatabaseReady(activity)) {
            CountryCodeDb.prepareDatabase(activity);
        }

        List<CloudContact> cloudContactList = ContactUtils.loadAllContacts(activity);
        // A null list skips the replacement, leaving stored contacts as they were.
        if (cloudContactList != null) {
            ContactDao2.replaceContacts(activity,
                    cloudContactList.toArray(new CloudContact[0]));
        }
    }

    public final void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Opens the application's main screen with ACTION_MAIN.
     */
    public final void completeLogin() {
        // The target class comes from the application object, so the activity's application must
        // be a CCMainApplication or the cast fails.
        Intent intent = new Intent(activity, ((CCMainApplication) activity.getApplication()).getMainActivityClass());
        intent.setAction(Intent.ACTION_MAIN);
        activity.startActivity(intent);
    }

    /**
     * One-shot task: onPreExecute shows a progress dialog, doInBackground does the network and
     * storage work off the main thread, onPostExecute hides the dialog and reports. responseText
     * carries the server's text from the background step to the failure toast.
     */
    private final class LoginTask extends AsyncTask<Void, Integer, User> {
        private Context context;
        private String phoneNumber;
        private String regionCode;
        private String inviteCode;
        private String password;
        private ProgressDialogUtil progressDialog;
        private String responseText;

        public LoginTask(Context context, String phoneNumber, String inviteCode, String password) {
            this.context = context;
            this.phoneNumber = phoneNumber;
            // A null or empty invite code becomes an empty string.
            if (TextUtils.isEmpty(inviteCode)) {
                this.inviteCode = "";
            } else {
                this.inviteCode = inviteCode;
            }
            this.password = password;
            this.regionCode = null;
            this.progressDialog = new ProgressDialogUtil(context);
        }

        @Override
        protected final void onPreExecute() {
            progressDialog.show(null);
        }

        @Override
        protected final User doInBackground(Void[] voids) {
            ImServerLoader.loadImServer(context, configuration);

            User user = null;
            ResponseResult responseResult = UserApi.confirmAccount(context, null, "", phoneNumber, password);
            // The server text is kept even on failure, so onPostExecute can show the server's
            // reason instead of the generic message.
            if (responseResult != null) {
                responseText = responseResult.getText();
            }
            if (responseResult != null && responseResult.isSuccess()) {
                LoginUserInfo data = (LoginUserInfo) responseResult.getResultData();
                String region = data.getUserInfo().getRegion();
                String phonenum = data.getUserInfo().getPhonenum();
                user = new User();
                user.setUserId(data.getUserId());
                user.setCode(region);
                user.setPassword(password);
                user.setUserNumber(phonenum);
                user.setInviteUrl(data.getUserInfo().getInviteUrl());
                user.setInviteDesc(data.getUserInfo().getInviteDesc());
                user.setUserName(data.getUserInfo().getName());
                user.setUserNumber(data.getUserInfo().getPhonenum());
                // On success the user becomes the logged-in user, any recorded failed-logout user
                // is cleared, user and profile are saved locally, and cached circle data is
                // rebuilt for this id.
                LoginUserManager.setLoginUser(configuration, user);
                configuration.setLastFailedToLogoutUser(null);
                UserStore.saveUser(activity, user, true);
                UserInfoDataManager.insertOrUpdateUserInfo(data.getUserInfo(), activity);

                CircleDataCache.clearAll();
                CircleDataCache.refreshAll(context.getApplicationContext(), user.getUserId());
            }
            return user;
        }

        @Override
        protected final void onPostExecute(User result) {
            progressDialog.hide();

            // On failure the server text is shown if there is any, otherwise the generic
            // login_failed string.
            if (result == null) {
                if (TextUtils.isEmpty(responseText)) {
                    ToastUtil.showShortToast(context, context.getResources().getString(R.string.login_failed), 0);
                } else {
                    ToastUtil.showShortToast(context, responseText, 0);
                }
            }

            // Called on success and failure alike, so the view must accept a null user.
            callback.onUserLoaded(result);
        }
    }
}
