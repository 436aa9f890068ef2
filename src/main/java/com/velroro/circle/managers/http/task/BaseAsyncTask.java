/*
 * Base for the HTTP tasks in this package: on construction it reads the logged-in user and fills
 * the protected credential fields that subclasses pass into their request objects. The signature
 * binds user id, hashed password and timestamp, so it must be recomputed whenever the timestamp
 * changes. With no logged-in user, every credential field except timeStamp stays null.
 */
package com.velroro.circle.managers.http.task;

import android.content.Context;
import android.os.AsyncTask;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.data.UserInfoDataManager;

import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.utils.MD5Util;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected String userid;
    protected String telnumber;
    protected String pwd;
    protected String timeStamp;
    protected String signature;
    protected String name;
    protected String smalliconurl;
    protected Context context = CircleApplicationCache.getInstance()
            .getContext();

    public BaseAsyncTask() {
        AndroidConfiguration androidConfiguration = new AndroidConfiguration(context);
        User loginUser = androidConfiguration.getLoginUser();
        // Milliseconds as a decimal string; subclasses parse it back with Long.valueOf as a local
        // time.
        timeStamp = System.currentTimeMillis() + "";
        if (loginUser != null) {
            userid = loginUser.getUserId();
            telnumber = loginUser.getUserNumber();
            // The password is hashed twice, and requests carry this value rather than the plain
            // one.
            pwd = MD5Util.MD5(MD5Util.MD5(loginUser.getPassword()));
            smalliconurl = UserInfoDataManager.getPortraitUrl(context, telnumber);
            // The signature is the MD5 of "userid#pwd#timeStamp"; for example, userid u1, hash h
            // and time 123 hash "u1#h#123".
            signature = MD5Util.MD5(userid + "#" + pwd + "#" + timeStamp);
            name = loginUser.getUserName();
        }
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        // Without a logged-in user there is nothing to sign, so only the timestamp changes.
        if (pwd != null) {
            signature = MD5Util.MD5(userid + "#" + pwd + "#" + timeStamp);
        }
    }

}
