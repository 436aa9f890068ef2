/*
 * Shows a read-only summary of a resource handed over in the launching intent: its title, source,
 * upload date as year-month-day, and description. onCreate reads the ResourceDetail extra first
 * and only then calls initUI, which binds it into the views.
 */
package com.altetro.rebirth.activity.resource;

import android.os.Bundle;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.ResourceDetail;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

/**
 * @Title: RRT-Android
 * @Package com.altetro.rebirth.activity.resource
 */
public class ResourceIntroductionActivity extends BaseActivity {

    private TextView tv_title1, tv_owner_name, tv_create_time, tv_content;
    private ResourceDetail resourceDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_introduction);

        // The launcher must put a ResourceDetail under the key resourceDetail; if that extra is
        // missing this stays null and initUI's field reads fail.
        resourceDetail = (ResourceDetail) getIntent().getSerializableExtra("resourceDetail");
        
        initUI();
    }

    // 初始化UI
    private void initUI() {
        // tv_title is not declared in this class, so it is inherited from BaseActivity; here it
        // gets a fixed heading.
        tv_title.setText("详情");

        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_owner_name = (TextView) findViewById(R.id.tv_owner_name);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_content = (TextView) findViewById(R.id.tv_content);

        tv_title1.setText(resourceDetail.title);
        // An empty provider or content shows the label alone instead of appending the raw value.
        tv_owner_name.setText("资源来源：" + (Utils.isEmpty(resourceDetail.provider) ? "" : resourceDetail.provider));
        tv_create_time.setText("上传时间：" + DateUtils.timestamp2String(resourceDetail.createTime, "yyyy-MM-dd"));
        tv_content.setText("简介：" + (Utils.isEmpty(resourceDetail.content) ? "" : resourceDetail.content));
    }
}
