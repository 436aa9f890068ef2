/*
 * Lets the user type a custom label and hands it back to the calling screen. A text watcher shows
 * how many of 12 characters remain and keeps Done enabled only while the text is non-empty. Done
 * returns the text under "labelName" with result code 20, while back closes without setting a
 * result.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.ui.base.BaseActivity;

public class CustomLabelActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private TextView doneView;
	private EditText labelEdit;
	TextView lengthText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_circle_label_custom);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		labelEdit = (EditText) findViewById(R.id.et_text);
		lengthText = (TextView) findViewById(R.id.tv_text_length);
		doneView = (TextView) findViewById(R.id.tv_done);
		// Starts disabled because the field starts empty; the text watcher turns it on once there
		// is text.
		doneView.setEnabled(false);
		doneView.setOnClickListener(this);

		labelEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Example: 15 characters gives -3, shown as 0; this code does not shorten the text
				// itself.
				int remaining = 12 - editable.toString().length();
				if (remaining >= 0)
					lengthText.setText("" + remaining);
				else
					lengthText.setText("0");
				updateDoneEnabled();
			}

			@Override
			public void beforeTextChanged(CharSequence text,
					int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text,
					int start, int before, int count) {
			}
		});
	}

	/**
	 * TextUtils.isEmpty rejects only null or zero length, so a label of spaces still enables Done.
	 */
	public final void updateDoneEnabled() {
		boolean enabled = false;
		String labelName = labelEdit.getText().toString();
		if (!TextUtils.isEmpty(labelName)) {
			enabled = true;
		}
		if (enabled) {
			doneView.setEnabled(true);
		} else {
			doneView.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int mId = v.getId();
		if (mId == R.id.tv_done) {
			Intent intent = new Intent();
			intent.putExtra("labelName", labelEdit.getText().toString());
			// Uses result code 20 rather than RESULT_OK, so the caller must check for 20.
			setResult(20, intent);
			finish();
		} else if (mId == R.id.btn_back) {
			finish();
		}
	}
}
