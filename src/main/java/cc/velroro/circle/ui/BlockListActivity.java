/*
 * Loads the logged-in user's block list from the server in a background task and shows it, or an
 * empty or network-failure notice instead. fetchBlockList runs off the main thread and hands the
 * parsed contacts to onPostExecute. onPostExecute also mirrors them into the local block-list
 * table: it first deletes local rows the server no longer returns, then updates or inserts a row
 * for each server entry. loadFailed is set in the background and read afterwards, alongside a null
 * result.
 */
package cc.velroro.circle.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.BlockListAdapter;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.manager.ContactManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.BlacklistParser;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 黑名单列表
	 */
	private ListView blockListView;
	/**
	 * 黑名单为空时
	 */
	View emptyView;
	TextView emptyText;
	ImageView emptyImage;
	private Configuration configuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocklist);
		configuration = new AndroidConfiguration(this);

		findViewById(R.id.back).setOnClickListener(this);
		blockListView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.rl_black_empty);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		emptyImage = (ImageView) findViewById(R.id.iv_empty);
		new LoadBlockListTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}

	}

	private final class LoadBlockListTask extends ProgressTask {
		/**
		 * Set on the worker thread when there is no network or the request body cannot be built;
		 * onPostExecute treats it like a null result.
		 */
		boolean loadFailed = false;

		LoadBlockListTask() {
			super(BlockListActivity.this);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchBlockList();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(final Object result) {
			super.onPostExecute(result);
			// A null result, whether from no network, a JSON error or a null from the request
			// call, shows the network-unavailable notice.
			if (loadFailed || result == null) {
				emptyText.setText(R.string.network_unavailable);
				emptyImage.setImageResource(R.drawable.chat_f216);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				List<CloudContact> lists = (List<CloudContact>) result;
				if (lists.size() == 0) {
					emptyText.setText(R.string.black_empty);
					emptyImage.setImageResource(R.drawable.chat_f214);
					emptyView.setVisibility(View.VISIBLE);

					// 服务端黑名单为空时清空本地黑名单表
					Context context = BlockListActivity.this;
					// An empty server list clears every local row owned by this account, matched
					// on cloudusernumber.
					String[] selectionArgs = { LoginUserManager.getLoginedUserId(configuration) };
					context.getContentResolver().delete(ContactsUris.getBlockListUri(context), "cloudusernumber = ?",
							selectionArgs);
				} else {
					emptyView.setVisibility(View.GONE);

					// 如果黑名单表中的信息多于刚从网络中拿到的数据则对多余的数据进行清理
					Context context = BlockListActivity.this;
					
					String cloudNumber = LoginUserManager
							.getLoginedUserId(configuration);
					// Local ids are read per account so stale rows can be found by comparing them
					// with the server ids.
					List<String> userIds = ContactManager.getUserIdsByCloudNumber(context, cloudNumber);
					List<String> userIdsTemp = new ArrayList<String>();
					if(userIds != null){
						//清理黑名单列表中多余出来的数据项
						StringBuilder stringBuilder = new StringBuilder();
						List<String> staleUserIds = new ArrayList<String>();
						for(int i=0;i<lists.size();i++){
							userIdsTemp.add(lists.get(i).getUserId());
						}
						// Each local id missing from the server list adds one placeholder; e.g.
						// local a, b, c against server a, c builds "user_id IN (?)" with the
						// argument b.
						for(int i=0;i<userIds.size();i++){
							if(!userIdsTemp.contains(userIds.get(i))){
								if (stringBuilder.length() > 0) {
									stringBuilder.append(",");
								}
								stringBuilder.append("?");
								staleUserIds.add(userIds.get(i));
							}
						}
						if(stringBuilder.length() > 0){
							Uri _uri = ContactsUris.getBlockListUri(context);
							// The prefix and closing parenthesis are added only when there is at
							// least one id, so the IN list is never empty.
							stringBuilder.append(")");
							stringBuilder.insert(0, "user_id IN (");
							context.getContentResolver().delete(_uri, stringBuilder.toString(),
									staleUserIds.toArray(new String[staleUserIds.size()]));
						}
					}
					
					if (lists != null && lists.size() > 0) {
						// Local ids are read again after the deletion, so uids holds only rows
						// that survived it.
						List<String> uids = ContactManager.getUserIdsByCloudNumber(context, cloudNumber);
						for (int i = 0; i < userIdsTemp.size(); i++) {
							CloudContact cloudContact = lists.get(i);
							ContentValues values = new ContentValues();
							// An empty username falls back to the phone number.
							if(TextUtils.isEmpty(cloudContact.getUsername())) {
								values.put("username", cloudContact.getPhoneNumber());
							} else {
								values.put("username", cloudContact.getUsername());
							}
							
							values.put("user_id", cloudContact.getUserId());
							values.put("cloudusernumber", cloudNumber);
							values.put("phone", cloudContact.getPhoneNumber());
							values.put("gender", cloudContact.getGender());
							values.put("regions", cloudContact.getRegion());
							values.put("potraitthumbnailurl", cloudContact.getThumbPortraitUrl());
							values.put("portraiturl", cloudContact.getPortraitUrl());
							values.put("note", cloudContact.getNote());
							// Existing rows are updated in place and new ones inserted, so a
							// repeat load updates rows rather than duplicating them.
							if (uids.contains(userIdsTemp.get(i))) {
								// A failed write is printed and skipped so the remaining entries
								// are still stored.
								try {
									context.getContentResolver().update(ContactsUris.getBlockListUri(context), values, "user_id =?",
											new String[] { cloudContact.getUserId() });
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								try {
									context.getContentResolver().insert(ContactsUris.getBlockListUri(context), values);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// The adapter gets the server list; its listener brings back the empty notice
					// when the adapter reports that it has run empty.
					BlockListAdapter adapter = new BlockListAdapter(BlockListActivity.this, lists, new BlockListAdapter.OnListEmptyListener() {

						@Override
						public void onListEmpty() {
							emptyText.setText(R.string.black_empty);
							emptyImage.setImageResource(R.drawable.chat_f214);
							emptyView.setVisibility(View.VISIBLE);
						}
					});
					blockListView.setAdapter(adapter);
				}
			}
		}

		private List<CloudContact> fetchBlockList() {
			// Without a connection no request is made; the flag tells onPostExecute why null came
			// back.
			if (!ContextUtils.getNetWorkState(BlockListActivity.this)) {
				loadFailed = true;
				return null;
			}

			List<CloudContact> resultList = null;
			try {

				String resource = UrlBuilder.appUrlFromResource(BlockListActivity.this, R.string.get_blacklist_url);

				JSONObject jsonObject = new JSONObject();
				// The body is {"userid": logged-in id}, and BlacklistParser turns the response
				// into the contact list.
				jsonObject.put("userid", LoginUserManager.getLoginedUserId(configuration));

				CircleRequest request = new CircleRequest(resource, jsonObject, new BlacklistParser());
				resultList = (List<CloudContact>) CircleApi2.executeRequest(BlockListActivity.this, request);
			} catch (JSONException e) {
				e.printStackTrace();
				loadFailed = true;
			}
			return resultList;
		}
	}

}
