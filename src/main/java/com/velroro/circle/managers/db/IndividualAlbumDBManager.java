/*
 * Static persistence helpers for MsgDetailInfo records stored through IndividualAlbumDataAdapter.
 * Each call builds a new adapter and delegates to DBCoreUtil, returning its boolean or a cast
 * model, and no state is kept between calls. Each plain/WithoutTransaction pair differs only in
 * the true or false transaction flag it passes. The personal-publish save is the one path that
 * builds a typed BaseDBModle array and calls an int overload instead of the boolean one.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.managers.db.adapter.IndividualAlbumDataAdapter;
import com.velroro.core.db.DBCoreUtil;
import com.velroro.core.db.modle.BaseDBModle;

import java.util.ArrayList;
import java.util.List;

public class IndividualAlbumDBManager {

	public static boolean save(Context context, MsgDetailInfo msgDetail) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.save(context, dataAdapter, msgDetail);
	}

	/**
	 * A null list throws NullPointerException at toArray. saveOrUpdateAll and updateAll instead
	 * return false for a null list.
	 */
	public static boolean saveAll(Context context,
			List<MsgDetailInfo> msgDetails) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.saveAll(context, dataAdapter,
				msgDetails.toArray(), true);
	}
	
	/**
	 * Same call as saveAll but with flag false, so a null list also fails at toArray.
	 */
	public static boolean saveAllWithoutTransaction(Context context,
			List<MsgDetailInfo> msgDetails) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.saveAll(context, dataAdapter,
				msgDetails.toArray(), false);
	}
	
	public static boolean saveOrUpdate(Context context, MsgDetailInfo msgDetail) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.saveOrUpdate(context, dataAdapter, msgDetail);
	}
	
	/**
	 * Passes two models, one named for selection and one for result, to DBCoreUtil's two-model
	 * saveOrUpdate. The one-model overload above passes a single instance.
	 */
	public static boolean saveOrUpdate(Context context, MsgDetailInfo selectMsgDetail, MsgDetailInfo resultMsgDetail) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.saveOrUpdate(context, dataAdapter, selectMsgDetail, resultMsgDetail);
	}
	
	/**
	 * A null list returns false with no database call. Otherwise the whole list goes to DBCoreUtil
	 * in one call with flag true.
	 */
	public static boolean saveOrUpdateAll(Context context, List<MsgDetailInfo> msgDetails) {
		boolean result = false;
		IndividualAlbumDataAdapter dataAdapter;
		if(msgDetails == null) {
			result = false;
		} else {
			dataAdapter = new IndividualAlbumDataAdapter();
			result = DBCoreUtil.saveOrUpdateAll(context, dataAdapter, msgDetails.toArray(), true);
		}
		return result;
	}
	
	/**
	 * Saves or updates the details of personal publishes, passing mode 1 to the core save.
	 */
	public static boolean saveOrUpdateAllForPersonalPulish(Context context, List<MsgDetailInfo> msgDetails) {
		boolean result = false;
		IndividualAlbumDataAdapter dataAdapter;
		if(msgDetails == null) {
			result = false;
		} else {
			dataAdapter = new IndividualAlbumDataAdapter();
			// Copies the list into a BaseDBModle array of exactly its size, keeping list order,
			// instead of using the Object array that toArray gives. For three items, index fills
			// 0, 1 and 2 and ends at 3, which equals the array length.
			BaseDBModle[] objArr = new BaseDBModle[msgDetails.size()];
			int index = 0;
			for(MsgDetailInfo msgDetailInfo: msgDetails) {
				objArr[index] = msgDetailInfo;
				index ++;
			}
			// Calls DBCoreUtil's int overload rather than the boolean one used by every other bulk
			// save here.
			result = DBCoreUtil.saveOrUpdateAll(context, dataAdapter, objArr, 1);
		}
		return result;
	}

	public static boolean delete(Context context, MsgDetailInfo msgDetail) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, msgDetail);
	}

	public static boolean delete(Context context, String where, String[] selectionArgs) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, true);
	}

	public static boolean deleteWithoutTransaction(Context context, String where, String[] selectionArgs) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, false);
	}
	
	public static boolean deleteAll(Context context) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.deleteAll(context, dataAdapter);
	}

	public static boolean update(Context context, MsgDetailInfo msgDetail) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, msgDetail);
	}
	
	/**
	 * Passes the model with where, selectionArgs and flag true. updateWithoutTransaction makes the
	 * same call with false, and the two-argument update passes the model alone.
	 */
	public static boolean update(Context context, MsgDetailInfo msgDetail, String where, String[] selectionArgs) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, msgDetail, where, selectionArgs, true);
	}
	
	public static boolean updateWithoutTransaction(Context context, MsgDetailInfo msgDetail, String where, String[] selectionArgs) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, msgDetail, where, selectionArgs, false);
	}
	
	public static boolean updateAll(Context context, List<MsgDetailInfo> msgDetails) {
		boolean result = false;
		IndividualAlbumDataAdapter dataAdapter;
		if(msgDetails == null) {
			result = false;
		} else {
			dataAdapter = new IndividualAlbumDataAdapter();
			result = DBCoreUtil.updateAll(context, dataAdapter, msgDetails.toArray(), true);
		}
		return result;
	}
	
	/**
	 * A null list gives false; otherwise there is one updateAll call with flag false.
	 */
	public static boolean updateAllWithoutTransaction(Context context, List<MsgDetailInfo> msgDetails) {
		boolean result = false;
		IndividualAlbumDataAdapter dataAdapter;
		if(msgDetails != null) {
			dataAdapter = new IndividualAlbumDataAdapter();
			result = DBCoreUtil.updateAll(context, dataAdapter, msgDetails.toArray(), false);
		}
		return result;
	}

	/**
	 * The where string and selectionArgs go to DBCoreUtil unchanged. A null result casts to null,
	 * so callers must check for it.
	 */
	public static MsgDetailInfo find(Context context, String where, String[] selectionArgs) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		return (MsgDetailInfo) DBCoreUtil.findModle(context, dataAdapter, where, selectionArgs);
	}
	
	/**
	 * Never returns null. If DBCoreUtil yields null the new list stays empty; otherwise each
	 * element is cast to MsgDetailInfo in returned order.
	 */
	public static List<MsgDetailInfo> findAll(Context context, String selection, String[] selectionArgs, String sortOrder) {
		IndividualAlbumDataAdapter dataAdapter = new IndividualAlbumDataAdapter();
		List<MsgDetailInfo> resultList = new ArrayList<MsgDetailInfo>();
		List<Object> modles = DBCoreUtil.findAllModle(context, dataAdapter, selection, selectionArgs, sortOrder);
		if (modles != null) {
			for (Object obj : modles) {
				resultList.add((MsgDetailInfo) obj);
			}
		}
		return resultList;
	}

	/**
	 * Any Exception is printed and reported as false, so a caller cannot tell a failure from a
	 * missing record.
	 */
	public static boolean isExist(Context context, MsgDetailInfo msgDetail) {
		boolean result = false;
		try {
			result = DBCoreUtil.isExist(
					context, new IndividualAlbumDataAdapter(), msgDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
