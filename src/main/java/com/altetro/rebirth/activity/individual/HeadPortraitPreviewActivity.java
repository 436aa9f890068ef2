/*
 * Previews an avatar at full width and lets the user close it, save it to the gallery, or, for
 * their own avatar, pick a replacement. The URL and an 'original' marker arrive as intent extras;
 * the marker decides whether the modify button shows, and an empty URL hides the save button.
 * Saving reloads the image through the image loader, and the listener writes the bitmap to storage
 * and registers it with the gallery. A replacement picked in ChoosePicActivity is handed to this
 * screen's caller as pic_path, and the screen closes.
 */
package com.altetro.rebirth.activity.individual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.setting.ChoosePicActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.BitmapUtils;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

public class HeadPortraitPreviewActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_head_photo;

	private Button btn_modify_photo;
	private Button btn_save_photo;

	private String avatar_url, file_name;

	/**
	 * Falls back to the default avatar on failure or an empty URI, and caches the image in memory
	 * and on disk.
	 */
	private final DisplayImageOptions displayImageOptions = ImageLoaderUtils
			.createDefaultDisplayImageOptionsBuilder(0)
			.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_avatar).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_head_portrait);

		iv_head_photo = (ImageView) findViewById(R.id.iv_head_photo);
		// Width and height both equal the screen width, giving a square preview.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				BaseApplication.screenWidth, BaseApplication.screenWidth);
		iv_head_photo.setLayoutParams(layoutParams);
		iv_head_photo.setOnClickListener(this);

		btn_modify_photo = (Button) findViewById(R.id.btn_modify_photo);
		btn_modify_photo.setOnClickListener(this);
		btn_save_photo = (Button) findViewById(R.id.btn_save_photo);
		btn_save_photo.setOnClickListener(this);

		avatar_url = getIntent().getStringExtra("avatar_url");
		String original = getIntent().getStringExtra("original");
		// Calling equals on the constant avoids a null check when the extra is missing; any value
		// other than 'myself' hides the modify button.
		if (!"myself".equals(original)) {
			btn_modify_photo.setVisibility(View.GONE);
		}
		if (Utils.isEmpty(avatar_url)) {
			btn_save_photo.setVisibility(View.GONE);
		}else {
			// Takes the last path segment as the save name, e.g. '.../img/a1.png' gives 'a1.png';
			// a URL with no slash gives lastIndexOf -1, so the whole string is used.
			file_name = avatar_url.substring(avatar_url.lastIndexOf("/") + 1);
		}

		ImageLoaderUtils.displayImg(this, iv_head_photo, avatar_url, null,R.drawable.default_avatar);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_head_photo:
			finish();
			break;
		case R.id.btn_modify_photo:
			intent = new Intent(this, ChoosePicActivity.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.btn_save_photo:
			savePhoto();
			break;
		}
	}

	/**
	 * 保存头像
	 */
	private void savePhoto() {
		// Loads the bitmap again instead of reading it from the view, so the listener callbacks
		// below decide the outcome.
		ImageLoaderUtils.getImagerLoader(this).loadImage(avatar_url, displayImageOptions, imageLoadingListener);
	}

	/**
	 * imageLoader listener
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ToastUtil.showToast(HeadPortraitPreviewActivity.this, R.string.save_photo_failed);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// Writes only when the save location exists; an empty returned path counts as a failed
			// write.
			if (FileUtils.checkSaveLocationExists()) {
				String savePath = BitmapUtils.saveBitmap(HeadPortraitPreviewActivity.this, bitmap, file_name);
				if (Utils.isEmpty(savePath)) {
					ToastUtil.showToast(HeadPortraitPreviewActivity.this, "保存失败");
				} else {
					BitmapUtil.galleryAddPic(HeadPortraitPreviewActivity.this, savePath);
					ToastUtil.showToast(HeadPortraitPreviewActivity.this, "图片已保存（手机相册 > photo）");
				}
			} else {
				ToastUtil.showToast(HeadPortraitPreviewActivity.this, "未检测到SD卡，无法保存");
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code is accepted as long as data came back; the picked path is forwarded
		// unchanged and this preview finishes.
		if (requestCode == 1001 && data != null) {
			Intent intent = new Intent();
			intent.putExtra("pic_path", data.getStringExtra("pic_path"));
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
