/*
 * Shows the about screen: sets the title, shows the installed version name, and hands the service
 * agreement page to jumpToWebView when its text is tapped.
 */
package com.altetro.rebirth.activity.individual;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;

/**
 * 关于宜教通
 */
public class AboutActivity extends BaseActivity {

    private TextView tv_version;
    private TextView tv_licensing_agreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_about);
        initUI();
    }

    private void initUI() {
        tv_title.setText("关于宜教通");
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_licensing_agreement = (TextView) findViewById(R.id.tv_licensing_agreement);
        // The address is built at tap time and passed with the page title to the web view helper
        // from BaseActivity.
        tv_licensing_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String licensing_agreement_url = "http://www.eduapp-portal.example/Public/agree/licensing_agreemeng.html";
                jumpToWebView(licensing_agreement_url, "宜教通服务协议", false, true);
            }
        });

        PackageInfo packageInfo = Utils.getPackageInfo(this);
        // Without package info, the app name resource is shown in place of the version line.
        if (packageInfo != null) {
            tv_version.setText("当前版本" + packageInfo.versionName);
        } else {
            tv_version.setText(R.string.app_name);
        }

    }

}
