/*
 * onCreate reads both user lists and counts from the intent, labels the two tabs with the counts
 * and shows the read tab through onClick. After that, each tab click selects its tab and refills
 * one shared ArrayAdapter with the user names from its list.
 */
package com.altetro.rebirth.activity.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Who has read a notice or a homework and who has not: two tabs over the lists the detail screen
 * passes (extras readNum, unreadNum, readList, unreadList).
 */
public class ReadSumActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_read, tv_unread;
	private ArrayAdapter<String> adapter;
	private List<User> readList, unreadList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_sum);
		tv_title.setText("阅读统计");
		// The Serializable extras are cast unchecked; a missing extra leaves the list null, which
		// shows as an empty tab.
		readList = (List<User>) getIntent().getSerializableExtra("readList");
		unreadList = (List<User>) getIntent().getSerializableExtra("unreadList");
		tv_read = (TextView) findViewById(R.id.tv_read);
		tv_unread = (TextView) findViewById(R.id.tv_unread);
		// The counts come from their own extras rather than the list sizes; a missing count shows
		// 0.
		tv_read.setText("已读（" + getIntent().getIntExtra("readNum", 0) + "）");
		tv_unread.setText("未读（" + getIntent().getIntExtra("unreadNum", 0) + "）");
		tv_read.setOnClickListener(this);
		tv_unread.setOnClickListener(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_user)).setAdapter(adapter);
		// Calling onClick directly makes the read tab the starting state.
		onClick(tv_read);
	}

	@Override
	public void onClick(View v) {
		tv_read.setSelected(v == tv_read);
		tv_unread.setSelected(v == tv_unread);
		adapter.clear();
		List<User> users = v == tv_read ? readList : unreadList;
		if (users != null) {
			for (User user : users) {
				adapter.add(user.getUserName());
			}
		}
	}
}
