/*
 * Registration screen: it checks the mobile number, requests an SMS code, then checks the code and
 * password and posts the registration. On success it logs in with the same mobile and password,
 * stores the token and user fields in spu, and starts two push-binding requests. Then it opens
 * JoinChannelActivity and finishes. The fields mobile and password carry input from register into
 * its asynchronous callback, and spu is the shared store that the push-binding methods read the
 * user id from, so they must run after login writes it. A 60-second TimeCount keeps the send-code
 * button disabled between requests.
 */
package com.altetro.rebirth.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.User;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText et_mobile;
	private EditText et_verify_code;
	private EditText et_password;
	private Button btn_send_verify_code;
	private Button btn_register;
	private TextView tv_licensing_agreement;

	private ImageView iv_clear_mobile;
	/**
	 * Starts false (password masked); each tap on iv_visible_toggle flips it and swaps the icon
	 * and transformation method together.
	 */
	private boolean isVisible;
	private ImageView iv_visible_toggle;
	
	private User user;
	/**
	 * Set from the input fields in getSmsCode and register; the register success callback reads
	 * mobile and password later to log in.
	 */
	private String mobile;
	private String password;
	public static final String TAG = "RegisterActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		tv_title.setText("注册");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		// Shows the clear icon only while the field is focused and non-empty, and hides it
		// whenever focus leaves.
		et_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 此处为得到焦点时的处理内容
				if (hasFocus) {
					String inputStr = ((EditText) v).getText().toString();
					if (!Utils.isEmpty(inputStr)) {
						// iv_clear_mobile is assigned further down in initView, but these
						// listeners only fire after initView returns, so it is set by then.
						iv_clear_mobile.setVisibility(View.VISIBLE);
					}
				} else {
					iv_clear_mobile.setVisibility(View.GONE);
				}
			}
		});
		et_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				String inputStr = editable.toString();
				if (Utils.isEmpty(inputStr)) {
					iv_clear_mobile.setVisibility(View.GONE);
				} else {
					iv_clear_mobile.setVisibility(View.VISIBLE);
				}
			}
		});
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_send_verify_code = (Button) findViewById(R.id.btn_send_verify_code);
		btn_send_verify_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSmsCode();
			}
		});
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		tv_licensing_agreement = (TextView) findViewById(R.id.tv_licensing_agreement);
		tv_licensing_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanLicensingAgreement();
			}
		});
		iv_clear_mobile = (ImageView) findViewById(R.id.iv_clear_mobile);
		// Hidden at start because the mobile field is empty; later shown or hidden by the two
		// mobile listeners.
		iv_clear_mobile.setVisibility(View.GONE);
		iv_clear_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this icon again.
				et_mobile.setText("");
			}
		});
		iv_visible_toggle = (ImageView) findViewById(R.id.iv_visible_toggle);
		iv_visible_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVisible) {
					isVisible = false;
					iv_visible_toggle.setImageResource(R.drawable.login_password_invisible);
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
				} else {
					isVisible = true;
					iv_visible_toggle.setImageResource(R.drawable.login_password_visible);
					// HideReturnsTransformationMethod displays the password as plain text.
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
				}
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getSmsCode() {
		Map<String, Object> params = new HashMap<String, Object>();
		mobile = et_mobile.getText().toString();
		// If a check fails, a toast is shown and no request is sent.
		if (Utils.isEmpty(mobile)) {
			ToastUtil.showToast(this, "请输入手机号码");
		} else if (!Utils.checkIsPhone(mobile)) {
			ToastUtil.showToast(this, "请输入正确的手机号码");
		} else {
			params.put("mobile", mobile);
			// Disabled before the request so repeated taps cannot send duplicates; fail re-enables
			// it, and success keeps it disabled through the countdown.
			btn_send_verify_code.setClickable(false);
			progressDialogUtil.show("获取验证码");
			VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_REGISTER_GET_SMS_CODE, params, new VolleyUtil.IData() {
				@Override
				public void success(JSONObject response) {
					progressDialogUtil.hide();
					// false starts the 60-second countdown, which re-enables the button only when
					// it ends.
					setBtnVerifyCode(false);
					ToastUtil.showToast(RegisterActivity.this, "已发送验证码");
					L.i(TAG,"获取验证码--" + response.optString("data"));
				}
				@Override
				public void fail(String msg) {
					progressDialogUtil.hide();
					btn_send_verify_code.setClickable(true);
					ToastUtil.showToast(RegisterActivity.this, msg);
				}
			});
		}
	}
	/**
	 * 注册
	 */
	private void register() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each check runs in order (mobile, verify code, then password), and params is filled only
		// as each one passes, so the request goes out only when all are valid.
		mobile = et_mobile.getText().toString();
		if (Utils.isEmpty(mobile)) {
			ToastUtil.showToast(this, "请输入手机号码");
		} else if (!Utils.checkIsPhone(mobile)) {
			ToastUtil.showToast(this, "请输入正确的手机号码");
		} else {
			params.put("mobile", mobile);
			String verifyCode = et_verify_code.getText().toString();
			if (Utils.isEmpty(verifyCode)) {
				ToastUtil.showToast(this, "请输入验证码");
			} else {
				params.put("validateCode", verifyCode);
				password = et_password.getText().toString();
				if (Utils.isEmpty(password)) {
					ToastUtil.showToast(this, "请输入密码");
				} else if (!Utils.isPassword(password)) {
					ToastUtil.showToast(this, "密码只支持6~18个字符，由字母、数字和符号的两种以上组合");
				} else {
					params.put("password", password);
					progressDialogUtil.show("正在注册");
					// Blocks repeat taps until the callback re-enables the button on either
					// outcome.
					btn_register.setClickable(false);
					VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_REGISTER, params, new VolleyUtil.IData() {
						@Override
						public void success(JSONObject response) {
							progressDialogUtil.hide();
							btn_register.setClickable(true);
							ToastUtil.showToast(RegisterActivity.this, "注册成功");
							// Uses the fields captured above rather than re-reading the inputs, so
							// login sends the values that were registered.
							login(mobile,password);
						}
						@Override
						public void fail(String msg) {
							progressDialogUtil.hide();
							btn_register.setClickable(true);
							ToastUtil.showToast(RegisterActivity.this, msg);
						}
					});
				}
			}
		}
	}
	/**
	 * 协议
	 */
	private void scanLicensingAgreement() {
		String url = "http://www.agreement-site.example/Public/agree/licensing_agreemeng.html";
		jumpToWebView(url, "智学云服务协议", false, true);
	}
	/**
	 * true restores the blue, clickable "get code" state; false greys the button, shows 60 and
	 * starts a new TimeCount of 60000 ms ticking every 1000 ms.
	 */
	private void setBtnVerifyCode(boolean isClick) {
		if (isClick) {
			btn_send_verify_code.setClickable(true);
			btn_send_verify_code.setSelected(false);
			btn_send_verify_code.setBackgroundResource(R.drawable.shape_rectangle_radius_blue);
			btn_send_verify_code.setText("获取验证码");
		} else {
			btn_send_verify_code.setSelected(true);
			btn_send_verify_code.setClickable(false);
			btn_send_verify_code.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_grayefefef);
			btn_send_verify_code.setText("重新获取(60)");
			timer = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			timer.start();
		}
	}
	/**
	 * Holds the most recently started countdown; each call to setBtnVerifyCode(false) replaces it.
	 */
	TimeCount timer;
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			setBtnVerifyCode(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, e.g. 45800 ms left shows "重新获取(45)".
			btn_send_verify_code.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}
	/**
	 * Sends a GET through requestJSONObject1 with fixed province, role and login mode values plus
	 * the app version and device id. The login path runs only when retCode equals "10000"; any
	 * other code shows retMsg.
	 */
	private void login(String account, final String password) {
		progressDialogUtil.show("正在登录...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("pwd", password);
		params.put("province_code", "GD");
		params.put("role_type", 3);
		params.put("login_mode", "2001");
		params.put("client_version", Utils.getVersionName(this));
		params.put("terminal_code", Utils.getDeviceId(this));
		VolleyUtil.requestJSONObject1(this, Request.Method.GET, HttpUrl.URL_LOGIN, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject json) {
				progressDialogUtil.hide();
				String retCode = json.optString("retCode");
				String retMsg = json.optString("retMsg");
				String token = json.optString("token");
				String data = json.optString("user");
				if ("10000".equals(retCode)) {
					spu.setBoolean("IS_LOGIN", true);
					spu.setString("token", token);
					// The "user" value is read as a JSON string and parsed into a User.
					user = GsonUtil.fromJson(data, User.class);
					// 保存用户登录信息到缓存中
					spu.setString("account", account);
					// userId must be in spu before setXGPushBind and bindPushDevice run, since
					// both read it from there; saveUser writes it again.
					spu.setString("userId", user.getUserId());
					saveUser(user);
					setXGPushBind();// 信鸽推送绑定
					bindPushDevice();// 当前设备绑定用户id，id推送
					Intent intent = new Intent(RegisterActivity.this, JoinChannelActivity.class);
					// The "flag" extra is true on this path.
					intent.putExtra("flag", true);
					startActivity(intent);
					// Finishing removes the registration screen from the back stack.
					finish();
				} else {
					ToastUtil.showToast(RegisterActivity.this, retMsg);
				}
			}
			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(RegisterActivity.this, msg);
			}
		});
	}
	/**
	 * 将用户ID作为别名进行注册推送
	 * 信鸽推送绑定
	 */
	private void setXGPushBind() {
		// saveUser has already stored userName, so the account fallback applies only when the
		// server returned an empty name.
		String userName = spu.getString("userName");
		if (Utils.isEmpty(userName)) {
			userName = spu.getString("account");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The push token is derived by TokenUtil from the token stored at login.
		params.put("token", TokenUtil.generateNewToken(spu.getString("token")));
		params.put("access_id", BaseApplication.xgAccessId);
		// The alias prefixes the user id, e.g. userId "42" gives "rrt42".
		params.put("alias", "rrt" + spu.getString("userId"));
		params.put("user_id", spu.getString("userId"));
		params.put("user_name", userName);
		VolleyUtil.requestJSONObject1(this, Request.Method.GET, HttpUrl.URL_BIND_PUSH, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject json) {
			}
			@Override
			public void fail(String msg) {
				// The fixed no-network string is shown whatever msg says; success is ignored.
				ToastUtil.showToast(RegisterActivity.this, Integer.valueOf(R.string.request_no_net));
			}
		});
	}
	/**
	 * 当前设备绑定用户id，id推送
	 */
	private void bindPushDevice() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		params.put("userType", -2);
		params.put("appType", 1);
		String deviceCode = Utils.getDeviceId(this);
		// When no device id is available, the user id is sent as the device code.
		if (Utils.isEmpty(deviceCode)) {
			deviceCode = spu.getString("userId");
		}
		params.put("deviceCode", deviceCode);
		// Both callbacks are empty, so the outcome of this binding is not reported.
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_BIND_PUSH_DEVICE, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject json) {
			}
			@Override
			public void fail(String msg) {
			}
		});
	}
	/**
	 * 保存用户信息到缓存
	 */
	private void saveUser(User user) {
		spu.setString("userId", user.getUserId());
		// A user type of "8" goes to mul_user_type instead, so in that case the userType key keeps
		// whatever value it held before.
		if ("8".equals(user.getUserType())) {
			spu.setString("mul_user_type", user.getUserType());
		} else {
			spu.setString("userType", user.getUserType());
		}
		spu.setString("userCode", user.getUserCode());
		spu.setString("userName", user.getUserName());
		spu.setString("gender", user.getGender());
		spu.setString("mobile", user.getMobile());
		spu.setString("avatarUrl", user.getAvatarUrl());
	}
}
