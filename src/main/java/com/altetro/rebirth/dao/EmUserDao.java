/*
 * Stores chat-event users (EmUser) through an ORMLite Dao taken from the shared DatabaseHelper,
 * and ties most rows to the logged-in account whose id is read from SharedPreferencesUtil under
 * "userId". The add methods stamp that id onto each user as loginUserId. queryAll, queryList,
 * queryListByType and deleteByType filter on it, so rows saved under one login stay hidden from
 * another. queryOne, update and deleteById ignore the login id. Every public method is
 * synchronized on the instance and prints SQL exceptions instead of throwing them, so callers get
 * an empty list, null or no change on error.
 */
package com.altetro.rebirth.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.Utils;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 环信聊天事件dao
 */
public class EmUserDao {
    private static final String TAG = "EmUserDao";

    private DatabaseHelper helper;
    /**
     * Keyed by an Integer id, which is the "id" column that deleteById matches. It stays null if
     * the constructor's lookup fails, because that exception is only printed.
     */
    private Dao<EmUser, Integer> emUserDao;
    /**
     * The login id is read from here on every call rather than cached, so a login switch takes
     * effect at once for an existing instance.
     */
    private SharedPreferencesUtil spu;

    public EmUserDao(Context context) {
        spu = SharedPreferencesUtil.getInstance(context);
        try {
            helper = DatabaseHelper.getHelper(context);
            emUserDao = helper.getDao(EmUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增聊天事件
     */
    public synchronized void add(EmUser user) {
        try {
            // Any loginUserId the caller set is replaced by the current login. createOrUpdate
            // inserts when the object's id is not yet in the table and otherwise updates that row.
            user.loginUserId = spu.getString("userId");
            emUserDao.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("resource")
    public synchronized void addList(List<EmUser> result) {
        // A null or empty list returns at once without opening a connection.
        if (!Utils.listIsNullOrEmpty(result)) {
            try {
                // The thread connection is shared by every createOrUpdate in the loop, so all of
                // them fall under the savepoint set just below and are committed together.
                DatabaseConnection conn = emUserDao.startThreadConnection();
                Savepoint savePoint = null;
                try {
                    savePoint = conn.setSavePoint(null);
                    for (EmUser user : result) {
                        user.loginUserId = spu.getString("userId");
                        emUserDao.createOrUpdate(user);
                    }
                    // If any createOrUpdate throws, the batch is rolled back; the exception is
                    // only printed, so callers cannot tell a failed batch from a saved one.
                    conn.commit(savePoint);
                } catch (Exception e) {
                    conn.rollback(savePoint);
                    // Rethrowing sends control to the outer catch, which skips the success log
                    // below; endThreadConnection still runs first in the finally.
                    throw e;
                } finally {
                    emUserDao.endThreadConnection(conn);
                }
                // Reached only after the commit succeeded. The count is the list size, not a count
                // of changed rows.
                Log.w(TAG, "插入成功EmUser＝" + result.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新信息
     */
    public synchronized void update(EmUser user) {
        try {
            UpdateBuilder<EmUser, Integer> updateBuilder = emUserDao.updateBuilder();
            // Empty nick names and avatars are skipped, so an update can never blank a stored
            // value; with both empty nothing is updated.
            if (Utils.isEmpty(user.nickName) && Utils.isEmpty(user.avatar)) {
                return;
            }
            if (!Utils.isEmpty(user.nickName)) {
                updateBuilder.updateColumnValue("nickName", user.nickName);
            }
            if (!Utils.isEmpty(user.avatar)) {
                updateBuilder.updateColumnValue("avatar", user.avatar);
            }
            // 条件
            updateBuilder.where().eq("userId", user.userId).and().eq("subType", user.subType);
            // 执行
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     */
    public synchronized List<EmUser> queryAll() {
        List<EmUser> users = new ArrayList<EmUser>();
        try {
            String userId = spu.getString("userId");
            // On a SQL error the pre-built empty list is returned instead of null.
            users = emUserDao.queryBuilder().where().eq("loginUserId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 根据userId查询
     */
    public synchronized List<EmUser> queryList(String userId) {
        List<EmUser> users = new ArrayList<EmUser>();
        try {
            String loginUserId = spu.getString("userId");
            // Here userId is the chat partner's id, while loginUserId comes from preferences. Both
            // must match, so only this login's rows for that partner are returned.
            users = emUserDao.queryBuilder().where().eq("loginUserId", loginUserId).and().eq("userId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 查询是否存在相同事件
     */
    public synchronized EmUser queryOne(EmUser user) {
        EmUser entity = null;
        try {
            // Not scoped to the login; returns the first match, or null when nothing matches or
            // the query fails.
            entity = emUserDao.queryBuilder().where().eq("userId", user.userId).and().eq("subtype", user.subType)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 根据类型查询
     */
    public synchronized List<EmUser> queryListByType(int type) {
        List<EmUser> users = new ArrayList<EmUser>();
        try {
            String userId = spu.getString("userId");
            // Combines the event type with the current login. With no stored "userId", the filter
            // uses whatever spu.getString returns.
            users = emUserDao.queryBuilder().where().eq("type", type).and().eq("loginUserId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 删除
     */
    public synchronized void deleteById(int id) {
        try {
            DeleteBuilder<EmUser, Integer> deleteBuilder = emUserDao.deleteBuilder();
            // Deletes by primary key with no login check.
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public synchronized void deleteByType(int type) {
        try {
            DeleteBuilder<EmUser, Integer> deleteBuilder = emUserDao.deleteBuilder();
            // Removes only rows of this type that belong to the current login.
            deleteBuilder.where().eq("type", type).and().eq("loginUserId", spu.getString("userId"));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
