/*
 * Edits a circle's description and saves it to the server. A text watcher keeps editedText in step
 * with the field and shows how many of 100 characters remain. OK skips the request when nothing
 * changed, refuses empty text, and otherwise calls CircleRequestLauncher.editCircleInfo. onResult
 * checks the result and, on success, returns the text under "circleDescription" and writes it to
 * the local circle record.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.network.CircleRequestType;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.common.network.ResponseResult;
import com.velroro.utils.ui.ToastUtil;

//圈子介绍编辑
public class CircleEditIntroductActivity extends BaseActivity implements View.OnClickListener, CircleRequestLauncher.ResultCallback {
	
	private EditText editText;
	/**
	 * Sent as the result action of the edit request and checked in onResult to match the callback
	 * to this edit.
	 */
	private final int editType = 1;
	private String circleId;
	private Configuration configuration;
	TextView lengthView;
	private CircleInfo circleInfo;
	private String originalText;
	/**
	 * Always holds the field's current text through the watcher, starting from the passed-in
	 * description.
	 */
	String editedText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_edit_introduct);
		configuration = new AndroidConfiguration(this);
		circleId = getIntent().getStringExtra("cloudconstant_id");
		circleInfo = CircleDataManager.getCirclesByCircleId(this, LoginUserManager.getLoginedUserId(configuration), circleId);
		originalText = getIntent().getStringExtra("circleDescription");
		editedText = originalText;
		editText = (EditText) findViewById(R.id.et_introduct);
		lengthView = (TextView) findViewById(R.id.tv_introduct_length);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				editedText = s.toString();
				//剩余可输入字数
				int length = 100 - editedText.length();
				lengthView.setText(String.valueOf(length));
			}
		});
		
		// Setting the text fires afterTextChanged, so the remaining count is right before the user
		// types.
		editText.setText(editedText);
		
		editText.requestFocus();
		// Moves the cursor to the end of the preloaded text.
		Editable etext = editText.getText();
		if(etext instanceof Spannable){
			Selection.setSelection((Spannable)etext, editText.length());
		}
	}



	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back) {
			finish();
		}
		if(v.getId() == R.id.btn_ok) {
			// Unchanged text finishes with no request and no result, so the caller keeps its
			// current description.
			if(originalText.equals(editedText)){
				finish();
			}else{
				
				if(TextUtils.isEmpty(editedText)){
					ToastUtil.showShortToast(this, getResources().getString(R.string.circle_edit_empty), 0);
				}else{
					
					// Only the description slot is filled; the three other editable fields are
					// passed as null.
					CircleRequestLauncher.editCircleInfo(this,editType,LoginUserManager.getLoginedUserId(configuration), circleId, null, null, null, editedText, this);
				}
			}
		}
	}
	
	//编辑信息结果回调
	@Override
	public void onResult(int resultAction, CircleRequestType requestType, ResponseResult result) {
		if (result != null) {
			if(result.isSuccess()) {
				if (resultAction == editType) {
					if (requestType == CircleRequestType.CIRCLE_INFO_EDIT) {
						// The new text goes back under "circleDescription", the key
						// CircleEditInfoActivity reads for request code 200.
						Intent data = new Intent();
						data.putExtra("circleDescription", editedText);
						setResult(RESULT_OK, data);
						finish();
						circleInfo.setDescription(editedText);
						CircleDataManager.updateCircle(this, LoginUserManager.getLoginedUserId(configuration), circleInfo);
					}
				}
			}else {
				// A failed response shows the server's text; a null result shows nothing.
				Toast.makeText(this, result.getText(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
