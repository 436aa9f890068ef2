/*
 * Shows the logged-in user's children in a list, read from the local ChildDao by the stored user
 * id, and opens a chat with a child's user id when that row is tapped. The list is loaded once in
 * onCreate before initUI hands it to the adapter, so it is not reloaded while the screen stays
 * open.
 */
package com.altetro.rebirth.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.contact.adapter.ChildAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.dao.ChildDao;
import com.altetro.rebirth.ui.activity.ChatActivity;

import java.util.List;

public class ChildActivity extends BaseActivity{
	private ChildDao childDao;
	private List<ChildInfo> childList;
	
	private ListView lv_child;
	private ChildAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);
		childDao = new ChildDao(this);
		childList = childDao.queryListByLoginUserId(spu.getString("userId"));
		initUI();
	}
	
	private void initUI(){
		tv_title.setText("我的孩子");
		lv_child = (ListView)findViewById(R.id.lv_child);
		mAdapter = new ChildAdapter(this);
		lv_child.setAdapter(mAdapter);
		mAdapter.setList(childList);
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// getItemAtPosition goes through the adapter, and the null check skips any
				// position for which it returns no item instead of starting a chat with no user
				// id.
				ChildInfo  childInfo = (ChildInfo)adapterView.getItemAtPosition(position);
				if(childInfo != null){
					Intent intent = new Intent(ChildActivity.this,ChatActivity.class);
					intent.putExtra("userId", childInfo.userId);
					startActivity(intent);
				}
				
			}
			
		});
	}
	
}
