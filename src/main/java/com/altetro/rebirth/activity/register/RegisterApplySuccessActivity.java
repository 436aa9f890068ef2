/*
 * Shows a confirmation after an application. It reads userName, className and userType from the
 * launching intent, builds a greeting whose suffix depends on userType, and colours the start of a
 * formatted tips string. Its only button closes the screen and opens MainIMActivity.
 */
package com.altetro.rebirth.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.base.BaseActivity;

public class RegisterApplySuccessActivity extends BaseActivity {

	private TextView tv_user_name;
	private TextView tv_success_tips;

	private Button btn_to_login;

	private LinearLayout ll_back;

	private String userName;
	private String className;
	private String userType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_apply_success);
		userName = getIntent().getStringExtra("userName");
		className = getIntent().getStringExtra("className");
		userType = getIntent().getStringExtra("userType");
		initView();
	}

	private void initView() {
		tv_title.setText("申请成功");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		// The back area is hidden, so the button is the only exit shown.
		ll_back.setVisibility(View.GONE);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		String userNameTips = "亲爱的";
		// "1" and "2" get their own suffixes; any other value, including a missing extra, gets the
		// 老师 suffix.
		if ("1".equals(userType)) {
			userNameTips = userNameTips + userName + "同学";
		} else if ("2".equals(userType)) {
			userNameTips = userNameTips + userName + "/家长身份";
		} else {
			userNameTips = userNameTips + userName + "老师";
		}
		tv_user_name.setText(userNameTips);
		tv_success_tips = (TextView) findViewById(R.id.tv_success_tips);
		String success_tips = String.format(getResources().getString(R.string.register_apply_success_tips), className);
		SpannableStringBuilder style = new SpannableStringBuilder(success_tips);
		// Colours the first 2 + className.length() characters; for example, a 5 character class
		// name colours characters 0 to 6.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.application_blue)), 0, 2 + className.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_success_tips.setText(style);
		btn_to_login = (Button) findViewById(R.id.btn_to_login);
		btn_to_login.setText("返回");
		btn_to_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterApplySuccessActivity.this.finish();
				// Starting after finish still works, because finish only schedules this activity
				// to close.
				startActivity(new Intent(RegisterApplySuccessActivity.this, MainIMActivity.class));
			}
		});
	}
}
