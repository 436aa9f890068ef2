/*
 * Takes a list of image paths and lets the user type one description for all of them. OK returns
 * the same list unchanged plus the trimmed text. Back closes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Adds one description to the picked photos ("image_path_list"); done returns the same list with
 * the text under "des".
 */
public class AddDesForPhotoActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<String> photos;
	private EditText desInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_des_for_photo_cc);
		photos = getIntent().getStringArrayListExtra("image_path_list");
		// A missing list becomes empty, so the count shows 0 and OK returns an empty list.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		desInput = (EditText) findViewById(R.id.et_des);
		((TextView) findViewById(R.id.tv_count)).setText(getString(R.string.photo_des_count, photos.size()));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			Intent data = new Intent();
			data.putStringArrayListExtra("image_path_list", photos);
			// The text is trimmed and returned even when it is empty.
			data.putExtra("des", desInput.getText().toString().trim());
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
