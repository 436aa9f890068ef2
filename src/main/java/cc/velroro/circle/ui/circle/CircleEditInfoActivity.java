/*
 * Edits a circle's profile as a hub. onCreate loads the circle by "cloudconstant_id" from the
 * local store and shows portrait, name, description, labels and web address. Each row opens its
 * own editor with a distinct request code: 10 portrait, 0 name, 1 web address, 200 description,
 * 300 labels. onActivityResult copies each returned value into the matching view and marks
 * isModified. Pressing back reports that flag to the caller.
 */
package cc.velroro.circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.ViewLargerImageActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.view.ColorTagView;

import com.velroro.utils.ImageLoaderUtils;

//团队编辑
public class CircleEditInfoActivity extends BaseActivity implements View.OnClickListener{

	private ImageView portraitView;
	private TextView nameView;
	private TextView descView;
	private ColorTagView tagView;
	private TextView webUrlView;
	/**
	 * Request code for the portrait viewer; the other editors use literal codes 0, 1, 200 and 300.
	 */
	private final int portraitRequestCode = 10;
	private String circleName;
	private String circleDescription;
	private CircleInfo circleInfo;
	private Configuration configuration;
	private String circleId;
	/**
	 * Set by any successful edit result; it decides whether back sets RESULT_OK with "isModify".
	 */
	private boolean isModified;
	private final String activityName = CircleEditInfoActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_edit_info);
		findViewById(R.id.rl_edit_portrait).setOnClickListener(this);
		findViewById(R.id.rl_edit_name).setOnClickListener(this);
		findViewById(R.id.rl_edit_introduct).setOnClickListener(this);
		findViewById(R.id.rl_edit_lable).setOnClickListener(this);
		findViewById(R.id.rl_edit_webUrl).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		portraitView = (ImageView) findViewById(R.id.img_circle_portrait);
		tagView = (ColorTagView) findViewById(R.id.color_tagview);
		nameView = (TextView) findViewById(R.id.tv_name);
		descView = (TextView) findViewById(R.id.tv_des);
		webUrlView = (TextView) findViewById(R.id.tv_webUrl);
		isModified = false;
		configuration = new AndroidConfiguration(this);
		circleId = getIntent().getStringExtra("cloudconstant_id");
		circleInfo = CircleDataManager.getCirclesByCircleId(this, LoginUserManager.getLoginedUserId(configuration), circleId);
		// If the store has no record the views stay empty, and the portrait and label rows later
		// read circleInfo directly.
		if (circleInfo != null) {
			ImageLoaderUtils.displayCloudContactAvatar(this ,portraitView, circleInfo.getPortraitThumbnailUrl(),null, R.drawable.btn_default_colour);
			circleName = circleInfo.getName();
			circleDescription = circleInfo.getDescription();
			descView.setText(circleDescription);
			nameView.setText(circleName);
			tagView.setLabels(circleInfo.getLabels());
			webUrlView.setText(circleInfo.getWebUrl());
		}
		
	}

	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.rl_edit_portrait) {
			Intent intent = new Intent(this, ViewLargerImageActivity.class);
            intent.putExtra("image_type", "group_main_image");
    		intent.putExtra("iconurl", circleInfo.getPortraitUrl());
    		intent.putExtra("group_id", circleId);
    		startActivityForResult(intent, portraitRequestCode);
            
		} else if (v.getId() == R.id.rl_edit_name) {
			Intent intent = new Intent(this, CircleEditNameActivity.class);
			// Sends the text now on screen, so a second edit starts from the last returned name
			// rather than the one loaded in onCreate.
			circleName = nameView.getText().toString();
			// The name and web address share CircleEditNameActivity: type 0 with request code 0
			// edits the name, and type 1 with request code 1 edits the web address.
			intent.putExtra("CIRCLE_EDIT_TYPE", 0);
			intent.putExtra("CIRCLE_EDIT_VALUE", circleName);
			intent.putExtra("cloudconstant_id", circleId);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.rl_edit_introduct) {
			Intent intent = new Intent(this, CircleEditIntroductActivity.class);
			circleDescription = descView.getText().toString();
			intent.putExtra("circleDescription", circleDescription);
			intent.putExtra("cloudconstant_id", circleId);
			startActivityForResult(intent,200);
		} else if (v.getId() == R.id.rl_edit_lable) {
			Intent intent = new Intent(this, CircleLabelEditActivity.class);
			intent.putExtra("extra_circleid", circleInfo.getGroupId());
			startActivityForResult(intent, 300);
		} else if (v.getId() == R.id.back) {
			// With no change no result is set, so the caller receives the default cancelled
			// result.
			if (isModified) {
				Intent intent = new Intent();
				intent.putExtra("isModify", isModified);
				setResult(RESULT_OK, intent);
			}
			finish();
		}else if(v.getId() == R.id.rl_edit_webUrl) {
			//网站
			Intent intent = new Intent(this, CircleEditNameActivity.class);
			intent.putExtra("CIRCLE_EDIT_TYPE", 1);
			intent.putExtra("CIRCLE_EDIT_VALUE", webUrlView.getText().toString());
			intent.putExtra("cloudconstant_id", circleId);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The portrait only updates when the viewer returns a non-null "PORTRAIT_FILE_PATH", which
		// is then loaded into the view directly.
		if (resultCode == RESULT_OK && requestCode == portraitRequestCode) {
			if (data != null) {
				String portraitPath = data.getStringExtra("PORTRAIT_FILE_PATH");
				if (portraitPath != null) {
					ImageLoaderUtils.displayCloudContactAvatar(this, portraitView, portraitPath, null,R.drawable.btn_default_colour); 
					isModified = true;
				}
			}
		}
		else if(requestCode == 0 && resultCode == RESULT_OK && data.hasExtra("CIRCLE_EDIT_VALUE")) {
				String tempName = data.getStringExtra("CIRCLE_EDIT_VALUE");
				nameView.setText(tempName);
				isModified = true;
		}
		else if(requestCode == 200 && resultCode == RESULT_OK && data.hasExtra("circleDescription")) {
			String tempDes = data.getStringExtra("circleDescription");
				descView.setText(tempDes);
				isModified = true;
		}else if(requestCode == 1 && resultCode == RESULT_OK && data.hasExtra("CIRCLE_EDIT_VALUE")) {
			String tempName = data.getStringExtra("CIRCLE_EDIT_VALUE");
				webUrlView.setText(tempName);
				isModified = true;
		}else if(requestCode == 300 && resultCode == RESULT_OK ){
				// The label editor returns no labels, so they are read again from the local store
				// after it saves.
				CircleInfo tempInfo =  CircleDataManager.getCirclesByCircleId(this, LoginUserManager.getLoginedUserId(configuration), circleId);
				tagView.setLabels(tempInfo.getLabels());
				isModified = true;
		}
	}

}
