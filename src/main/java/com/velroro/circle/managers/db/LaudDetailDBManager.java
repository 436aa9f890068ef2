/*
 * Static persistence helpers for LaudDetailInfo records. Each method creates a fresh
 * LaudDetailDataAdapter and delegates to DBCoreUtil, so calls share no state and can run in any
 * order. Each plain/WithoutTransaction pair differs only in passing true or false as the
 * transaction flag. The bulk methods hand DBCoreUtil the list as the Object array from toArray.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.managers.db.adapter.LaudDetailDataAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class LaudDetailDBManager {

	public static boolean save(Context context, LaudDetailInfo laudInfo) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.save(context, dataAdapter, laudInfo);
	}

	/**
	 * A null list throws NullPointerException at toArray. saveOrUpdateAll and updateAll return
	 * false for a null list instead.
	 */
	public static boolean saveAll(Context context,
			List<LaudDetailInfo> msgDetails) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.saveAll(context, dataAdapter, msgDetails.toArray(),
				true);
	}
	
	/**
	 * Same as saveAll but passes false, so a null list also fails at toArray.
	 */
	public static boolean saveAllWithoutTransaction(Context context,
			List<LaudDetailInfo> laudInfos) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.saveAll(context, dataAdapter, laudInfos.toArray(),
				false);
	}
	
	public static boolean saveOrUpdate(Context context, LaudDetailInfo laudInfo) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.saveOrUpdate(context, dataAdapter, laudInfo);
	}
	
	/**
	 * A null list returns false without a database call. Otherwise one call with flag true covers
	 * the whole list.
	 */
	public static boolean saveOrUpdateAll(Context context, List<LaudDetailInfo> laudInfos) {
		boolean result = false;
		LaudDetailDataAdapter dataAdapter;
		if(laudInfos == null) {
			result = false;
		} else {
			dataAdapter = new LaudDetailDataAdapter();
			result = DBCoreUtil.saveOrUpdateAll(context, dataAdapter, laudInfos.toArray(), true);
		}
		return result;
	}

	public static boolean delete(Context context, LaudDetailInfo laudInfo) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, laudInfo);
	}

	/**
	 * where and selectionArgs are passed on unchanged with flag true. deleteWithoutTransaction
	 * passes false.
	 */
	public static boolean delete(Context context, String where, String[] selectionArgs) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, true);
	}

	public static boolean deleteWithoutTransaction(Context context, String where, String[] selectionArgs) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, false);
	}
	
	public static boolean deleteAll(Context context) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.deleteAll(context, dataAdapter);
	}

	public static boolean update(Context context, LaudDetailInfo laudInfo) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, laudInfo);
	}
	
	/**
	 * The two-argument update passes only the model. This form adds where, selectionArgs and flag
	 * true, and updateWithoutTransaction repeats it with false.
	 */
	public static boolean update(Context context, LaudDetailInfo laudInfo, String where, String[] selectionArgs) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, laudInfo, where, selectionArgs, true);
	}
	
	public static boolean updateWithoutTransaction(Context context, LaudDetailInfo laudInfo, String where, String[] selectionArgs) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, laudInfo, where, selectionArgs, false);
	}
	
	public static boolean updateAll(Context context, List<LaudDetailInfo> laudInfos) {
		boolean result = false;
		LaudDetailDataAdapter dataAdapter;
		if(laudInfos == null) {
			result = false;
		} else {
			dataAdapter = new LaudDetailDataAdapter();
			result = DBCoreUtil.updateAll(context, dataAdapter, laudInfos.toArray(), true);
		}
		return result;
	}
	
	/**
	 * A null list gives false; otherwise there is a single updateAll call with flag false.
	 */
	public static boolean updateAllWithoutTransaction(Context context, List<LaudDetailInfo> laudInfos) {
		boolean result = false;
		LaudDetailDataAdapter dataAdapter;
		if(laudInfos != null) {
			dataAdapter = new LaudDetailDataAdapter();
			result = DBCoreUtil.updateAll(context, dataAdapter, laudInfos.toArray(), false);
		}
		return result;
	}

	/**
	 * Casts DBCoreUtil's single model to LaudDetailInfo. A null result stays null.
	 */
	public static LaudDetailInfo find(Context context, String where, String[] selectionArgs) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		return (LaudDetailInfo) DBCoreUtil.findModle(context, dataAdapter, where, selectionArgs);
	}
	
	/**
	 * Always returns a non-null list. It stays empty when DBCoreUtil yields null; otherwise each
	 * element is cast to LaudDetailInfo in returned order.
	 */
	public static List<LaudDetailInfo> findAll(Context context, String selection, String[] selectionArgs, String sortOrder) {
		LaudDetailDataAdapter dataAdapter = new LaudDetailDataAdapter();
		List<LaudDetailInfo> resultList = new ArrayList<LaudDetailInfo>();
		List<Object> modles = DBCoreUtil.findAllModle(context, dataAdapter, selection, selectionArgs, sortOrder);
		if (modles != null) {
			for (Object obj : modles) {
				resultList.add((LaudDetailInfo) obj);
			}
		}
		return resultList;
	}

	/**
	 * Exceptions are printed and mapped to false, the same answer as no match.
	 */
	public static boolean isExist(Context context, LaudDetailInfo laudInfo) {
		boolean result = false;
		try {
			result = DBCoreUtil.isExist(
					context, new LaudDetailDataAdapter(), laudInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
