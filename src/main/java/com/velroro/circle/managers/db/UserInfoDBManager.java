/*
 * Forwards UserInfo storage calls to DBCoreUtil, giving each one a new UserInfoDataAdapter and
 * keeping no fields, so calls are independent and may come in any order. Write methods that take a
 * selection or a batch have a second form that differs only in passing false rather than true as
 * the final argument. find casts a single result, findAll builds a typed list, and isExist
 * converts exceptions into false.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.managers.db.adapter.UserInfoDataAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDBManager {
    public static boolean save(Context context, UserInfo userInfo){
        return DBCoreUtil.save(context, new UserInfoDataAdapter(), userInfo);
    }
    
    public static boolean saveAll(Context context, List<UserInfo> userInfos){
        // toArray is called on the argument directly, so a null list throws NullPointerException
        // here, unlike saveOrUpdateAll, which returns false.
        return DBCoreUtil.saveAll(context, new UserInfoDataAdapter(), userInfos.toArray(), true);
    }
    
    public static boolean saveAllWithoutTransaction(Context context, List<UserInfo> userInfos){
        return DBCoreUtil.saveAll(context, new UserInfoDataAdapter(), userInfos.toArray(), false);
    }
    
    public static boolean saveOrUpdate(Context context, UserInfo userInfo){
        return DBCoreUtil.saveOrUpdate(context, new UserInfoDataAdapter(), userInfo);
    }

    public static boolean saveOrUpdateAll(Context context, List<UserInfo> userInfos){
        boolean ret = false;
        // Null input returns false before any DBCoreUtil call.
        if(userInfos == null){
            return ret;
        }
        
        ret = DBCoreUtil.saveOrUpdateAll(context, new UserInfoDataAdapter(), userInfos.toArray(), 
                true);
        
        return ret;
    }

    public static boolean delete(Context context, UserInfo userInfo){
        return DBCoreUtil.delete(context, new UserInfoDataAdapter(), userInfo);
    }

    /**
     * Selection and args are passed through untouched, so their placeholders and values must
     * already match.
     */
    public static boolean delete(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new UserInfoDataAdapter(), selection, selectionArgs, true);
    }

    public static boolean deleteWithoutTransaction(Context context, String selection, 
            String[] selectionArgs){
        return DBCoreUtil.delete(context, new UserInfoDataAdapter(), selection, selectionArgs, false);
    }

    public static boolean deleteAll(Context context){
        return DBCoreUtil.deleteAll(context, new UserInfoDataAdapter());
    }


    public static boolean update(Context context, UserInfo userInfo){
        return DBCoreUtil.update(context, new UserInfoDataAdapter(), userInfo);
    }
    
    public static boolean update(Context context, UserInfo userInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new UserInfoDataAdapter(), userInfo, whereClause, 
                whereArgs, true);
    }
    
    public static boolean updateWithoutTransaction(Context context, UserInfo userInfo, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new UserInfoDataAdapter(), userInfo, whereClause, 
                whereArgs, false);
    }
    
    public static boolean updateAll(Context context, List<UserInfo> userInfos){
        boolean ret = false;
        if(userInfos == null){
            return ret;
        }
        
        ret = DBCoreUtil.updateAll(context, new UserInfoDataAdapter(), userInfos.toArray(), true);
        
        return ret;
    }
    
    public static boolean updateAllWithoutTransaction(Context context, List<UserInfo> userInfos){
        // A null list returns false without a DBCoreUtil call; any other list is sent with false
        // as the last argument.
        return userInfos != null ? DBCoreUtil.updateAll(context, new UserInfoDataAdapter(), 
                userInfos.toArray(), false) : false;
    }
    
    public static UserInfo find(Context context,
            String selection, String[] selectionArgs){
        
        UserInfo mi = null;
        Object obj = DBCoreUtil.findModle(context, new UserInfoDataAdapter(), selection,
                selectionArgs);
        // The result is cast only when DBCoreUtil returns something; null passes through, and an
        // object of another type would throw ClassCastException.
        if(obj != null){
            mi = (UserInfo)obj;
        }
        return mi;
    }
    
    public static List<UserInfo> findAll(Context context,
            String selection, String[] selectionArgs, String orderBy){
        // Created before the query so that a null from DBCoreUtil gives the caller an empty list
        // instead of null.
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        List<Object> objs = DBCoreUtil.findAllModle(context, new UserInfoDataAdapter(), 
                selection, selectionArgs, orderBy);
        if(objs != null){
            for(Object obj : objs){
                userInfos.add((UserInfo)obj);
            }
        }
        return userInfos;
    }
    
    public static boolean isExist(Context context, UserInfo userInfo){
        boolean ret = false;
        try {
            // Catching every Exception means this never throws from the check; a failure is
            // printed and reported as false.
            ret = DBCoreUtil.isExist(context, new UserInfoDataAdapter(), userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
