/*
 * A settings screen whose rows open the phone-number change, password change and about screens,
 * clear the local database, check for a newer app version, or log out. The update check posts this
 * build's versionCode to the server and compares it with the returned version. When a newer
 * version exists, a dialog downloads the apk on confirm, and the cancel label is omitted when the
 * server sets forceFlag to 1. Logout closes the main activity, logs out of IM and then the
 * application session, and opens the login screen.
 */
package com.altetro.rebirth.activity.individual;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.AppBean;
import com.altetro.rebirth.dao.DatabaseHelper;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.AppUpdateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.PopDialog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	private RelativeLayout rl_modify_telnum, rl_modify_pass, rl_check_update, rl_clear_cache, rl_about;
	private Button btn_exit_login;// 更改手机号;修改密码;检查更新;清理缓存;关于宜教通;退出登录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_setting);
		initView();
	}

	private void initView() {
		// tv_title is inherited from BaseActivity.
		tv_title.setText("设置");

		rl_modify_telnum = (RelativeLayout) findViewById(R.id.rl_modify_telnum);
		rl_modify_telnum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentT = new Intent(SettingActivity.this, ModifyTelnumActivity.class);
				startActivity(intentT);
			}
		});

		rl_modify_pass = (RelativeLayout) findViewById(R.id.rl_modify_pass);
		rl_modify_pass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentP = new Intent(SettingActivity.this, ModifyPassActivity.class);
				startActivity(intentP);
			}
		});

		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		rl_check_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkIsLatest();
			}
		});

		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_clear_cache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empties every table through DatabaseHelper; on SQLException only the stack trace
				// is printed and no toast appears.
				DatabaseHelper dao = new DatabaseHelper(SettingActivity.this);
				try {
					dao.cleanAllTable();
					ToastUtil.showToast(SettingActivity.this,"清除成功");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		btn_exit_login = (Button) findViewById(R.id.btn_exit_login);
		btn_exit_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The main activity reference is checked first because this screen may be reached
				// while it no longer exists.
				if (MainIMActivity.sMainActivity != null) {
					MainIMActivity.sMainActivity.finish();
				}
				// The IM session is ended before the application session, and then the login
				// screen replaces this one.
				IMHelper.getInstance().logout(true,null);
				BaseApplication.getInstance().logout();

				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void checkIsLatest() {
		Map<String, Object> params = new HashMap<>();
		params.put("appType", "1");
		// The installed versionCode is sent as a string.
		params.put("version", Utils.getPackageInfo(this).versionCode + "");
		progressDialogUtil.show("检查更新...");
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_QUERY_LATEST_VERSION, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				final AppBean appBean = GsonUtil.fromJson(VolleyUtil.getData(response), AppBean.class);
				// Example: server version 12 against installed 11 shows the dialog; an equal or
				// lower server version shows the up-to-date toast.
				if (appBean.version > Utils.getPackageInfo(SettingActivity.this).versionCode) { // 当前版本不是的最新版本
					String cancelBtn = "";
					// Only a non-forced update gets a cancel label; a forced one passes an empty
					// label.
					if (appBean.forceFlag != 1) {
						cancelBtn = "取消";
					}

					// The dialog is built on the first newer-version result and reused by later
					// checks; it cannot be dismissed with back.
					if (popDialog == null) {
						popDialog = new PopDialog(SettingActivity.this, "更新说明", appBean.info, "确定", cancelBtn);
						popDialog.setCancelable(false);
						popDialog.setClicklistener(new PopDialog.ClickListenerInterface() {
							@Override
							public void doConfirm() {
								AppUpdateUtils.downloadApk(SettingActivity.this, appBean.url, "宜教通");
							}

							@Override
							public void doCancel() {
								popDialog.dismiss();
							}
						});
					}
					popDialog.show();
				} else {// 当前版本是的最新版本
					ToastUtil.showToast(SettingActivity.this, "当前是最新版本！");
				}
			}

			@Override
			public void fail(String msg) {
				// On failure the progress dialog is hidden and no message is shown.
				progressDialogUtil.hide();
			}
		});
	}

	public PopDialog popDialog = null;
}
