/*
 * Runs group operations for the logged-in user against a remote server and mirrors each accepted
 * change into the local group store through ContactGroupDao. The instance methods createGroup
 * through uploadGroupIcon each start one AsyncTask subclass, which builds a JSON request, sends it
 * through CircleApi2.executeRequest with a parser and, only when the server answers "success",
 * updates local data and reports through the shared listener. Which listener callback fires
 * depends on which GroupCallbacks sub-interface the listener implements, checked with instanceof.
 * The context, listener and userId fields are set once by a constructor and read by every task.
 * Some callbacks run on background threads, as noted where they are called.
 */
package cc.velroro.circle.group;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.ConfGroupAddResult;
import cc.velroro.circle.bo.ConfGroupDelete;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.ServerGroupData;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.group.GroupCallbacks.GroupCallbackMarker;
import cc.velroro.circle.group.GroupCallbacks.GroupOperationListener;
import cc.velroro.circle.group.GroupCallbacks.GroupUpdateListener;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.GroupListParser;
import cc.velroro.circle.parser.GroupResponseParser;
import cc.velroro.circle.parser.ResultTextParser;
import cc.velroro.circle.parser.SimpleResultParser;
import cc.velroro.circle.progress.ProgressTask;

import com.velroro.utils.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperator {
	
	private static final String TAG = GroupOperator.class.getName();

	/**
	 * Receives the outcome of setNickName; false covers a refused request, a request that threw
	 * and a local rename that did not apply.
	 */
	public static interface NickNameCallback {
		void onResult(boolean result);
	}

	/**
	 * Adds members to a group on the server and, after a "success" result, adds the same members
	 * locally under the given type. Outcomes reach a GroupOperationListener through onPrivacySet,
	 * and any server text is shown as a toast.
	 */
	private final class AddMembersTask extends ProgressTask {
		private String groupId;
		private List<GroupMember> members;
		private int type;
		private int circleType;
		private String username;
		private boolean applyFlag;

		/**
		 * Used by addMembers: the empty username leaves "username" out of the request and
		 * applyFlag false sends apply_flag "N".
		 */
		public AddMembersTask(Activity context, String groupId,
				List<GroupMember> members, int type, int circleType) {
			this(context, "", groupId, members, type, circleType, false);
		}

		public AddMembersTask(Activity context, String username,
				String groupId, List<GroupMember> members, int type,
				int circleType, boolean applyFlag) {
			super(context);
			this.groupId = groupId;
			this.members = members;
			this.type = type;
			this.circleType = circleType;
			this.username = username;
			this.applyFlag = applyFlag;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return addMembersRemote();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is the server map, or null when the request threw; null shows the generic
			// failure toast, otherwise a non-empty "text" is shown whether or not the server
			// reported success.
			@SuppressWarnings("unchecked")
			Map<String, String> results = (Map<String, String>) result;
			if (results == null) {
				Toast.makeText(GroupOperator.this.context, R.string.operation_fail,
						Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(results.get("text"))) {
				Toast.makeText(GroupOperator.this.context, results.get("text"), Toast.LENGTH_LONG)
						.show();
			}

			super.onPostExecute(results);
		}

		/**
		 * Runs on the background thread, so the listener's onPrivacySet is called off the main
		 * thread. Returns the server's result map, or null if building or sending the request
		 * threw.
		 */
		private Map<String, String> addMembersRemote() {
			try {
				JSONObject request = new JSONObject();
				// userId is the logged-in id resolved in the GroupOperator constructor, not one of
				// the members being added.
				request.put("userid", userId);
				request.put("group_id", groupId);
				if (!TextUtils.isEmpty(username))
					request.put("username", username);
				if (applyFlag)
					request.put("apply_flag", "Y");
				else
					request.put("apply_flag", "N");
				JSONArray users = new JSONArray();
				// A null members list throws here; the catch reports onPrivacySet(false) and the
				// task returns null.
				for (GroupMember member : members) {
					JSONObject o = new JSONObject();
					o.put("id", member.getUserId());
					o.put("phone", member.getPhone());
					o.put("name", member.getName());
					users.put(o);
				}
				request.put("member", users);
				// Only addMembersToCircle passes circleType 1; addMembers passes 0, so its
				// requests carry no "type" key.
				if (circleType == 1)
					request.put("type", "circle");
				final String api = UrlBuilder.appUrlFromResource(GroupOperator.this.context,
						R.string.add_group_member_url);
				CircleRequest circleRequest = new CircleRequest(
						api, request, new SimpleResultParser());
				@SuppressWarnings("unchecked")
				Map<String, String> results = (Map<String, String>) CircleApi2.executeRequest(
						GroupOperator.this.context, circleRequest);
				// If executeRequest returned null this dereference throws, and the catch below
				// turns it into onPrivacySet(false) with a null task result.
				String result = results.get("result");
				results.get("text");
				if (("success".equals(result))) {
					// The local add happens only after the server accepted, so a refused request
					// leaves the local member list untouched.
					boolean changed = ContactGroupDao.addGroupMembers(GroupOperator.this.context,
							groupId, members, type);
					if (listener instanceof GroupOperationListener) {
						((GroupOperationListener) listener).onPrivacySet(changed);
					}
				} else {
					if (listener instanceof GroupOperationListener) {
						((GroupOperationListener) listener).onPrivacySet(false);
					}
				}
				// The map is returned on both success and refusal, which lets onPostExecute show
				// the server's text in either case.
				return results;
			} catch (Exception e) {
				e.printStackTrace();
				if (listener instanceof GroupOperationListener) {
					((GroupOperationListener) listener).onPrivacySet(false);
				}
			}
			return null;
		}

	}

	/**
	 * Creates a group: rejects a name already stored locally for this user, otherwise sends an
	 * "add" request through submitGroupRequest and stores the group locally on success. Failures
	 * are shown from onProgressUpdate, keyed by the type of the published value.
	 */
	private final class CreateGroupTask extends ProgressTask {
		final GroupInfo group;
		final List<GroupMember> members;

		public CreateGroupTask(Activity context, GroupInfo group,
				List<GroupMember> members) {
			super(context);
			this.group = group;
			this.members = members;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The name check covers only groups in the local store for userId; a match publishes
			// that GroupInfo and the method returns null without contacting the server.
			GroupInfo group = ContactGroupDao.getGroupByName(GroupOperator.this.context, userId,
					this.group.getName());
			if (group != null) {
				//group name already exists
				publishProgress(group);
			} else {
				//create group
				final ConfGroupAddResult result = submitGroupRequest(
						"add", this.group, this.members);
				if (result != null && result.getResult().equals("success")) {
					// The local insert runs on a separate plain thread, so doInBackground returns,
					// and the progress UI closes, before the group is stored or onGroupUpdated
					// fires.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							boolean inserted = false;
							
							// The member list returned by the server is preferred; the caller's
							// members are stored only when the response has no server data or no
							// member list.
							ServerGroupData sgd = result.getServerGroupData();
							if (sgd != null && sgd.getMemberList() != null) {
								inserted = ContactGroupDao.insertGroup(GroupOperator.this.context, userId,
										CreateGroupTask.this.group, sgd.getMemberList());
							} else {
								inserted = ContactGroupDao.insertGroup(GroupOperator.this.context, userId,
										CreateGroupTask.this.group, members);
							}
							// onGroupUpdated is called from this plain thread, not the main
							// thread, and only when the local insert reports success.
							if (inserted) {
								if (listener instanceof GroupUpdateListener) {
									String groupId = CreateGroupTask.this.group.getGroupId();
									String name = CreateGroupTask.this.group.getName();
									CreateGroupTask.this.group.getGroupType();
									((GroupUpdateListener) listener).onGroupUpdated(
											groupId, name);
								}
							}
						}
					}).start();
				} else {
					// A null result means the request threw, so the group id String is published
					// for the generic toast; a non-null refusal publishes the result itself so its
					// text can be shown.
					if (result == null) {
						publishProgress(this.group.getGroupId());
					} else {
						publishProgress(result);
					}
				}
				// Returns the passed group's id after a success or a server refusal alike; only
				// the duplicate-name path returns null.
				return this.group.getGroupId();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The single published value selects the toast: GroupInfo means a duplicate name,
			// String means the request failed outright, ConfGroupAddResult means the server
			// refused with its own text.
			Object param = values[0];
			if (param instanceof GroupInfo) {
				ToastUtil
						.showShortToast(
								GroupOperator.this.context,
								GroupOperator.this.context.getResources().getString(
										R.string.group_name_already_exist), 0);
			} else if (param instanceof String) {
				ToastUtil.showShortToast(GroupOperator.this.context, GroupOperator.this.context.getResources()
						.getString(R.string.group_creaet_failed), 0);
			} else if (param instanceof ConfGroupAddResult) {
				ConfGroupAddResult result = (ConfGroupAddResult) param;
				ToastUtil.showShortToast(
						GroupOperator.this.context,
						GroupOperator.this.context.getString(R.string.group_creaet_failed_format,
								result.getText()), 0);
			}
		}
	}

	/**
	 * Dissolves a group on the server with an "oper_type" "delete" request and, on success,
	 * removes it from the local store for userId and returns true.
	 */
	private final class DeleteGroupTask extends ProgressTask {
		private final String groupId;

		public DeleteGroupTask(Activity context, String groupId) {
			super(context);
			this.groupId = groupId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			ConfGroupDelete deleteResult = deleteGroupRemote(groupId);
			if (deleteResult != null
					&& deleteResult.getResult().equals("success")) {
				// Local removal goes through quitGroup, the same call ExitGroupTask uses after
				// leaving a group.
				ContactGroupDao.quitGroup(GroupOperator.this.context, userId, groupId);
				return true;
			} else {
				// Every failure path, whether the request threw or the server refused, publishes
				// the id, and onProgressUpdate reports it only as onOperationFailed, with no toast
				// and no server text.
				publishProgress(groupId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The task result is Boolean.TRUE or null, so the null check must come before
			// unboxing.
			Boolean success = (Boolean) result;
			super.onPostExecute(success);

			// onPostExecute runs on the main thread, so onGroupDismissed fires there, unlike the
			// callbacks made from doInBackground in other tasks.
			if (success != null && success && listener != null) {
				if (listener instanceof GroupOperationListener) {
					((GroupOperationListener) listener).onGroupDismissed(groupId);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (listener != null && listener instanceof GroupOperationListener) {
				((GroupOperationListener) listener).onOperationFailed();
			}
		}
	}

	/**
	 * Removes memberId from the group through the exit-group endpoint, then drops the group from
	 * the local store for the logged-in userId and reports onGroupDismissed.
	 */
	private final class ExitGroupTask extends ProgressTask {
		private final String memberId;
		private final String groupId;

		public ExitGroupTask(Activity context, String memberId, String groupId) {
			super(context);
			this.memberId = memberId;
			this.groupId = groupId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			ConfGroupDelete exitResult = exitGroupRemote(memberId, groupId);
			if (exitResult != null && exitResult.getResult().equals("success")) {
				// The local quitGroup uses userId, not memberId, so the removal applied locally is
				// always the logged-in user's.
				ContactGroupDao.quitGroup(GroupOperator.this.context, userId, groupId);
				return true;
			} else {
				// Same split as CreateGroupTask: a String id means the request threw, a
				// ConfGroupDelete means the server refused and carries text for the formatted
				// toast.
				if (exitResult == null) {
					publishProgress(groupId);
				} else {
					publishProgress(exitResult);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean success = (Boolean) result;
			super.onPostExecute(success);

			if (success != null && success && listener != null) {
				if (listener instanceof GroupOperationListener) {
					((GroupOperationListener) listener).onGroupDismissed(groupId);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			Object param = values[0];
			if (param instanceof String) {
				ToastUtil.showShortToast(
						GroupOperator.this.context,
						GroupOperator.this.context.getResources()
								.getString(R.string.group_exit_failed), 0);
			} else if (param instanceof ConfGroupDelete) {
				ConfGroupDelete result = (ConfGroupDelete) param;
				ToastUtil.showShortToast(
						GroupOperator.this.context,
						GroupOperator.this.context.getString(R.string.group_exit_failed_format,
								result.getText()), 0);
			}
		}
	}

	/**
	 * Sends changed group settings to the update-setting endpoint without a progress dialog, as a
	 * plain AsyncTask, and on success writes the group locally with the server's update time.
	 */
	private final class UpdateGroupSettingTask extends AsyncTask<Object, Object, Object> {
		final GroupInfo group;

		public UpdateGroupSettingTask(GroupInfo group) {
			this.group = group;
		}

		@Override
		protected Object doInBackground(Object... params) {
			final ConfGroupAddResult result = updateGroupSettingRemote(group);
			if (result != null && result.getResult().equals("success")) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The server's update time is written into the caller's GroupInfo object
						// itself before it is stored, so the caller sees the new time too.
						group.setUpdateTime(result.getUpdateTime());
						ContactGroupDao.updateGroup(context, userId, group, null);
					}
				}).start();
				
			} else {
				// A request that threw publishes the id, which onProgressUpdate ignores, so no
				// toast appears; a refusal whose text is "out of date" publishes nothing; any
				// other refusal shows a toast with the server text.
				if (result == null) {
					publishProgress(group.getGroupId());
				} else if (result != null
						&& result.getText().equals("out of date")) {
					// outdated settings are not reported to the listener
					if (listener instanceof GroupOperationListener) {
						group.getGroupId();
					}
				} else {
					publishProgress(result);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Only a ConfGroupAddResult leads to a toast; the String branch is deliberately empty.
			Object param = values[0];
			if (param instanceof String) {
			} else if (param instanceof ConfGroupAddResult) {
				ConfGroupAddResult result = (ConfGroupAddResult) param;
				ToastUtil
						.showShortToast(
								context,
								context.getString(
										R.string.group_update_failed_format,
										result.getText()), 0);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean success = (Boolean) result;
			if (success != null && success) {
				if (listener instanceof GroupCallbackMarker) {
					group.getGroupId();
				}
			}
		}
	}

	/**
	 * Sets the logged-in user's nickname in a group on the server; the server's text is returned
	 * for a toast and the outcome goes to the optional NickNameCallback.
	 */
	private final class SetNickNameTask extends ProgressTask {

		private String groupId;

		private String nickName;

		private NickNameCallback callback;

		public SetNickNameTask(Activity context, String groupId,
				String nickName, NickNameCallback callback) {
			super(context);
			this.groupId = groupId;
			this.nickName = nickName;
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return setNickNameRemote();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Text is the server's "text" value, or null when the request threw; it is shown
			// whenever non-empty, even after a refusal.
			String text = (String) result;
			super.onPostExecute(text);
			if (!TextUtils.isEmpty(text)) {
				Toast.makeText(GroupOperator.this.context, text, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(text);
		}

		/** Hands the result to the callback on the UI thread, as the callback touches views. */
		private void deliver(final boolean result) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					callback.onResult(result);
				}
			});
		}

		/**
		 * The callback is called on the UI thread (deliver). On success it reports whether the
		 * local member row was renamed, not just whether the server accepted.
		 */
		private String setNickNameRemote() {
			try {
				JSONObject request = new JSONObject();
				request.put("group_id", groupId);
				request.put("userid", userId);
				request.put("nick_name", nickName);
				final String api = UrlBuilder.appUrlFromResource(GroupOperator.this.context,
						R.string.set_nikeName_url);
				CircleRequest circleRequest = new CircleRequest(
						api, request, new SimpleResultParser());
				@SuppressWarnings("unchecked")
				Map<String, String> results = (Map<String, String>) CircleApi2.executeRequest(
						GroupOperator.this.context, circleRequest);
				String result = results.get("result");
				String text = results.get("text");
				if (("success".equals(result))) {
					// The local member row is renamed only when a callback was supplied; without
					// one the server is updated but the local name stays as it was.
					if (callback != null) {
						// The row renamed is the one for userId in this group, matching the
						// "userid" sent in the request.
						boolean updated = ContactGroupDao.updateMemberName(
								GroupOperator.this.context, groupId, userId, nickName);
						deliver(updated);
					}
				} else {
					if (callback != null) {
						deliver(false);
					}
				}
				return text;
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					deliver(false);
				}
			}
			return null;
		}

	}

	/**
	 * Removes members on the server by sending their ids as one comma-separated string to the
	 * exit-group endpoint, then removes them locally under the given type. Outcomes reach a
	 * GroupOperationListener through onAllowAddSet.
	 */
	private final class RemoveMembersTask extends ProgressTask {
		private String groupId;
		private List<GroupMember> members;
		private int type;

		public RemoveMembersTask(Activity context, String groupId,
				List<GroupMember> members, int type) {
			super(context);
			this.groupId = groupId;
			this.members = members;
			this.type = type;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return removeMembersRemote();
		}

		@Override
		protected void onPostExecute(Object result) {
			String text = (String) result;
			super.onPostExecute(text);
			if (!TextUtils.isEmpty(text)) {
				Toast.makeText(GroupOperator.this.context, text, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(text);
		}

		private String removeMembersRemote() {
			boolean changed = false;
			try {
				JSONObject request = new JSONObject();
				// Each id is followed by a comma, so members with ids 5 and 9 build "5,9," before
				// the trim below.
				StringBuffer memberIds = new StringBuffer("");
				for (GroupMember member : members) {
					memberIds.append(member.getUserId()).append(",");
				}
				// Drops the trailing comma, so "5,9," becomes "5,9". An empty list leaves an empty
				// buffer and this throws, which the catch reports as onAllowAddSet(false).
				memberIds.deleteCharAt(memberIds.length() - 1);
				request.put("group_id", groupId);
				request.put("delete_userlist", memberIds.toString());
				request.put("userid", userId);

				final String api = UrlBuilder.appUrlFromResource(GroupOperator.this.context,
						R.string.exit_group_url);
				CircleRequest circleRequest = new CircleRequest(
						api, request, new SimpleResultParser());
				@SuppressWarnings("unchecked")
				Map<String, String> results = (Map<String, String>) CircleApi2.executeRequest(
						GroupOperator.this.context, circleRequest);
				String result = results.get("result");
				String text = results.get("text");
				if (("success".equals(result))) {
					// Local removal runs only after server success, and changed reports whether
					// the DAO actually changed rows, not just whether the server agreed.
					changed = ContactGroupDao.removeGroupMembers(GroupOperator.this.context,
							groupId, members, type);
					if (listener instanceof GroupOperationListener) {
						((GroupOperationListener) listener).onAllowAddSet(changed);
					}
				} else {
					if (listener instanceof GroupOperationListener) {
						((GroupOperationListener) listener).onAllowAddSet(false);
					}
				}
				// The server text is returned on success and refusal alike and shown by
				// onPostExecute when non-empty; a thrown request returns null and shows nothing.
				return text;
			} catch (Exception e) {
				e.printStackTrace();
				if (listener instanceof GroupOperationListener) {
					((GroupOperationListener) listener).onAllowAddSet(false);
				}
			}
			return null;
		}

	}

	/**
	 * Downloads every group for userId and reconciles the local store with it: groups absent
	 * locally are inserted, groups present on both sides are updated, and local groups absent from
	 * the server are deleted.
	 */
	private final class SyncGroupsTask extends AsyncTask<Object, String, Object> {

		private ProgressBar syncProgress;

		public SyncGroupsTask(ProgressBar syncProgress) {
			if (syncProgress != null)
				this.syncProgress = syncProgress;
		}

		@Override
		protected void onPreExecute() {
			if (syncProgress != null)
				syncProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return syncGroupsInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (syncProgress != null)
				syncProgress.setVisibility(View.GONE);
		}

		@SuppressWarnings("unchecked")
		private Boolean syncGroupsInBackground() {
			try {
				JSONObject request = new JSONObject();
				request.put("oper_type", "query");
				JSONArray contextArray = new JSONArray();
				JSONObject userJson = new JSONObject();
				userJson.put("userid", userId);
				contextArray.put(userJson);
				request.put("context", contextArray);
				final String api = UrlBuilder.appUrlFromResource(context,
						R.string.confgroupdata_request_url);
				CircleRequest circleRequest = new CircleRequest(
						api, request, new GroupListParser());
				List<ServerGroupData> groups = (List<ServerGroupData>) CircleApi2.executeRequest(context,
						circleRequest);
				if (groups != null) {
					List<GroupInfo> localGroups = ContactGroupDao.listGroups(
							context, userId);
					if (localGroups != null) {

						// save or update group
						List<ServerGroupData> saveList = new ArrayList<ServerGroupData>();
						List<ServerGroupData> updateList = new ArrayList<ServerGroupData>();
						// Groups are matched by id with nested loops. Example: server {A, B} and
						// local {B, C} give saveList [A], updateList [B] and, in the next pass,
						// delList [C].
						for (ServerGroupData g : groups) {
							String id = g.getGroupInfo().getGroupId();
							boolean contains = false;

							// compare with local group list
							for (GroupInfo g2 : localGroups) {
								if (g2.getGroupId().equals(id)) {
									contains = true;
									break;
								}
							}

							if (!contains) {
								saveList.add(g);
							} else {
								updateList.add(g);
							}
						}

						// delete groups
						List<String> delList = new ArrayList<String>();
						for (GroupInfo g2 : localGroups) {
							String id = g2.getGroupId();
							boolean contains = false;

							for (ServerGroupData g : groups) {
								if (id.equals(g.getGroupInfo().getGroupId())) {
									contains = true;
									break;
								}
							}

							if (!contains) {
								delList.add(id);
							}
						}
						if (delList.size() > 0) {
							// Deletions are applied before any insert or update, in one call with
							// all stale ids.
							ContactGroupDao.deleteGroups(context, userId,
									delList.toArray(new String[0]));
						}

						// save to db
						List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
						if (saveList.size() > 0) {
							for (ServerGroupData g : saveList) {
								groupMemberList.clear();
								GroupInfo groupInfo = g.getGroupInfo();
								List<GroupMember> list = g.getMemberList();
								if (list != null && list.size() > 0) {
									for (GroupMember member : list) {
										// Each server member is copied into a new GroupMember
										// whose group id is set from the enclosing group, carrying
										// only the seven fields set here.
										GroupMember groupMember = new GroupMember();
										groupMember.setGroupId(groupInfo.getGroupId());
										groupMember.setUserId(member.getUserId());
										groupMember.setName(member.getName());
										groupMember.setPhone(member.getPhone());
										groupMember.setNickName(member.getNickName());
										groupMember.setPortraitUrl(member.getPortraitUrl());
										groupMember.setRole(member.getRole());
										groupMemberList.add(groupMember);
									}
								}
								ContactGroupDao.insertGroup(context, userId,
										groupInfo, groupMemberList);
							}
						}

						// update local groups
						if (updateList.size() > 0) {
							for (ServerGroupData g : updateList) {
								groupMemberList.clear();
								GroupInfo groupInfo = g.getGroupInfo();
								List<GroupMember> list = g.getMemberList();
								if (list != null && list.size() > 0) {
									for (GroupMember member : list) {
										GroupMember groupMember = new GroupMember();
										groupMember.setGroupId(groupInfo.getGroupId());
										groupMember.setUserId(member.getUserId());
										groupMember.setName(member.getName());
										groupMember.setPhone(member.getPhone());
										groupMember.setNickName(member.getNickName());
										groupMember.setPortraitUrl(member.getPortraitUrl());
										groupMember.setRole(member.getRole());
										groupMemberList.add(groupMember);
									}
								}
								// Known groups are rewritten with the server's GroupInfo and
								// freshly copied member list.
								ContactGroupDao.updateGroup(context, userId,
										groupInfo, groupMemberList);
							}
						}

						// onNotifySet is called on the background thread and only on full
						// success; failures return null or false without notifying the listener.
						if (listener instanceof GroupOperationListener) {
							((GroupOperationListener) listener)
									.onNotifySet(true);
						}
						return true;
					} else {
						return null; // error
					}
				} else {
					return null; // error
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Uploads a group portrait from a local file and records the resulting URLs for the group. The
	 * server response map, not this task's result, decides which URLs are stored.
	 */
	private final class UploadGroupIconTask extends
			AsyncTask<Void, Integer, Object> {

		private final boolean isThumb;
		private final String filePath;
		private final String userId;
		private final String groupId;
		private final Context context;
		private final boolean isUpdate;

		public UploadGroupIconTask(Context context, String userId,
				String groupId, String uri, boolean isThumb, boolean isUpdate) {
			this.context = context;
			this.groupId = groupId;
			this.filePath = uri;
			this.userId = userId;
			this.isThumb = isThumb;
			this.isUpdate = isUpdate;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The local file path is stored as both thumbnail and full portrait before uploading;
			// if the upload returns null these local paths remain in place.
			ContactGroupDao.updateGroupPortrait(context, groupId,
					new String[] { filePath, filePath }, null);
			// isUpdate picks the update-icon endpoint, otherwise the set-icon endpoint, both built
			// as authenticated URLs.
			final String api = isUpdate ? UrlBuilder.authUrlFromResource(context,
					R.string.update_group_icon_url) : UrlBuilder.authUrlFromResource(
					context, R.string.set_groupIcon);
			final Map<String, String> map = CircleApi2.uploadPortraitWithGroup(
					context, api, new File(filePath), null, userId, groupId);
			if (map != null) {
				// The array keeps the same order as the first call, thumbnail first, then full
				// portrait, taken from the "portraitThumbnailUrl" and "portraitUrl" keys.
				ContactGroupDao.updateGroupPortrait(context, groupId,
						new String[] { map.get("portraitThumbnailUrl"),
								map.get("portraitUrl") }, null);
				return true;
			}
			return false;
		}
	}

	/**
	 * Used for requests, DAO calls and toasts by every inner task except UploadGroupIconTask,
	 * which keeps its own copy.
	 */
	final Context context;

	/**
	 * May be any GroupCallbacks, or null; each task calls only the methods of the sub-interface it
	 * finds with instanceof, so an unmatched listener simply receives nothing.
	 */
	final GroupCallbacks listener;
	/**
	 * Resolved once at construction, so every request made by this instance uses the user logged
	 * in at that moment.
	 */
	final String userId;

	/**
	 * Reads the logged-in id through a new AndroidConfiguration built over the given context.
	 */
	public GroupOperator(Context context, GroupCallbacks listener) {
		this.context = context;
		this.listener = listener;
		this.userId = LoginUserManager.getLoginedUserId(new AndroidConfiguration(context));
	}
	
	/**
	 * Same as the other constructor, but reads the logged-in id from the supplied configuration.
	 */
	public GroupOperator(Context context, GroupCallbacks listener, 
						 AndroidConfiguration configuration) {
		this.context = context;
		this.listener = listener;
		this.userId = LoginUserManager.getLoginedUserId(configuration);
	}
	
	/**
	 * Shows a toast and returns true when the stored flag for this group is 10 or 11, each with
	 * its own message; any other flag returns false without UI.
	 */
	public static boolean handleGroupRemoved(Context context, String loginedId, String groupId) {
		if (ContactGroupDao.getGroupFlag(context, loginedId, groupId) == 10) {
			ToastUtil.showShortToast(context, context.getResources().getString(R.string.group_be_removed), Toast.LENGTH_SHORT);
			return true;
		} else if (ContactGroupDao.getGroupFlag(context, loginedId, groupId) == 11) {
			ToastUtil.showShortToast(context, context.getResources().getString(R.string.group_be_del), Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	public final void createGroup(Activity context, GroupInfo group,
			List<GroupMember> members) {
		new CreateGroupTask(context, group, members).execute();
	}

	public final void deleteGroup(Activity context, String groupId) {
		new DeleteGroupTask(context, groupId).execute();
	}

	public final void exitGroup(Activity context, String memberId,
			String groupId) {
		new ExitGroupTask(context, memberId, groupId).execute();
	}

	/**
	 * flag becomes the local member type passed to ContactGroupDao, and circleType 0 keeps "type"
	 * out of the request.
	 */
	public final void addMembers(Activity context, String groupId,
			List<GroupMember> list, int flag) {
		new AddMembersTask(context, groupId, list, flag, 0).execute();
	}

	/**
	 * Passes type 1 and circleType 1, so the request always carries "type":"circle" and the
	 * members are stored locally under type 1.
	 */
	public final void addMembersToCircle(Activity context, String username,
			String groupId, List<GroupMember> list, int flag, int circleType,
			boolean applyFlag) {
		new AddMembersTask(context, username, groupId, list, 1, 1, applyFlag)
				.execute();
	}

	/**
	 * Wraps the single member in a new list so RemoveMembersTask sends one id with no extra comma
	 * left after the trim.
	 */
	public final void removeMember(Activity context, String groupId,
			GroupMember member, int flag) {
		List<GroupMember> list = new ArrayList<GroupMember>();
		list.add(member);
		new RemoveMembersTask(context, groupId, list, flag).execute();
	}

	/**
	 * Runs without a progress dialog, since UpdateGroupSettingTask is a plain AsyncTask.
	 */
	public final void updateGroup(GroupInfo group) {
		new UpdateGroupSettingTask(group).execute();
	}

	public final void setNickName(Activity context, String groupId,
			String nickName, NickNameCallback callback) {
		new SetNickNameTask(context, groupId, nickName, callback).execute();
	}

	public final void syncGroups(ProgressBar syncProgress) {
		new SyncGroupsTask(null).execute();
	}

	/**
	 * Sends {"oper_type":"delete","context":[{"userid","group_id"}]} to the group data endpoint;
	 * any exception, including a failed cast of the parsed result, yields null.
	 */
	private ConfGroupDelete deleteGroupRemote(String groupId) {
		try {
			JSONObject request = new JSONObject();
			request.put("oper_type", "delete");
			// This local array shadows the context field, which is why the URL and request calls
			// below use this.context.
			JSONArray context = new JSONArray();
			JSONObject o = new JSONObject();
			o.put("userid", this.userId);
			o.put("group_id", groupId);
			context.put(o);
			request.put("context", context);
			final String api = UrlBuilder.appUrlFromResource(this.context,
					R.string.confgroupdata_request_url);
			CircleRequest circleRequest = new CircleRequest(
					api, request, new ResultTextParser());
			return (ConfGroupDelete) CircleApi2.executeRequest(this.context,
					circleRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * memberId is sent both as "userid" and as the single entry of "delete_userlist", the same
	 * shape RemoveMembersTask uses for a list of ids.
	 */
	private ConfGroupDelete exitGroupRemote(String memberId, String groupId) {
		try {
			JSONObject request = new JSONObject();
			request.put("userid", memberId);
			request.put("delete_userlist", memberId);
			request.put("group_id", groupId);
			final String api = UrlBuilder.appUrlFromResource(this.context,
					R.string.exit_group_url);
			CircleRequest circleRequest = new CircleRequest(
					api, request, new ResultTextParser());
			return (ConfGroupDelete) CircleApi2.executeRequest(this.context,
					circleRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fetches one group by id, upserts it and its members into the local store, renames the group
	 * in MessageStore and returns the server data. Only the first element of the response is used;
	 * a null or empty response returns null, and JSONException can only come from building the
	 * request.
	 */
	@SuppressWarnings("unchecked")
	public static ServerGroupData loadGroupInfo(Context context, final String userId, String groupId) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("oper_type", "query");
		JSONArray contextArray = new JSONArray();
		JSONObject userJson = new JSONObject();
		userJson.put("userid", userId);
		JSONArray groupIdArray = new JSONArray();
		JSONObject groupIdJson = new JSONObject();
		groupIdJson.put("id", groupId);
		groupIdArray.put(groupIdJson);
		userJson.put("group_id", groupIdArray);
		contextArray.put(userJson);
		request.put("context", contextArray);
		final String api = UrlBuilder.appUrlFromResource(context,
				R.string.confgroupdata_request_url);
		CircleRequest circleRequest = new CircleRequest(
				api, request, new GroupListParser());
		List<ServerGroupData> groups = (List<ServerGroupData>) CircleApi2.executeRequest(context,
				circleRequest);
		if (groups != null && groups.size() != 0) {
			ServerGroupData sgd = groups.get(0);
			GroupInfo groupInfo = sgd.getGroupInfo();
			// The local lookup decides between insert and update, so a group seen for the first
			// time is created with its members.
			GroupInfo localGroupInfo = ContactGroupDao.getGroupById(context,
					userId, groupId);
			List<GroupMember> memberList = new ArrayList<GroupMember>();
			List<GroupMember> list = sgd.getMemberList();
			if (list != null && list.size() > 0) {
				for (GroupMember m : list) {
					GroupMember gm = new GroupMember();
					gm.setGroupId(groupInfo.getGroupId());
					gm.setUserId(m.getUserId());
					gm.setName(m.getName());
					gm.setPhone(m.getPhone());
					gm.setNickName(m.getNickName());
					gm.setPortraitUrl(m.getPortraitUrl());
					gm.setRole(m.getRole());
					memberList.add(gm);
				}
			}
			if (localGroupInfo == null) {
				// Only newly inserted groups get IsMessageNotify set to 1 here; existing groups
				// are updated with the server's GroupInfo as received.
				groupInfo.setIsMessageNotify(1);
				ContactGroupDao.insertGroup(context, userId, groupInfo,
						memberList);
			} else {
				ContactGroupDao.updateGroup(context, userId, groupInfo,
						memberList);
			}
			// The message store is renamed on both paths, so stored messages follow the server's
			// group name.
			MessageStore.renameGroup(context, groupId, groupInfo.getName());
			return sgd;
		}
		return null;
	}

	
	public final void uploadGroupIcon(String groupId, String uri,
			boolean isThumb, boolean isUpdate) {
		new UploadGroupIconTask(context, userId, groupId, uri, false, isUpdate)
				.execute();
	}

	/**
	 * Sends name, type and grant for the group to the update-setting endpoint; grant is true only
	 * when IsAllowAddMember is 1 and false for every other value. Any exception yields null.
	 */
	private ConfGroupAddResult updateGroupSettingRemote(GroupInfo group) {
		try {
			JSONObject request = new JSONObject();
			request.put("userid", this.userId);
			request.put("group_id", group.getGroupId());
			request.put("group_name", group.getName());
			request.put("group_type", group.getGroupType());
			
			if (group.getIsAllowAddMember() == 1) {
				request.put("grant", true);
			} else {
				request.put("grant", false);
			}
			final String api = UrlBuilder
					.appUrlFromResource(this.context,
							R.string.update_group_setting_url);
			CircleRequest circleRequest = new CircleRequest(
					api, request, new GroupResponseParser());
			return (ConfGroupAddResult) CircleApi2.executeRequest(this.context,
					circleRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds {"oper_type": operationType, "context":[groupJson]} for the group data endpoint and
	 * parses the reply as a ConfGroupAddResult, or returns null if anything throws.
	 * CreateGroupTask calls it with "add".
	 */
	final ConfGroupAddResult submitGroupRequest(String operationType,
			GroupInfo group, List<GroupMember> members) {
		try {
			JSONObject request = new JSONObject();
			request.put("oper_type", operationType);
			JSONObject groupJson = new JSONObject();
			JSONArray context = new JSONArray();
			groupJson.put("userid", this.userId);
			groupJson.put("group_id", group.getGroupId());
			groupJson.put("group_name", group.getName());
			groupJson.put("group_type", group.getGroupType());
			
			groupJson.put("update_time", group.getUpdateTime());
			
			if (group.getIsAllowAddMember() == 1) {
				groupJson.put("grant", true);
			} else {
				groupJson.put("grant", false);
			}
			
			// "update" adds the founder id and "add" adds the active flag, true only when
			// IsActiveShare is 1; any other operation type sends neither key.
			if ("update".equals(operationType)) {
				groupJson.put("founder", group.getFounderId());
			} else if ("add".equals(operationType)) {
				if (group.getIsActiveShare() == 1) {
					groupJson.put("active", true);
				} else {
					groupJson.put("active", false);
				}
			}
			// A null or empty member list leaves the "member" key out of the request instead of
			// sending an empty array.
			if (members != null && members.size() > 0) {
				JSONArray memberArray = new JSONArray();
				for (GroupMember member : members) {
					JSONObject memberJson = new JSONObject();
					memberJson.put("id", member.getUserId());
					memberJson.put("phone", member.getPhone());
					memberJson.put("name", member.getName());
					memberArray.put(memberJson);
				}
				groupJson.put("member", memberArray);
			}
			context.put(groupJson);
			request.put("context", context);
			final String api = UrlBuilder
					.appUrlFromResource(this.context,
							R.string.confgroupdata_request_url);
			CircleRequest circleRequest = new CircleRequest(
					api, request, new GroupResponseParser());
			return (ConfGroupAddResult) CircleApi2.executeRequest(this.context,
					circleRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
