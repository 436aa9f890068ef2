/*
 * Application class that sets up process-wide services at start and supplies the Configuration and
 * screen classes that other code reaches by casting getApplication(). onCreate first points log4j
 * at a daily file on external storage. Then, only in the main process, it builds the
 * configuration, applies the language, starts the Baidu map SDK, registers a receiver for its
 * error broadcasts and initialises UserInfoCache.
 */
package cc.velroro.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.manager.UserInfoCache;
import cc.velroro.circle.ui.ContactDetailActivity;
import cc.velroro.circle.ui.LoginActivity;
import cc.velroro.circle.util.AppUtil;
import cc.velroro.circle.util.LocaleUtil;

import com.baidu.mapapi.SDKInitializer;
import com.velroro.utils.ContextUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Application主入口
 */
public class CCMainApplication extends Application {
	private final String tag=CCMainApplication.class.getSimpleName();
	private Configuration configuration;
	private BaiduMapReceiver baiduMapReceiver;

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		
		if (setIsRecordLog()) 
		{
			/** 重定向日志 **/
			LogConfigurator logConfigurator = new LogConfigurator();
			// There is one log file per day, named by the yyyyMMdd pattern plus .log, in a folder
			// named after the app under external storage. All levels are logged except org.apache
			// loggers, which are held to ERROR.
			String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
			logConfigurator.setFileName(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ AppUtil.getAppName(getApplicationContext())
					+ File.separator + date + ".log");
			logConfigurator.setRootLevel(Level.ALL);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.configure();
		}

		String process = ContextUtils.getProcessName(this);
		String packageName = getPackageName();
		// Other processes of the same app skip everything below. In them configuration stays null,
		// so getConfiguration and initContactDateToSQLite see null.
		if (packageName.equals(process)) {
			AndroidConfiguration config = new AndroidConfiguration(this);
			this.configuration = config;
			
			LocaleUtil.applyLanguage(this.getApplicationContext());

			SDKInitializer.initialize(this);
			
			baiduMapReceiver = new BaiduMapReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("permission check error");
			filter.addAction("network error");
			filter.addAction("error_code");
			baiduMapReceiver=new BaiduMapReceiver();
			this.registerReceiver(baiduMapReceiver, filter);
			
			//初始化用户信息缓存
			UserInfoCache.init(getApplicationContext());
		}
	}

	/** 
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播 
	 */  
	public class BaiduMapReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();  
			if (action.equals("permission check error")) {  
				// key 验证出错
			} else if (action.equals("network error")) {  
				// 网络出错
			}  
			else if (action.equals("error_code")) {  
				// 错误码
			}  
		}  
	}  
	
	public Configuration getConfiguration() {
		return configuration;
	}

	public Category getgLogger(String name) {
		return Logger.getLogger(name);
	}

	/**
	 * 记录日常log
	 */
	public static void recordLog(String tag,String msg) {
		// The message goes through log4j at INFO under a logger named by tag, so it lands in the
		// daily file when onCreate has configured it.
		Logger gLogger=Logger.getLogger(tag);
		gLogger.info(msg);
	}
	
	/**
	 * 需不需要打印日志(限于本地)
	 */
	public boolean setIsRecordLog() {
		// This returns true here, so every start configures file logging. A subclass can override
		// it to turn that off.
		return true;
	}

	/**
	 * 主界面
	 */
	public Class<?> getMainActivityClass() {
		return MainActivity.class;
	}

	/**
	 * 联系人详情界面
	 */
	public Class<?> getContactDetailActivity(String key) {
		// The key is not used, so every key gets the same class.
		return ContactDetailActivity.class;
	}

	/**
	 * 登陆界面
	 */
	public Class<?> getLoginActivity() {
		return LoginActivity.class;
	}

	public void initContactDateToSQLite(Activity context) {
		// This uses the configuration built in onCreate, so it depends on running in the main
		// process.
		ContactSyncManager contactsManager = new ContactSyncManager(context,
				configuration);
		contactsManager.startSync(true);
	}
	
}
