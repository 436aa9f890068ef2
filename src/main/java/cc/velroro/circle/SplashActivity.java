/*
 * Splash screen that runs startup work off the UI thread and stays visible for at least 1600 ms.
 * It then logs in a fixed user, loads that user's circles and opens the main activity once the
 * circle list arrives. The LoginPresenter is started in onCreate, then prepared and, if a login is
 * stored, restored from the background task.
 */
package cc.velroro.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.BootImageManager;
import cc.velroro.circle.manager.LoginPresenter;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CommonParams;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.share.ImServerLoader;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.LocaleUtil;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.thread.TaskExecutor;

import java.util.List;

import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements
		CircleOperationUtils.OnGetUserCirclesListener {
	
	private Configuration configuration;
	private LoginPresenter loginController;
	private User loginUser;
	
	private final Handler handler = new Handler();

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		configuration = new AndroidConfiguration(this);
		// Any locale other than zh_CN is switched to it before the presenter and the startup task
		// run.
		if (!"zh_CN".equals(getResources().getConfiguration().locale
				.toString())) {
			LocaleUtil.setLocale(getResources(), "zh_CN");			
		}
		
		this.loginController = new LoginPresenter(this, configuration, null);
		loginController.start();		

		// 初始化
		(new InitTask()).execute();
	}
	
	
	protected void onStartMainActivity() {
		// The cast assumes the app's Application is CCMainApplication. The action and data the
		// splash was launched with are copied onto the new intent so they reach the main screen.
		Class<?> activityClass= ((CCMainApplication) getApplication()).getMainActivityClass();
		Intent intent = new Intent(SplashActivity.this,
				activityClass);
		String action = SplashActivity.this.getIntent().getAction();

		Uri uri = SplashActivity.this.getIntent().getData();
		intent.setData(uri);
		
		intent.setAction(action);
		startActivity(intent);
		finish();
	}
	
	protected void onStartUser() {
		User user = new User();
		user.setUserId("10008");
		user.setCode("86");
		user.setPassword("PASSWORD_PLACEHOLDER");
		user.setUserName("10008");
		user.setUserNumber("10008");
		
		// setLoginUser also starts the profile load. initCirCleDate then reports to this activity,
		// whose onGetCircleListComplete opens the main screen.
		CCCircleUserUtil.setLoginUser(SplashActivity.this, user);
		CCCircleUserUtil.initCirCleDate(SplashActivity.this,SplashActivity.this);
	}
	
	private final class InitTask extends AsyncTask<Void, Void, Void> {

		private final long startTime;

		public InitTask() {

			// The start time is captured when the task is created on the UI thread, so the
			// measured interval covers the background work as well.
			this.startTime = System.currentTimeMillis();
		}

		protected final Void doInBackground(Void[] params) {
			return initSession();
		}

		private Void initSession() {		
			// prepare and the later circle-type update are handed to TaskExecutor, so
			// onPostExecute does not wait for them. The IM server load and the login steps run
			// inside this task.
			TaskExecutor.execute(new Runnable() {
				public void run() {
					loginController.prepare();
				}
			});
			
			
			ImServerLoader.loadImServer(SplashActivity.this, configuration);
			
			
			loginUser = LoginUserManager.getLoginedUser(configuration);
			// The language report and the boot image fetch happen only when a login is already
			// stored.
			if (loginUser != null) {
				loginController.restoreLogin();
				
				// 上报语言设置
				Context context = getApplicationContext();
				String userId = LoginUserManager.getLoginedUserId(configuration);
				String url = UrlBuilder.appUrl(context, "/Application/cloudcall/setlanguage.do");
		    	// Any failure building or queueing the language report is printed and swallowed,
		    	// so the boot image fetch still runs.
		    	try {
		    		JSONObject jsonObject = new JSONObject();
		    		jsonObject.put("userid", userId);
		    		jsonObject.put("language", LocaleUtil.getDefaultLanguage(context));

		    		JsonRequest2 request = new JsonRequest2(url);
		    		request.setBody(jsonObject);
		    		CommonParams.executeAsync(context, request, null, null, null);
				} catch (Throwable t) {
					t.printStackTrace();
				}
		    			    	
				BootImageManager.getInstance(SplashActivity.this.getApplicationContext()).fetchBootImage(loginUser.getCode());
			}
			


			//在此获取系统标签类型;
			TaskExecutor.execute(new Runnable() {
				public void run() {
					CircleOperationUtils.updateSystemCircleTypes(getApplicationContext(), true);
				}
			});
			
			return null;
	     }
		
		protected final void onPostExecute(Void result) {
			long endTime = System.currentTimeMillis();
			long interval = endTime - startTime;
			// 启动页至少显示1600毫秒
			final int DISPLAY_TIME = 1600;
			// For example, if init took 400 ms, onStartUser is posted 1200 ms later, and if it
			// took 2000 ms it runs at once. At exactly 1600 ms it is posted with no delay.
			if (interval > DISPLAY_TIME) {
				onStartUser();
			} else {
				handler.postDelayed(new Runnable() {
				    @Override
					public void run() {
				    	onStartUser();
				    }
				}, 1600 - interval);
			}
		}
	}
	
	@Override
	public void onGetCircleListComplete(String userID, List<CircleInfo> datas) {
		// The user id and list are not read; any completion opens the main activity.
		onStartMainActivity();
	}
}
