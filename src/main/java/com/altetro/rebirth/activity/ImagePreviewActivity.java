/*
 * Shows one image full screen, loaded from a local file or from a remote URL depending on the
 * launching intent's extras. When the caller allows it, a confirm dialog lets the user delete the
 * image, and the choice is reported back through the result intent. Tapping the image or pressing
 * back just closes the screen.
 */
package com.altetro.rebirth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ui.DialogUtil;

public class ImagePreviewActivity extends BaseActivity {
	
	private TextView tv_right;
	private ImageView iv_image;
	
	private String remotePath;
	private boolean canDel;
	private boolean local;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		
		// All three values come from the intent extras, so the caller must supply an extras
		// bundle; canDel and local default to false when absent.
		remotePath  = getIntent().getExtras().getString("remotepath");
		canDel = getIntent().getExtras().getBoolean("canDel", false);
		local = getIntent().getExtras().getBoolean("local", false);
		
		tv_title.setText("1/1");
		

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("删除");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil util = new DialogUtil(ImagePreviewActivity.this, false);
				util.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
					@Override
					public void onDialogSureBtnClick() {
						Intent intent = new Intent();
						intent.putExtra("has_delete", true);
						// The result code stays RESULT_CANCELED even on delete, so the caller has
						// to read the has_delete extra to tell a deletion from a plain close.
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
			}
		});
		if(canDel) {
			tv_right.setVisibility(View.VISIBLE);
		}
		
		iv_image = (ImageView) findViewById(R.id.iv_image);
		// When local is true, remotePath is used as a file path rather than a URL.
		if(local) {
			ImageLoaderUtils.displayImageFile(this, iv_image, remotePath);
		}else {
			ImageLoaderUtils.getImagerLoader(this).displayImage(remotePath, iv_image, options);
		}
		
		iv_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImagePreviewActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * Built as a field initializer, so it already exists when onCreate uses it for remote loads.
	 * One placeholder covers loading, failure and an empty URI, and RGB_565 stores two bytes per
	 * pixel.
	 */
	private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
			.showImageOnFail(R.drawable.chat_thumbnail_default)
			.showImageForEmptyUri(R.drawable.chat_thumbnail_default)
			.showImageOnLoading(R.drawable.chat_thumbnail_default) 
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	
	/**
	 * Finishing without setResult leaves the default canceled result with no has_delete extra.
	 */
	public void onBackPressed() {
		finish();
	}
}
