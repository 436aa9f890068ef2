/*
 * Static pass-through from CommentDetailInfo objects to DBCoreUtil, building a new
 * CommentDetailDataAdapter for each call and holding no state of its own. Methods come in pairs
 * whose trailing boolean chooses whether DBCoreUtil wraps the work in a transaction; the
 * WithoutTransaction variants pass false. Results are DBCoreUtil's success flags or models cast
 * back to CommentDetailInfo.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.managers.db.adapter.CommentDetailDataAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailDBManager
{
    public static boolean save(Context context, CommentDetailInfo commentInfo)
    {
        return DBCoreUtil.save(context, new CommentDetailDataAdapter(), commentInfo);
    }

    public static boolean saveAll(Context context, List<CommentDetailInfo> msgDetails)
    {
        // Lists are converted with toArray because DBCoreUtil takes Object arrays; true requests a
        // transaction around the whole batch.
        return DBCoreUtil.saveAll(context, new CommentDetailDataAdapter(), msgDetails.toArray(), true);
    }

    /**
     * Passing false lets the caller group this write with other work in a transaction it manages
     * itself.
     */
    public static boolean saveAllWithoutTransaction(Context context, List<CommentDetailInfo> commentInfos)
    {
        return DBCoreUtil.saveAll(context, new CommentDetailDataAdapter(), commentInfos.toArray(), false);
    }

    public static boolean saveOrUpdate(Context context, CommentDetailInfo commentInfo)
    {
        return DBCoreUtil.saveOrUpdate(context, new CommentDetailDataAdapter(), commentInfo);
    }

    public static boolean saveOrUpdateAll(Context context, List<CommentDetailInfo> commentInfos)
    {
        // A null list reports failure without touching the database.
        if(commentInfos == null) return false;
        return DBCoreUtil.saveOrUpdateAll(context, new CommentDetailDataAdapter(), commentInfos.toArray(), true);
    }

    public static boolean delete(Context context, CommentDetailInfo commentInfo)
    {
        return DBCoreUtil.delete(context, new CommentDetailDataAdapter(), commentInfo);
    }

    public static boolean delete(Context context, String where, String[] selectionArgs)
    {
        // The where clause and its selectionArgs go through unchanged, so the placeholders in
        // where must match the argument count.
        return DBCoreUtil.delete(context, new CommentDetailDataAdapter(), where, selectionArgs, true);
    }

    public static boolean deleteWithoutTransaction(Context context, String where, String[] selectionArgs)
    {
        return DBCoreUtil.delete(context, new CommentDetailDataAdapter(), where, selectionArgs, false);
    }

    public static boolean deleteAll(Context context)
    {
        return DBCoreUtil.deleteAll(context, new CommentDetailDataAdapter());
    }

    public static boolean update(Context context, CommentDetailInfo commentInfo)
    {
        return DBCoreUtil.update(context, new CommentDetailDataAdapter(), commentInfo);
    }

    public static boolean update(Context context, CommentDetailInfo commentInfo, String where, String[] selectionArgs)
    {
        return DBCoreUtil.update(context, new CommentDetailDataAdapter(), commentInfo, where, selectionArgs, true);
    }

    public static boolean updateWithoutTransaction(Context context, CommentDetailInfo commentInfo, String where,
            String[] selectionArgs)
    {
        return DBCoreUtil.update(context, new CommentDetailDataAdapter(), commentInfo, where, selectionArgs, false);
    }

    public static boolean updateAll(Context context, List<CommentDetailInfo> commentInfos)
    {
        if(commentInfos == null) return false;
        return DBCoreUtil.updateAll(context, new CommentDetailDataAdapter(), commentInfos.toArray(), true);
    }

    public static boolean updateAllWithoutTransaction(Context context, List<CommentDetailInfo> commentInfos)
    {
        // Same null guard as updateAll, returning false for a null list.
        if(commentInfos != null)
        return DBCoreUtil.updateAll(context, new CommentDetailDataAdapter(), commentInfos.toArray(), false);
        return false;
    }

    public static CommentDetailInfo find(Context context, String where, String[] selectionArgs)
    {
        // The cast requires DBCoreUtil to build CommentDetailInfo objects through this adapter.
        return (CommentDetailInfo) DBCoreUtil.findModle(context, new CommentDetailDataAdapter(), where, selectionArgs);
    }

    /**
     * Never returns null: a null result from DBCoreUtil yields an empty list. Each element is
     * cast, so an object of another type would throw ClassCastException.
     */
    public static List<CommentDetailInfo> findAll(Context context, String where, String[] selectionArgs, String sortOrder)
    {
        List<CommentDetailInfo> resultList = new ArrayList<CommentDetailInfo>();
        List<Object> objects = DBCoreUtil.findAllModle(context, new CommentDetailDataAdapter(), where, selectionArgs,
                sortOrder);
        if (objects != null)
        {
            for (Object object : objects)
                resultList.add((CommentDetailInfo) object);
        }
        return resultList;
    }

    public static boolean isExist(Context context, CommentDetailInfo commentInfo)
    {
        boolean bExist = false;
        // Any exception from the existence check is printed and reported as not existing, so
        // callers cannot tell a failed query from a missing row.
        try
        {
            bExist = DBCoreUtil.isExist(context, new CommentDetailDataAdapter(), commentInfo);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bExist;
    }
}
