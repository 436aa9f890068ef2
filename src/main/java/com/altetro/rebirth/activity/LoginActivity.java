/*
 * Runs the login screen: it checks the account and password entered, posts them to the login
 * endpoint, and on success stores the returned token and user fields in the shared preference
 * store spu. It then fetches the user's role list, turns it into class, subject and head-teacher
 * data, replaces those rows in the local DAOs, and calls goMain. goMain binds push, syncs circle
 * data and sets IS_LOGIN before opening MainIMActivity. On later launches the stored IS_LOGIN flag
 * sends onCreate straight to goMain, which then only forwards to the main screen. The order
 * matters: login must fill user and userId before queryUserClassInfo and goMain read them.
 */
package com.altetro.rebirth.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.CCCircleUserUtil;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleOperationUtils;

import com.velroro.circle.managers.SystemBarTintManager;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.register.RegisterActivity;
import com.altetro.rebirth.activity.user.ResetPasswordActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.bean.User;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.dao.RoleDao;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_account;
	
	private EditText et_password;
	
	private ImageView iv_account_clear;
	
	private ImageView iv_visible_toggle;
	
	private Button btn_login;
	
	private TextView tv_register;
	
	private TextView tv_forget_password;
	
	/**
	 * Set only by a successful login response. goMain reads it on the first-login path, so that
	 * path must run after login has filled it.
	 */
	private User user;

	/**
	 * Tracks whether the password is shown as plain text. It starts false, which matches the
	 * masked input.
	 */
	private boolean isVisible;
	
	
	/**
	 * Tints the system bars, builds the views and listeners, then skips the form when an earlier
	 * login left IS_LOGIN set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bars and the tint manager are used only on KitKat and newer; older
		// versions keep the default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.color.application_blue));
		}
		setContentView(R.layout.activity_login);
		initUI();
		initListener();

		// IS_LOGIN is written only by goMain. When it is already true, goMain takes its branch
		// that simply forwards to the main screen.
		boolean isLogin = spu.getBoolean("IS_LOGIN", false);
		if (isLogin) {
			goMain();
		}
	}
	
	private void initUI() {
		et_account =  (EditText) findViewById(R.id.et_account);
		// Pre-fills the account field with the account saved by the last successful login, and
		// shows the clear icon only when one exists.
		String account = spu.getString("account");
		
		et_password = (EditText) findViewById(R.id.et_password);
		
		iv_account_clear = (ImageView) findViewById(R.id.iv_account_clear);
		iv_account_clear.setVisibility(View.GONE);
		
		if(!Utils.isEmpty(account)) {
			et_account.setText(account);
			iv_account_clear.setVisibility(View.VISIBLE);
		}
		
		iv_visible_toggle = (ImageView) findViewById(R.id.iv_visible_toggle);
		
		btn_login = (Button) findViewById(R.id.btn_login);
		// The button starts disabled; the two text watchers enable it only when both fields are
		// non-empty.
		btn_login.setEnabled(false);
		
		tv_register = (TextView) findViewById(R.id.tv_register);
		
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
	}
	
	private void initListener() {
		
		et_account.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				String account = s.toString();
				if(Utils.isEmpty(account)) {
					iv_account_clear.setVisibility(View.GONE);
				}else {
					iv_account_clear.setVisibility(View.VISIBLE);
				}
				
				// Any edit to the account wipes the password. Clearing it fires the password
				// watcher, and the check below then always sees an empty password, so the button
				// is disabled until the password is typed again.
				et_password.setText("");
				String password = et_password.getText().toString();
				if(Utils.isEmpty(account) || Utils.isEmpty(password)) {
					btn_login.setEnabled(false);
				}else {
					btn_login.setEnabled(true);
				}
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Enables login only when both fields hold text. It reads the untrimmed account text,
			// so an account of only spaces still enables the button, and onClick then blocks it.
			public void afterTextChanged(Editable s) {
				String password = s.toString();
				String account = et_account.getText().toString();
				if(Utils.isEmpty(account) || Utils.isEmpty(password)) {
					btn_login.setEnabled(false);
				}else {
					btn_login.setEnabled(true);
				}
			}
		});
		
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		iv_account_clear.setOnClickListener(this);
		iv_visible_toggle.setOnClickListener(this);
		
		
	}


	/**
	 * Fills the account field from the "account" extra of an intent delivered to this existing
	 * instance. The account watcher then clears the password field.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String account = intent.getStringExtra("account");
		et_account.setText(account);

	}

	/**
	 * Dispatches on the view id of the five views registered in initListener.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_login) {
			// The account is trimmed but the password is sent exactly as typed. The empty check is
			// repeated here because the button state is based on the untrimmed text.
			String account = et_account.getText().toString().trim();
			String password = et_password.getText().toString();
			if(Utils.isEmpty(account) || Utils.isEmpty(password)) {
				ToastUtil.showToast(getApplicationContext(), "用户名和密码必填");
				return;
			}
			login(account, password);
		}
		else if(id == R.id.tv_register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
		else if(id == R.id.tv_forget_password) {
			forgetPassword();
		}
		
		else if(id == R.id.iv_account_clear) {
			et_account.setText("");
		}
		
		else if(id == R.id.iv_visible_toggle) {
			// Switches between masked and plain display. It also swaps the icon so it always
			// matches the new isVisible value.
			if(isVisible) {
				isVisible = false;
				iv_visible_toggle.setImageResource(R.drawable.login_password_invisible);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else {
				isVisible = true;
				iv_visible_toggle.setImageResource(R.drawable.login_password_visible);
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
		}
		
	}

	private void forgetPassword() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
		
	}

	/**
	 * Shows a dialog the user cannot cancel, then posts the credentials together with fixed
	 * province, role, mode values and the app version and device id. The dialog is hidden in both
	 * callbacks.
	 */
	private void login(final String account,final String pass) {
		loadingDialogUtil.showUnCancelDialog("");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("pwd", pass);
		params.put("province_code", "GD");
		params.put("role_type", 3);
		params.put("login_mode", "2001");
		params.put("client_version", Utils.getVersionName(this));
		params.put("terminal_code", Utils.getDeviceId(this));
		VolleyUtil.requestJSONObject1(this, 0, HttpUrl.URL_LOGIN, params, new VolleyUtil.IData() {
			public void success(JSONObject json) {
				loadingDialogUtil.hide();
				String retCode = json.optString("retCode");
				String retMsg = json.optString("retMsg");
				String token = json.optString("token");
				String data = json.optString("user");

				// Only retCode "10000" counts as success; any other code shows the server's retMsg
				// instead.
				if("10000".equals(retCode)){
					spu.setString("token", token);

					// The user object is sent as a JSON string inside the response and parsed
					// separately. Its userId is stored before queryUserClassInfo, which reads it
					// back from spu.
					user = GsonUtil.fromJson(data, User.class);
					spu.setString("account", account);
					spu.setString("userId", user.getUserId());
					saveUser(user);
					queryUserClassInfo();
				}else{
					ToastUtil.showToast(LoginActivity.this,retMsg);
				}
			}
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(LoginActivity.this, msg);
			}
		});
	}
	
	/**
	 * Copies the profile fields into spu for other screens to read.
	 */
	private void saveUser(User u) {
		spu.setString("userId", u.getUserId());
		// A user type of "8" is stored under mul_user_type and leaves userType untouched; any
		// other type goes to userType. queryUserClassInfo later overwrites userType in both of its
		// branches.
		if("8".equals(u.getUserType())) {
			spu.setString("mul_user_type", u.getUserType());
		}else {
			spu.setString("userType", u.getUserType());
		}
		spu.setString("userCode", u.getUserCode());
		spu.setString("userName", u.getUserName());
		spu.setString("gender", u.getGender());
		spu.setString("mobile", u.getMobile());
		spu.setString("avatarUrl", u.getAvatarUrl());
	}

	/**
	 * 绑定信鸽推送
	 */
	private void setXGPushBind() {
		// Falls back to the saved account when no user name is stored, so the push alias request
		// always has a name to send.
		String userName = spu.getString("userName");
		if(Utils.isEmpty(userName)) {
			userName = spu.getString("account");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_id", BaseApplication.xgAccessId);
		// The alias is "rrt" followed by the user id, for example "rrt42" for user 42.
		params.put("alias", "rrt" + spu.getString("userId"));
		params.put("user_id", spu.getString("userId"));
		// The name is URL-encoded as UTF-8. If that throws, user_name is left out of the request
		// and the call still goes ahead.
		try {
			params.put("user_name", URLEncoder.encode(userName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_BIND_PUSH, params, new VolleyUtil.IData() {
			// The result is ignored both ways, so a failed binding does not stop login.
			public void success(JSONObject json) {}
			public void fail(String msg) {}
		});
	}
	
	/**
	 * 绑定推送设备
	 */
	private void bindPushDevice() {
		// Registers this device for the user's pushes with fixed userType and appType values. As
		// in setXGPushBind, the response is ignored.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		params.put("userType", -2);
		params.put("appType", 1);
		String deviceCode = Utils.getDeviceId(this);
		// When the device id is empty, the user id is sent as the device code.
		if(Utils.isEmpty(deviceCode)) {
			deviceCode = spu.getString("userId");
		}
		params.put("deviceCode", deviceCode);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_BIND_PUSH_DEVICE,
				params, new VolleyUtil.IData() {
			public void success(JSONObject json) {}
			public void fail(String msg) {}
		});
		
	}
	

	/**
	 * 进入主界面
	 */
	public void goMain() {
		// On first login it does the one-time setup: push binding, device binding and circle sync.
		// IS_LOGIN is set only after that, so a crash before this point means the setup runs again
		// on the next login.
		boolean isLogin = spu.getBoolean("IS_LOGIN", false);
		if(!isLogin) {
			setXGPushBind();
			bindPushDevice();
			// user comes from the login response, so this branch relies on being reached through
			// login and queryUserClassInfo.
			String userId = user.getUserId();
			String userName = spu.getString("userName");
			syncCircleData(userId, userName);

			//登录成功标志
			spu.setBoolean("IS_LOGIN", true);
			Intent intent = new Intent(this, MainIMActivity.class);
			startActivity(intent);
			finish();
		}else {
			// On auto-login the launching intent is reused with only its target class changed, so
			// any extras it carried reach MainIMActivity.
			Intent intent = getIntent().setClass(this, MainIMActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void syncCircleData(String userId,String userName) {
		// Builds the circle module's user from the user id and stored name, with fixed code and
		// password values. It then starts the circle data load and the application-wide contact
		// import into SQLite.
		cc.velroro.circle.bo.User _user = new cc.velroro.circle.bo.User();
		_user.setUserId(userId);
		_user.setCode("86");
		_user.setPassword("123");
		// Uses the saved account when no user name is stored, the same fallback used by
		// setXGPushBind.
		if (Utils.isEmpty(userName)){
			_user.setUserName(spu.getString("account"));
		}else{
			_user.setUserName(userName);
		}
		_user.setUserNumber(userId);
		CCCircleUserUtil.setLoginUser(LoginActivity.this, _user);

		// The completion callback is empty, so circle loading runs without blocking or reporting
		// to this screen.
		CCCircleUserUtil.initCirCleDate(LoginActivity.this,new CircleOperationUtils.OnGetUserCirclesListener() {
			@Override
			public void onGetCircleListComplete(String errorMsg,List<CircleInfo> circleInfos) {

			}
		});
		((BaseApplication) getApplication()).initContactDateToSQLite(LoginActivity.this);
	}
	/**
	 * 回到系统界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of closing this activity, and returns
		// false after launching it. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent();  
			home.setAction(Intent.ACTION_MAIN);  
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 查询用户班级信息
	 */
	private void queryUserClassInfo(){
		// Second step of login. It fetches the user's roles, saves them locally and in spu, and
		// then calls goMain whether or not any roles came back.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		loadingDialogUtil.showUnCancelDialog("");
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_QUERY_USER_CLASS_INFO, params, new VolleyUtil.IData() {
			public void success(JSONObject response) {
				loadingDialogUtil.hide();
				// The apply status is read from the response's data object and stored under
				// FLAG_APPLY_STATUS before the role list is parsed.
				String applyStatus = response.optJSONObject("data").optString("applyStatus");
				spu.setString("FLAG_APPLY_STATUS",applyStatus); //记录审核状态

				//解析数据
				String listJson = VolleyUtil.getList(response);
				// The parsed list is copied into a new ArrayList, and the empty check below
				// decides between saving role data and resetting it.
				List<RoleInfo> tempList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<java.util.ArrayList<RoleInfo>>(){}.getType());

				List<RoleInfo> roleList = new ArrayList<RoleInfo>();
				roleList.addAll(tempList);
				if(!Utils.listIsNullOrEmpty(roleList)){
					//班级列表
					List<ClassInfo> classList = generateClassList(roleList);
					//教学科目列表
					List<TeachSubject> teachSubjectList = generateTeachSubjectList(roleList);
					//生成担任班主任班级Id
					String chargeClass = generateChargeClass(roleList);
					RoleDao roleDao = new RoleDao(LoginActivity.this);
					ClassDao classDao = new ClassDao(LoginActivity.this);
					TeachSubjectDao teachSubjectDao = new TeachSubjectDao(LoginActivity.this);
					// For each table, the current user's rows are deleted before the new list is
					// added. If an SQLException occurs it is printed and the spu updates below
					// still run.
					try {
						roleDao.deleteByUserId(spu.getString("userId"));
						roleDao.addList(roleList);

						classDao.DeleteByUserId(spu.getString("userId"));
						classDao.addList(classList);

						teachSubjectDao.deleteByUserId(spu.getString("userId"));
						teachSubjectDao.addList(teachSubjectList);
					} catch (SQLException e) {
						e.printStackTrace();
					}

					//保持用户信息
					spu.setString("userName",roleList.get(0).userName);
					// The profile fields come from the first role only; other roles are kept only
					// in the DAOs and the derived lists.
					spu.setString("userType",roleList.get(0).userType);
					spu.setString("class_id", roleList.get(0).classId);
					spu.setString("class_name", roleList.get(0).className);
					spu.setString("grade_id", roleList.get(0).gradeId);
					spu.setString("school_id", roleList.get(0).schoolId);
					spu.setString("school_name", roleList.get(0).schoolName);
					spu.setString("areaCode", roleList.get(0).areaCode);
					spu.setString("child_id", roleList.get(0).childUserId);
					spu.setString("child_name", roleList.get(0).childUserName);
					spu.setString("role_id", roleList.get(0).roleId);
					spu.setString("charge_class", chargeClass);
				}
				else{ //更新用户数据
					// With no roles, userType is set to "-1" and every class and school field is
					// blanked. This keeps values from an earlier account from staying in spu.
					spu.setString("userType", "-1");
					spu.setString("class_id", "");
					spu.setString("class_name", "");
					spu.setString("grade_id", "");
					spu.setString("school_id", "");
					spu.setString("school_name", "");
					spu.setString("areaCode", "");
					spu.setString("child_id", "");
					spu.setString("child_name", "");
					spu.setString("role_id", "");
					spu.setString("charge_class", "");
				}
				// goMain runs after spu holds the role fields, so the main screen reads the
				// updated values.
				goMain();
				loadingDialogUtil.hide();
			}

			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(LoginActivity.this, msg);
			}
		});

	}

	/**
	 * 生成class列表
	 */
	private List<ClassInfo> generateClassList(List<RoleInfo> roleList) {
		// Builds one ClassInfo per distinct classId from the roles. For example, roles with
		// classIds 101, 101 and 102 give two entries, and the first role for each id supplies the
		// names.
		List<ClassInfo> classList = new ArrayList<ClassInfo>();
		List<String> classIdList = new ArrayList<String>();
		for(RoleInfo roleInfo : roleList) {
			// Roles with roleId "64" are skipped, and they do not reserve their classId, so a
			// later role with the same id can still add it.
			if(!classIdList.contains(roleInfo.classId) && !"64".equals(roleInfo.roleId)) {  //班级id不重复
				classIdList.add(roleInfo.classId);
				ClassInfo classInfo = new ClassInfo();
				classInfo.setClassId(roleInfo.classId);
				classInfo.setClassName(roleInfo.className);
				classInfo.setSchoolId(roleInfo.schoolId);
				classInfo.setSchoolName(roleInfo.schoolName);
				classInfo.setGradeId(roleInfo.gradeId);
				classInfo.setGradeName(roleInfo.gradeName);
				classInfo.setAreaCode(roleInfo.areaCode);
				classInfo.setLoginUserId(roleInfo.userId);
				classList.add(classInfo);
			}
		}
		return classList;
	}

	/**
	 * 生成教学科目列表
	 */
	private List<TeachSubject> generateTeachSubjectList(List<RoleInfo> roleList) {
		// Flattens the teaching lists of all roles into one list; roles with a null or empty
		// teaching list add nothing.
		List<TeachSubject> teachSubjectList = new ArrayList<TeachSubject>();
		for(RoleInfo roleInfo : roleList) {
			if(!Utils.listIsNullOrEmpty(roleInfo.getTeachingList())) {
				for(TeachSubject teachSubject : roleInfo.getTeachingList()) {
					// The TeachSubject objects from the parsed roles are changed in place, taking
					// their role's user and class id, and then added to the result.
					teachSubject.userId = roleInfo.userId;
					teachSubject.classId = roleInfo.classId;
					teachSubjectList.add(teachSubject);
				}
			}

		}
		return teachSubjectList;
	}

	/**
	 * 生成担任班主任班级列表
	 */
	private String generateChargeClass(List<RoleInfo> roleList) {
		// Joins the classIds of roles whose isClassLeader is 1, each followed by a comma. For
		// example, leaders of 101 and 102 give "101,102,". If no role qualifies, the result is an
		// empty string.
		String chargeClass = "";
		for(RoleInfo roleInfo : roleList) {
			if(roleInfo.isClassLeader == 1) {  //是班主任
				chargeClass += (roleInfo.classId + ",");
			}
		}
		return chargeClass;
	}
}
