/*
 * Lets the user edit one circle field, chosen by the integer extra. Type 0 edits the name and
 * shows a live count of characters left out of 24; type 1 edits the web address, hides the counter
 * and uses the web-address string as label, hint and title. onCreate loads the cached CircleInfo
 * for the logged-in user and shows the passed-in value. The OK button sends the new value through
 * CircleRequestLauncher with editType as the request id. On success, onResult returns the value to
 * the caller, finishes, and writes the value into the cached circle.
 */
package cc.velroro.circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.network.CircleRequestLauncher.ResultCallback;
import cc.velroro.circle.network.CircleRequestType;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.common.network.ResponseResult;
import com.velroro.utils.ui.ToastUtil;

/**
 * 
 * 圈子名称编辑界面
 * 
 */
public class CircleEditNameActivity extends BaseActivity implements
		OnClickListener, ResultCallback {

	private EditText valueInput;
	TextView nameLengthView;
	private TextView keyView;
	private TextView titleView;
	private Configuration configuration;
	private String originalValue;
	/**
	 * Holds the value last typed or submitted; onResult returns this, so it must still hold the
	 * submitted text when the response arrives.
	 */
	String currentValue;
	private int editType;

	private String circleId;

	private CircleInfo circleInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_edit_name);
		valueInput = (EditText) findViewById(R.id.et_value);
		nameLengthView = (TextView) findViewById(R.id.tv_name_length);
		keyView = (TextView) findViewById(R.id.tv_key);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);

		// Defaults to -1 when the extra is missing, which matches neither branch below, so the
		// default layout is kept and no text watcher is added.
		editType = getIntent().getIntExtra("CIRCLE_EDIT_TYPE",
				-1);
		configuration = new AndroidConfiguration(this);
		originalValue = getIntent().getStringExtra(
				"CIRCLE_EDIT_VALUE");
		circleId = getIntent().getStringExtra("cloudconstant_id");
		
		circleInfo = CircleDataManager.getCirclesByCircleId(this,
				LoginUserManager.getLoginedUserId(configuration), circleId);

		currentValue = originalValue;
		// 初始化数据
		valueInput.setText(originalValue);
		valueInput.requestFocus();

		if (editType == 0) {// 班级名称
			valueInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					currentValue = s.toString();
					// Characters left, e.g. "Class A" (7 characters) shows 17; the count goes
					// negative past 24 because nothing here caps the input.
					int lenth = 24 - currentValue.length();
					nameLengthView.setText(lenth + "");

				}
			});
			// Runs after setText so the cursor lands after the pre-filled name, e.g. at position 5
			// for "Hello".
			Editable content = valueInput.getText();
			if (content instanceof Spannable) {// 控制光标在文字的后面
				Spannable spanText = (Spannable) content;
				Selection.setSelection(spanText, valueInput.length());
			}
		} else if (editType == 1) {//班级网址
			nameLengthView.setVisibility(View.GONE);
			String webUrlHint = getString(R.string.circle_web);
			keyView.setText(webUrlHint);
			valueInput.setHint(webUrlHint);
			titleView.setText(webUrlHint);
		}

	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_ok) {
			currentValue = valueInput.getText().toString();
			// Unchanged text closes the screen without a request and without setting a result.
			if (currentValue.equals(originalValue)) {
				finish();
				return;
			}
			// Only the name (type 0) must be non-empty; an empty web address is sent as it is.
			boolean enterprise = (editType == 1) ? true : false;
			if (!enterprise && TextUtils.isEmpty(currentValue)) {
				ToastUtil.showShortToast(this,
						getResources().getString(R.string.circle_edit_empty),
						0);
				return;
			}

			CircleRequestLauncher.setCircleInfoField(this, editType,
					LoginUserManager.getLoginedUserId(configuration), circleId, currentValue, this);
			
		}

	}

	@Override
	public void onResult(int requestId, CircleRequestType type,
			ResponseResult result) {
		if (result == null || !result.isSuccess()) {
			return;
		}

		// Matches the response to this screen's edit, since the request was launched with editType
		// as its id.
		if (requestId != editType) {
			return;
		}

		if (type == CircleRequestType.CIRCLE_INFO_EDIT) {
			Intent intent = new Intent();
			intent.putExtra("CIRCLE_EDIT_VALUE", currentValue);
			// The caller gets the new value under the same key it used to pass the original value
			// in.
			setResult(RESULT_OK, intent);
			finish();
			if(editType == 0){//班级名称
				circleInfo.setName(currentValue);
			}else if(editType == 1){//班级网址
				circleInfo.setWebUrl(currentValue);
			}
			CircleDataManager.updateCircle(CircleEditNameActivity.this,
					LoginUserManager.getLoginedUserId(configuration), circleInfo);
		}

	}

}
