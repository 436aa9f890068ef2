/*
 * Sets up, for every screen, the shared preferences helper, one loading dialog, the no-data and
 * no-network views and the title bar text view. It routes the no-network reload button to refresh,
 * which subclasses override.
 */
package com.altetro.rebirth.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.pub.WebViewActivity;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.NoDataView;
import com.altetro.rebirth.view.NoNetView;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends FragmentActivity implements NoNetView.ReloadListener {
	/**
	 * getClass gives the runtime subclass, so each screen logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected SharedPreferencesUtil spu;
	protected TextView tv_title;
	protected LoadingDialogUtil loadingDialogUtil;
	protected LoadingDialogUtil progressDialogUtil;
	protected NoDataView noDataView;
	protected NoNetView noNetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spu = SharedPreferencesUtil.getInstance(this);
		loadingDialogUtil = new LoadingDialogUtil(this);
		// Both dialog fields point at the same LoadingDialogUtil, so showing or hiding through
		// either one affects a single dialog.
		progressDialogUtil = loadingDialogUtil;
		noDataView = new NoDataView(this);
		noNetView = new NoNetView(this);
		noNetView.setReloadListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// tv_title stays null until a subclass calls this int overload; the other setContentView
		// overloads do not look it up.
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	/** 标题栏返回 */
	public void back(View view) {
		finish();
	}

	/** 重新加载 */
	protected void refresh() {
	}

	/** The no-network view's reload button */
	public void reload() {
		refresh();
	}

	/** 拨打电话 */
	protected void call(String mobile) {
		// ACTION_DIAL only opens the dialer with the number filled in. The user still places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
	}

	/** 发送短信 */
	protected void sendSms(String mobile, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		// sms_body pre-fills the message text in the app that handles smsto.
		intent.putExtra("sms_body", body);
		startActivity(intent);
	}

	/** 打开网页 */
	protected void jumpToWebView(String url, String title, boolean local, boolean isShowTitleBar) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("local", local);
		intent.putExtra("isShowTitleBar", isShowTitleBar);
		startActivity(intent);
	}
}
