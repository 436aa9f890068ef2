/*
 * Keeps a user's circles in local content providers. Group data is held through ContactGroupDao,
 * and circle-only columns go in the CircleProvider table, one row per USERID and GROUPID. Each
 * circle's type goes in CircleTypeProvider and its labels in CircleLabelProvider, both keyed by
 * GROUPID, while system and recommended type and label lists are stored in preferences as JSON
 * text. Writes run in a fixed order: first the group through ContactGroupDao, then the circle row,
 * then the type and labels, with CircleDataCache changed only on single insert and delete. Reads
 * start from ContactGroupDao groups and lay the matching circle row over each one. Every method is
 * static and most catch their own exceptions, turning them into false, null or an empty list.
 */
package cc.velroro.circle.circle;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.bo.CircleType;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.PreferenceHelper;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.GroupInfoProvider;
import cc.velroro.circle.data.CircleDataCache;

import com.velroro.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDataManager {

	private static final String TAG = CircleDataManager.class.getSimpleName();

	/**
	 * 批量插入更新圈子
	 * 
	 * @param context
	 * @param userid
	 * @param circles
	 */
	public static void updateOrInsertLocalCircles(Context context,
			String userid, List<CircleInfo> circles) {
		// Each result is thrown away, so the caller cannot tell which circles failed. Nothing is
		// caught here, so an exception that escapes one call stops the rest of the list.
		for (CircleInfo circleInfo : circles) {
			updateOrInsertLocalCircle(context, userid, circleInfo);
		}
	}

	/**
	 * 更新或者插入圈子数据
	 * 
	 * @param context
	 * @param userid
	 * @param circleInfo
	 * @return
	 */
	public static boolean updateOrInsertLocalCircle(Context context,
			String userid, CircleInfo circleInfo) {
		// A circle counts as existing only if ContactGroupDao reports the membership and a circle
		// row exists. If either is missing the circle is treated as new, and insertCircle then
		// writes the group through insertGroup before adding the circle row.
		if (isCircleExist(context, userid, circleInfo.getGroupId()))
			return updateCircle(context, userid, circleInfo);
		else
			return insertCircle(context, userid, circleInfo);
	}

	/**
	 * 保存群组信息至本地
	 * 
	 * @param context
	 * @param userid
	 * @param circleInfo
	 * @return
	 */
	public static boolean updateCircle(Context context, String userid,
			CircleInfo circleInfo) {
		// The result starts as the group update result from ContactGroupDao. The circle-row update
		// can only raise it to true (more than zero rows), never lower it. Example: group update
		// true and 0 circle rows matched gives true.
		boolean flag = false;
		try {
			flag = ContactGroupDao.updateGroup(context, userid, circleInfo,
					circleInfo.getMembers());

			ContentValues values = new ContentValues();
			Uri uri = new CircleProvider().getContentUri(context);

			// buildValues leaves out empty optional fields, so those columns keep their stored
			// values. Latitude, longitude, the two visibility flags and ISALLOWADDPHOTO are always
			// overwritten.
			values = buildValues(userid, circleInfo);
			try {
				String where = "GROUPID= ? AND USERID = ?";
				String[] whereArgs = new String[] { circleInfo.getGroupId(),
						userid };
				flag = context.getContentResolver().update(uri, values, where,
						whereArgs) > 0 ? true : flag;
			} catch (Exception e) {
				e.printStackTrace();
				// When the circle-row update throws, the method returns at once and the labels and
				// type are not written.
				return flag;
			}
			try {
				// An empty or null label list leaves the stored labels as they are, because
				// updateCircleLabels would fail on an empty list at get(0).
				if (circleInfo.getLabels() != null
						&& circleInfo.getLabels().size() > 0) {
					updateCircleLabels(context, circleInfo.getLabels());
				}
				if (!(circleInfo.getCircleType() == null)) {

					// The type row is keyed by the CircleType's own groupId, not by
					// circleInfo.getGroupId(), so the caller must have set it on the type.
					insertOrUpdateCircleType(context, circleInfo.getCircleType());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 判断圈子的用户关系是否存在
	 * 
	 * @param context
	 * @param userid
	 * @param circleid
	 * @return
	 */
	public static boolean isCircleExist(Context context, String userid,
			String circleid) {
		// Returns false when either id is null, when ContactGroupDao says the user is not in the
		// group (the provider is then not queried), when no row matches, or when the query throws.
		boolean isAdded = false;
		String[] projection = { "USERID" };
		String[] selectionArgs = { userid, circleid };
		String selection = "USERID = ? AND GROUPID = ? ";
		if (userid != null && circleid != null) {
			if (ContactGroupDao.isUserInGroup(context, userid, circleid)) {
				Cursor c = null;
				try {
					Uri uri = new CircleProvider()
							.getContentUri(context);
					c = context.getContentResolver().query(uri, projection,
							selection, selectionArgs, null);
					if (c != null) {
						isAdded = c.getCount() > 0 ? true : false;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
		}
		return isAdded;
	}

	/**
	 * 根据圈子id删除圈子用户关系对象
	 * 
	 * @param context
	 * @param userid
	 * @param circleId
	 * @return
	 */
	public static boolean delCircle(Context context, String userid,
			String circleId) {
		boolean flag = false;
		// The group is quit through ContactGroupDao before and regardless of the circle-row
		// delete, so a failed delete still leaves the user out of the group.
		ContactGroupDao.quitGroup(context, userid, circleId);
		String where = "USERID = ? AND GROUPID = ? ";
		String[] whereArgs = { userid, circleId };
		int i = 0;
		try {
			Uri uri = new CircleProvider().getContentUri(
					context);
			i = context.getContentResolver().delete(uri, where, whereArgs);
		} catch (Throwable e) {
			e.printStackTrace();
			// When the delete throws, CircleDataCache is left unchanged and false is returned.
			return flag;
		}
		// True only when at least one circle row was removed. The cache entry is removed even when
		// zero rows matched. Type and label rows for the circle are not touched here.
		flag = i > 0 ? true : false;
		try {
			CircleDataCache.removeCircle(circleId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 删除多个圈子
	 * 
	 * @param context
	 * @param userId
	 * @param circleIDs
	 * @return
	 */
	public static final boolean deleteCircles(Context context, String userId,
			String[] circleIDs) {
		boolean is = false;
		if (circleIDs != null && circleIDs.length != 0) {
			// The circle rows are deleted only when ContactGroupDao.deleteGroups succeeds, so a
			// failed group delete leaves every circle row in place.
			if (ContactGroupDao.deleteGroups(context, userId, circleIDs)) {
				try {
					StringBuilder sb = new StringBuilder();
					StringBuilder stringBuilder = new StringBuilder();
					// Slot 0 holds the user id and slots 1..n hold the circle ids, in the same
					// order as the placeholders in the selection.
					String[] selectionArgs = new String[circleIDs.length + 1];
					selectionArgs[0] = userId;

					stringBuilder.append("USERID=? AND ");
					sb.append("GROUPID");
					stringBuilder.append("GROUPID");
					sb.append(" IN (");
					stringBuilder.append(" IN (");

					// Example: ids {"a","b"} give the selection "USERID=? AND GROUPID IN (?,?)"
					// with the arguments {userId,"a","b"}.
					for (int i = 0; i < circleIDs.length; i++) {
						if (i > 0) {
							sb.append(",");
							stringBuilder.append(",");
						}
						stringBuilder.append("?");
						selectionArgs[i + 1] = circleIDs[i];
						sb.append("'").append(circleIDs[i]).append("'");
					}

					sb.append(")");
					stringBuilder.append(")");
					Uri uri = new CircleProvider()
							.getContentUri(context);
					// The delete count is ignored. The method returns true once the delete call
					// returns, even if no rows matched. CircleDataCache is not updated here,
					// unlike in delCircle.
					context.getContentResolver().delete(uri,
							stringBuilder.toString(), selectionArgs);
					is = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return is;
	}

	/**
	 * 构建圈子contentvalues
	 * 
	 * @param userid
	 * @param circleInfo
	 * @return
	 */
	private static ContentValues buildValues(String userid,
			CircleInfo circleInfo) {
		// Optional columns are added only when they hold a value: strings when not empty, counts
		// and level when not negative, and ALBUM_UPDATE_DATE when not zero. A key left out keeps
		// its stored value on update and gets the provider default on insert.
		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(circleInfo.getAlbumId())) {
			values.put("ALBUMID", circleInfo.getAlbumId());
		}
		if (!(circleInfo.getCircleType() == null)) {
			values.put("CIRCLETYPE", circleInfo
					.getCircleType().getTypeId());
		}
		// This check tests only for null, so an empty web URL is still stored. The later TextUtils
		// check puts the same value again.
		if (!(circleInfo.getWebUrl() == null)) {
			values.put("WEBURL", circleInfo.getWebUrl());
		}

		values.put("GROUPID", circleInfo.getGroupId());
		values.put("USERID", userid);

		if (!TextUtils.isEmpty(circleInfo.getDescription())) {
			values.put("DESCRIPTION", circleInfo.getDescription());
		}
		if (!TextUtils.isEmpty(circleInfo.getLevelName())) {
			values.put("LEVELNAME", circleInfo.getLevelName());
		}
		if (circleInfo.getFemaleAmount() >= 0) {
			// The counts and level are stored as decimal strings. getCircles and
			// getCirclesByCircleId read them back with getInt.
			values.put("FEMALEAMOUNT",
					circleInfo.getFemaleAmount() + "");
		}
		if (circleInfo.getMaleAmount() >= 0) {
			values.put("MALEAMOUNT",
					circleInfo.getMaleAmount() + "");
		}

		values.put("ISALLOWADDPHOTO",
				circleInfo.getIsAllowAddPhoto() + "");
		if (circleInfo.getLevel() >= 0) {
			values.put("LEVEL",
					circleInfo.getLevel() + "");
		}
		if (!TextUtils.isEmpty(circleInfo.getLocationName())) {
			values.put("LOCATION", circleInfo.getLocationName());
		}

		values.put("LATITUDE", circleInfo.getLatitude());
		values.put("LONGITUDE", circleInfo.getLongitude());

		if (!TextUtils.isEmpty(circleInfo.getDistance())) {
			values.put("DISTANCE", circleInfo.getDistance());
		}
		if (!TextUtils.isEmpty(circleInfo.getFounderName())) {
			values.put("FOUNDERNAME", circleInfo.getFounderName());
		}

		values.put("IS_MEMBER_VISIBLE", circleInfo.getMember_visible());
		values.put("IS_CIRCLE_VISIBLE", circleInfo.getLocation_visible());
		if (!TextUtils.isEmpty(circleInfo.getWebUrl())) {
			values.put("WEBURL", circleInfo.getWebUrl());
		}

		if (circleInfo.getAlbumUpdateDate() != 0) {
			values.put("ALBUM_UPDATE_DATE",
					circleInfo.getAlbumUpdateDate());
		}
		return values;
	}

	/**
	 * 查询圈子表时使用的列
	 */
	private static final String[] CIRCLE_PROJECTION = {
			"ALBUMID", "CIRCLETYPE",
			"CREATETIME", "DESCRIPTION",
			"FEMALEAMOUNT", "ISALLOWADDPHOTO",
			"LEVEL", "LEVELNAME",
			"LOCATION", "MALEAMOUNT",
			"LATITUDE", "LONGITUDE",
			"DISTANCE", "FOUNDERNAME",
			"WEBURL", "IS_CIRCLE_VISIBLE",
			"IS_MEMBER_VISIBLE", "ALBUM_UPDATE_DATE",
			"GROUPID" };

	/**
	 * Reads ISALLOWADDPHOTO from the first matching circle row and treats any value above zero as
	 * allowed. A missing row, a null cursor or an exception gives false.
	 */
	public static boolean isAllowAddPhoto(Context context, String userid,
			String circleId) {
		boolean isAllow = false;
		String selection = "USERID = ? AND GROUPID = ? ";
		String[] selectionArgs = { userid, circleId };
		Cursor c = null;
		try {
			Uri uri = new CircleProvider().getContentUri(context);
			c = context.getContentResolver().query(uri,
					new String[] { "_id", "ISALLOWADDPHOTO" },
					selection, selectionArgs, null);
			if (c != null) {
				if (c.getCount() > 0) {
					int index = c.getColumnIndex("ISALLOWADDPHOTO");
					if (c.moveToFirst()) {
						isAllow = c.getInt(index) > 0 ? true : false;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return isAllow;
	}

	/**
	 * 更新圈子的数据是否允许发表照片
	 * 
	 * @param context
	 * @param userid
	 * @param circleId
	 * @param isAllowAdd
	 * @return
	 */
	public static boolean updateAllowAddPhoto(Context context, String userid,
			String circleId, boolean isAllowAdd) {
		String selection = "USERID = ? AND GROUPID = ? ";
		String[] selectionArgs = { userid, circleId };
		int number = 0;
		try {
			ContentValues values = new ContentValues();
			// The flag is written as a Boolean, while isAllowAddPhoto reads it back as an int and
			// tests it for greater than zero.
			values.put("ISALLOWADDPHOTO", Boolean.valueOf(isAllowAdd));
			Uri uri = new CircleProvider().getContentUri(context);
			number = context.getContentResolver().update(uri, values,
					selection, selectionArgs);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// True only when the provider reports at least one updated row. An exception leaves the
		// count at 0.
		if (number > 0)
			return true;
		return false;
	}

	/**
	 * 更新圈子字段 IS_CIRCLE_VISIBLE:圈子可见 IS_MEMBER_VISIBLE：成员可见
	 * 
	 * @param context
	 * @param userid
	 * @param circleId
	 * @param updateValName
	 * @param visibleDefVal
	 * @return
	 */
	public static boolean updateCircleInfo(Context context, String userid,
			String circleId, String updateValName, int visibleDefVal) {
		String selection = "USERID = ? AND GROUPID = ? ";
		String[] selectionArgs = { userid, circleId };
		int number = 0;
		try {
			ContentValues values = new ContentValues();
			// Only IS_CIRCLE_VISIBLE and IS_MEMBER_VISIBLE are recognised. Any other name leaves
			// values empty, and the method can only return true if the provider still reports
			// updated rows.
			if ("IS_CIRCLE_VISIBLE".equals(updateValName)) {
				values.put("IS_CIRCLE_VISIBLE", visibleDefVal);
			} else if ("IS_MEMBER_VISIBLE".equals(updateValName)) {
				values.put("IS_MEMBER_VISIBLE", visibleDefVal);
			}

			Uri uri = new CircleProvider().getContentUri(context);
			number = context.getContentResolver().update(uri, values,
					selection, selectionArgs);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (number > 0)
			return true;
		return false;
	}

	/**
	 * Builds one circle from three sources: the group record and its members from ContactGroupDao,
	 * the user's circle row, and the type and labels looked up by that row's GROUPID. Returns null
	 * when the group is unknown or the circle query throws. When no circle row exists, only the
	 * group fields and members are filled in.
	 */
	public static CircleInfo getCirclesByCircleId(Context context,
			String userId, String circleId) {
		GroupInfo groupInfo = ContactGroupDao.getGroupById(context, userId,
				circleId);
		if (groupInfo == null) {
			return null;
		}
		CircleInfo circleInfo = new CircleInfo();

		circleInfo.setFounderId(groupInfo.getFounderId());
		circleInfo.setGroupType(groupInfo.getGroupType());
		circleInfo.setGroupId(groupInfo.getGroupId());
		circleInfo.setName(groupInfo.getName());
		circleInfo.setPortraitThumbnailUrl(groupInfo.getPortraitThumbnailUrl());
		circleInfo.setPortraitUrl(groupInfo.getPortraitUrl());
		circleInfo.setUpdateTime(groupInfo.getUpdateTime());
		circleInfo.setGroupExtendsType(groupInfo.getGroupExtendsType());
		circleInfo.setIsAllowAddMember(groupInfo.getIsAllowAddMember());
		circleInfo.setIsMessageNotify(groupInfo.getIsMessageNotify());
		circleInfo.setMemberCount(groupInfo.getMemberCount());
		circleInfo.setMembers(ContactGroupDao
				.getGroupMembers(context, circleId));

		// 将创建者移到成员列表首位
		if (circleInfo.getFounderId() != null && circleInfo.getMembers() != null && circleInfo.getMembers().size() > 0){
			// The scan stops at the founder's index. If the founder is not found, ix ends equal to
			// the size and the check below skips the move.
			int endFor = circleInfo.getMembers().size();
			int ix = 0;
			for (; ix < endFor; ix++){
				boolean b = circleInfo.getFounderId().equals(circleInfo.getMembers().get(ix).getUserId());
				if (b)
					break;
			}
			if (circleInfo.getMembers() != null && circleInfo.getMembers().size() > ix) {
				// Example: members [A,B,F] with founder F give ix=2. F is removed and added at
				// index 0, so the list becomes [F,A,B] and the others keep their order.
				GroupMember groupmember = circleInfo.getMembers().remove(ix);
				circleInfo.getMembers().add(0,groupmember);
			}
			
		}
		Cursor c = null;
		String selection = "USERID = ? AND GROUPID = ? ";
		String[] selectionArgs = { userId, circleId };
		try {
			c = context.getContentResolver().query(
					new CircleProvider().getContentUri(context),
					CIRCLE_PROJECTION, selection, selectionArgs, null);
			if (c != null && c.getCount() > 0) {
				// These starting objects are replaced from the row. A missing type row gives a
				// null type and a circle with no labels gives a null list.
				CircleType circleType = new CircleType();
				List<CircleLabel> labels = new ArrayList<CircleLabel>();
				int albumColumnIndex = c
						.getColumnIndex("ALBUMID");
				int createTimeColumnIndex = c
						.getColumnIndex("CREATETIME");
				int descriptionColumnIndex = c
						.getColumnIndex("DESCRIPTION");
				int femaleAmountColumnIndex = c
						.getColumnIndex("FEMALEAMOUNT");
				int maleAmountColumnIndex = c
						.getColumnIndex("MALEAMOUNT");
				int levelColumnIndex = c
						.getColumnIndex("LEVEL");
				int levelNameColumnIndex = c
						.getColumnIndex("LEVELNAME");
				int allowAddPhotoColumnIndex = c
						.getColumnIndex("ISALLOWADDPHOTO");
				int locationNameColumnIndex = c
						.getColumnIndex("LOCATION");
				int distanceColumnIndex = c
						.getColumnIndex("DISTANCE");
				int longitudeColumnIndex = c
						.getColumnIndex("LONGITUDE");
				int latitudeColumnIndex = c
						.getColumnIndex("LATITUDE");
				int groupIDColumnIndex = c
						.getColumnIndex("GROUPID");
				int founderNameColumnIndex = c
						.getColumnIndex("FOUNDERNAME");
				int webURLColumnIndex = c
						.getColumnIndex("WEBURL");
				int albumUpdateDateIndex = c
						.getColumnIndex("ALBUM_UPDATE_DATE");
				int circleVisibleIndex = c
						.getColumnIndex("IS_CIRCLE_VISIBLE");
				int memberVisibleIndex = c
						.getColumnIndex("IS_MEMBER_VISIBLE");

				// Only the first row is read. USERID and GROUPID are expected to match at most one
				// circle row.
				if (c.moveToFirst()) {
					String circleidString = c.getString(groupIDColumnIndex);
					circleType = getCircleTypebyCircleId(context,
							circleidString);
					labels = getCircleLabelListbyCircleId(context,
							circleidString);
					circleInfo.setCircleType(circleType);
					circleInfo.setLabels(labels);
					circleInfo.setAlbumId(c.getString(albumColumnIndex));
					circleInfo.setCreateTime(c.getString(createTimeColumnIndex));
					circleInfo.setDescription(c
							.getString(descriptionColumnIndex));
					circleInfo.setFemaleAmount(c
							.getInt(femaleAmountColumnIndex));
					circleInfo.setMaleAmount(c.getInt(maleAmountColumnIndex));
					circleInfo.setLevel(c.getInt(levelColumnIndex));
					circleInfo.setLevelName(c.getString(levelNameColumnIndex));
					circleInfo.setIsAllowAddPhoto(c
							.getInt(allowAddPhotoColumnIndex));
					circleInfo.setLocationName(c
							.getString(locationNameColumnIndex));
					circleInfo.setLatitude(c.getDouble(latitudeColumnIndex));
					circleInfo.setLongitude(c.getDouble(longitudeColumnIndex));
					circleInfo.setDistance(c.getString(distanceColumnIndex));
					circleInfo.setFounderName(c
							.getString(founderNameColumnIndex));
					circleInfo.setWebUrl(c.getString(webURLColumnIndex));
					circleInfo
							.setAlbumUpdateDate(c.getLong(albumUpdateDateIndex));
					circleInfo.setLocation_visible(c
							.getInt(circleVisibleIndex));
					circleInfo.setMember_visible(c.getInt(memberVisibleIndex));

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return circleInfo;
	}

	/**
	 * 插入圈子数据
	 * 
	 * @param context
	 * @param userID
	 * @param circleInfo
	 * @return
	 */
	public static boolean insertCircle(Context context, String userID,
			CircleInfo circleInfo) {
		boolean flag = false;
		// The insertGroup result is overwritten at once. Success is decided by whether
		// ContactGroupDao then reports the user in the group.
		flag = ContactGroupDao.insertGroup(context, userID, circleInfo,
				circleInfo.getMembers());
		flag = ContactGroupDao.isUserInGroup(context, userID,
				circleInfo.getGroupId());

		if (flag) {
			try {
				// A null URI from insert turns the result to false. An exception here is printed,
				// and the membership result is returned unchanged.
				Uri result = context.getContentResolver().insert(
						new CircleProvider().getContentUri(context),
						buildValues(userID, circleInfo));
				if (result != null) {
					// The cache, type and labels are written only after the circle row has been
					// inserted, so a failed row insert leaves all three untouched.
					CircleDataCache.addCircle(circleInfo.getGroupId(), userID);
					if (!(circleInfo.getCircleType() == null)) {
						insertOrUpdateCircleType(context,
								circleInfo.getCircleType());
					}
					if (circleInfo.getLabels() != null
							&& circleInfo.getLabels().size() > 0) {
						updateCircleLabels(context, circleInfo.getLabels());
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * 查出用户的所有圈子对象
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<CircleInfo> getCircles(Context context, String userId) {
		// Returns null, not an empty list, when the user has no type-1 groups. A group with no
		// circle row keeps only its group fields.
		List<GroupInfo> groups = ContactGroupDao
				.listGroupsByType(context, userId, 1);

		if (groups == null || groups.size() <= 0) {
			return null;
		}

		List<CircleInfo> circlesList = new ArrayList<CircleInfo>();
		HashMap<String, CircleInfo> circleHashMap = new HashMap<String, CircleInfo>();

		for (GroupInfo g : groups) {
			CircleInfo circleInfo = new CircleInfo();
			circleInfo.setFounderId(g.getFounderId());
			circleInfo.setGroupType(g.getGroupType());
			circleInfo.setGroupId(g.getGroupId());
			circleInfo.setName(g.getName());
			circleInfo.setPortraitThumbnailUrl(g.getPortraitThumbnailUrl());
			circleInfo.setPortraitUrl(g.getPortraitUrl());
			circleInfo.setUpdateTime(g.getUpdateTime());
			circleInfo.setGroupExtendsType(g.getGroupExtendsType());
			circleInfo.setIsAllowAddMember(g.getIsAllowAddMember());
			circleInfo.setIsMessageNotify(g.getIsMessageNotify());
			circleInfo.setMemberCount(g.getMemberCount());
			// The map lets each circle row find its CircleInfo by GROUPID. The list keeps the
			// group order from ContactGroupDao.
			circleHashMap.put(g.getGroupId(), circleInfo);
			circlesList.add(circleInfo);
		}

		Cursor c = null;
		String selection = "USERID = ? ";
		String[] selectionArgs = { userId };
		try {
			c = context.getContentResolver().query(
					new CircleProvider().getContentUri(context),
					CIRCLE_PROJECTION, selection, selectionArgs, null);
			if (c != null && c.getCount() > 0) {
				CircleType circleType = new CircleType();
				// This one empty list is given to every circle below, so all returned circles
				// share one labels instance. Type and visibility are not read in this method.
				ArrayList<CircleLabel> labels = new ArrayList<CircleLabel>();
				int albumColumnIndex = c
						.getColumnIndex("ALBUMID");
				int createTimeColumnIndex = c
						.getColumnIndex("CREATETIME");
				int descriptionColumnIndex = c
						.getColumnIndex("DESCRIPTION");
				int femaleAmountColumnIndex = c
						.getColumnIndex("FEMALEAMOUNT");
				int maleAmountColumnIndex = c
						.getColumnIndex("MALEAMOUNT");
				int levelColumnIndex = c
						.getColumnIndex("LEVEL");
				int levelNameColumnIndex = c
						.getColumnIndex("LEVELNAME");
				int allowAddPhotoColumnIndex = c
						.getColumnIndex("ISALLOWADDPHOTO");
				int locationNameColumnIndex = c
						.getColumnIndex("LOCATION");
				int distanceColumnIndex = c
						.getColumnIndex("DISTANCE");
				int longitudeColumnIndex = c.getColumnIndex("LONGITUDE");
				int latitudeColumnIndex = c.getColumnIndex("LATITUDE");
				int groupIDColumnIndex = c
						.getColumnIndex("GROUPID");
				int founderNameColumnIndex = c
						.getColumnIndex("FOUNDERNAME");
				int webURLColumnIndex = c
						.getColumnIndex("WEBURL");
				int albumUpdateDateIndex = c
						.getColumnIndex("ALBUM_UPDATE_DATE");

				c.moveToFirst();

				do {
					String circleIDString = c.getString(groupIDColumnIndex);
					// A circle row whose GROUPID has no type-1 group gives null here. The
					// exception that follows is caught below and makes the whole method return
					// null.
					CircleInfo circleInfo = circleHashMap.get(circleIDString);
					circleInfo.setLabels(labels);
					circleInfo.setAlbumId(c.getString(albumColumnIndex));
					circleInfo.setCreateTime(c.getString(createTimeColumnIndex));
					circleInfo.setDescription(c
							.getString(descriptionColumnIndex));
					circleInfo.setFemaleAmount(c
							.getInt(femaleAmountColumnIndex));
					circleInfo.setMaleAmount(c.getInt(maleAmountColumnIndex));
					circleInfo.setLevel(c.getInt(levelColumnIndex));
					circleInfo.setLevelName(c.getString(levelNameColumnIndex));
					circleInfo.setIsAllowAddPhoto(c
							.getInt(allowAddPhotoColumnIndex));
					circleInfo.setLocationName(c
							.getString(locationNameColumnIndex));
					circleInfo.setLatitude(c.getDouble(latitudeColumnIndex));
					circleInfo.setLongitude(c.getDouble(longitudeColumnIndex));
					circleInfo.setDistance(c.getString(distanceColumnIndex));
					circleInfo.setFounderName(c
							.getString(founderNameColumnIndex));
					circleInfo.setWebUrl(c.getString(webURLColumnIndex));
					circleInfo
							.setAlbumUpdateDate(c.getLong(albumUpdateDateIndex));

				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return circlesList;
	}

	/**
	 * 查出用户的所有免打扰圈子GROUPID
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<String> getCirclesIDNoNotify(Context context,
			String userId) {
		// Never returns null. A null or empty circle list from getCirclesNoNotify becomes an empty
		// list.
		List<String> circlesList = new ArrayList<String>();
		List<CircleInfo> tmpCircleList = getCirclesNoNotify(context, userId);
		if (tmpCircleList != null && !tmpCircleList.isEmpty()) {
			for (CircleInfo circleinfo : tmpCircleList) {
				circlesList.add(circleinfo.getGroupId());
			}
		}
		return circlesList;
	}

	/**
	 * 查出用户的所有免打扰的圈子对象
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<CircleInfo> getCirclesNoNotify(Context context,
			String userId) {
		// Returns null when the user has no type-1 groups. It returns an empty list when groups
		// exist but all have notification turned on.
		List<GroupInfo> groups = ContactGroupDao
				.listGroupsByType(context, userId, 1);

		if (groups == null || groups.size() <= 0) {
			return null;
		}

		List<CircleInfo> circlesList = new ArrayList<CircleInfo>();
		HashMap<String, CircleInfo> circleHashMap = new HashMap<String, CircleInfo>();

		for (GroupInfo g : groups) {
			// A group is treated as do-not-disturb when its notify value is zero or below.
			if (g.getIsMessageNotify() <= 0) {
				CircleInfo circleInfo = new CircleInfo();
				circleInfo.setFounderId(g.getFounderId());
				circleInfo.setGroupType(g.getGroupType());
				circleInfo.setGroupId(g.getGroupId());
				circleInfo.setName(g.getName());
				circleInfo.setPortraitThumbnailUrl(g.getPortraitThumbnailUrl());
				circleInfo.setPortraitUrl(g.getPortraitUrl());
				circleInfo.setUpdateTime(g.getUpdateTime());
				circleInfo.setGroupExtendsType(g.getGroupExtendsType());
				circleInfo.setIsAllowAddMember(g.getIsAllowAddMember());
				circleInfo.setIsMessageNotify(g.getIsMessageNotify());
				circleInfo.setMemberCount(g.getMemberCount());
				circleHashMap.put(g.getGroupId(), circleInfo);
				circlesList.add(circleInfo);
			}
		}

		Cursor c = null;
		String selection = "USERID = ? ";
		String[] selectionArgs = { userId };
		try {
			c = context.getContentResolver().query(
					new CircleProvider().getContentUri(context),
					CIRCLE_PROJECTION, selection, selectionArgs, null);
			if (c != null && c.getCount() > 0) {
				CircleType circleType = new CircleType();
				ArrayList<CircleLabel> labels = new ArrayList<CircleLabel>();
				int albumColumnIndex = c
						.getColumnIndex("ALBUMID");
				int createTimeColumnIndex = c
						.getColumnIndex("CREATETIME");
				int descriptionColumnIndex = c
						.getColumnIndex("DESCRIPTION");
				int femaleAmountColumnIndex = c
						.getColumnIndex("FEMALEAMOUNT");
				int maleAmountColumnIndex = c
						.getColumnIndex("MALEAMOUNT");
				int levelColumnIndex = c
						.getColumnIndex("LEVEL");
				int levelNameColumnIndex = c
						.getColumnIndex("LEVELNAME");
				int allowAddPhotoColumnIndex = c
						.getColumnIndex("ISALLOWADDPHOTO");
				int locationNameColumnIndex = c
						.getColumnIndex("LOCATION");
				int distanceColumnIndex = c
						.getColumnIndex("DISTANCE");
				int longitudeColumnIndex = c.getColumnIndex("LONGITUDE");
				int latitudeColumnIndex = c.getColumnIndex("LATITUDE");
				int groupIDColumnIndex = c
						.getColumnIndex("GROUPID");
				int founderNameColumnIndex = c
						.getColumnIndex("FOUNDERNAME");
				int webURLColumnIndex = c
						.getColumnIndex("WEBURL");
				int albumUpdateDateIndex = c
						.getColumnIndex("ALBUM_UPDATE_DATE");

				c.moveToFirst();

				do {
					String circleIDString = c.getString(groupIDColumnIndex);
					// Circle rows of notifying circles have no map entry, so the lookup yields
					// null for them. Those rows are skipped.
					CircleInfo circleInfo = circleHashMap.get(circleIDString);
					if (circleInfo == null) {
						// In a do-while loop, continue jumps to the moveToNext() condition, so
						// skipping a row still advances the cursor.
						continue;
					}
					circleInfo.setLabels(labels);
					circleInfo.setAlbumId(c.getString(albumColumnIndex));
					circleInfo.setCreateTime(c.getString(createTimeColumnIndex));
					circleInfo.setDescription(c
							.getString(descriptionColumnIndex));
					circleInfo.setFemaleAmount(c
							.getInt(femaleAmountColumnIndex));
					circleInfo.setMaleAmount(c.getInt(maleAmountColumnIndex));
					circleInfo.setLevel(c.getInt(levelColumnIndex));
					circleInfo.setLevelName(c.getString(levelNameColumnIndex));
					circleInfo.setIsAllowAddPhoto(c
							.getInt(allowAddPhotoColumnIndex));
					circleInfo.setLocationName(c
							.getString(locationNameColumnIndex));
					circleInfo.setLatitude(c.getDouble(latitudeColumnIndex));
					circleInfo.setLongitude(c.getDouble(longitudeColumnIndex));
					circleInfo.setDistance(c.getString(distanceColumnIndex));
					circleInfo.setFounderName(c
							.getString(founderNameColumnIndex));
					circleInfo.setWebUrl(c.getString(webURLColumnIndex));
					circleInfo
							.setAlbumUpdateDate(c.getLong(albumUpdateDateIndex));

				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return circlesList;
	}

	/**
	 * 储存系统推荐组群类型列表
	 * 
	 * @param context
	 * @param circleTypeList
	 * @return
	 */
	public static boolean setSystemCircleTypes(Context context,
			List<CircleType> circleTypeList) {

		// All types go under one preference key, "systemCicleType", shared by every user. Each
		// entry stores the keys icon, bg, name and id. A null list or a JSON error is caught and
		// gives false. Otherwise the result is whatever setString returns.
		boolean isSuccess = false;
		PreferenceHelper ph = new PreferenceHelper(context);
		JSONArray circles = new JSONArray();
		try {
			for (CircleType c : circleTypeList) {

				JSONObject circleInfo = new JSONObject();

				circleInfo.put("icon", c.getTypeIcon());
				circleInfo.put("bg", c.getTypeBgUrl());
				circleInfo.put("name", c.getTypeName());
				circleInfo.put("id", c.getTypeId());

				circles.put(circleInfo);
			}

			isSuccess = ph.setString("systemCicleType", circles.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 读取系统推荐组群类型列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<CircleType> getSystemCircleTypes(Context context) {

		// Reads back the list written by setSystemCircleTypes. When the stored text is missing or
		// is not a JSON array, parsing throws and an empty list is returned.
		List<CircleType> circleTypes;
		PreferenceHelper ph = new PreferenceHelper(context);

		circleTypes = new ArrayList<CircleType>();

		try {

			String circleTypeString = ph.getString("systemCicleType", "");
			JSONArray circleTypeJSONArray = new JSONArray(circleTypeString);

			CircleType ct = new CircleType();
			for (int index = 0; index < circleTypeJSONArray.length(); index++) {

				// An element that fails to parse stops the loop, and types parsed before it stay
				// in the result. groupId is never set on these types.
				JSONObject CricleTypeJSONObject = (JSONObject) circleTypeJSONArray
						.get(index);
				ct = new CircleType();

				ct.setTypeIcon(CricleTypeJSONObject.getString("icon"));
				ct.setTypeBgUrl(CricleTypeJSONObject.getString("bg"));
				ct.setTypeName(CricleTypeJSONObject
						.getString("name"));
				ct.setTypeId(CricleTypeJSONObject
						.getString("id"));

				circleTypes.add(ct);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return circleTypes;
	}

	/**
	 * 根据groupID查询圈子对象类型
	 * 
	 * @param context
	 * @param groupID
	 * @return
	 */
	public static CircleType getCircleTypebyCircleId(Context context,
			String groupID) {
		// Returns null for an empty id, for no matching row, or when the query throws. Only the
		// first row is used, and groupId is copied from the argument rather than read from the
		// cursor.
		if (TextUtils.isEmpty(groupID)) {
			return null;
		}

		String[] projection = { "GROUPID",
				"TYPEID",
				"TYPE_BG_URL",
				"TYPEICON",
				"TYPENAME" };
		String selection = "GROUPID = ? ";
		String[] selectionArgs = { groupID };
		CircleType circleType = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					new CircleTypeProvider().getContentUri(context),
					projection, selection, selectionArgs, null);
			if (c != null && c.getCount() > 0) {
				int typeidColumnIndex = c
						.getColumnIndex("TYPEID");
				int iconColumnIndex = c
						.getColumnIndex("TYPEICON");
				int nameColumnIndex = c
						.getColumnIndex("TYPENAME");
				int typeBgColumnIndex = c
						.getColumnIndex("TYPE_BG_URL");
				if (c.moveToFirst()) {
					circleType = new CircleType();
					circleType.setTypeIcon(c.getString(iconColumnIndex));
					circleType.setTypeBgUrl(c.getString(typeBgColumnIndex));
					circleType.setTypeId(c.getString(typeidColumnIndex));
					circleType.setGroupId(groupID);
					circleType.setTypeName(c.getString(nameColumnIndex));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return circleType;
	}

	/**
	 * Looks up the type row by the type's groupId and inserts one if none is found, otherwise
	 * updates it. A null groupId makes the lookup return null, so that case always takes the
	 * insert path.
	 */
	public static boolean insertOrUpdateCircleType(Context context,
			CircleType circleType) {
		boolean isSuccess = false;
		if (getCircleTypebyCircleId(context, circleType.getGroupId()) == null) {
			ContentValues values = new ContentValues();
			try {

				values.put("GROUPID",
						circleType.getGroupId());
				values.put("TYPEICON", circleType.getTypeIcon());
				values.put("TYPEID", circleType.getTypeId());
				values.put("TYPE_BG_URL",
						circleType.getTypeBgUrl());
				values.put("TYPENAME", circleType.getTypeName());
				Uri result = context.getContentResolver().insert(
						new CircleTypeProvider().getContentUri(context),
						values);
				isSuccess = result == null ? false : true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 更新数据
			ContentValues values = new ContentValues();
			try {

				String selection = "GROUPID = ? ";
				String[] selectionArgs = { circleType.getGroupId() };
				values.put("GROUPID",
						circleType.getGroupId());
				values.put("TYPEICON", circleType.getTypeIcon());
				values.put("TYPEID", circleType.getTypeId());
				values.put("TYPENAME", circleType.getTypeName());
				values.put("TYPE_BG_URL",
						circleType.getTypeBgUrl());
				int number = context.getContentResolver().update(
						new CircleTypeProvider().getContentUri(context),
						values, selection, selectionArgs);

				// An update counts as a success only when at least one row matched the GROUPID.
				isSuccess = number > 0 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * 储存系统圈子标签列表
	 * 
	 * @param context
	 * @param circleLabelList
	 * @param userid
	 * @return
	 */
	public static boolean setSystemCircleLabels(Context context,
			List<CircleLabel> circleLabelList, String userid) {

		// The key gets the user id added after "systemCicleLabels", so each user has a separate
		// label list, unlike the types and recommended labels. Entries store id and name only.
		boolean isSuccess = false;
		PreferenceHelper ph = new PreferenceHelper(context);
		try {
			JSONArray circleLabels = new JSONArray();
			for (CircleLabel c : circleLabelList) {

				JSONObject labelInfo = new JSONObject();
				labelInfo.put("id", c.getLabelId());
				labelInfo.put("name", c.getLabelName());

				circleLabels.put(labelInfo);
			}

			isSuccess = ph.setString("systemCicleLabels" + userid,
					circleLabels.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 储存推荐默认圈子标签列表
	 * 
	 * @param context
	 * @param circleLabelList
	 * @return
	 */
	public static boolean setRecommendCircleLabels(Context context,
			List<CircleLabel> circleLabelList) {

		// Recommended labels go under one shared key, "systemrCommendCicleLabels", without a user
		// id, in the same id and name JSON shape.
		boolean isSuccess = false;
		PreferenceHelper ph = new PreferenceHelper(context);
		try {
			JSONArray circleLabels = new JSONArray();

			for (CircleLabel c : circleLabelList) {

				JSONObject labelInfo = new JSONObject();
				labelInfo.put("id", c.getLabelId());
				labelInfo.put("name", c.getLabelName());

				circleLabels.put(labelInfo);
			}

			isSuccess = ph.setString("systemrCommendCicleLabels",
					circleLabels.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 获取推荐默认圈子标签列表
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<CircleLabel> getRecommendCircleLabels(
			Context context) {

		// When the stored text is missing or not a JSON array, an empty list is returned. If an
		// element fails midway, the labels parsed before it are kept but setLabelBGColors is not
		// called, so they get no background colours.
		PreferenceHelper ph = new PreferenceHelper(context);
		ArrayList<CircleLabel> labelListDatas = new ArrayList<CircleLabel>();
		try {
			String circleLabelString = ph.getString(
					"systemrCommendCicleLabels", "");
			JSONArray circleLabelJSONArray = new JSONArray(circleLabelString);

			CircleLabel labelObject;
			for (int index = 0; index < circleLabelJSONArray.length(); index++) {

				JSONObject labelJSONObject = (JSONObject) circleLabelJSONArray
						.get(index);
				labelObject = new CircleLabel();
				labelObject.setLabelId(labelJSONObject.getString("id"));
				labelObject.setLabelName(labelJSONObject.getString("name"));

				labelListDatas.add(labelObject);
			}

			// Colours are assigned only after every element has parsed. How they map onto labels
			// is up to CircleLabel.setLabelBGColors.
			CircleLabel.setLabelBGColors(labelListDatas,
					ColorUtils.getRandomColors());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return labelListDatas;
	}

	/**
	 * 获取系统圈子标签列表
	 * 
	 * @param context
	 * @param userid
	 * @return
	 */
	public static ArrayList<CircleLabel> getSystemCircleLabels(Context context,
			String userid) {

		// Same parsing as getRecommendCircleLabels, but it reads the per-user key written by
		// setSystemCircleLabels.
		PreferenceHelper ph = new PreferenceHelper(context);
		ArrayList<CircleLabel> labelListDatas = new ArrayList<CircleLabel>();
		try {
			String circleLabelString = ph.getString("systemCicleLabels"
					+ userid, "");
			JSONArray circleLabelJSONArray = new JSONArray(circleLabelString);

			CircleLabel labelObject;
			for (int index = 0; index < circleLabelJSONArray.length(); index++) {

				JSONObject labelJSONObject = (JSONObject) circleLabelJSONArray
						.get(index);
				labelObject = new CircleLabel();
				labelObject.setLabelId(labelJSONObject.getString("id"));
				labelObject.setLabelName(labelJSONObject.getString("name"));

				labelListDatas.add(labelObject);
			}

			CircleLabel.setLabelBGColors(labelListDatas,
					ColorUtils.getRandomColors());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return labelListDatas;
	}

	/**
	 * Reads ISALLOWADD from the GroupInfoProvider row for this member and circle. It returns true
	 * only for the exact text "1".
	 */
	public static final boolean isAllowMember(Context context, String memberId,
			String circleId) {
		boolean is = false;
		Cursor c = null;

		try {
			String[] projection = new String[] { "GROUPID", "USERID",
					"ISALLOWADD" };
			String selection = "USERID=? AND GROUPID=? ";
			c = context.getContentResolver().query(
					new GroupInfoProvider().getContentUri(context), projection,
					selection, new String[] { memberId, circleId }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					int max = c.getColumnIndex("ISALLOWADD");
					// A null ISALLOWADD value throws here. The exception is caught and the method
					// returns false. Returning from inside the try still runs the finally block,
					// so the cursor is closed.
					if (c.getString(max).equals("1")) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return is;
	}

	/**
	 * 根据circleId判断圈子标签是否存在
	 * 
	 * @param context
	 * @param circleID
	 * @return
	 */
	public static boolean isCircleLabelExistbyCircleId(Context context,
			String circleID) {
		// True when any label row exists for the GROUPID. A null cursor or an exception gives
		// false.
		boolean flag = false;
		String[] projection = { "GROUPID" };
		String selection = "GROUPID = ? ";
		String[] selectionArgs = { circleID };

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					new CircleLabelProvider().getContentUri(context),
					projection, selection, selectionArgs, null);
			if (c != null) {
				flag = c.getCount() > 0 ? true : false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * 根据circleId查询圈子标签列表
	 * 
	 * @param context
	 * @param groupID
	 * @return
	 */
	public static List<CircleLabel> getCircleLabelListbyCircleId(
			Context context, String groupID) {
		// Returns null, not an empty list, when the circle has no labels or the query fails.
		// getCirclesByCircleId passes that null straight to setLabels.
		String[] projection = { "GROUPID",
				"LABELID",
				"LABELNAME" };
		String selection = "GROUPID = ? ";
		String[] selectionArgs = { groupID };
		List<CircleLabel> circleLabels = null;

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					new CircleLabelProvider().getContentUri(context),
					projection, selection, selectionArgs, null);
			if (c != null && c.getCount() > 0) {
				int labelIdColumnIndex = c
						.getColumnIndex("LABELID");
				int labelNameColumnIndex = c
						.getColumnIndex("LABELNAME");
				c.moveToFirst();
				circleLabels = new ArrayList<CircleLabel>();
				do {

					CircleLabel circleLabel = new CircleLabel();
					circleLabel.setLabelId(c.getString(labelIdColumnIndex));
					circleLabel.setCircleId(groupID);
					circleLabel.setLabelName(c.getString(labelNameColumnIndex));
					circleLabels.add(circleLabel);
				} while (c.moveToNext());

			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return circleLabels;
	}

	/**
	 * 圈子标签新增
	 * 
	 * @param context
	 * @param circleLabel
	 * @return
	 */
	public static boolean insertCircleLabels(Context context,
			List<CircleLabel> circleLabel) {
		boolean flag = false;
		// The first label's circle id stands for the whole list, so every label must carry the
		// same circle id. An empty list throws here, and the exception is not caught.
		if (!isCircleLabelExistbyCircleId(context, circleLabel.get(0)
				.getCircleId())) {
			// Labels are added only when the circle has none yet. If any exist, nothing is written
			// and false is returned, which is why updateCircleLabels deletes first.
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentValues values = null;
			Uri uri = new CircleLabelProvider().getContentUri(context);

			for (CircleLabel cl : circleLabel) {
				values = new ContentValues();
				values.put("GROUPID", cl.getCircleId());
				values.put("LABELID", cl.getLabelId());
				values.put("LABELNAME",
						cl.getLabelName());

				operations.add(ContentProviderOperation.newInsert(uri)
						.withValues(values).build());
			}
			try {

				ContentResolver resolver = context.getContentResolver();
				new CircleLabelProvider();
				String endString = context.getString(R.id.authority_contact);
				// All inserts go in one applyBatch call on the authority read from resources. Any
				// non-empty result array counts as success.
				ContentProviderResult[] cplist = resolver.applyBatch(
						endString, operations);
				if (cplist != null && cplist.length > 0) {
					flag = true;
				} else {
					flag = false;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		return flag;
	}

	/**
	 * 删圈子标签对应的对象
	 * 
	 * @param context
	 * @param circle
	 * @return
	 */
	public static boolean deleteCircleLabels(Context context, String circle) {

		boolean flag = false;
		String selection = "GROUPID =?";
		String[] selctionArgs = { circle };
		// Deletes every label row for the circle when at least one exists. flag is never changed,
		// so this method returns false on every path.
		if (isCircleLabelExistbyCircleId(context, circle)) {

			try {

				Uri uri = new CircleLabelProvider().getContentUri(context);
				context.getContentResolver().delete(uri, selection, selctionArgs);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return flag;
	}

	/**
	 * 更新圈子标签对应的对象
	 * 
	 * @param context
	 * @param circleLabel
	 * @return
	 */
	public static boolean updateCircleLabels(Context context,
			List<CircleLabel> circleLabel) {
		boolean flag = false;
		// The delete must run first, because insertCircleLabels skips the insert while label rows
		// exist. If the delete fails, the new labels are not written and false is returned.
		deleteCircleLabels(context, circleLabel.get(0).getCircleId());
		flag = insertCircleLabels(context, circleLabel);
		return flag;
	}

}
