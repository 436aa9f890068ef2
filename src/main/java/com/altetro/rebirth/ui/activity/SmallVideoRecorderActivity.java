/*
 * Has no screen of its own: it asks the camera app to record into a new file and returns that
 * file's path. The path is kept across recreation, so a result arriving after a restart still
 * finds the file.
 */
package com.altetro.rebirth.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.hyphenate.util.PathUtil;

import java.io.File;

/**
 * Records a short video with the device's camera app; the result carries the file's "path".
 */
public class SmallVideoRecorderActivity extends Activity {
    private static final int REQUEST_RECORD = 1;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera app is open: restore the path and wait for its result instead
        // of launching a second capture.
        if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
            file = new File(savedInstanceState.getString("file"));
            return;
        }
        file = new File(PathUtil.getInstance().getImagePath(), "video" + System.currentTimeMillis() + ".mp4");
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops at 10 s.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        try {
            startActivityForResult(intent, REQUEST_RECORD);
        } catch (ActivityNotFoundException e) {
            // No app handles video capture, so the user is told and the screen closes with no
            // result.
            Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("file", file.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If recording was cancelled or no file was written, the screen finishes with
        // RESULT_CANCELED and no path.
        if (resultCode == RESULT_OK && file.exists()) {
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        }
        finish();
    }
}
