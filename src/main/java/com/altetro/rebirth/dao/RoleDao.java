/*
 * Manages RoleInfo rows that belong to a userId, with single adds, batch upserts, per-user deletes
 * and queries. add keeps any existing row, while addList overwrites matches inside one savepoint
 * transaction. The read methods return an ArrayList, which stays empty when the query fails. Other
 * errors are printed and not passed to callers, and none of the methods is synchronized.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.utils.Utils;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 角色表
 */
public class RoleDao {

    private DatabaseHelper helper;
    private Dao<RoleInfo, Integer> roleDao;

    public RoleDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            roleDao = helper.getDao(RoleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加角色table
     */
    public void add(RoleInfo roleInfo){
        try {
            // createIfNotExists leaves a row with the same id untouched, whereas addList uses
            // createOrUpdate and overwrites it.
            roleDao.createIfNotExists(roleInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量添加角色table
     */
    @SuppressWarnings("resource")
    public void addList(List<RoleInfo> list) throws SQLException{
        // Every exception is caught inside, so despite the throws clause no SQLException reaches
        // the caller. A null or empty list does nothing.
        if (!Utils.listIsNullOrEmpty(list)) {
            DatabaseConnection conn = null;
            Savepoint savePoint = null;
            try {
                conn = roleDao.startThreadConnection();
                savePoint = conn.setSavePoint(null);
                for (RoleInfo roleInfo : list) {
                    roleDao.createOrUpdate(roleInfo);
                }
                conn.commit(savePoint);
                // Cleared after the commit so the catch does not roll back a savepoint that was
                // already committed.
                savePoint = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (conn != null && savePoint != null) {
                    try {
                        conn.rollback(savePoint);
                    } catch (SQLException re) {
                        re.printStackTrace();
                    }
                }
            } finally {
                if (conn != null) {
                    try {
                        roleDao.endThreadConnection(conn);
                    } catch (SQLException ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 删除这个用户的所有角色
     */
    public void deleteByUserId(String userId){

        try {
            DeleteBuilder<RoleInfo, Integer> deleteBuilder = roleDao.deleteBuilder();
            // Removes every role stored for this userId, for example before a fresh list is
            // written with addList.
            deleteBuilder.where().eq("userId" , userId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     */
    public ArrayList<RoleInfo> queryAll(){
        ArrayList<RoleInfo> roleInfos = new ArrayList<RoleInfo>();
        try{
            roleInfos = (ArrayList<RoleInfo>) roleDao.queryForAll();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return roleInfos;
    }

    /**
     * 根据userId查询角色
     */
    public ArrayList<RoleInfo> queryListByUserId(String userId){
        ArrayList<RoleInfo> roleInfos = new ArrayList<RoleInfo>();
        try{
                // Returns only the roles whose userId matches exactly; the list is empty when none
                // match or the query fails.
                roleInfos = (ArrayList<RoleInfo>) roleDao.queryBuilder().where().eq("userId", userId).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return roleInfos;
    }

}
