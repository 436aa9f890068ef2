/*
 * Fetches and edits a user's profile on the server in background AsyncTasks and reports outcomes
 * to an optional UserInfoListener. EditUserInfo sends one field name and value with the stored
 * credentials. On success it mirrors a name change into the saved login user; otherwise it shows
 * the server's text as a toast. GetUserInfo fetches a profile, optionally caches it, writes it
 * into the local contact database, and passes it to onDownLoadCallBack. Both tasks swallow
 * exceptions, so a failed request simply produces no callback.
 */
package cc.velroro.circle.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserInfoCache;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.network.UserApi;
import cc.velroro.circle.parser.SimpleResultParser;

import com.velroro.common.network.ResponseResult;
import com.velroro.utils.MD5Util;
import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: UserInfoUtil
 * @Description: 用户资料更新
 * 
 */
public class UserInfoUtil {
	private UserInfoListener userInfoListener;
	/**
	 * Used for resources, requests and toasts. The failure toast casts it to Activity, so editing
	 * needs an Activity context.
	 */
	Context context;
	private String userId;
	private String telNumber;
	private String password;

	public void setUserInfoListener(UserInfoListener userInfoListener) {
		this.userInfoListener = userInfoListener;
	}

	public UserInfoUtil(Context context) {
		this.context = context;
	}

	/**
	 * Only this constructor sets the credentials. With the one-argument constructor, userId,
	 * telNumber and password stay null, and org.json drops null-valued keys from the edit request.
	 */
	public UserInfoUtil(Context context, String userId, String telNumber, String password) {
		this.context = context;
		this.userId = userId;
		this.telNumber = telNumber;
		// Stores the MD5 of the MD5 of the password, and only that double hash is ever sent.
		this.password = MD5Util.MD5(MD5Util.MD5(password));
	}

	/**
	 * fieldType is not sent to the server; it is only echoed back to onEditCallBack so the caller
	 * can tell which edit finished.
	 */
	public void EditUserInfo(String fieldname, String fieldValue, int fieldType) {
		new EditUserInfoTask(fieldname, fieldValue, fieldType).execute();
	}

	public void GetUserInfo() {
		new GetUserInfoTask(userId,"0").execute();
	}
	
	public void GetUserInfo(String useriId) {
		new GetUserInfoTask(useriId,"0").execute();
	}
	
	/**
	 * Same as GetUserInfo(useriId), but also stores the first result in UserInfoCache.
	 */
	public void GetUserInfoAndCacheData(String useriId) {
		new GetUserInfoTask(useriId,"0",true).execute();
	}

	final class EditUserInfoTask extends AsyncTask<Object, Object, Object> {
		private final String fieldName, fieldValue;
		private final int fieldType;

		public EditUserInfoTask( String fieldname, String fieldValue, int fieldType) {
			super();
			this.fieldName = fieldname;
			this.fieldValue = fieldValue;
			this.fieldType = fieldType;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return requestEdit();
		}

		@Override
		protected void onPostExecute(final Object result) {
			// A null result means requestEdit threw, and then neither a callback nor a toast
			// follows.
			if (result != null) {
				final Map<String, String> map = (Map<String, String>) result;
				if ("success".equals(map.get("result"))) {
					// 更新本地保存的登录用户
					if (fieldName.equals("name")) {
						// Only a successful "name" edit is mirrored into the saved login user;
						// other fields change on the server only.
						AndroidConfiguration mConfiguration = new AndroidConfiguration(context);
						User user = LoginUserManager.getLoginedUser(mConfiguration);
						if (user != null) {
							user.setUserName(fieldValue);
							LoginUserManager.setLoginUser(mConfiguration, user);
						}
					}
					
					if (userInfoListener != null) {
						String editResult = map.get("result");
						userInfoListener.onEditCallBack(fieldType, fieldValue, editResult);
					}
				} else {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The toast text comes from the "text" entry of the parsed response.
							ToastUtil.showShortToast(context, map.get("text"), 0);
						}
					});
				}
			}
		}

		// 请求编辑
		private Map<String, String> requestEdit()  {
			Map<String, String> map = null;
			
			try {
				JSONObject params = new JSONObject();
				params.put("userid",userId);
				params.put("telnumber", telNumber);
				// Keys such as "passward", "filed_name" and "filed_value" are sent exactly as
				// spelled, so the receiving side must use the same names.
				params.put("passward", password);
				params.put("filed_name", fieldName);
				params.put("filed_value", fieldValue);
	
				String url = UrlBuilder.authUrlFromResource(context, R.string.userinfo_edit_url);
				CircleRequest request = new CircleRequest(url, params, new SimpleResultParser());
				map = (Map<String, String>) CircleApi2.executeRequest(context, request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return map;
		}
		
	}

	// 加载用户基本信息
	private final class GetUserInfoTask extends AsyncTask<Object, Object, Object> {
		private final String userId,requestType;
		//是否缓存
		private boolean cacheData = false;
		public GetUserInfoTask(String userId,String requestType) {
			super();
			this.userId = userId;
			this.requestType = requestType;
		}
		
		public GetUserInfoTask(String userId,String requestType,boolean cacheData) {
			super();
			this.userId = userId;
			this.requestType = requestType;
			// This constructor turns caching on regardless of the value passed as cacheData.
			this.cacheData=true;
		}

		@Override
		protected Object doInBackground(Object... params) {
			UserInfo userInfo = null;
			try {
				// requestType is passed as both the second and the fourth argument.
				ResponseResult result=UserApi.fetchUserInfo(context, requestType, userId, requestType);
				if(result!=null&&result.isSuccess()){
					ArrayList<UserInfo> userList = (ArrayList<UserInfo>) result.getResultData();
					// Only the first user in the list is used; any further entries are ignored.
					if (userList != null && userList.size() > 0) {
						//是否缓存数据
						if(cacheData){
							UserInfoCache.cacheUserInfo(userList.get(0), userId);
						}
						//同步到本地联系人数据库
						CloudContact cloudContact = UserInfo.toCloudContact(userList.get(0));
						// The contact is stored under the logged-in user's id, read fresh from
						// AndroidConfiguration, not under the userId being fetched.
						ContactDao.insertLocalContact(context, cloudContact, LoginUserManager.getLoginedUserId(new AndroidConfiguration(context)));
						userInfo = userList.get(0);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(final Object result) {
			UserInfo user = (UserInfo) result;
			// onPostExecute runs on the UI thread, so the listener can touch views. A null user,
			// from a failure or an empty list, produces no callback.
			if (user != null && userInfoListener != null)
				userInfoListener.onDownLoadCallBack(user);
		}
	}

	public interface UserInfoListener {
		public void onDownLoadCallBack(UserInfo userInfo);

		public void onEditCallBack(int type, String fieldValue, String result);
	}

}
