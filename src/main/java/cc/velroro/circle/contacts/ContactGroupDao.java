/*
 * Reads and writes the local group rows and group-member rows through the content resolver. It
 * uses one provider URI for groups and one for members, both under the contact authority taken
 * from a string resource. Most writes are built as ContentProviderOperation lists and sent with
 * applyBatch; afterwards the circle cache, and for renames and removals the message store, are
 * brought in line. Member contact IDs are filled in later on a separate thread, by matching each
 * member's phone number through ContactUtils. updateGroup and addGroupMembers hold the class lock
 * around their member writes, and inserting a group first clears a per-user preference flag keyed
 * by username plus group ID.
 */
package cc.velroro.circle.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.PreferenceHelper;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.util.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组及群成员数据库的操作类
 */
public class ContactGroupDao {

	/**
	 * Projection for the group-table queries below. Readers look columns up by name through
	 * getColumnIndex, so the order here does not matter, but a new field has to be named here as
	 * well as read in each mapper.
	 */
	public static final String[] GROUP_COLUMNS = { "_id", "GROUPID",
			"NAME", "MEMBERCOUNT", "GROUP_TYPE",
			"UPDATETIME", "GROUPFOUNDER", "ISACTIVESHARE",
			"ISALLOWADD", "ISMESSAGENOTIFY",
			"PORTRAIT_THUMBNAIL_URL", "GROUP_EXTENDS_TYPE",
			"PORTRAIT_URL" };
	public static final String[] USER_PORTRAIT_COLUMNS = {
		"_id", "PORTRAIT_THUMBNAIL_URL",
		"USERID" };
	/**
	 * Projection for the member reads in getGroupMembers and getMemberRecords; GENDER and
	 * PORTRAIT_THUMBNAIL_URL must stay listed for those setters to receive data.
	 */
	private static final String[] MEMBER_COLUMNS = { "_id",
			"GROUPID", "MEMBERID",
			"MEMBERNAME", "MEMBERNUMBER",
			"ISCCUSER", "CONTACTID",
			"PORTRAIT_URL", "GENDER", "PORTRAIT_THUMBNAIL_URL"};
	public static final String[] GROUP_CALL_COLUMNS = { "_id",
			"GROUPID", "GROUPCALLID", "GROUPNAME",
			"STARTTIME", "DURATION",
			"MEMBERNUMBER" };
	/**
	 * Builds a fresh provider object on each call only to read its content URI for the given
	 * context; the methods below do the same inline.
	 */
	public static Uri getGroupUri(Context context) {
		return new GroupInfoProvider().getContentUri(context);
	}

