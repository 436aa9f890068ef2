/*
 * Stores the subjects a user teaches as TeachSubject rows, added singly or in a loop, cleared per
 * user, and read all together or by userId and classId. add keeps a row that already exists, and
 * addList calls it for each item with no shared transaction. The queries return an empty list when
 * they fail.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.altetro.rebirth.bean.TeachSubject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 所教科目表
 */
public class TeachSubjectDao {

    private DatabaseHelper helper;
    private Dao<TeachSubject, Integer> teachSubjectDao;

    public TeachSubjectDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            teachSubjectDao = helper.getDao(TeachSubject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加TableTeachSubject
     */
    public void add(TeachSubject TeachSubject){
        try {
            // An item whose id is already stored is left unchanged, so re-adding an edited subject
            // does not update it.
            teachSubjectDao.createIfNotExists(TeachSubject);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量添加TableTeachSubject
     */
    public void addList(List<TeachSubject> list) throws SQLException{
        // Each item is written on its own. Because add catches its own SQLException, a failure
        // skips only that item and nothing is thrown despite the throws clause.
        for(TeachSubject TeachSubject : list){
            add(TeachSubject);
        }
    }

    /**
     * 删除这个用户的所有科目
     */
    public void deleteByUserId(String userId){

        try {
            DeleteBuilder<TeachSubject, Integer> deleteBuilder = teachSubjectDao.deleteBuilder();
            deleteBuilder.where().eq("userId" , userId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     */
    public ArrayList<TeachSubject> queryAll(){
        ArrayList<TeachSubject> TeachSubject = new ArrayList<TeachSubject>();
        try{
            TeachSubject = (ArrayList<TeachSubject>) teachSubjectDao.queryForAll();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return TeachSubject;
    }

    /**
     * 根据userId和classId,查询所教的科目
     */
    public ArrayList<TeachSubject> queryListByUserIdAndClassId(String userId, String classId){
        ArrayList<TeachSubject> TeachSubject = new ArrayList<TeachSubject>();
        try{
            // Both userId and classId must match exactly, giving the subjects for one class of one
            // user.
            TeachSubject = (ArrayList<TeachSubject>) teachSubjectDao.queryBuilder().where().eq("userId", userId).and().eq("classId", classId).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return TeachSubject;
    }
}
