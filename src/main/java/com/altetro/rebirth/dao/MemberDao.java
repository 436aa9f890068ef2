/*
 * Stores Member rows through ORMLite. Reads filter by loginUserId, by userType with a partial
 * userName, or by the userId and classId pair, and nick-name updates match on that same pair.
 * addList writes a batch inside one thread connection under a savepoint; add writes one row at a
 * time. All methods are synchronized on the instance. SQL errors are printed, and the query
 * methods then return null rather than an empty list.
 */
package com.altetro.rebirth.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.utils.Utils;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

/**
 * 会员、查看成员dao类
 */
public class MemberDao {

    private DatabaseHelper helper;
    private Dao<Member, Integer> memberDao;

    public MemberDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            memberDao = helper.getDao(Member.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新昵称
     */
    public synchronized void update(Member member) {
        try {
            UpdateBuilder<Member, Integer> updateBuilder = memberDao.updateBuilder();

            // An empty nickName is not written, so a stored nick name is not blanked by this
            // method.
            if (!Utils.isEmpty(member.nickName)) {
                updateBuilder.updateColumnValue("nickName", member.nickName);
            }
            // 条件
            updateBuilder.where().eq("userId", member.userId).and().eq("classId", member.classId);
            // 执行
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单条插入
     */
    public synchronized void add(Member member) {
        try {
            // Inserts when the member's id is absent from the table and otherwise overwrites that
            // row.
            memberDao.createOrUpdate(member);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加多个
     */
    @SuppressWarnings("resource")
    public synchronized void addList(List<Member> result) {
        // A null or empty list does nothing.
        if (!Utils.listIsNullOrEmpty(result)) {
            DatabaseConnection conn = null;
            Savepoint savePoint = null;
            try {
                conn = memberDao.startThreadConnection();
                // Members are written in one thread connection and committed once; a failure is
                // rolled back and printed, and the connection is always released.
                savePoint = conn.setSavePoint(null);
                for (Member member : result) {
                    memberDao.createOrUpdate(member);
                }
                conn.commit(savePoint);
                // Clearing the savepoint after the commit tells the catch below not to roll back
                // work that was already committed, for example if the log call throws.
                savePoint = null;
                Log.w("", "插入成功Member＝" + result.size());
            } catch (Exception e) {
                e.printStackTrace();
                // Rolls back only when a connection was opened and a savepoint exists that has not
                // been committed. A failure in the rollback itself is also only printed.
                if (conn != null && savePoint != null) {
                    try {
                        conn.rollback(savePoint);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                if (conn != null) {
                    try {
                        // Runs on success and on failure, so the thread connection is released
                        // whenever one was opened.
                        memberDao.endThreadConnection(conn);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 查询所有
     */
    public synchronized List<Member> queryAll() {
        List<Member> members = null;
        try {
            // Returns every row for every login.
            members = memberDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * 根据成员名称查询,(模糊匹配)
     */
    public synchronized List<Member> queryMemberByName(String userType, String userName) {
        List<Member> members = null;
        try {
            // The pattern matches any name containing the text; for example "an" matches "Zhang".
            // userType must match exactly.
            members = memberDao.queryBuilder().where().eq("userType", userType).and().like("userName", "%" + userName + "%").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * 根据登录用户的Id查询成员
     */
    public synchronized List<Member> queryMemberByLoginUserId(String loginUserId) {
        List<Member> members = null;
        try {
            members = memberDao.queryBuilder().where().eq("loginUserId", loginUserId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * 根据userId和classId查询成员
     */
    public synchronized List<Member> queryMemberByLoginUserId(String userid, String classid) {
        List<Member> members = null;
        try {
            // This overload shares its name with the one above but filters by userId and classId,
            // not by the login id.
            members = memberDao.queryBuilder().where().eq("userId", userid).and().eq("classId", classid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * 查询一个用户下的所有成员,按userId分组
     */
    public synchronized List<Member> queryMember(String loginUserId) {
        List<Member> members = null;
        try {
            QueryBuilder<Member, Integer> queryBuilder = memberDao.queryBuilder();
            queryBuilder.where().eq("loginUserId", loginUserId);
            // Groups on userId, so a member stored under several classes comes back as a single
            // row.
            members = queryBuilder.groupBy("userId").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * 删除这个用户的所有成员
     */
    public synchronized void deleteByLoginUserId(String loginUserId) {
        try {
            DeleteBuilder<Member, Integer> deleteBuilder = memberDao.deleteBuilder();
            deleteBuilder.where().eq("loginUserId", loginUserId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据userId和classId更新一条数据的nickName字段
     */
    public synchronized void updateNickByUserIdAndClassId(String userid, String classid, String nickname) {
        try {
            UpdateBuilder<Member, Integer> updateBuilder = memberDao.updateBuilder();
            updateBuilder.where().eq("userId", userid).and().eq("classId", classid);
            // Unlike update, this writes nickname even when it is empty. The where clause set
            // first and the column value set here both take effect in the single update call.
            updateBuilder.updateColumnValue("nickName", nickname);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