	/**
	 * Inserts one group row and one row per member in a single applyBatch call, after clearing the
	 * user's flag and deleting old member rows. Returns false when any step throws, and true
	 * otherwise.
	 */
	public final static boolean insertGroup(final Context context, String username,
			GroupInfo group, List<GroupMember> members) {
		boolean result = true;
		final List<GroupMember> insertMembers = new ArrayList<GroupMember>();
		try {
			// The preference flag keyed by username plus group ID is removed before any database
			// work, so it is gone even when a later step fails.
			clearGroupFlag(context, username, group.getGroupId());
			Uri groupUri = new GroupInfoProvider().getContentUri(context);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			// USERID ties the row to the local account; the group readers, apart from
			// isGroupFounder, filter on it, while the member rows written here carry no USERID.
			values.put("USERID", username);
			values.put("GROUPID", group.getGroupId());
			// Empty and null names are both stored as SQL NULL rather than as an empty string.
			if (TextUtils.isEmpty(group.getName())) {
				values.putNull("NAME");
			} else {
				values.put("NAME", group.getName());
			}
			values.put("GROUP_EXTENDS_TYPE",
					group.getGroupExtendsType());
			values.put("GROUP_TYPE", group.getGroupType());
			// With a null member list, MEMBERCOUNT is left out of the insert values entirely.
			if (members != null) {
				values.put("MEMBERCOUNT", members.size());
			}
			values.put("UPDATETIME", group.getUpdateTime());
			// Founder and portrait URLs are only written when non-empty, so this insert never
			// stores an empty string for them.
			if (!TextUtils.isEmpty(group.getFounderId())) {
				values.put("GROUPFOUNDER", group.getFounderId());
			}
			values.put("ISACTIVESHARE", group.getIsActiveShare());
			values.put("ISALLOWADD", group.getIsAllowAddMember());
			values.put("ISMESSAGENOTIFY", group.getIsMessageNotify());
			if (!TextUtils.isEmpty(group.getPortraitThumbnailUrl()))
				values.put("PORTRAIT_THUMBNAIL_URL",
						group.getPortraitThumbnailUrl());
			if (!TextUtils.isEmpty(group.getPortraitUrl()))
				values.put("PORTRAIT_URL", group.getPortraitUrl());
			ops.add(ContentProviderOperation.newInsert(groupUri)
					.withValues(values).build());
			// Member inserts are queued in the same ops list after the group insert, so applyBatch
			// runs them in that order.
			Uri memberUri = new GroupMemberProvider().getContentUri(context);
			if (members != null) {
				for (GroupMember member : members) {
					ContentValues v = new ContentValues();
					v.put("GROUPID", group.getGroupId());
					v.put("MEMBERID", member.getMemberId());
					v.put("MEMBERNUMBER", member.getMemberNumber());
					v.put("ISCCUSER", member.getCloudcallUser());
					if (TextUtils.isEmpty(member.getMemberName())) {
						v.putNull("MEMBERNAME");
					} else {
						v.put("MEMBERNAME", member.getMemberName());
					}
					v.put("PORTRAIT_URL", member.getPortraitUrl());
					v.put("PORTRAIT_THUMBNAIL_URL", member.getPortraitThumbnailUrl());
					v.put("CONTACTID", member.getContactId());

					ops.add(ContentProviderOperation.newInsert(memberUri)
							.withValues(v).build());
					// insertMembers collects every queued member; the list is later handed to the
					// background contact-ID pass.
					insertMembers.add(member);
				}
			}
			// Old member rows for this group are deleted just before the batch, and only when new
			// members were queued; with a null or empty list the existing rows stay. Example:
			// inserting 3 members into a group that holds 5 rows deletes the 5, then the batch
			// adds 3.
			if (insertMembers.size() > 0) {
				deleteMembersByGroup(context, group.getGroupId());
			}
			// Runs against the authority named by the string resource; a provider failure throws
			// here, and the catch turns it into a false result.
			context.getContentResolver().applyBatch(
					context.getString(R.id.authority_contact), ops);
			// Contact IDs are looked up by phone number on a new thread, so this method returns
			// before CONTACTID is filled; readers in between see the value taken from the member
			// objects.
			if (insertMembers.size() > 0) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						updateMemberContactIds(context, insertMembers);
						
					}
				}).start();
			}
			// Cache updates follow the database write so that the refresh reads the rows just
			// stored.
			CircleDataCache.setGroupPortrait(group.getGroupId(), group.getPortraitThumbnailUrl());
			CircleDataCache.refreshAll(context, group.getGroupId());
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns the first group row for this user whose NAME equals groupName exactly. No sort order
	 * is given, so if names repeat, provider order decides which row is returned. Returns null
	 * when nothing matches, the cursor is null or anything throws.
	 */
	public final static GroupInfo getGroupByName(Context context,
			String username, String groupName) {
		Cursor cursor = null;
		GroupInfo group = null;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);

			String queryString = "USERID=? AND NAME=? ";
			String[] whereArgs = { username, groupName };
			cursor = context.getContentResolver().query(groupUri, GROUP_COLUMNS,
					queryString, whereArgs, null);

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int rowId = cursor.getColumnIndex("_id");
					int idIndex = cursor.getColumnIndex("GROUPID");
					int nameIndex = cursor.getColumnIndex("NAME");
					int memberCountIndex = cursor
							.getColumnIndex("MEMBERCOUNT");
					int updateTimeIndex = cursor
							.getColumnIndex("UPDATETIME");
					int typeIndex = cursor.getColumnIndex("GROUP_TYPE");
					int founderIndex = cursor
							.getColumnIndex("GROUPFOUNDER");
					int isActiveIndex = cursor
							.getColumnIndex("ISACTIVESHARE");
					int extendsTypeColumnIndex = cursor
							.getColumnIndex("GROUP_EXTENDS_TYPE");
					int isAllowAddMemberColumnIndex = cursor
							.getColumnIndex("ISALLOWADD");
					int isMessageNotifyColumnIndex = cursor
							.getColumnIndex("ISMESSAGENOTIFY");
					int portraitColumnIndex = cursor
							.getColumnIndex("PORTRAIT_URL");
					int portraitThumbnailColumnIndex = cursor
							.getColumnIndex("PORTRAIT_THUMBNAIL_URL");
					int usernameIndex = cursor
							.getColumnIndex("USERID");
					group = new GroupInfo();
					group.setId(cursor.getInt(rowId));
					group.setGroupId(cursor.getString(idIndex));
					group.setName(cursor.getString(nameIndex));
					group.setGroupExtendsType(cursor
							.getInt(extendsTypeColumnIndex));
					group.setMemberCount(cursor.getInt(memberCountIndex));
					group.setUpdateTime(cursor.getString(updateTimeIndex));
					group.setGroupType(cursor.getString(typeIndex));
					group.setFounderId(cursor.getString(founderIndex));
					group.setIsActiveShare(cursor.getInt(isActiveIndex));
					group.setIsAllowAddMember(cursor
							.getInt(isAllowAddMemberColumnIndex));
					group.setIsMessageNotify(cursor
							.getInt(isMessageNotifyColumnIndex));
					group.setPortraitThumbnailUrl(cursor
							.getString(portraitThumbnailColumnIndex));
					group.setPortraitUrl(cursor
							.getString(portraitColumnIndex));
				}
				// This close and the guarded one in finally together close the cursor once on the
				// normal path and still close it when mapping throws.
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			group = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return group;
	}

	/**
	 * Same mapping as getGroupByName, keyed on USERID and GROUPID. Column indexes are resolved
	 * once before moving, since they depend only on the projection and not on the row. Returns
	 * null when no row matches.
	 */
	public final static GroupInfo getGroupById(Context context,
			String username, String groupId) {
		Cursor cursor = null;
		GroupInfo group = null;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);

			String queryString = "USERID=? AND GROUPID=? ";
			String[] whereArgs = { username, groupId };
			cursor = context.getContentResolver().query(groupUri, GROUP_COLUMNS,
					queryString, whereArgs, null);
			if (null != cursor) {
				int rowId = cursor.getColumnIndex("_id");
				int idIndex = cursor.getColumnIndex("GROUPID");
				int nameIndex = cursor.getColumnIndex("NAME");
				int memberCountIndex = cursor
						.getColumnIndex("MEMBERCOUNT");
				int extendsTypeColumnIndex = cursor
						.getColumnIndex("GROUP_EXTENDS_TYPE");
				int updateTimeIndex = cursor
						.getColumnIndex("UPDATETIME");
				int typeIndex = cursor.getColumnIndex("GROUP_TYPE");
				int founderIndex = cursor.getColumnIndex("GROUPFOUNDER");
				int isActiveIndex = cursor
						.getColumnIndex("ISACTIVESHARE");
				int isAllowAddMemberColumnIndex = cursor
						.getColumnIndex("ISALLOWADD");
				int isMessageNotifyColumnIndex = cursor
						.getColumnIndex("ISMESSAGENOTIFY");
				int portraitColumnIndex = cursor
						.getColumnIndex("PORTRAIT_URL");
				int portraitThumbnailColumnIndex = cursor
						.getColumnIndex("PORTRAIT_THUMBNAIL_URL");
				if (cursor.moveToFirst()) {
					group = new GroupInfo();
					group.setId(cursor.getInt(rowId));
					group.setGroupId(cursor.getString(idIndex));
					group.setName(cursor.getString(nameIndex));
					group.setMemberCount(cursor.getInt(memberCountIndex));
					group.setUpdateTime(cursor.getString(updateTimeIndex));
					group.setGroupType(cursor.getString(typeIndex));
					group.setFounderId(cursor.getString(founderIndex));
					group.setGroupExtendsType(cursor
							.getInt(extendsTypeColumnIndex));
					group.setIsActiveShare(cursor.getInt(isActiveIndex));
					group.setIsAllowAddMember(cursor
							.getInt(isAllowAddMemberColumnIndex));
					group.setIsMessageNotify(cursor
							.getInt(isMessageNotifyColumnIndex));
					group.setPortraitThumbnailUrl(cursor
							.getString(portraitThumbnailColumnIndex));
					group.setPortraitUrl(cursor
							.getString(portraitColumnIndex));
				}
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			group = null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return group;
	}

	/**
	 * Matches GROUPFOUNDER rather than USERID, so it answers true when any stored row for the
	 * group names this user as founder, whichever account stored it. Null arguments return false
	 * without a query, and errors also yield false.
	 */
	public final static boolean isGroupFounder(Context context,
			String username, String id) {
		if (username == null || id == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);

			String queryString = "GROUPFOUNDER=? AND GROUPID=? ";
			String[] whereArgs = { username, id };
			cursor = context.getContentResolver().query(groupUri, GROUP_COLUMNS,
					queryString, whereArgs, null);
			if (cursor != null) {
				// Only the row count matters; the finally block still closes the cursor after the
				// early return.
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * True when this account has a stored row for the group, i.e. the group was inserted under it
	 * and has not been removed by quitGroup or deleteGroups.
	 */
	public final static boolean isUserInGroup(Context context, String username,
			String id) {
		Cursor cursor = null;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);

			String queryString = "USERID=? AND GROUPID=? ";
			String[] whereArgs = { username, id };
			cursor = context.getContentResolver().query(groupUri, GROUP_COLUMNS,
					queryString, whereArgs, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 获取本地所有相关的群组信息
	 */
	public static List<GroupInfo> listGroups(Context context, String username) {
		// Type 0 selects rows with extends type 0 and also drops private groups that the user did
		// not found; see listGroupsByType.
		return listGroupsByType(context, username, 0);
	}

	/**
	 * 获取本地所有的群组信息
	 */
	public static List<GroupInfo> listAllGroups(Context context, String username) {
		// 2 is the value meaning no extends-type filter and no private-group filtering.
		return listGroupsByType(context, username, 2);
	}

	/**
	 * 获取本地群组
	 * 
	 * @param type
	 *            群组扩展类型，2 表示所有群组
	 */
	public static List<GroupInfo> listGroupsByType(Context context,
			String username, int type) {
		// Null is returned when the cursor is null or anything throws. An empty list means the
		// query ran but matched nothing, or every row was filtered out.
		List<GroupInfo> groups = null;
		Cursor cursor = null;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);

			String queryString = "USERID=? ";
			String[] whereArgs = { username };
			// For any type other than 2, the selection gains a GROUP_EXTENDS_TYPE match with the
			// int passed as its decimal string. For example, type 1 gives "USERID=? AND
			// GROUP_EXTENDS_TYPE =?" with args {username, "1"}.
			if (type != 2) {
				queryString = queryString + "AND GROUP_EXTENDS_TYPE =?";
				whereArgs = new String[] { username, "" + type };
			}
			cursor = context.getContentResolver().query(groupUri, GROUP_COLUMNS,
					queryString, whereArgs, null);
			if (null != cursor) {
				groups = new ArrayList<GroupInfo>();
				if (cursor.moveToFirst()) {
					int rowId = cursor.getColumnIndex("_id");
					int idIndex = cursor.getColumnIndex("GROUPID");
					int nameIndex = cursor.getColumnIndex("NAME");
					int extendsTypeColumnIndex = cursor
							.getColumnIndex("GROUP_EXTENDS_TYPE");
					int memberCountIndex = cursor
							.getColumnIndex("MEMBERCOUNT");
					int updateTimeIndex = cursor
							.getColumnIndex("UPDATETIME");
					int typeIndex = cursor.getColumnIndex("GROUP_TYPE");
					int founderIndex = cursor
							.getColumnIndex("GROUPFOUNDER");
					int isActiveIndex = cursor
							.getColumnIndex("ISACTIVESHARE");
					int isAllowAddMemberColumnIndex = cursor
							.getColumnIndex("ISALLOWADD");
					int isMessageNotifyColumnIndex = cursor
							.getColumnIndex("ISMESSAGENOTIFY");
					int portraitUrlColumnIndex = cursor
							.getColumnIndex("PORTRAIT_URL");
					int portraitThumbnailUrlcolumnIndex = cursor
							.getColumnIndex("PORTRAIT_THUMBNAIL_URL");
					while (!cursor.isAfterLast()) {
						GroupInfo group = new GroupInfo();
						group.setId(cursor.getInt(rowId));
						group.setGroupId(cursor.getString(idIndex));
						group.setName(cursor.getString(nameIndex));
						group.setMemberCount(cursor.getInt(memberCountIndex));
						group.setGroupType(cursor.getString(typeIndex));
						group.setUpdateTime(cursor.getString(updateTimeIndex));
						group.setFounderId(cursor.getString(founderIndex));
						group.setIsActiveShare(cursor.getInt(isActiveIndex));
						group.setGroupExtendsType(cursor
								.getInt(extendsTypeColumnIndex));
						group.setIsAllowAddMember(cursor
								.getInt(isAllowAddMemberColumnIndex));
						group.setIsMessageNotify(cursor
								.getInt(isMessageNotifyColumnIndex));
						group.setPortraitThumbnailUrl(cursor
								.getString(portraitThumbnailUrlcolumnIndex));
						group.setPortraitUrl(cursor
								.getString(portraitUrlColumnIndex));
						// Under type 0 a group is kept unless its type is "private" and its
						// founder differs from username. Example: for username "bob", a private
						// group founded by "alice" is dropped, while the same group founded by
						// "bob", or any non-private group, is kept.
						if (type == 0) {
							if (!group.getGroupType().equals("private")
									|| group.getFounderId().equals(username)) {
								groups.add(group);
							}
						} else {
							groups.add(group);
						}
						// Advances before the isAfterLast check, so the loop ends after the last
						// row.
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			groups = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return groups;
	}

	/**
	 * Overwrites group columns selected by GROUPID alone, not USERID, so rows stored under other
	 * accounts for the same group change too. A non-null member list replaces the member rows
	 * within the same batch. Returns false on any throwable.
	 */
	public final static boolean updateGroup(Context context, String username,
			GroupInfo group, List<GroupMember> members) {
		boolean result = true;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			ContentValues values = new ContentValues();
			// A null list keeps the stored MEMBERCOUNT and member rows; an empty list sets the
			// count to 0 and deletes every member row of the group.
			if (members != null) {
				values.put("MEMBERCOUNT", members.size());
			}
			values.put("NAME", group.getName());
			values.put("GROUP_TYPE", group.getGroupType());
			values.put("GROUP_EXTENDS_TYPE", group.getGroupExtendsType());
			values.put("UPDATETIME", group.getUpdateTime());
			values.put("ISALLOWADD", group.getIsAllowAddMember());
			// NO_UPDATE tells this method to keep the stored notify setting, since a plain int
			// field cannot be null.
			if (group.getIsMessageNotify() != GroupInfo.NO_UPDATE)
				values.put("ISMESSAGENOTIFY",
						group.getIsMessageNotify());
			// The founder is only overwritten with a non-empty value, while the name and portrait
			// URLs are written as given, including null.
			if (!TextUtils.isEmpty(group.getFounderId()))
				values.put("GROUPFOUNDER", group.getFounderId());
			values.put("PORTRAIT_THUMBNAIL_URL",
					group.getPortraitThumbnailUrl());
			values.put("PORTRAIT_URL", group.getPortraitUrl());
			String[] args = { group.getGroupId() };
			ops.add(ContentProviderOperation.newUpdate(groupUri)
					.withValues(values)
					.withSelection("GROUPID =?",
							args).build());
			// For a private group founded by another user, the session is removed from
			// MessageStore before the batch runs; a null type or founder skips this step.
			if (group.getGroupType() != null
					&& group.getFounderId() != null
					&& group.getGroupType().equals("private")
					&& !group.getFounderId().equals(username)) {
				MessageStore.deleteGroupSession(context, username,
						group.getGroupId());
			}
			if (members != null) {
				Uri memberUri = new GroupMemberProvider().getContentUri(context);
				// The delete is queued ahead of the inserts in the same ops list, so applyBatch
				// removes the old rows before adding the new list.
				ops.add(ContentProviderOperation.newDelete(memberUri)
						.withSelection("GROUPID =?", args)
						.build());
				for (GroupMember member : members) {
					ContentValues v = new ContentValues();
					v.put("GROUPID", group.getGroupId());
					v.put("MEMBERID", member.getMemberId());
					v.put("MEMBERNUMBER", member.getMemberNumber());
					v.put("GENDER", member.getGender());
					if (TextUtils.isEmpty(member.getMemberName())) {
						v.putNull("MEMBERNAME");
					} else {
						v.put("MEMBERNAME", member.getMemberName());
					}
					v.put("ISCCUSER", member.getCloudcallUser());
					v.put("CONTACTID", member.getContactId());
					v.put("PORTRAIT_URL", member.getPortraitUrl());
					v.put("PORTRAIT_THUMBNAIL_URL", member.getPortraitThumbnailUrl());
					ops.add(ContentProviderOperation.newInsert(memberUri)
							.withValues(v).build());
				}
			}
			// The class lock serializes this batch with the check-then-insert block in
			// addGroupMembers, so those existence checks cannot interleave with this member
			// replacement.
			synchronized (ContactGroupDao.class) {
				context.getContentResolver().applyBatch(
						context.getString(R.id.authority_contact), ops);
			}
			// Cache and message-store updates run only after the batch succeeds; an exception
			// skips them.
			CircleDataCache.setGroupPortrait(group.getGroupId(), group.getPortraitThumbnailUrl());
			MessageStore.renameGroup(context, group.getGroupId(), group.getName());
			CircleDataCache.refreshAll(context, group.getGroupId());
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Sets MEMBERCOUNT on every group row with this GROUPID as a one-operation batch. The count
	 * comes from the caller and is not recomputed from the member rows.
	 */
	private final static boolean updateMemberCount(Context context,
			String groupId, int memberCount) {
		boolean result = true;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			values.put("MEMBERCOUNT", memberCount);
			String[] args = { groupId };
			ops.add(ContentProviderOperation.newUpdate(groupUri)
					.withValues(values)
					.withSelection("GROUPID =?",
							args).build());
			context.getContentResolver().applyBatch(
					context.getString(R.id.authority_contact), ops);
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 更新群组的消息提示
	 */
	public final static boolean updateMessageNotify(Context context,
			String username, String groupId, int isMessageNotify) {
		boolean result = true;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			values.put("ISMESSAGENOTIFY", isMessageNotify);

			// Unlike updateGroup, this selection includes USERID, so only this account's row for
			// the group changes.
			ops.add(ContentProviderOperation
					.newUpdate(groupUri)
					.withValues(values)
					.withSelection(
							"GROUPID=? AND USERID=?",
							new String[] { groupId, username }).build());
			context.getContentResolver().applyBatch(
					context.getString(R.id.authority_contact), ops);
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 更新群组允许添加新成员
	 */
	public final static boolean updateAllowAddMember(Context context,
			String username, String groupId, int isAllowAddMember) {
		boolean result = true;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			values.put("ISALLOWADD", isAllowAddMember);
			// Uses the same per-account selection as updateMessageNotify; the value is stored as
			// given, with no range check.
			ops.add(ContentProviderOperation
					.newUpdate(groupUri)
					.withValues(values)
					.withSelection(
							"GROUPID=? AND USERID=?",
							new String[] { groupId, username }).build());
			context.getContentResolver().applyBatch(
					context.getString(R.id.authority_contact), ops);
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 用户退出群组
	 */
	public final static boolean quitGroup(Context context, String username,
			String groupid) {
		boolean result = true;
		// A null or empty username or group ID returns false without touching the database.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(groupid)) {
			result = false;
		} else {
			try {
				Uri groupUri = new GroupInfoProvider().getContentUri(context);
				// Only this account's group row is deleted; member rows for the group stay in the
				// member table. MessageStore then drops both the session and the group record for
				// the same user.
				context.getContentResolver().delete(
						groupUri,
						"GROUPID=? AND USERID=?",
						new String[] { groupid, username });
				MessageStore.deleteGroupSession(context, username, groupid);
				MessageStore.deleteGroup(context, username, groupid);
			} catch (Throwable e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;

	}

	/**
	 * Deletes this account's rows for all given group IDs with one statement. Returns false for a
	 * null or empty array and on any exception, true once the delete call returns.
	 */
	public final static boolean deleteGroups(Context context, String username,
			String[] groupIds) {
		boolean result = false;
		if (groupIds == null || groupIds.length == 0) {
			return result;
		}
		try {
			StringBuilder where1 = new StringBuilder();
			StringBuilder where2 = new StringBuilder();
			List<String> whereArgs = new ArrayList<String>();
			// The selection gets one placeholder per ID. For example, IDs {"g1","g2"} give
			// "USERID=? AND GROUPID IN (?,?)" with args {username, "g1", "g2"}.
			where2.append("USERID=? AND ");
			whereArgs.add(String.valueOf(username));
			where1.append("GROUPID");
			where2.append("GROUPID");
			where1.append(" IN (");
			where2.append(" IN (");
			for (int i = 0; i < groupIds.length; i++) {
				if (i > 0) {
					where1.append(",");
					where2.append(",");
				}
				where2.append("?");
				whereArgs.add(String.valueOf(groupIds[i]));
				where1.append("'");
				where1.append(groupIds[i]);
				where1.append("'");
			}
			where1.append(")");
			where2.append(")");
			Uri groupUri = new GroupInfoProvider().getContentUri(context);
			// Only group rows are removed here; member rows and message-store data are left,
			// unlike in quitGroup.
			context.getContentResolver().delete(groupUri, where2.toString(),
					whereArgs.toArray(new String[whereArgs.size()]));
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 更新群组头像
	 * 
	 * @param portraitUrls
	 *            缩略图地址和原图地址
	 */
	public final static boolean updateGroupPortrait(Context context,
			String groupId, String[] portraitUrls,
			String portraitUrl) {
		// portraitUrls must hold at least two entries: the thumbnail at index 0 and the full image
		// at index 1. A null or shorter array throws, which the catch returns as false.
		boolean result = true;
		try {
			Uri groupUri = new GroupInfoProvider().getContentUri(context);
			ContentValues values = new ContentValues();
			values.put("PORTRAIT_THUMBNAIL_URL", portraitUrls[0]);
			values.put("PORTRAIT_URL", portraitUrls[1]);
			String where = "GROUPID=?";
			String[] whereArgs = { groupId };
			// Matches GROUPID across all accounts, not just one user.
			int updated = context.getContentResolver().update(
					groupUri, values, where, whereArgs);
			// The cache is only updated when at least one row changed, so an unknown group ID
			// leaves the cache alone while the method still returns true.
			if (updated > 0) {
				CircleDataCache.setGroupPortrait(groupId, portraitUrls[0]);
			}
		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inserts only members with no stored row for this group, then sets MEMBERCOUNT to the
	 * caller's memberCount and resolves contact IDs in the background. Rows that already exist are
	 * not refreshed with new names or portraits.
	 */
	public final static boolean addGroupMembers(final Context context,
			final String groupId, List<GroupMember> members, int memberCount) {
		boolean result = true;
		final List<GroupMember> insertMembers = new ArrayList<GroupMember>();
		try {
			new GroupInfoProvider().getContentUri(context);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			Uri memberUri = new GroupMemberProvider().getContentUri(context);
			// The lock covers both the per-member existence queries and applyBatch, so two callers
			// holding it cannot both see a member as missing and insert it twice.
			synchronized (ContactGroupDao.class) {
				if (members != null) {
					for (GroupMember member : members) {
						ContentValues values = new ContentValues();
						values.put("GROUPID", groupId);
						values.put("MEMBERID", member.getMemberId());
						values.put("GENDER", member.getGender());
						values.put("MEMBERNUMBER",
								member.getMemberNumber());
						values.put("ISCCUSER",
								member.getCloudcallUser());
						if (TextUtils.isEmpty(member.getMemberName())) {
							values.putNull("MEMBERNAME");
						} else {
							values.put("MEMBERNAME",
									member.getMemberName());
						}
						values.put("PORTRAIT_URL",
								member.getPortraitUrl());
						values.put("PORTRAIT_THUMBNAIL_URL", member.getPortraitThumbnailUrl());
						// CONTACTID starts at 0 and is filled in by updateMemberContactIds after
						// the batch.
						values.put("CONTACTID", 0);
						// 仅插入本地尚不存在的成员
						Cursor cursor = context.getContentResolver().query(
								memberUri,
								new String[] { "MEMBERID" },
								"GROUPID=? AND MEMBERID=?",
								new String[] { groupId, member.getMemberId() },
								null);
						// A null cursor is treated as "not found", so the member is inserted.
						if (null == cursor) {
							ops.add(ContentProviderOperation
									.newInsert(memberUri).withValues(values)
									.build());
						} else {
							if (!cursor.moveToFirst()) {
								ops.add(ContentProviderOperation
										.newInsert(memberUri)
										.withValues(values).build());
							}
							cursor.close();
						}
						// Every member goes into insertMembers, including members already stored,
						// so their contact IDs are looked up again as well.
						insertMembers.add(member);
					}
				}
				context.getContentResolver().applyBatch(
						context.getString(R.id.authority_contact), ops);
			}

			// Runs after the lock is released, as a separate batch.
			updateMemberCount(context, groupId, memberCount);
			if (insertMembers.size() > 0) {
				// The cache refresh runs on the background thread after the contact IDs are
				// written, so it picks up the resolved IDs; until then the cache shows the older
				// data.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						updateMemberContactIds(context, insertMembers);
						CircleDataCache.refreshAll(context, groupId);
					}
				}).start();
			}
		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Looks up a contact for each member's phone number through ContactUtils. When the ID is
	 * positive, it updates the member rows that match the member's own group ID and number.
	 * Members with no match are skipped, and the batch is applied even when it is empty. Runs on
	 * the calling thread, which for insertGroup and addGroupMembers is a new thread.
	 */
	public final static boolean updateMemberContactIds(final Context context,
			List<GroupMember> members) {
		boolean result = true;
		try {
			Uri memberUri = new GroupMemberProvider().getContentUri(context);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (GroupMember member : members) {
				ContentValues values = new ContentValues();
				String phone = member.getMemberNumber();
				long contactId = ContactUtils.getContactIdByPhone(context,
						phone);
				if (contactId > 0) {
					values.put("CONTACTID", contactId);
					ops.add(ContentProviderOperation.newUpdate(memberUri)
							.withValues(values)
							.withSelection(
									"GROUPID=? AND MEMBERNUMBER=?",
									new String[] { member.getGroupId(), phone })
							.build());
				}
			}
			context.getContentResolver().applyBatch(
					context.getString(R.id.authority_contact), ops);
		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Sets MEMBERNAME for one member in one group; a null name is stored as NULL. Returns true
	 * even when no row matched, since the update count is not checked.
	 */
	public final static boolean updateMemberName(Context context,
			String groupId, String memberId, String name) {
		boolean result = true;
		try {
			Uri memberUri = new GroupMemberProvider().getContentUri(context);
			ContentValues values = new ContentValues();
			values.put("MEMBERNAME", name);
			context.getContentResolver().update(
					memberUri,
					values,
					"GROUPID=? AND MEMBERID=?",
					new String[] { groupId, memberId });
		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null rather than an empty list when the group has no member rows, as well as for a
	 * null cursor or an error, so callers must check for null.
	 */
	public static List<GroupMember> getGroupMembers(Context context,
			String groupId) {
		Cursor cursor = null;
		List<GroupMember> members = null;
		try {
			Uri groupUri = new GroupMemberProvider().getContentUri(context);

			cursor = context.getContentResolver().query(groupUri, MEMBER_COLUMNS,
					"GROUPID=?", new String[] { groupId }, null);

			if (null != cursor) {
				if (cursor.moveToFirst()) {

					cursor.getColumnIndex("_id");
					int groupIdIndex = cursor.getColumnIndex("GROUPID");
					int memberIdIndex = cursor.getColumnIndex("MEMBERID");
					int memberNameIndex = cursor.getColumnIndex("MEMBERNAME");
					int memberNumberIndex = cursor.getColumnIndex("MEMBERNUMBER");
					int isCCUserIndex = cursor.getColumnIndex("ISCCUSER");
					int contactIdIndex = cursor.getColumnIndex("CONTACTID");
					int portraitUrlIndex = cursor.getColumnIndex("PORTRAIT_URL");
					int genderIndex = cursor.getColumnIndex("GENDER");
					int thumbnailPortraitUrlIndex = cursor.getColumnIndex("PORTRAIT_THUMBNAIL_URL");
					members = new ArrayList<GroupMember>();
					while (!cursor.isAfterLast()) {
						GroupMember member = new GroupMember();
						member.setGroupId(cursor.getString(groupIdIndex));
						member.setMemberId(cursor.getString(memberIdIndex));
						member.setMemberName(cursor.getString(memberNameIndex));
						member.setMemberNumber(cursor
								.getString(memberNumberIndex));
						member.setCloudcallUser(cursor.getInt(isCCUserIndex));
						// CONTACTID is read as a long to match the contact IDs written by
						// updateMemberContactIds.
						member.setContactId(cursor.getLong(contactIdIndex));
						member.setPortraitUrl(cursor
								.getString(portraitUrlIndex));
						member.setGender(cursor.getString(genderIndex));
						member.setPortraitThumbnailUrl(cursor.getString(thumbnailPortraitUrlIndex));
						members.add(member);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			members = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * Builds a map keyed by member ID; if two rows share an ID, the later row wins. Returns null
	 * whenever getGroupMembers does, which includes a group with no members.
	 */
	public static Map<String, GroupMember> getGroupMemberMap(Context context, String groupId) {
		List<GroupMember> members = getGroupMembers(context, groupId);
		Map<String, GroupMember> memberMap = null;
		if (members != null) {
			memberMap = new HashMap<String, GroupMember>();
			for (GroupMember member : members) {
				memberMap.put(member.getMemberId(), member);
			}
		}
		return memberMap;
	}

	/**
	 * Collects every member row with this ID across all groups, one entry per group membership;
	 * returns null when there are none.
	 */
	public static List<GroupMember> getMemberRecords(Context context,
			String memberId) {
		Cursor cursor = null;
		List<GroupMember> members = null;
		try {
			Uri memberUri = new GroupMemberProvider().getContentUri(context);

			cursor = context.getContentResolver().query(memberUri, MEMBER_COLUMNS,
					"MEMBERID=?", new String[] { memberId },
					null);

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					members = new ArrayList<GroupMember>();
					cursor.getColumnIndex("_id");
					int groupIdIndex = cursor
							.getColumnIndex("GROUPID");
					int memberIdIndex = cursor
							.getColumnIndex("MEMBERID");
					int memberNameIndex = cursor
							.getColumnIndex("MEMBERNAME");
					int memberNumberIndex = cursor
							.getColumnIndex("MEMBERNUMBER");
					int isCCUserIndex = cursor
							.getColumnIndex("ISCCUSER");
					int contactIdIndex = cursor
							.getColumnIndex("CONTACTID");
					int portraitUrlIndex = cursor
							.getColumnIndex("PORTRAIT_URL");
					int genderIndex = cursor
							.getColumnIndex("GENDER");
					int thumbnailPortraitUrlIndex = cursor
							.getColumnIndex("PORTRAIT_THUMBNAIL_URL");
					// Moves by absolute position, starting from row 0, which is already current
					// after moveToFirst.
					for (int i = 0; i < cursor.getCount() && cursor.moveToPosition(i); i++) {
						GroupMember member = new GroupMember();
						member.setGroupId(cursor.getString(groupIdIndex));
						member.setMemberId(cursor.getString(memberIdIndex));
						member.setMemberName(cursor
								.getString(memberNameIndex));
						member.setMemberNumber(cursor
								.getString(memberNumberIndex));
						member.setGender(cursor.getString(genderIndex));
						member.setCloudcallUser(cursor
								.getInt(isCCUserIndex));
						member.setContactId(cursor.getLong(contactIdIndex));
						member.setPortraitUrl(cursor
								.getString(portraitUrlIndex));
						member.setPortraitThumbnailUrl(cursor.getString(
								thumbnailPortraitUrlIndex));
						members.add(member);
					}
				}
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			members = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * Deletes all member rows for the group; a failure is printed and reported as false.
	 */
	private static boolean deleteMembersByGroup(Context context, String groupId) {
		boolean success = true;
		try {
			Uri memberUri = new GroupMemberProvider().getContentUri(context);
			context.getContentResolver().delete(memberUri,
					"GROUPID=?", new String[] { groupId });
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 为群删除成员名单，并更新成员数
	 * 
	 * @param removeList
	 *            要删除的成员
	 * @param memberCount
	 *            删除后的成员数
	 */
	public final static boolean removeGroupMembers(Context context,
			String groupId, List<GroupMember> removeList, int memberCount) {
		// MEMBERCOUNT is set to memberCount even when removeList is null or empty, so the count is
		// written in every case that does not throw.
		boolean result = true;
		try {
			new GroupInfoProvider().getContentUri(context);
			Uri memberUri = new GroupMemberProvider().getContentUri(context);
			if (removeList != null && removeList.size() > 0) {
				StringBuilder where = new StringBuilder();
				List<String> whereArgs = new ArrayList<String>();
				where.append("GROUPID=? AND ");
				whereArgs.add(String.valueOf(groupId));
				where.append("MEMBERID");
				where.append(" IN (");
				// Each member appends "?,", and the trailing comma is removed after the loop. Two
				// members give "GROUPID=? AND MEMBERID IN (?,?)" with args {groupId, id1, id2}.
				for (GroupMember member : removeList) {
					where.append("?");
					whereArgs.add(String.valueOf(member.getMemberId()));
					where.append(",");
				}
				where.deleteCharAt(where.length() - 1);
				where.append(")");
				context.getContentResolver().delete(memberUri, where.toString(),
						whereArgs.toArray(new String[whereArgs.size()]));
			}
			// Runs after the delete, as its own batch.
			updateMemberCount(context, groupId, memberCount);
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * The preference key is the plain concatenation of username and group ID, e.g. "alice" and
	 * "g42" give "aliceg42"; the key is removed only if present.
	 */
	public static void clearGroupFlag(Context context, String username, String groupId) {
		PreferenceHelper helper = new PreferenceHelper(context);
		if(helper.hasKey(username + groupId)){
			helper.removeKey(username + groupId);
		}
	}
	/**
	 * Reads the same concatenated key; -1 means no value is stored.
	 */
	public static int getGroupFlag(Context context, String username, String groupId) {
		PreferenceHelper helper = new PreferenceHelper(context);
		return helper.getInt(username + groupId, -1);
	}
}
