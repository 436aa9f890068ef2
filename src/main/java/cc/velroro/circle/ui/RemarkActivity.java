/*
 * Lets the user set a remark name for the contact whose id and name arrive in the
 * "cloudconstant_userid" and "cloudconstant_name" extras. The input is prefilled from the cached
 * contact name, or else from the passed name. A counter shows how many of 25 characters remain,
 * and tapping the counter clears the input. Send starts SaveRemarkTask, which posts the user id,
 * contact id and trimmed remark to the remark URL in the background. On success it updates the
 * local contact record, returns the remark as "name" with RESULT_OK and closes; on failure it
 * shows a toast and the screen stays.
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
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.SimpleResultParser;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.utils.ui.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 设置备注页面
 */
public class RemarkActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backButton;
	private TextView sendText,countText;
	private EditText nameInput;
	private String buddyId = "";
	private String buddyName = "";
	private Configuration configuration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
        // buddyId keys the cache lookup, the request and the local update. buddyName is shown as
        // the source label and used as the fallback prefill.
        buddyId=getIntent().getExtras().getString("cloudconstant_userid");
        buddyName=getIntent().getExtras().getString("cloudconstant_name");
        configuration = new AndroidConfiguration(this);
        
        ((TextView)findViewById(R.id.tv_source)).setText(buddyName);
        
        countText=(TextView) findViewById(R.id.tv_num);
        countText.setOnClickListener(this);
        nameInput=(EditText)findViewById(R.id.et_groupName);
        nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// remaining characters out of 25
				int num=25-s.toString().length();
				// The counter clamps at 0. For example, 30 characters gives 25 - 30 = -5, which is
				// shown as 0. The counter only reports the count and does not limit typing.
				if(num>=0){
					countText.setText(""+num);
				}
				else{
					countText.setText("0");
				}
			}
		});
        // A cached name for this contact under the logged-in user takes precedence over the passed
        // name. If both are empty, the field stays empty.
        String nameStr=CircleDataCache.getContactName(buddyId,
        		LoginUserManager.getLoginedUserId(configuration));
        if(!TextUtils.isEmpty(nameStr)){
        	nameInput.setText(nameStr);
        }
        else if(!TextUtils.isEmpty(buddyName)){
        	nameInput.setText(buddyName);
        }
        
        sendText=(TextView) findViewById(R.id.tv_send);
        sendText.setOnClickListener(this);
        
        backButton=(Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_send){//发送
			// Each tap creates and runs a new task, so repeated taps send repeated requests.
			new SaveRemarkTask().execute();
		}
		else if(v.getId()==R.id.btn_back){
			finish();
		}
		else if(v.getId()==R.id.tv_num){
			nameInput.setText("");
		}
	}
	
	private final  class SaveRemarkTask extends ProgressTask{
		/**
		 * Set by saveRemark and read in onPostExecute, so the text sent to the server is also the
		 * text stored locally and returned.
		 */
		private String remarkText;
		
        public SaveRemarkTask() {
            super(RemarkActivity.this);
        }
        
		@Override
		protected final Object doInBackground(Object... params) {
			return saveRemark();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// saveRemark returns only true or false, never null, so unboxing here cannot fail.
			Boolean isSuccess = (Boolean)result;
			super.onPostExecute(isSuccess);
			if(!isSuccess){
				ToastUtil.showShortToast(RemarkActivity.this,
						getResources().getString(R.string.remark_fail), 0);
			}
			else{
				ToastUtil.showShortToast(RemarkActivity.this,
						getResources().getString(R.string.remark_success), 0);
				// The local contact store changes only after the server confirms success.
				ContactDao.updateRemark(RemarkActivity.this, buddyId, remarkText,
						LoginUserManager.getLoginedUserId(configuration));
				Intent intent=new Intent();
				// The caller receives the new remark under the "name" key.
				intent.putExtra("name", remarkText);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		
		private Boolean saveRemark(){
			try{
				// The trimmed text is sent as is, including an empty string.
				remarkText=nameInput.getText().toString().trim();
				String url=UrlBuilder.appUrlFromResource(RemarkActivity.this, R.string.remark_url);
				JSONObject jsonParams=new JSONObject();
				jsonParams.put("userid", LoginUserManager.getLoginedUserId(configuration));
				jsonParams.put("buddyid", buddyId);
				jsonParams.put("remark", remarkText);
				CircleRequest request=new CircleRequest(url, jsonParams, new SimpleResultParser());
				// Succeeds only when the parsed map's "result" value equals "success". A null map,
				// any other value, or any exception while building or sending the request all lead
				// to false.
				Map<String,String> result=(Map<String,String>)CircleApi2.executeRequest(RemarkActivity.this, request);
				if(result!=null){
					String resultStr=result.get("result");
					if("success".equals(resultStr)){
						return true;
					}else{
						return false;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
	}
}
