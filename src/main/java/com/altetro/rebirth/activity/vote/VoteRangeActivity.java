/*
 * Lets the user pick which groups a vote targets and returns the toggled list to the caller. The
 * list comes from the Intent when an earlier choice is passed in; otherwise a default list is
 * built. Each row tap flips that entry's flag in place, and the confirm button sends the same list
 * back with RESULT_OK.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.vote.adapter.VoteRangeAdapter;
import com.altetro.rebirth.activity.vote.po.VoteRangePo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;

public class VoteRangeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_right;
	private ListView lv_vote_target;
	private VoteRangeAdapter adapter;

	private String chargeClass;
	private String classId;
	private String roleId;
	private ArrayList<VoteRangePo> rangeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_range);
		classId = spu.getString("class_id");
		chargeClass = spu.getString("charge_class");
		roleId = spu.getString("role_id");
		rangeList = (ArrayList<VoteRangePo>) getIntent().getSerializableExtra(
				"rangeList");
		// A default is built only when no non-empty list was passed in. The teacher entry (type 4,
		// checked) is added only for a charge-class user or role "64"; parent (2) and student (1)
		// follow, both unchecked.
		if (Utils.listIsNullOrEmpty(rangeList)) {
			rangeList = new ArrayList<VoteRangePo>();
			if (Utils.isChargeFlag(classId, chargeClass)
					|| "64".equals(roleId)) {
				rangeList.add(new VoteRangePo(4, "老师", true));
			}
			rangeList.add(new VoteRangePo(2, "家长", false));
			rangeList.add(new VoteRangePo(1, "学生", false));
		}
		initUI();
	}

	private void initUI() {
		tv_title.setText("发布范围");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		lv_vote_target = (ListView) findViewById(R.id.lv_vote_target);
		adapter = new VoteRangeAdapter(this);
		lv_vote_target.setAdapter(adapter);
		adapter.setList(rangeList);
		lv_vote_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the same object held in rangeList, so flipping it changes the list;
				// setList is called again to redraw the rows.
				VoteRangePo po = (VoteRangePo) adapter.getItem(position);
				po.setFlag(!po.isFlag());
				adapter.setList(rangeList);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			Intent intent = new Intent();
			// The whole list is returned, checked and unchecked entries alike.
			intent.putExtra("rangeList", rangeList);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
