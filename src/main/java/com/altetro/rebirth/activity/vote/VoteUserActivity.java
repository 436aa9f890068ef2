/*
 * Lists the people who voted, either from a VoteInfo passed in the Intent or by fetching one
 * option's voters from the server. When voteInfo is present, the title, total voter count and list
 * come straight from it and no request is made. Otherwise queryVoteOptionDetail posts the vote and
 * option ids and fills the same views from the parsed reply.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.VoteInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VoteUserActivity extends BaseActivity {
	private TextView tv_option;
	private TextView tv_option_count;
	private ListView lv_vote_user;
	private OptionUserAdapter adapter;

	private int voteId;
	private int optionId;
	private VoteInfo voteInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_user);
		Intent intent = getIntent();
		voteId = intent.getIntExtra("voteId", 0);
		optionId = intent.getIntExtra("optionId", 0);
		// voteInfo decides the mode; voteId and optionId default to 0 and are only used when it is
		// null.
		voteInfo = (VoteInfo) intent.getSerializableExtra("voteInfo");
		// initUI must run before either branch because both write to tv_option and the adapter.
		initUI();
		if (voteInfo != null) {
			tv_title.setText("查看投票人");
			tv_option.setText("共" + voteInfo.getUserList().size() + "人参与投票");
			tv_option_count.setVisibility(View.GONE);
			adapter.setList(voteInfo.getUserList());
		} else {
			queryVoteOptionDetail();
		}
	}

	private void initUI() {
		tv_option = (TextView) findViewById(R.id.tv_option);
		tv_option_count = (TextView) findViewById(R.id.tv_option_count);
		lv_vote_user = (ListView) findViewById(R.id.lv_vote_user);
		adapter = new OptionUserAdapter(this);
		lv_vote_user.setAdapter(adapter);
	}

	private void queryVoteOptionDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		params.put("voteId", voteId);
		// The option id is sent under the key choiceId.
		params.put("choiceId", optionId);

		VolleyUtil.requestJSONObject(this, 1,
				HttpUrl.URL_VOTE_OPTION_DETAIL, params, new VolleyUtil.IData() {

					@Override
					public void success(JSONObject response) {
						String data = VolleyUtil.getData(response);
						tv_title.setText("投票选项");
						// When parsing yields null the views are left as they were, though the
						// title has already changed.
						VoteInfo voteInfo = GsonUtil.fromJson(data,
								VoteInfo.class);
						if (voteInfo != null) {
							tv_option.setText(voteInfo.getChoiceVoteString());
							tv_option_count.setText("共"
									+ voteInfo.getUserVoteNumber() + "人选此项");
							adapter.setList(voteInfo.getUserList());
						}

					}

					@Override
					public void fail(String msg) {
						// A failure only shows a toast, and the list stays empty.
						ToastUtil.showToast(VoteUserActivity.this, msg);
					}
				});
	}
}
