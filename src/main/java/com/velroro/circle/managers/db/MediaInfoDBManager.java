/*
 * Routes every MediaInfo save, update, delete, lookup and existence check to DBCoreUtil, pairing
 * it with a new MediaInfoDataAdapter built for that one call. The class has no fields, so calls
 * share no state and may come in any order. Most write methods come in pairs that differ only in
 * the final boolean handed to DBCoreUtil: true in the plain form and false in the
 * WithoutTransaction form. Reads cast DBCoreUtil's Object results back to MediaInfo.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.managers.db.adapter.MediaInfoDataAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaInfoDBManager {
    
    public static boolean save(Context context, MediaInfo picInfo){
        return DBCoreUtil.save(context, new MediaInfoDataAdapter(), picInfo);
    }
    
    /**
     * Unlike saveOrUpdateAll, there is no null check here: toArray is called directly, so the list
     * must not be null. An empty list becomes a zero-length array that is still passed on.
     */
    public static boolean saveAll(Context context, List<MediaInfo> picInfos){
        return DBCoreUtil.saveAll(context, new MediaInfoDataAdapter(), picInfos.toArray(), true);
    }
    
    public static boolean saveAllWithoutTransaction(Context context, List<MediaInfo> picInfos){
        return DBCoreUtil.saveAll(context, new MediaInfoDataAdapter(), picInfos.toArray(), false);
    }
    
    public static boolean saveOrUpdate(Context context, MediaInfo picInfo){
        return DBCoreUtil.saveOrUpdate(context, new MediaInfoDataAdapter(), picInfo);
    }

    /**
     * Forwards both objects in the order given, the one named for selection first; the shown code
     * gives neither object any other role.
     */
    public static boolean saveOrUpdate(Context context, MediaInfo selectPicInfo, 
            MediaInfo resultPicInfo){
        return DBCoreUtil.saveOrUpdate(context, new MediaInfoDataAdapter(), selectPicInfo, 
                resultPicInfo);
    }
    
    public static boolean saveOrUpdateAll(Context context, List<MediaInfo> picInfos){
        boolean ret = false;
        // A null list returns false without reaching DBCoreUtil, so a false result may mean there
        // was no input, not that the call failed.
        if(picInfos == null){
            return ret;
        }
        
        ret = DBCoreUtil.saveOrUpdateAll(context, new MediaInfoDataAdapter(), picInfos.toArray(), 
                        true);
        return ret;
    }

    public static boolean delete(Context context, MediaInfo picInfo){
        return DBCoreUtil.delete(context, new MediaInfoDataAdapter(), picInfo);
    }

    public static boolean delete(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new MediaInfoDataAdapter(), selection, selectionArgs, true);
    }

    public static boolean deleteWithoutTransaction(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new MediaInfoDataAdapter(), selection, selectionArgs, false);
    }

    public static boolean deleteAll(Context context){
        return DBCoreUtil.deleteAll(context, new MediaInfoDataAdapter());
    }


    public static boolean update(Context context, MediaInfo picInfo){
        return DBCoreUtil.update(context, new MediaInfoDataAdapter(), picInfo);
    }
    
    public static boolean update(Context context, MediaInfo picInfo,
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new MediaInfoDataAdapter(), picInfo, 
                whereClause, whereArgs, true);
    }
    
    public static boolean updateWithoutTransaction(Context context, MediaInfo picInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new MediaInfoDataAdapter(), picInfo, 
                whereClause, whereArgs, false);
    }
    
    public static boolean updateAll(Context context, List<MediaInfo> picInfos){
        boolean ret = false;
        if(picInfos == null){
            return ret;
        }
        
        ret = DBCoreUtil.updateAll(context, new MediaInfoDataAdapter(), picInfos.toArray(), true);
        
        return ret;
    }
    
    public static boolean updateAllWithoutTransaction(Context context, 
                List<MediaInfo> picInfos){
        // Keeps the same null rule as updateAll as a conditional expression: null gives false, and
        // any other list reaches DBCoreUtil with false as the last argument.
        return picInfos != null ? DBCoreUtil.updateAll(context, new MediaInfoDataAdapter(), 
                picInfos.toArray(), false) : false;
    }
    
    public static MediaInfo find(Context context,
            String selection, String[] selectionArgs){
        
        MediaInfo mi = null;
        Object obj = DBCoreUtil.findModle(context, new MediaInfoDataAdapter(), selection,
                selectionArgs);
        // A null result stays null. Any other object is cast, so a result of another type would
        // throw ClassCastException here.
        if(obj != null){
            mi = (MediaInfo)obj;
        }
        return mi;
    }
    
    public static List<MediaInfo> findAll(Context context,
            String selection, String[] selectionArgs, String orderBy){
        // Never returns null; the list is empty when DBCoreUtil gives null. Elements keep the
        // order in which DBCoreUtil returned them.
        List<MediaInfo> msgDetailInfos = new ArrayList<MediaInfo>();
        List<Object> objs = DBCoreUtil.findAllModle(context, new MediaInfoDataAdapter(), 
                selection, selectionArgs, orderBy);
        if(objs != null){
            for(Object obj : objs){
                msgDetailInfos.add((MediaInfo)obj);
            }
        }
        return msgDetailInfos;
    }
    
    public static boolean isExist(Context context, MediaInfo picInfo){
        boolean ret = false;
        // Any Exception from the check is printed and swallowed, leaving ret false, so a failed
        // check looks the same as a negative answer.
        try {
            ret = DBCoreUtil.isExist(context, new MediaInfoDataAdapter(), picInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
