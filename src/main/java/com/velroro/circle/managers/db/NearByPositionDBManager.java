/*
 * Wraps DBCoreUtil for NearByPositionInfo records, building a new NearByPositionDataAdapter on
 * each call instead of holding one in a field. No state is shared between calls. Methods are
 * grouped as save, update and delete, each with a form passing true and a WithoutTransaction form
 * passing false as the last DBCoreUtil argument. The single-object find, the list-returning
 * findAll and isExist turn DBCoreUtil's Object-based results into typed or boolean answers.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.NearByPositionInfo;
import com.velroro.circle.managers.db.adapter.NearByPositionDataAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class NearByPositionDBManager {
    
    public static boolean save(Context context, NearByPositionInfo nearByPositionInfo){
        return DBCoreUtil.save(context, new NearByPositionDataAdapter(), nearByPositionInfo);
    }
    
    public static boolean saveAll(Context context, List<NearByPositionInfo> nearByPositionInfo){
        // toArray is called on the argument directly, so a null list throws NullPointerException
        // before DBCoreUtil is reached. saveOrUpdateAll and updateAll instead return false for
        // null.
        return DBCoreUtil.saveAll(context, new NearByPositionDataAdapter(), nearByPositionInfo.toArray(), 
                true);
    }
    
    public static boolean saveAllWithoutTransaction(Context context, List<NearByPositionInfo> nearByPositionInfo){
        // Same call as saveAll but with false as the final argument; the same non-null requirement
        // holds.
        return DBCoreUtil.saveAll(context, new NearByPositionDataAdapter(), nearByPositionInfo.toArray(), 
                false);
    }
    
    public static boolean saveOrUpdate(Context context, NearByPositionInfo nearByPositionInfo){
        return DBCoreUtil.saveOrUpdate(context, new NearByPositionDataAdapter(), nearByPositionInfo);
    }

    
    public static boolean saveOrUpdateAll(Context context, List<NearByPositionInfo> nearByPositionInfo){
        boolean ret = false;
        // Guarding null here keeps toArray from being called on it; the result is then false.
        if(nearByPositionInfo == null){
            return ret;
        }
        
        ret = DBCoreUtil.saveOrUpdateAll(context, new NearByPositionDataAdapter(), 
                nearByPositionInfo.toArray(), true);
        return ret;
    }

    public static boolean delete(Context context, NearByPositionInfo nearByPositionInfo){
        return DBCoreUtil.delete(context, new NearByPositionDataAdapter(), nearByPositionInfo);
    }

    public static boolean delete(Context context, String selection, String[] selectionArgs){
        // The selection string and its args go to DBCoreUtil unchanged; no check is made here that
        // their counts agree.
        return DBCoreUtil.delete(context, new NearByPositionDataAdapter(), selection, selectionArgs, 
                true);
    }

    public static boolean deleteWithoutTransaction(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new NearByPositionDataAdapter(), selection, selectionArgs, 
                false);
    }

    public static boolean deleteAll(Context context){
        return DBCoreUtil.deleteAll(context, new NearByPositionDataAdapter());
    }


    public static boolean update(Context context, NearByPositionInfo nearByPositionInfo){
        return DBCoreUtil.update(context, new NearByPositionDataAdapter(), nearByPositionInfo);
    }
    
    public static boolean update(Context context, NearByPositionInfo nearByPositionInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new NearByPositionDataAdapter(), nearByPositionInfo, 
                whereClause, whereArgs, true);
    }
    
    public static boolean updateWithoutTransaction(Context context, NearByPositionInfo nearByPositionInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new NearByPositionDataAdapter(), nearByPositionInfo, 
                whereClause, whereArgs, false);
    }
    
    public static boolean updateAll(Context context, List<NearByPositionInfo> nearByPositionInfo){
        boolean ret = false;
        // Returns false for a null list, so false covers both missing input and DBCoreUtil's own
        // result.
        if(nearByPositionInfo == null){
            return ret;
        }
        
        ret = DBCoreUtil.updateAll(context, new NearByPositionDataAdapter(), 
                nearByPositionInfo.toArray(), true);
        
        return ret;
    }
    
    public static boolean updateAllWithoutTransaction(Context context, 
                List<NearByPositionInfo> nearByPositionInfo){
        return nearByPositionInfo != null ? DBCoreUtil.updateAll(context, new NearByPositionDataAdapter(), 
                nearByPositionInfo.toArray(), false) : false;
    }
    
    public static NearByPositionInfo find(Context context,
            String selection, String[] selectionArgs){
        
        NearByPositionInfo mi = null;
        Object obj = DBCoreUtil.findModle(context, new NearByPositionDataAdapter(), selection,
                selectionArgs);
        // Casting only after the null test keeps a missing result as null instead of failing.
        if(obj != null){
            mi = (NearByPositionInfo)obj;
        }
        return mi;
    }
    
    public static List<NearByPositionInfo> findAll(Context context,
            String selection, String[] selectionArgs, String orderBy){
        // Built up front so the method returns an empty list, never null, when DBCoreUtil yields
        // null. Each element is cast in DBCoreUtil's order.
        List<NearByPositionInfo> nearByPositionInfos = new ArrayList<NearByPositionInfo>();
        List<Object> objs = DBCoreUtil.findAllModle(context, new NearByPositionDataAdapter(), 
                selection, selectionArgs, orderBy);
        if(objs != null){
            for(Object obj : objs){
                nearByPositionInfos.add((NearByPositionInfo)obj);
            }
        }
        return nearByPositionInfos;
    }
    
    public static boolean isExist(Context context, NearByPositionInfo nearByPositionInfo){
        boolean ret = false;
        // A thrown Exception is printed and the default false is returned, so callers cannot tell
        // a failure from absence.
        try {
            ret = DBCoreUtil.isExist(context, new NearByPositionDataAdapter(), nearByPositionInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
