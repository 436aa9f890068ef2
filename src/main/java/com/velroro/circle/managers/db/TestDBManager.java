/*
 * Gives Test records the same static DBCoreUtil wrapper as the other managers here, using
 * TestDateAdapter, with a new adapter on every call and no shared fields. The plain write methods
 * pass true and their WithoutTransaction twins pass false as DBCoreUtil's last argument. Batch
 * saveOrUpdate and update methods return false for a null list, while saveAll requires a non-null
 * one. Reads cast back to Test, and isExist reports false on any exception.
 */
package com.velroro.circle.managers.db;

import android.content.Context;

import com.velroro.circle.beans.dbmodle.Test;
import com.velroro.circle.managers.db.adapter.TestDateAdapter;
import com.velroro.core.db.DBCoreUtil;

import java.util.ArrayList;
import java.util.List;

public class TestDBManager {
    
    public static boolean save(Context context, Test test){
        return DBCoreUtil.save(context, new TestDateAdapter(), test);
    }
    
    public static boolean saveAll(Context context, List<Test> testList){
        // The list is used with no null test, so it must be non-null; an empty list is still
        // forwarded as a zero-length array.
        return DBCoreUtil.saveAll(context, new TestDateAdapter(), testList.toArray(), true);
    }
    
    public static boolean saveAllWithoutTransaction(Context context, List<Test> testList){
        return DBCoreUtil.saveAll(context, new TestDateAdapter(), testList.toArray(), false);
    }
    
    public static boolean saveOrUpdate(Context context, Test test){
        return DBCoreUtil.saveOrUpdate(context, new TestDateAdapter(), test);
    }

    public static boolean saveOrUpdateAll(Context context, List<Test> testList){
        boolean ret = false;
        // A null list short-circuits to false and DBCoreUtil is never called.
        if(testList == null){
            return ret;
        }
        
        ret = DBCoreUtil.saveOrUpdateAll(context, new TestDateAdapter(), testList.toArray(), true);
        return ret;
    }

    public static boolean delete(Context context, Test test){
        return DBCoreUtil.delete(context, new TestDateAdapter(), test);
    }

    public static boolean delete(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new TestDateAdapter(), selection, selectionArgs, true);
    }

    public static boolean deleteWithoutTransaction(Context context, String selection, String[] selectionArgs){
        return DBCoreUtil.delete(context, new TestDateAdapter(), selection, selectionArgs, false);
    }

    public static boolean deleteAll(Context context){
        return DBCoreUtil.deleteAll(context, new TestDateAdapter());
    }


    public static boolean update(Context context, Test test){
        return DBCoreUtil.update(context, new TestDateAdapter(), test);
    }
    
    public static boolean update(Context context, Test test, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new TestDateAdapter(), test, 
                whereClause, whereArgs, true);
    }
    
    public static boolean updateWithoutTransaction(Context context, Test test, 
            String whereClause, String[] whereArgs){
        return DBCoreUtil.update(context, new TestDateAdapter(), test, 
                whereClause, whereArgs, false);
    }
    
    public static boolean updateAll(Context context, List<Test> testList){
        boolean ret = false;
        if(testList == null){
            return ret;
        }
        
        ret = DBCoreUtil.updateAll(context, new TestDateAdapter(), testList.toArray(), true);
        
        return ret;
    }
    
    public static boolean updateAllWithoutTransaction(Context context, List<Test> testList){
        // Null yields false; any other list goes to DBCoreUtil.updateAll with false in place of
        // updateAll's true.
        return testList != null ? DBCoreUtil.updateAll(context, new TestDateAdapter(), 
                testList.toArray(), false) : false;
    }
    
    public static Test find(Context context,
            String selection, String[] selectionArgs){
        
        Test test = null;
        Object obj = DBCoreUtil.findModle(context, new TestDateAdapter(), selection,
                selectionArgs);
        // The object is cast only when present, so a null result from DBCoreUtil reaches the
        // caller as null.
        if(obj != null){
            test = (Test)obj;
        }
        return test;
    }
    
    public static List<Test> findAll(Context context,
            String selection, String[] selectionArgs, String orderBy){
        // Returned even when DBCoreUtil gives null, so the caller always gets a list, which may be
        // empty.
        List<Test> testList = new ArrayList<Test>();
        List<Object> objs = DBCoreUtil.findAllModle(context, new TestDateAdapter(), selection, 
                selectionArgs, orderBy);
        if(objs != null){
            for(Object obj : objs){
                testList.add((Test)obj);
            }
        }
        return testList;
    }
    
    public static boolean isExist(Context context, Test test){
        boolean ret = false;
        try {
            // Any Exception here is printed and replaced by false, the same answer as a record
            // that is not there.
            ret = DBCoreUtil.isExist(context, new TestDateAdapter(), test);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
