/*
 * Lets the user pick one notice tag for the school and hands it back. onCreate takes any earlier
 * choice from the "noticeTagList" extra, builds the list with an adapter that shares selectedList,
 * then queryNoticeTag loads the school's tags using school_id as bizId. A tap replaces the choice,
 * and 完成 returns selectedList as "noticeTagList" with RESULT_OK.
 */
package com.altetro.rebirth.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.notice.adapter.NoticeTagAdapter;
import com.altetro.rebirth.activity.notice.bean.NoticeTag;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeTagActivity extends BaseActivity {

	private ListView lv_notice_tag;
	private List<NoticeTag> noticeTagList;
	/**
	 * The same list object is given to the adapter and returned to the caller, so it is changed in
	 * place and never reassigned after onCreate.
	 */
	private List<NoticeTag> selectedList;
	private NoticeTagAdapter mAdapter;
	private TextView tv_right;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_tag);
		selectedList = (List<NoticeTag>)getIntent().getSerializableExtra("noticeTagList");
		// A missing or empty extra becomes a fresh list so that contains, clear and add work.
		if(Utils.listIsNullOrEmpty(selectedList)){
			selectedList = new ArrayList<>();
		}
		initUI();
		queryNoticeTag();
	}

	private void initUI() {
		tv_title.setText("选择标签");
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("noticeTagList", (Serializable)selectedList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		lv_notice_tag = (ListView)findViewById(R.id.lv_notice_tag);
		mAdapter = new NoticeTagAdapter(this);
		mAdapter.setSelectedList(selectedList);
		lv_notice_tag.setAdapter(mAdapter);
		
		lv_notice_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// contains uses NoticeTag.equals; with [A] selected, tapping B gives [B], while
				// tapping B again leaves it unchanged.
				NoticeTag tag = (NoticeTag)parent.getItemAtPosition(position);
				// 单选：选中新标签时替换原有选择，已选标签不可取消
				if (!selectedList.contains(tag)) {
					selectedList.clear();
					selectedList.add(tag);
				} 
				mAdapter.setSelectedList(selectedList);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void queryNoticeTag(){
		Map<String, Object> params = new HashMap<>();
		params.put("bizId", spu.getString("school_id"));
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_NOTICE_TAG, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject jb) {
				// Replaces the adapter's items only; the current selection stays in selectedList
				// across the load.
				noticeTagList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(jb), new TypeToken<ArrayList<NoticeTag>>(){}.getType());
				mAdapter.setList(noticeTagList);
			}
			
			@Override
			public void fail(String msg) {
				ToastUtil.showToast(NoticeTagActivity.this, msg);
			}
		});
	}
	
	
}
