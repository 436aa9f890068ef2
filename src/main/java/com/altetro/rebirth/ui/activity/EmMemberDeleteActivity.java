/*
 * Lets the user pick members of the group named by the "groupId" extra and remove them on the
 * server. initUI attaches an empty list to the adapter, then loads the members; each tap toggles a
 * member in selectedList and updates both the adapter and the count on the right-hand button.
 * Tapping that button runs deleteGroupMember, which sends the selected ids; success returns
 * RESULT_OK and closes the screen, and failure shows a toast and leaves the selection as it is.
 */
package com.altetro.rebirth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.adapter.MemberChooseAdapter;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EmMemberDeleteActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_right;
	private ListView lv_member;
	private List<Member> memberList = new ArrayList<>();
	/**
	 * The same list object is handed to the adapter on each tap, so the adapter marks rows from
	 * this list.
	 */
	private List<Member> selectedList = new ArrayList<>();
	private MemberChooseAdapter mAdapter;

	private String groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_member_delete);
		groupId = getIntent().getStringExtra("groupId");
		initUI();
	}

	private void initUI() {
		tv_title.setText("群成员");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		lv_member = (ListView) findViewById(R.id.lv_member);
		mAdapter = new MemberChooseAdapter(this);
		lv_member.setAdapter(mAdapter);
		lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Member member = (Member) parent.getItemAtPosition(position);
				// contains and remove rely on Member's equals, so a second tap on the same member
				// takes it out again.
				if (selectedList.contains(member)) {
					selectedList.remove(member);
				} else {
					selectedList.add(member);
				}
				mAdapter.setSelectedList(selectedList);
				mAdapter.notifyDataSetChanged();
				if (Utils.listIsNullOrEmpty(selectedList)) {
					tv_right.setText("完成");
				} else {
					// With three members picked the button reads "完成（3）"; with none it drops the
					// count.
					tv_right.setText("完成（" + selectedList.size() + "）");
				}
			}
		});
		// The empty memberList is shown first so the list is valid before the reply arrives.
		mAdapter.setList(memberList);
		// The group's members come from the server by the "groupId" extra.
		Map<String, Object> params = new HashMap<>();
		params.put("groupId", groupId);
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_EMCHAT_GROUP_MEMBER_LIST, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				String listJson = VolleyUtil.getList(response);
				if (!Utils.isEmpty(listJson)) {
					// memberList is replaced by the parsed list and only then given to the
					// adapter; an empty list string leaves the current rows.
					memberList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Member>>() {
					}.getType());
					mAdapter.setList(memberList);
				}
			}

			@Override
			public void fail(String errMsg) {
				ToastUtil.showToast(EmMemberDeleteActivity.this, errMsg);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_right:
			deleteGroupMember();
			break;
		}
	}

	private void deleteGroupMember() {
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("groupId", groupId);
		// The selected members' ids are sent comma-separated, even when nothing is selected.
		String userNameList = "";
		for (Member member : selectedList) {
			// Each id is followed by a comma, so members u1 and u2 give "u1,u2,".
			userNameList += member.userId + ",";
		}
		paramsMap.put("userNameList", userNameList);

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_EMCHAT_GROUP_MEMBER_DELETE, paramsMap,new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				// RESULT_OK tells the calling screen that the server accepted the removal.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void fail(String errMsg) {
				ToastUtil.showToast(EmMemberDeleteActivity.this, errMsg);
			}
		});
	}
}
