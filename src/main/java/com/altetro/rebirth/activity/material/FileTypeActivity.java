/*
 * Full-screen chooser that maps a tapped category to a numeric "type" extra and opens
 * LocalFileAcctivity for a result. It passes that result straight back to its own caller. Touches
 * that reach the root layout close it.
 */
package com.altetro.rebirth.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

public class FileTypeActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout ll_root;
	private TextView tv_photo;
	private TextView tv_document;
	private TextView tv_audio;
	private TextView tv_video;
	
	private static final int REQUEST_CODE_SELECT_FILE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_type);
		initUI();
	}
	
	private void initUI() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, and finish runs on the first event the root
				// receives.
				finish();
				return true;
			}
		});
		
		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_document = (TextView) findViewById(R.id.tv_document);
		tv_audio = (TextView) findViewById(R.id.tv_audio);
		tv_video = (TextView) findViewById(R.id.tv_video);
		
		tv_photo.setOnClickListener(this);
		tv_document.setOnClickListener(this);
		tv_audio.setOnClickListener(this);
		tv_video.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Codes sent are photo 1, audio 2, video 3 and document 4; an unknown id still starts
		// LocalFileAcctivity, but with no "type" extra.
		Intent intent = new Intent(this, LocalFileAcctivity.class);
		switch (id) {
		case R.id.tv_photo:
			intent.putExtra("type", 1);
			break;
		case R.id.tv_audio:
			intent.putExtra("type", 2);
			break;
		case R.id.tv_video:
			intent.putExtra("type", 3);
			break;
		case R.id.tv_document:
			intent.putExtra("type", 4);
			break;
		default:
			break;
		}
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. A cancelled pick closes this screen without setting a
		// result, and a successful one forwards data unchanged with RESULT_OK. Any other result
		// code leaves the screen open.
		if (resultCode == RESULT_CANCELED) {
			finish();
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
