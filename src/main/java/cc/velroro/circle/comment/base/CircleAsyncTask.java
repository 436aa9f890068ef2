/*
 * Gives each circle task the logged-in user's credentials when it is constructed, for subclasses
 * to read in the background. If no user is logged in, only timestamp is set and every other field
 * stays null.
 */
package cc.velroro.circle.comment.base;

import android.content.Context;
import android.os.AsyncTask;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.data.UserInfoDataManager;

import com.velroro.utils.MD5Util;

public abstract class CircleAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
    protected String userId;
    protected String userNumber;
    protected String passwordHash;
    protected String portraitUrl;
    protected String sign;
    protected String userName;
    protected String timestamp;

    public CircleAsyncTask(Context ctx) {
        AndroidConfiguration config = new AndroidConfiguration(ctx);
        User user = config.getLoginUser();
        // The timestamp is the current time in milliseconds as a decimal string. The same value is
        // folded into sign, so the two must be sent together.
        timestamp = System.currentTimeMillis() + "";

        if (user != null) {
            userId = user.getUserId();
            userNumber = user.getUserNumber();
            String pwd = user.getPassword();

            // The stored password is hashed twice: MD5 of the MD5 hex string.
            passwordHash = MD5Util.MD5(MD5Util.MD5(pwd));
            portraitUrl = UserInfoDataManager.getPortraitUrl(ctx, userNumber);
            // For example, userId "42", passwordHash "h" and timestamp "t" give sign =
            // MD5("42#h#t").
            sign = MD5Util.MD5(userId + "#" + passwordHash + "#" + timestamp);
            userName = user.getUserName();
        }
    }
}
