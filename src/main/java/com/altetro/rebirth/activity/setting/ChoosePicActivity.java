/*
 * Has no layout. It starts SelectPicActivity once and turns its answer into the result this
 * screen's caller expects.
 */
package com.altetro.rebirth.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.altetro.rebirth.activity.SelectPicActivity;

/**
 * Lets the user take or pick a picture (through SelectPicActivity and its preview) and returns
 * its path as "pic_path"; returns no data when cancelled.
 */
public class ChoosePicActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the screen is restored, so the picker is not opened twice after recreation.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, SelectPicActivity.class), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectPicActivity answers with its own RESULT_OKS code, not RESULT_OK, and the path
        // arrives as file_path. Any other answer falls through to finish with no result set.
        if (requestCode == REQUEST_PICK && resultCode == SelectPicActivity.RESULT_OKS && data != null) {
            setResult(RESULT_OK, new Intent().putExtra("pic_path", data.getStringExtra("file_path")));
        }
        finish();
    }
}
