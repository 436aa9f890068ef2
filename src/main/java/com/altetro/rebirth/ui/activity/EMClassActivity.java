/*
 * Shows the user's class group chats fetched from the server and opens the chosen one in
 * ChatActivity. onCreate reads the optional forward_msg_id extra, builds the list and adapter in
 * initUI, then starts the request in queryEMClassList. A successful reply is parsed into EMGroup
 * objects, mirrored into the local EmUser table as type-2 rows by generateEmUserList, and handed
 * to EMClassAdapter. The DAO must exist before the request starts, because the success callback
 * writes through it.
 */
package com.altetro.rebirth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.EMGroup;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EMClassActivity extends BaseActivity {

	private ListView lv_class;
	private EMClassAdapter mAdapter;

	private List<EMGroup> emClassList = new ArrayList<>();
	private EmUserDao emUserDao;

	/**
	 * Null or empty unless the caller is forwarding a message; a tap copies it into the
	 * ChatActivity intent only when it has text.
	 */
	private String forward_msg_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_class);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// Created before queryEMClassList runs, since the success callback calls deleteByType and
		// addList on it.
		emUserDao = new EmUserDao(this);
		initUI();
		queryEMClassList();
	}

	private void initUI() {
		tv_title.setText("班级");
		lv_class = (ListView) findViewById(R.id.lv_class);
		mAdapter = new EMClassAdapter();
		lv_class.setAdapter(mAdapter);
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getItemAtPosition goes through EMClassAdapter.getItem, so the row object is the
				// EMGroup from the latest list given to setList.
				EMGroup emGroup = (EMGroup) adapterView.getItemAtPosition(position);
				// Both branches open a group chat (chatType 2) and finish this screen; the only
				// difference is whether forward_msg_id is passed on.
				if (!Utils.isEmpty(forward_msg_id)) {
					Intent intent = new Intent(EMClassActivity.this, ChatActivity.class);
					intent.putExtra("userId", emGroup.groupId);
					intent.putExtra("chatType", 2);
					intent.putExtra("forward_msg_id", forward_msg_id);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(EMClassActivity.this, ChatActivity.class);
					intent.putExtra("userId", emGroup.groupId);
					intent.putExtra("chatType", 2);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	private void queryEMClassList() {
		Map<String, Object> paramsMap = new HashMap<>();
		// The logged-in user's id, read from the shared preferences helper, is sent as emUserName.
		paramsMap.put("emUserName", spu.getString("userId"));
		paramsMap.put("groupType", 0);

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_EMCHAT_CLASS_LIST, paramsMap, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				String dataStr = VolleyUtil.getData(response);
				if (!Utils.isEmpty(dataStr)) {
					List<EMGroup> classList = GsonUtil.toArrayListfromJson(dataStr, new TypeToken<ArrayList<EMGroup>>() {}.getType());
					// The local type-2 rows are wiped and rewritten only when the parsed list has
					// entries, so an empty reply leaves the stored rows as they were.
					if (!Utils.listIsNullOrEmpty(classList)) {
						emUserDao.deleteByType(2);
						emUserDao.addList(generateEmUserList(classList));
					}
					// Runs even for a null or empty parse result; getCount then reports 0 and the
					// list shows nothing.
					mAdapter.setList(classList);
				}
			}

			@Override
			public void fail(String errMsg) {
				ToastUtil.showToast(EMClassActivity.this, errMsg);
			}
		});
	}

	/**
	 * Builds one EmUser per group with type 2, flag false and the group's classId, in list order;
	 * a null or empty input gives an empty list.
	 */
	private List<EmUser> generateEmUserList(List<EMGroup> groupList) {
		List<EmUser> emUserList = new ArrayList<>();
		if (!Utils.listIsNullOrEmpty(groupList)) {
			for (EMGroup group : groupList) {
				EmUser emUser = new EmUser(group.groupId, group.groupname, group.groupAvatar, 2,false,group.classId);
				emUserList.add(emUser);
			}
		}
		return emUserList;
	}

	public class EMClassAdapter extends BaseAdapter {

		private List<EMGroup> list;
		private LayoutInflater mInflater;

		public EMClassAdapter() {
			mInflater = LayoutInflater.from(EMClassActivity.this);
		}

		public void setList(List<EMGroup> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as 0 rows, which covers the time before the first reply arrives.
			return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler finds the group by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_em_class, null);

				holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
				holder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final EMGroup group = (EMGroup) getItem(position);
			// R.drawable.default_avatar is the placeholder passed to the loader for this group's
			// avatar.
			ImageLoaderUtils.displayImg(EMClassActivity.this, holder.iv_head, group.groupAvatar, null, R.drawable.default_avatar);
			holder.tv_group_name.setText(group.groupname);
			return view;
		}

		public class ViewHolder {
			public ImageView iv_head;
			public TextView tv_group_name;
		}
	}
}
