/*
 * Has no layout of its own. It starts the system camera once and, when the camera answers, passes
 * the recorded file on and closes.
 */
package com.altetro.rebirth.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 拍摄微课: records a video with the device's camera, then opens ResourceVideoPublishActivity with
 * its path (extra shortcut passed on) and answers RESULT_OK.
 */
public class ResourceVideoRecordActivity extends Activity {
	private static final int REQUEST_CODE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a fresh start, so recreating this screen after rotation does not open the
		// camera a second time.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The URI path is a fallback. When the media query finds a row, its DATA column
			// replaces it with the file path.
			String path = data.getData().getPath();
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[]{MediaStore.Video.Media.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			Intent intent = new Intent(this, ResourceVideoPublishActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("shortcut", getIntent().getBooleanExtra("shortcut", false));
			startActivity(intent);
			setResult(RESULT_OK);
		}
		// A cancelled or empty capture skips the publish screen and leaves the result at
		// RESULT_CANCELED.
		finish();
	}
}
