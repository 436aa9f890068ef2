/*
 * Static persistence helpers for HistoryMsg records. Each method builds a fresh
 * HistoryMsgDataAdapter and hands it to DBCoreUtil, along with the model, the list or a where
 * clause, then returns DBCoreUtil's boolean or model result. No state is shared between calls, so
 * the methods can be called in any order. Each plain/WithoutTransaction pair differs only in the
 * transaction flag passed to DBCoreUtil: the plain form passes true and the WithoutTransaction
 * form passes false. Lists reach DBCoreUtil as the Object array from toArray.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.managers.db.adapter.HistoryMsgDataAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryMsgDBManager {

	public static boolean save(Context context, HistoryMsg commentOrLaud) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.save(context, dataAdapter, commentOrLaud);
	}

	/**
	 * A null list throws NullPointerException at toArray. saveOrUpdateAll and updateAll instead
	 * return false for a null list.
	 */
	public static boolean saveAll(Context context,
			List<HistoryMsg> commentOrLauds) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.saveAll(context, dataAdapter,
				commentOrLauds.toArray(), true);
	}
	
	/**
	 * Makes the same call as saveAll with isTransaction false, so a null list also fails at
	 * toArray.
	 */
	public static boolean saveAllWithoutTransaction(Context context, List<HistoryMsg> commentOrLauds) {
		boolean isTransaction = false;
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.saveAll(context, dataAdapter, commentOrLauds.toArray(), isTransaction);
	}
	
	public static boolean saveOrUpdate(Context context, HistoryMsg commentOrLaud) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.saveOrUpdate(context, dataAdapter, commentOrLaud);
	}
	
	/**
	 * A null list returns false without touching the database. Otherwise every item goes to
	 * DBCoreUtil in one call with the transaction flag set to true.
	 */
	public static boolean saveOrUpdateAll(Context context, List<HistoryMsg> commentOrLauds) {
		boolean result = false;
		HistoryMsgDataAdapter dataAdapter;
		if(commentOrLauds == null) {
			result = false;
		} else {
			dataAdapter = new HistoryMsgDataAdapter();
			result = DBCoreUtil.saveOrUpdateAll(context, dataAdapter, commentOrLauds.toArray(), true);
		}
		return result;
	}

	public static boolean delete(Context context, HistoryMsg commentOrLaud) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, commentOrLaud);
	}

	/**
	 * where and selectionArgs are handed on unchanged, with flag true. deleteWithoutTransaction
	 * makes the same call with false.
	 */
	public static boolean delete(Context context, String where, String[] selectionArgs) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, true);
	}

	public static boolean deleteWithoutTransaction(Context context, String where, String[] selectionArgs) {
		boolean isTransaction = false;
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, isTransaction);
	}
	
	public static boolean deleteAll(Context context) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.deleteAll(context, dataAdapter);
	}

	public static boolean update(Context context, HistoryMsg commentOrLaud) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, commentOrLaud);
	}
	
	/**
	 * Passes commentOrLaud together with where, selectionArgs and flag true. The two-argument
	 * update passes only the model and leaves row choice to DBCoreUtil and the adapter.
	 */
	public static boolean update(Context context, HistoryMsg commentOrLaud, String where, String[] selectionArgs) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, commentOrLaud, where, selectionArgs, true);
	}
	
	public static boolean updateWithoutTransaction(Context context, HistoryMsg commentOrLaud, String where, String[] selectionArgs) {
		boolean isTransaction = false;
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return DBCoreUtil.update(context, dataAdapter, commentOrLaud, where, selectionArgs, isTransaction);
	}
	
	public static boolean updateAll(Context context, List<HistoryMsg> commentOrLauds) {
		boolean result = false;
		HistoryMsgDataAdapter dataAdapter;
		if(commentOrLauds == null) {
			result = false;
		} else {
			dataAdapter = new HistoryMsgDataAdapter();
			result = DBCoreUtil.updateAll(context, dataAdapter, commentOrLauds.toArray(), true);
		}
		return result;
	}
	
	/**
	 * The null check is written as a single branch here, but the outcome matches updateAll: null
	 * gives false, otherwise there is one updateAll call with isTransaction false.
	 */
	public static boolean updateAllWithoutTransaction(Context context, List<HistoryMsg> commentOrLauds) {
		boolean isTransaction = false;
		boolean result = false;
		HistoryMsgDataAdapter dataAdapter;
		if(commentOrLauds != null) {
			dataAdapter = new HistoryMsgDataAdapter();
			result = DBCoreUtil.updateAll(context, dataAdapter, commentOrLauds.toArray(), isTransaction);
		}
		return result;
	}

	/**
	 * Casts DBCoreUtil's single result to HistoryMsg. A null result casts to null, so callers must
	 * check for it.
	 */
	public static HistoryMsg find(Context context, String selection, String[] selectionArgs) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		return (HistoryMsg) DBCoreUtil.findModle(context, dataAdapter, selection, selectionArgs);
	}
	
	/**
	 * Always returns a non-null list. If DBCoreUtil yields null the list stays empty; otherwise
	 * each element is cast to HistoryMsg and kept in the order DBCoreUtil returned.
	 */
	public static List<HistoryMsg> findAll(Context context, String selection, String[] selectionArgs, String sortOrder) {
		HistoryMsgDataAdapter dataAdapter = new HistoryMsgDataAdapter();
		List<HistoryMsg> resultList = new ArrayList<HistoryMsg>();
		List<Object> modles = DBCoreUtil.findAllModle(context, dataAdapter, selection, selectionArgs, sortOrder);
		if (modles != null) {
			for (Object obj : modles) {
				resultList.add((HistoryMsg) obj);
			}
		}
		return resultList;
	}

	/**
	 * Any Exception from DBCoreUtil is printed and reported as false, so a failure reads the same
	 * as no match.
	 */
	public static boolean isExist(Context context, HistoryMsg commentOrLaud) {
		boolean result = false;
		try {
			result = DBCoreUtil.isExist(
					context, new HistoryMsgDataAdapter(), commentOrLaud);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
