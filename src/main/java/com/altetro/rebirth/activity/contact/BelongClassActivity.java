/*
 * Lists the classes a user belongs to and lets the logged-in user leave a class or remove a
 * record. The user id and a MYSELF/OTHER origin flag come from the launching intent. The flag
 * controls the add button here and, together with the user id, is handed to BelongClassAdapter,
 * which picks the buttons for each row. Row taps come back through OperateListener, pass a confirm
 * dialog, then go to a server request; on success the row is dropped locally by the id held in
 * recordId.
 */
package com.altetro.rebirth.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.register.JoinChannelActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.BelongClass;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BelongClassActivity extends BaseActivity implements BelongClassAdapter.OperateListener{
	private BelongClassAdapter adapter;
	private List<BelongClass> belongClassList = new ArrayList<BelongClass>();
	private String original;//MYSELF 我自己，OTHER 别人
	/**
	 * Id of the class record targeted by the latest exit or remove request, set before the request
	 * and read in its success callback.
	 */
	private String recordId;
	private String userId;
	
	private ImageView iv_right;
	private ListView lv_belong_class;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_belong_class);
        userId = getIntent().getStringExtra("userId");
        original = getIntent().getStringExtra("FLAG_ORIGINAL");
        
        tv_title.setText("所在班级");
        iv_right = (ImageView)findViewById(R.id.iv_right);
        // Only the button's visibility depends on the flag; the click handler below is always
        // attached and opens the join screen for the logged-in user, not for the viewed userId.
        if("MYSELF".equals(original)){
        	iv_right.setVisibility(View.VISIBLE);
        	iv_right.setImageResource(R.drawable.nav_add);
        }
        iv_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BelongClassActivity.this, JoinChannelActivity.class);
				intent.putExtra("userId", spu.getString("userId"));
	        	startActivity(intent);
			}
        	
        });
        lv_belong_class = (ListView)findViewById(R.id.lv_belong_class);
        adapter = new BelongClassAdapter(this);
        adapter.setOperateListener(this);
        lv_belong_class.setAdapter(adapter);
        queryBelongClass();
    }
	
	/**
	 * Fetches the classes of userId. On success, userId and the origin flag reach the adapter
	 * before setList, so the redraw that setList triggers already knows which buttons to show.
	 */
	private void queryBelongClass(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", userId);
		
		String url = HttpUrl.URL_QUERY_INDIVIDUAL_CLASS;
		VolleyUtil.requestJSONObject(this, 0, url, params, new VolleyUtil.IData(){

			@Override
			public void success(JSONObject response) {
				String list = VolleyUtil.getList(response);
				Type type = new TypeToken<ArrayList<BelongClass>>(){}.getType();
				// The field is replaced with the parsed list, and setList hands the adapter this
				// same list object, so removeBelongClass later edits exactly what the adapter
				// displays.
				belongClassList = GsonUtil.toArrayListfromJson(list, type);
				adapter.setUserId(userId);
				adapter.setOriginal(original);
				adapter.setList(belongClassList);
			}

			@Override
			public void fail(String errMsg) {
				ToastUtil.showToast(BelongClassActivity.this, errMsg);
			}
			
		});
	}

	@Override
	public void exitClass(final String id){
		DialogUtil dialogUtil = new DialogUtil(BelongClassActivity.this, false);
		dialogUtil.showDialog("确定退出吗？","退出后将无法收到班级消息哦！", new DialogUtil.OnDialogSureClickListener(){
			@Override
			public void onDialogSureBtnClick() {
				exitClass(spu.getString("userId"), id);
			}
		});
	}
	
	/**
	 * The uncancelable progress dialog blocks further taps while the request runs, and both
	 * callbacks hide it.
	 */
	private void exitClass(String userId,String id){
		recordId = id;
		progressDialogUtil.showUnCancelDialog("退出班级中...");
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", userId);
		params.put("id", id);
		
		String url = HttpUrl.URL_EXIT_CLASS;
		VolleyUtil.requestJSONObject(this, 0, url, params, new VolleyUtil.IData(){
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				removeBelongClass(recordId);
				// After leaving a class, the main activity's static instance is asked to reload
				// the user's class info, so that instance has to exist at this point.
				MainIMActivity.sMainActivity.queryUserClassInfo();
			}
			
			@Override
			public void fail(String errMsg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(BelongClassActivity.this, errMsg);
			}
		});
	}
	
	@Override
	public void removeClass(final String id) {
		DialogUtil dialogUtil = new DialogUtil(BelongClassActivity.this, false);
		dialogUtil.showDialog("确定移除吗","移除后将无法收到班级消息哦！", new DialogUtil.OnDialogSureClickListener(){
			@Override
			public void onDialogSureBtnClick() {
				removeClass(spu.getString("userId"), id);
			}
		});
	}
	
	/**
	 * masterId is the logged-in user, matching the adapter's rule that shows the remove button
	 * only when that user is the row's master; on success only the local row is dropped.
	 */
	private void removeClass(String masterId,String id){
		recordId = id;
		progressDialogUtil.showUnCancelDialog("移除班级中...");
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("masterId", masterId);
		params.put("id", id);
		
		String url = HttpUrl.URL_REMOVE_CLASS;
		VolleyUtil.requestJSONObject(this, 0, url, params, new VolleyUtil.IData(){
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				removeBelongClass(recordId);
			}
			
			@Override
			public void fail(String errMsg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(BelongClassActivity.this, errMsg);
			}
		});
	}
	
	/**
	 * Removes the first item whose id matches and leaves the list unchanged if none does. Breaking
	 * right after the remove stops the for-each loop from going on over a modified list, which
	 * could throw a ConcurrentModificationException.
	 */
	private void removeBelongClass(String recordId){
		for(BelongClass temp : belongClassList){
			if(recordId.equals(temp.getId())){
				belongClassList.remove(temp);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
