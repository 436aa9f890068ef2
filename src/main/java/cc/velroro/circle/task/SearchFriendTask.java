/*
 * Searches the server for a user by keyword in the background, then routes the result on the main
 * thread. searchUser posts the keyword as JSON to the search URL and casts the parsed response to
 * CloudContact. It returns null on any exception. onPostExecute opens the application's contact
 * detail screen when the found user is already a contact of the logged-in user, and a stranger
 * detail screen otherwise. When nothing was found it shows a toast instead.
 */
package cc.velroro.circle.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.UserInfoParser;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.StrangerDetailActivity;

import org.json.JSONObject;

public final class SearchFriendTask extends ProgressTask {
    /**
     * Set once in the constructor and sent unchanged as the request's keyword field.
     */
    private final String keyword;

    public SearchFriendTask(final Activity activity, final String keyword) {
        super(activity);
        this.keyword = keyword;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return this.searchUser();
    }

    private CloudContact searchUser() {
        CloudContact result = null;
        try {
            String url = UrlBuilder.appUrlFromResource(this.activity, R.string.search_user_url);
            JSONObject data = new JSONObject();
            data.put("keyword", this.keyword);
            CircleRequest request = new CircleRequest(url, data, new UserInfoParser());
            // UserInfoParser turns the response into the returned object, and the cast expects a
            // CloudContact. A failing cast is caught below, like a network error.
            result = (CloudContact) CircleApi2.executeRequest(this.activity, request);
        } catch (Exception e) {
            // Any failure leaves result null, which onPostExecute treats as no match.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        CloudContact user = (CloudContact) result;
        // The base ProgressTask handling runs before the result is routed to a screen or a toast.
        super.onPostExecute(user);
        if (user != null) {
        	Configuration config = new AndroidConfiguration(this.activity);
        	String userId = LoginUserManager.getLoginedUserId(config);
            // Checks the local contact store for the pair of found user id and logged-in user id.
            if (ContactDao.exists(this.activity,user.getUserId(), userId)) {
            	
				// The detail activity class is chosen by CCMainApplication from the found user id.
				Class<?> clazz = ((CCMainApplication)this.activity.getApplication()).getContactDetailActivity(user.getUserId());
				Intent intent = new Intent(this.activity, clazz);
            	intent.putExtra("cloudconstant_userid", user.getUserId());
            	intent.putExtra("grender", user.getGender());
            	this.activity.startActivity(intent);
            } else {
            	// A non-contact is copied field by field into a NearbyUserInfo, with the user id
            	// stored as the IM SDK number. StrangerDetailActivity receives it under the
            	// user_info extra.
            	NearbyUserInfo nearby = new NearbyUserInfo();
                nearby.setIMSDKNumber(user.getUserId());
                nearby.setRegion(user.getRegion());
                nearby.setName(user.getUsername());
            	nearby.setNote(user.getNote());
            	nearby.setUserNumber(user.getPhoneNumber());
            	nearby.setGender(user.getGender());
				Intent intent = new Intent(activity, StrangerDetailActivity.class);
			 	intent.putExtra("user_info", nearby);
			 	activity.startActivity(intent);
            }
        } else {
            // A null result, whether from no match or from a caught exception, ends here with a
            // long toast.
            Toast.makeText(this.activity, this.activity.getString(R.string.cannot_search_friend),Toast.LENGTH_LONG).show();
        }
    }
}
