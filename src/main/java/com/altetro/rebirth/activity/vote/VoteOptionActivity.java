/*
 * Edits a vote's option texts and the maximum number of choices, then returns both to the caller.
 * onCreate takes the existing list and count from the intent, falling back to two empty options
 * and a count of 1. The adapter writes typed text back through sycnContent and requests removals
 * through delItem, while the choice-count picker is rebuilt from the current option count each
 * time it opens. The confirm button validates the list with checkList before returning it with
 * RESULT_OK.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.vote.adapter.VoteOptionAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.MyListView;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VoteOptionActivity extends BaseActivity implements View.OnClickListener,
		VoteOptionAdapter.OnOperateListener {
	private VoteOptionAdapter adapter;
	private MyListView lv_vote_option;
	private RelativeLayout rl_add_item, rl_choice_count;
	private TextView tv_right, tv_choice_count;
	private OptionsPickerView<String> pvOption;
	private ArrayList<String> optionList = new ArrayList<>();
	private ArrayList<String> choiceCountList = new ArrayList<>();
	private EditText et_focus;
	private int choiceCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_option);
		optionList = getIntent().getStringArrayListExtra("optionList");
		// A missing extra yields 0, which is treated as unset and raised to 1 below.
		choiceCount = getIntent().getIntExtra("choiceCount", 0);
		// A null or empty list is replaced by two blank options as the starting point.
		if (Utils.listIsNullOrEmpty(optionList)) {
			if (optionList == null) {
				optionList = new ArrayList<>();
			}
			optionList.add("");
			optionList.add("");
		}
		if (choiceCount == 0) {
			choiceCount = 1;
		}
		initUI();
	}

	private void initUI() {
		tv_title.setText("投票选项");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("确定");
		tv_right.setOnClickListener(this);
		lv_vote_option = (MyListView) findViewById(R.id.lv_vote_option);
		adapter = new VoteOptionAdapter(this, optionList);
		adapter.setOnOperateListener(this);
		lv_vote_option.setAdapter(adapter);

		rl_add_item = (RelativeLayout) findViewById(R.id.rl_add_item);
		rl_add_item.setOnClickListener(this);
		rl_choice_count = (RelativeLayout) findViewById(R.id.rl_choice_count);
		rl_choice_count.setOnClickListener(this);
		tv_choice_count = (TextView) findViewById(R.id.tv_choice_count);
		tv_choice_count.setText(choiceCount + "项");
		pvOption = new OptionsPickerView<String>(this);
		// The picker starts with an empty list; rl_choice_count fills it before each show.
		pvOption.setPicker(choiceCountList);
		pvOption.setCancelable(true);
		pvOption.setCyclic(false);

		pvOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 is a zero-based index, so picking the third entry, "3项", sets
				// choiceCount to 3.
				choiceCount = options1 + 1;
				tv_choice_count.setText(choiceCount + "项");
			}
		});

		et_focus = (EditText) findViewById(R.id.et_focus);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_right) {
			// Focus is moved off the option fields before optionList is checked.
			et_focus.requestFocus();
			if (checkList(optionList)) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("optionList", optionList);
				intent.putExtra("choiceCount", choiceCount);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (v.getId() == R.id.rl_add_item) {
			optionList.add("");
			adapter.setList(optionList);
			// Options are capped at 15 by hiding the add row; delItem shows it again once the
			// count drops below 15.
			if (optionList.size() == 15) {// 不允许无限增加
				rl_add_item.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.rl_choice_count) {
			choiceCountList.clear();
			// One entry per option, so the picker cannot offer more choices than options: 4
			// options give "1项" to "4项".
			for (int i = 1; i <= optionList.size(); i++) {
				choiceCountList.add(i + "项");
			}
			pvOption.setPicker(choiceCountList);
			pvOption.show();
		}
	}

	@Override
	public void delItem(int index) {
		optionList.remove(index);
		if (optionList.size() < 15) {// 不允许无限增加
			rl_add_item.setVisibility(View.VISIBLE);
		}
		// Only lowers the count by one: with 3 options and a count of 3, deleting one leaves a
		// count of 2.
		if (choiceCount > optionList.size()) {
			choiceCount--;
			tv_choice_count.setText(choiceCount + "项");
		}
		adapter.setList(optionList);
	}

	/**
	 * 将输入框内容同步到列表中对应位置
	 */
	@Override
	public void sycnContent(int index, String content) {
		// Indexes past the end of the list are ignored, so an edit for a removed row changes
		// nothing.
		if ((index + 1) <= optionList.size()) {
			optionList.set(index, content);
		}
	}

	/**
	 * 校验选项，保存时调用
	 */
	public boolean checkList(ArrayList<String> list) {
		// Stops at the first empty option with a toast; duplicates are found by set size, so ["A",
		// "B", "A"] gives a set of 2 against a list of 3 and fails.
		boolean result = false;
		Set<String> set = new HashSet<String>();
		for (String option : list) {
			if (Utils.isEmpty(option)) {
				ToastUtil.showToast(this, "投票选项不能为空");
				return result;
			} else {
				set.add(option);
			}
		}
		if (set.size() < list.size()) {
			ToastUtil.showToast(this, "投票选项不能重复");
		} else {
			result = true;
		}
		return result;
	}

}
