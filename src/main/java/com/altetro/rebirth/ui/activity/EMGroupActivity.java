/*
 * Lists the user's group chats in two sections, groups they own and groups they joined, each
 * headed by a label row, and opens the chosen group in ChatActivity. initUI wires the title-bar
 * icon to MemberChooseActivity, sets up the list, and then calls queryEMGroupList. On success the
 * two JSON arrays are parsed into ownerGroupList and joinGroupList, which stay in fields because
 * the adapter reads their sizes for the header text. convertToList merges them into one flat list
 * with header rows and, as a side effect, replaces the local type-1 EmUser rows.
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
import android.widget.RelativeLayout;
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

public class EMGroupActivity extends BaseActivity {

	private ImageView iv_right;

	private ListView lv_group;
	private EMGroupAdapter mAdapter;

	/**
	 * Replaced by the flat list from convertToList on each successful reply.
	 */
	private List<EMGroup> emClassList = new ArrayList<>();
	/**
	 * Kept after the reply because EMGroupAdapter.getView reads its size for the owned-groups
	 * header text.
	 */
	private List<EMGroup> ownerGroupList;
	private List<EMGroup> joinGroupList;
	private EmUserDao emUserDao;
	private String forward_msg_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		emUserDao = new EmUserDao(this);
		initUI();
	}

	private void initUI() {
		tv_title.setText("群聊");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EMGroupActivity.this, MemberChooseActivity.class);
				startActivity(intent);
			}
		});
		iv_right.setImageResource(R.drawable.ease_to_group_create);

		lv_group = (ListView) findViewById(R.id.lv_group);
		mAdapter = new EMGroupAdapter();
		lv_group.setAdapter(mAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				EMGroup emGroup = (EMGroup) adapterView.getItemAtPosition(position);
				// Only rows with a non-empty groupId open a chat; convertToList sets no groupId on
				// the two header rows it creates.
				if (!Utils.isEmpty(emGroup.groupId)) {
					if (!Utils.isEmpty(forward_msg_id)) {
						Intent intent = new Intent(EMGroupActivity.this, ChatActivity.class);
						intent.putExtra("userId", emGroup.groupId);
						intent.putExtra("chatType", 2);
						intent.putExtra("forward_msg_id", forward_msg_id);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(EMGroupActivity.this, ChatActivity.class);
						intent.putExtra("userId", emGroup.groupId);
						intent.putExtra("chatType", 2);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		// Called last, after the adapter is attached, so the reply always has an adapter to fill.
		queryEMGroupList();
	}

	private void queryEMGroupList() {
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("emUserName", spu.getString("userId"));

		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_EMCHAT_GROUP_LIST, paramsMap, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				// optJSONObject gives null when "data" is missing or not an object, and then
				// nothing on screen or in the DAO changes.
				JSONObject object = response.optJSONObject("data");
				if (object != null) {
					// optString returns an empty string for a missing key, which is what GsonUtil
					// receives in that case.
					String ownerGroupListStr = object.optString("ownerGroupList");
					String joinGroupListStr = object.optString("joinGroupList");
					ownerGroupList = GsonUtil.toArrayListfromJson(ownerGroupListStr, new TypeToken<ArrayList<EMGroup>>() {}.getType());
					joinGroupList = GsonUtil.toArrayListfromJson(joinGroupListStr, new TypeToken<ArrayList<EMGroup>>() {}.getType());
					emClassList = convertToList(ownerGroupList, joinGroupList);
					mAdapter.setList(emClassList);
				}
			}

			@Override
			public void fail(String errMsg) {
				ToastUtil.showToast(EMGroupActivity.this, errMsg);
			}
		});
	}

	/**
	 * Flattens the two lists into header, owned groups, header, joined groups. For two owned
	 * groups A and B and one joined group C the result is [ownHeader, A, B, joinHeader, C], five
	 * rows. With both lists empty, the result still has the two headers. Each group's type field
	 * is overwritten (0 owned, 1 joined) so the adapter can tell the sections apart.
	 */
	private List<EMGroup> convertToList(List<EMGroup> ownerGroupList, List<EMGroup> joinGroupList) {
		List<EMGroup> distList = new ArrayList<>();
		List<EmUser> emUserList = new ArrayList<>();
		EMGroup ownGroup = new EMGroup();
		ownGroup.type = 0;
		ownGroup.isShowType = true;
		distList.add(ownGroup);

		if (!Utils.listIsNullOrEmpty(ownerGroupList)) {
			for (EMGroup group : ownerGroupList) {
				// Type-1 EmUser rows are built for owned groups with flag true; joined groups get
				// false.
				EmUser emUser = new EmUser(group.groupId, group.groupname, group.groupAvatar, 1, true);
				emUserList.add(emUser);
				group.type = 0;
				distList.add(group);
			}
		}
		EMGroup joinGroup = new EMGroup();
		joinGroup.type = 1;
		joinGroup.isShowType = true;
		distList.add(joinGroup);

		if (!Utils.listIsNullOrEmpty(joinGroupList)) {
			for (EMGroup group : joinGroupList) {
				EmUser emUser = new EmUser(group.groupId, group.groupname, group.groupAvatar, 1, false);
				emUserList.add(emUser);
				group.type = 1;
				distList.add(group);
			}
		}
		// Runs on every successful reply, so with both lists empty the stored type-1 rows are
		// cleared and none are added.
		emUserDao.deleteByType(1);
		emUserDao.addList(emUserList);
		return distList;
	}

	public class EMGroupAdapter extends BaseAdapter {

		private List<EMGroup> list;
		private LayoutInflater mInflater;

		public EMGroupAdapter() {
			mInflater = LayoutInflater.from(EMGroupActivity.this);
		}

		public void setList(List<EMGroup> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_em_group, null);
				holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
				holder.rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
				holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
				holder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final EMGroup group = (EMGroup) getItem(position);
			// Header rows show only tv_type and content rows only rl_content; both visibilities
			// are set every time because a recycled view may have last shown the other kind.
			if (group.isShowType) {
				holder.tv_type.setVisibility(View.VISIBLE);
				holder.rl_content.setVisibility(View.GONE);
				if (group.type == 0) {
					// With the two owned groups above, the header reads the owned-groups label
					// followed by "（2）".
					holder.tv_type.setText("我创建的群聊（" + ownerGroupList.size() + "）");
				} else {
					holder.tv_type.setText("我加入的群聊（" + joinGroupList.size() + "）");
				}
			} else {
				holder.tv_type.setVisibility(View.GONE);
				holder.rl_content.setVisibility(View.VISIBLE);
				// Group avatars fall back to R.drawable.ease_group_icon.
				ImageLoaderUtils.displayImg(EMGroupActivity.this, holder.iv_head, group.groupAvatar, null, R.drawable.ease_group_icon);
				holder.tv_group_name.setText(group.groupname);
			}
			return view;
		}

		public class ViewHolder {
			public TextView tv_type;
			public RelativeLayout rl_content;
			public ImageView iv_head;
			public TextView tv_group_name;
		}
	}
}
