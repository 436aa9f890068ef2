/*
 * Resets a password by SMS code. getCode checks the phone number, asks the server to send a code,
 * and on success locks the code button under a 60-second TimeCount that counts down on its label
 * and then unlocks it. resetPassword checks the phone, code and password in that order and posts
 * them. On success it closes the screen. onClick clears the phone field and switches the password
 * between masked and plain text.
 */
package com.altetro.rebirth.activity.user;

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

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.LogUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ResetPasswordActivity";
	/**
	 * Sent as the key parameter of the SMS code request.
	 */
	private static final String SMS_KEY = "YOUR_SMS_KEY";
	Button btn_code;
	Button btn_reset_password;
	EditText et_mobile;
	EditText et_code;
	EditText et_password;
	/**
	 * A fresh TimeCount is assigned each time a code is sent successfully.
	 */
	TimeCount timer;
	ImageView iv_clear_mobile;
	ImageView iv_clear_password;
	ImageView iv_visible_toggle;

	/**
	 * Starts false, which matches the masked password field.
	 */
	private boolean isVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		btn_code = (Button) findViewById(R.id.btn_code);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_title.setText("忘记密码");

		iv_clear_mobile = (ImageView) findViewById(R.id.iv_clear_mobile);
		// The clear icon is hidden until the phone field holds text, and afterTextChanged keeps it
		// in step after that.
		iv_clear_mobile.setVisibility(View.GONE);
		iv_clear_mobile.setOnClickListener(this);

		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				String text = et.toString();
				if (Utils.isEmpty(text))
					iv_clear_mobile.setVisibility(View.GONE);
				else
					iv_clear_mobile.setVisibility(View.VISIBLE);
			}
		});

		et_password = (EditText) findViewById(R.id.et_password);

		iv_visible_toggle = (ImageView) findViewById(R.id.iv_visible_toggle);
		iv_visible_toggle.setOnClickListener(this);
	}

	/** 获取验证码 */
	public void getCode(View view) {
		String phone = et_mobile.getText().toString();
		// An empty number is rejected before the format check, so each case gets its own message.
		if (Utils.isEmpty(phone)) {
			ToastUtil.showToast(this, "输入手机号");
			return;
		}

		if (!Utils.checkIsPhone(phone)) {
			ToastUtil.showToast(this, "输入正确手机号");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", SMS_KEY);
		params.put("mobile", phone);
		// The same type value goes into the reset request below.
		params.put("type", "2");
		LogUtil.i(TAG, "mobile=" + phone+"type="+2);

		progressDialogUtil.show("获取验证码");

		VolleyUtil.requestJSONObject(this, Request.Method.POST,
				HttpUrl.URL_GET_SMS_CODE, params, new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						progressDialogUtil.hide();
						ToastUtil.showToast(ResetPasswordActivity.this,
								"已发送验证码");
						// The button locks only after the server confirms. On failure it stays
						// clickable so the user can retry.
						setGetCode(false);
					}
					@Override
					public void fail(String msg) {
						progressDialogUtil.hide();
						ToastUtil.showToast(ResetPasswordActivity.this, msg);
					}
				});
	}
	/** 设置获取验证码按钮的获取新验证码转态 */
	private void setGetCode(boolean flag) {
		// true restores the normal button. false locks it, shows 60 and starts a 60000 ms
		// countdown ticking every 1000 ms.
		if (flag) {
			btn_code.setClickable(true);
			btn_code.setSelected(false);
			btn_code.setText("获取验证码");
			btn_code.setBackgroundResource(R.drawable.shape_rectangle_radius_blue);
		} else {
			btn_code.setSelected(true);
			btn_code.setClickable(false);
			btn_code.setText("重新获取(60)");
			btn_code.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_grayefefef);
			timer = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			timer.start();// 开始计时
		}
	}
	/** 重置密码 */
	public void resetPassword(View view) {
		// The checks run in order (phone empty, phone format, code empty, password empty, password
		// rule), and the first failure stops the method with its own toast.
		String phoneWrite = et_mobile.getText().toString();
		if (Utils.isEmpty(phoneWrite)) {
			ToastUtil.showToast(this, "输入手机号");
			return;
		}
		if (!Utils.checkIsPhone(phoneWrite)) {
			ToastUtil.showToast(this, "输入正确手机号");
			return;
		}
		String code = et_code.getText().toString();
		if (Utils.isEmpty(code)) {
			ToastUtil.showToast(this, "输入验证码");
			return;
		}
		String password = et_password.getText().toString();
		if (Utils.isEmpty(password)) {
			ToastUtil.showToast(this, "请输入密码");
			return;
		}
		if (!Utils.isPassword(password)) {
			ToastUtil.showToast(this, "密码只支持6~18个字符，由字母、数字和符号的两种以上组合");
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phoneWrite);
		params.put("validateCode", code);
		params.put("password", password);
		params.put("type", "2");
		progressDialogUtil.show("重置密码");
		VolleyUtil.requestJSONObject(this, Request.Method.POST,
				HttpUrl.URL_PASSWORD_RESET, params, new VolleyUtil.IData() {

					@Override
					public void success(JSONObject response) {
						progressDialogUtil.hide();
						// Success closes the screen and returns to the previous one.
						finish();
					}
					@Override
					public void fail(String msg) {
						progressDialogUtil.hide();
						// Unlike getCode, the failure toast shows a fixed string resource instead
						// of the server's msg.
						ToastUtil.showToast(ResetPasswordActivity.this, Integer.valueOf(R.string.request_no_net));
					}
				});
	}
	@Override
	public void onClick(View v) {
		// Setting empty text on the phone field fires afterTextChanged, which hides the clear icon
		// again.
		switch (v.getId()) {
		case R.id.iv_clear_mobile:
			et_mobile.setText("");
			break;
		case R.id.iv_visible_toggle:
			// isVisible records the current mode. PasswordTransformationMethod masks the text, and
			// HideReturnsTransformationMethod shows it as plain text.
			if (isVisible) {
				isVisible = false;
				iv_visible_toggle
						.setImageResource(R.drawable.login_password_invisible);
				et_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				isVisible = true;
				iv_visible_toggle
						.setImageResource(R.drawable.login_password_visible);
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		default:
			break;
		}
	}
	/** 类描述验证码获取限时类
	 * */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Unlocking goes through setGetCode(true), which restores the button's clickability,
			// label and background.
			setGetCode(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division gives whole seconds. For example, 59400 ms left shows 重新获取(59).
			btn_code.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}
}
