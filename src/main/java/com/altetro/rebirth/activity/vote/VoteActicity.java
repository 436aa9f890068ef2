/*
 * Lists votes in two tabs, in progress and finished, with keyword search, pull-to-refresh and
 * paging, and opens the screens to add a vote or view one. Tab clicks, search edits and pull-down
 * all call refresh, which resets pageNum to 1 before calling queryVoteList; load-more increments
 * pageNum instead. queryVoteList posts the page request, and its callback clears the current tab's
 * cached list on page 1, appends the results and hands that list to the adapter. Results from the
 * add and detail screens come back through onActivityResult and can trigger a refresh.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.vote.adapter.VoteAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.bean.VoteInfo;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the adapter's button listener, so click receives the vote id of the tapped row.
 */
public class VoteActicity extends BaseActivity implements VoteAdapter.OnBtnClickListener{
	
	private LinearLayout ll_tab_progress;
	private LinearLayout ll_tab_finished;
	private View v_line_progress;
	private View v_line_finished;
	private XListView lv_vote;
	private VoteAdapter  adapter;
	private EditText et_search;
	private ImageView iv_clear;
	private ImageView iv_right;
	
	private String userId;
	private String roleId;
	private String schoolId;
	private String classId;
	public static final int REQUEST_CODE_VOTE_ADD = 1;
	public static final int REQUEST_CODE_VOTE_DETAIL = 2;
	//进行中的投票列表
	private List<VoteInfo> progressVoteList = new ArrayList<VoteInfo>(); 
	//结束的投票列表
	private List<VoteInfo> finishedVoteList = new ArrayList<VoteInfo>();
	/**
	 * Page index sent to the server, starting at 1; refresh resets it and onLoadMore advances it.
	 */
	private int pageNum = 1;
	//0表示进行中,1表示已结束
	private int status = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		this.userId = spu.getString("userId");
		this.roleId = spu.getString("role_id");
		this.schoolId = spu.getString("school_id");
		this.classId = spu.getString("class_id");
		initUI();
	}
	
	private void initUI(){
		tv_title.setText("投票");
		
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.nav_add);
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VoteActicity.this, VoteAddActivity.class);
				startActivityForResult(intent, REQUEST_CODE_VOTE_ADD);
			}
		});
		
		String userType = spu.getString("userType");
		// The add button is made visible only for userType 3 or role 32 or 64; otherwise it keeps
		// the layout's default visibility.
		if ("3".equals(userType) || "32".equals(roleId) || "64".equals(roleId)) {
			iv_right.setVisibility(View.VISIBLE);
		}
		
		et_search = (EditText)findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String searchContent = s.toString();
				// Every edit, including clearing through iv_clear, restarts the query from page 1,
				// so each keystroke sends a request.
				if(Utils.isEmpty(searchContent)){
					iv_clear.setVisibility(View.GONE);
				}else{
					iv_clear.setVisibility(View.VISIBLE);
				}
				refresh();
			}
		});
		iv_clear = (ImageView)findViewById(R.id.iv_clear);
		iv_clear.setVisibility(View.GONE);
		iv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});
		ll_tab_progress = (LinearLayout)findViewById(R.id.ll_tab_progress);
		ll_tab_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 0;
				v_line_progress.setVisibility(View.VISIBLE);
				v_line_finished.setVisibility(View.GONE);
				refresh();
			}
		});
		
		ll_tab_finished = (LinearLayout)findViewById(R.id.ll_tab_finished);
		ll_tab_finished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 1;
				v_line_finished.setVisibility(View.VISIBLE);
				v_line_progress.setVisibility(View.GONE);

				refresh();
			}
		});
		
		// The underline views are found after the tab listeners are set; this works because the
		// listeners read them only on click, and the first click comes from callOnClick at the end
		// of initUI.
		v_line_progress = findViewById(R.id.v_line_progress);
		v_line_finished = findViewById(R.id.v_line_finished);
		
		lv_vote = (XListView)findViewById(R.id.lv_vote);
		//没有数据后显示的view
		((ViewGroup) lv_vote.getParent()).addView(noDataView);
		//没有网络后显示的view
		((ViewGroup) lv_vote.getParent()).addView(noNetView);
		
		lv_vote.setPullRefreshEnable(true);
		// Load-more stays off until a page returns exactly 10 items.
		lv_vote.setPullLoadEnable(false);
		lv_vote.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}			
			@Override
			public void onLoadMore() {
				pageNum++;
				queryVoteList();
            }	
		});
		
		adapter = new VoteAdapter(this);
		adapter.setOnBtnClickListener(this);
		lv_vote.setAdapter(adapter);
		// Selecting the in-progress tab here performs the first query.
		ll_tab_progress.callOnClick();
	}
	
	private void queryVoteList(){
		final Map<String, Object> params = new HashMap<String, Object>();
		String searchContent = et_search.getText().toString();

		params.put("pageNum", pageNum);
		// The page size of 10 must match the full-page check in the success callback.
		params.put("pageSize", 10);
		params.put("keyWord", searchContent); 
		params.put("loginUserId", userId); 
		params.put("timeType", status);
		// Role 64 queries by school; every other user queries by their single class, sent as a
		// JSON array holding one id.
		if ("64".equals(roleId)) {
			params.put("userType", roleId);
			params.put("schoolId", schoolId);
		} else {
			// A userType 3 user is sent as userType 3 only when TeachSubjectDao finds subjects for
			// that user and class; otherwise the role id is sent.
			if ("3".equals(spu.getString("userType"))) {
				TeachSubjectDao teachSubjectDao = new TeachSubjectDao(this);
				List<TeachSubject> teachSubjectList = teachSubjectDao.queryListByUserIdAndClassId(userId, classId);
				if(Utils.listIsNullOrEmpty(teachSubjectList)){
					params.put("userType", roleId);
				}else{
					params.put("userType", "3");
				}
			}else{
				params.put("userType", roleId);
			}
			
			List<String> classIdList = new ArrayList<String>();
			classIdList.add(classId);
			params.put("classIds", VolleyUtil.convertListToJsonArray(classIdList, false));
		}
		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_QUERY_VOTE_LIST,
				params, new VolleyUtil.IData() {
					
					@Override
					public void success(JSONObject jsonObject) {
						loadingDialogUtil.hide();
						onLoad();
						ArrayList<VoteInfo> tempList = GsonUtil.<VoteInfo>toArrayListfromJson(
									VolleyUtil.getList(jsonObject),
									new TypeToken<ArrayList<VoteInfo>>() {}.getType());
						
						// Page 1 clears only the list for the current tab, so the other tab's
						// cached list survives until that tab is refreshed.
						if(pageNum == 1){
							if(status==0){
								progressVoteList.clear();
							}else{
								finishedVoteList.clear();
							}
						}
						
						// A full page suggests more may exist: 10 items enable load-more, 7
						// disable it. When the total is an exact multiple of 10, one further empty
						// page is fetched before load-more turns off.
						if (tempList != null && tempList.size() == 10) {
							lv_vote.setPullLoadEnable(true);
						} else {
							lv_vote.setPullLoadEnable(false);
						}
						if(status ==0 ){
							if(!Utils.listIsNullOrEmpty(tempList)){
								progressVoteList.addAll(tempList);
							}
							// The no-data view is attached only when the accumulated list for this
							// tab is empty.
							if(Utils.listIsNullOrEmpty(progressVoteList)){
								noDataView.setVisibility(View.VISIBLE);
								noNetView.setVisibility(View.GONE);
								lv_vote.setEmptyView(noDataView);
							}
							adapter.setList(progressVoteList);
						}else{
							if(!Utils.listIsNullOrEmpty(tempList)){
								finishedVoteList.addAll(tempList);
							}	
							if(Utils.listIsNullOrEmpty(finishedVoteList)){
								noDataView.setVisibility(View.VISIBLE);
								noNetView.setVisibility(View.GONE);
								lv_vote.setEmptyView(noDataView);
							}
							adapter.setList(finishedVoteList);
						}
					}
					
					@Override
					public void fail(String msg) {
						loadingDialogUtil.hide();
						onLoad();
						// On failure the no-network view replaces the no-data view and paging is
						// turned off; pageNum keeps its value.
						lv_vote.setPullLoadEnable(false);
						noDataView.setVisibility(View.GONE);
						noNetView.setVisibility(View.VISIBLE);
						lv_vote.setEmptyView(noNetView);
						ToastUtil.showToast(VoteActicity.this, msg);
					}
				});

	}
	
	/**
	 * 刷新查询投票列表
	 * */
	@Override
	protected void refresh(){
		pageNum = 1;
		queryVoteList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// After a successful add the list reloads after a one-second sleep; run() executes refresh
		// on the calling thread rather than starting a new one.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_VOTE_ADD){
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
				try {
					Thread.sleep(1000);
					thread.run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
		}else if(resultCode == RESULT_CANCELED){
			// The detail screen reports back with RESULT_CANCELED and a needRefresh extra, which
			// decides whether the list reloads.
			if(requestCode == REQUEST_CODE_VOTE_DETAIL){
				boolean needRefresh = data.getBooleanExtra("needRefresh", false);
				if(needRefresh){
					refresh();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void click(String voteId) {
		Intent intent = new Intent(this, VoteDetailActivity.class);
		// The detail screen receives the vote id under the extra key id.
		intent.putExtra("id", voteId);
		startActivityForResult(intent, REQUEST_CODE_VOTE_DETAIL);
	}
	
	private void onLoad() {
		// Stops both the pull-down and the load-more indicators, whichever one started the
		// request.
		lv_vote.stopRefresh();
		lv_vote.stopLoadMore();
		lv_vote.setRefreshTime("刚刚");
	}
}
