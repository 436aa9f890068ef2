/*
 * Maps MsgDetailInfo persistence onto DBCoreUtil, building a new MsgDetailDataAdapter inside each
 * static call, so the class keeps no state and imposes no call order. Paired write methods pass
 * true or false as DBCoreUtil's final argument and are otherwise the same. One batch variant,
 * saveOrUpdateAllForLoadFC, builds a BaseDBModle array and reaches a different DBCoreUtil
 * overload. Lookups cast the generic results back to MsgDetailInfo, and the existence check turns
 * any exception into false.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.managers.db.adapter.MsgDetailDataAdapter;
import com.velroro.core.db.DBCoreUtil;
import com.velroro.core.db.modle.BaseDBModle;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailDBManager {
    
    public static boolean save(Context context, MsgDetailInfo msgDetailInfo){
        return DBCoreUtil.save(context, new MsgDetailDataAdapter(), msgDetailInfo);
    }
    
    public static boolean saveAll(Context context, List<MsgDetailInfo> msgDetailInfos){
        // The list is dereferenced with no null check, so callers must pass a non-null list, even
        // an empty one.
        return DBCoreUtil.saveAll(context, new MsgDetailDataAdapter(), msgDetailInfos.toArray(), 
                true);
    }
    
    public static boolean saveAllWithoutTransaction(Context context, List<MsgDetailInfo> msgDetailInfos){
        return DBCoreUtil.saveAll(context, new MsgDetailDataAdapter(), msgDetailInfos.toArray(), 
                false);
    }
    
    public static boolean saveOrUpdate(Context context, MsgDetailInfo msgDetailInfo){
        return DBCoreUtil.saveOrUpdate(context, new MsgDetailDataAdapter(), msgDetailInfo);
    }

    public static boolean saveOrUpdate(Context context, MsgDetailInfo selectMsdDetailInfo, 
            MsgDetailInfo resultMsgDetailInfo){
        // Both objects go to DBCoreUtil in the order received, the selection-named object first;
        // swapping the arguments swaps what DBCoreUtil receives.
        return DBCoreUtil.saveOrUpdate(context, new MsgDetailDataAdapter(), selectMsdDetailInfo, 
                resultMsgDetailInfo);
    }
    
    public static boolean saveOrUpdateAll(Context context, List<MsgDetailInfo> msgDetailInfos){
        boolean ret = false;
        // Null input is answered with false before DBCoreUtil is called.
        if(msgDetailInfos == null){
            return ret;
        }
        
        ret = DBCoreUtil.saveOrUpdateAll(context, new MsgDetailDataAdapter(), 
                msgDetailInfos.toArray(), true);
        return ret;
    }
    
    public static boolean saveOrUpdateAllForLoadFC(Context context, 
            List<MsgDetailInfo> msgDetailInfos){
        boolean ret = false;
        if(msgDetailInfos == null){
            return ret;
        }
        
        // The array is sized to the list and filled in iteration order. For example, a list of
        // three infos fills slots 0, 1 and 2, and index ends at 3. The assignment compiles because
        // MsgDetailInfo is a BaseDBModle, and a null element would be copied as a null slot.
        BaseDBModle[] models = new BaseDBModle[msgDetailInfos.size()]; 
        int index = 0;
        for (MsgDetailInfo msgDetailInfo : msgDetailInfos) {
            models[index++] = msgDetailInfo;
        }
        // Unlike saveOrUpdateAll, which passes an Object array and true, this passes a BaseDBModle
        // array and the int 1, so a different DBCoreUtil.saveOrUpdateAll overload runs.
        ret = DBCoreUtil.saveOrUpdateAll(context, new MsgDetailDataAdapter(), 
                models, 
                1);
        return ret;
    }

    public static boolean delete(Context context, MsgDetailInfo msgDetailInfo){
        return DBCoreUtil.delete(context, new MsgDetailDataAdapter(), msgDetailInfo);
    }

    public static boolean delete(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new MsgDetailDataAdapter(), selection, selectionArgs, 
                true);
    }

    public static boolean deleteWithoutTransaction(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new MsgDetailDataAdapter(), selection, selectionArgs, 
                false);
    }

    public static boolean deleteAll(Context context){
        return DBCoreUtil.deleteAll(context, new MsgDetailDataAdapter());
    }


    public static boolean update(Context context, MsgDetailInfo msgDetailInfo){
        return DBCoreUtil.update(context, new MsgDetailDataAdapter(), msgDetailInfo);
    }
    
    public static boolean update(Context context, MsgDetailInfo msgDetailInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new MsgDetailDataAdapter(), msgDetailInfo, 
                whereClause, whereArgs, true);
    }
    
    public static boolean updateWithoutTransaction(Context context, MsgDetailInfo msgDetailInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new MsgDetailDataAdapter(), msgDetailInfo, 
                whereClause, whereArgs, false);
    }
    
    public static boolean updateAll(Context context, List<MsgDetailInfo> msgDetailInfos){
        boolean ret = false;
        if(msgDetailInfos == null){
            return ret;
        }
        
        ret = DBCoreUtil.updateAll(context, new MsgDetailDataAdapter(), 
                msgDetailInfos.toArray(), true);
        
        return ret;
    }
    
    public static boolean updateAllWithoutTransaction(Context context, 
                List<MsgDetailInfo> msgDetailInfos){
        // Null gives false without a DBCoreUtil call. Otherwise this matches updateAll except that
        // the last argument is false.
        return msgDetailInfos != null ? DBCoreUtil.updateAll(context, new MsgDetailDataAdapter(), 
                msgDetailInfos.toArray(), false) : false;
    }
    
    public static MsgDetailInfo find(Context context,
            String selection, String[] selectionArgs){
        
        MsgDetailInfo mi = null;
        Object obj = DBCoreUtil.findModle(context, new MsgDetailDataAdapter(), selection,
                selectionArgs);
        // The cast runs only on a non-null result. A null from DBCoreUtil is returned as is.
        if(obj != null){
            mi = (MsgDetailInfo)obj;
        }
        return mi;
    }
    
    public static List<MsgDetailInfo> findAll(Context context,
            String selection, String[] selectionArgs, String orderBy){
        // The result list exists before the query, so callers get an empty list, never null, when
        // DBCoreUtil returns null.
        List<MsgDetailInfo> msgDetailInfos = new ArrayList<MsgDetailInfo>();
        List<Object> objs = DBCoreUtil.findAllModle(context, new MsgDetailDataAdapter(), 
                selection, selectionArgs, orderBy);
        if(objs != null){
            for(Object obj : objs){
                msgDetailInfos.add((MsgDetailInfo)obj);
            }
        }
        return msgDetailInfos;
    }
    
    public static boolean isExist(Context context, MsgDetailInfo msgDetailInfo){
        boolean ret = false;
        // Exceptions are printed and discarded; the method then reports false, which hides whether
        // the check failed or simply found nothing.
        try {
            ret = DBCoreUtil.isExist(context, new MsgDetailDataAdapter(), msgDetailInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
