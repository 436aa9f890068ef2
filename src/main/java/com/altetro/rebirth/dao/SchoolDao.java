/*
 * Upserts SchoolInfo rows one at a time and reads them all or by a partial name match. addList
 * simply calls add for each item, so each row is written on its own with no shared transaction,
 * and a failing item is printed and skipped. The queries return null on error.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.altetro.rebirth.bean.SchoolInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 学校dao类
 */
public class SchoolDao {

    private DatabaseHelper helper;
    private Dao<SchoolInfo, Integer> schoolDao;

    public SchoolDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            schoolDao = helper.getDao(SchoolInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单条插入
     */
    public  void add(SchoolInfo si) {
        try {
            // Inserts when the id is absent from the table and otherwise overwrites that row.
            schoolDao.createOrUpdate(si);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加多个
     */
    public  void addList(List<SchoolInfo> result) {
        for (SchoolInfo SchoolInfo : result) {
            add(SchoolInfo);
        }
    }

    /**
     * 查询所有
     */
    public  List<SchoolInfo> queryAll(){
        List<SchoolInfo> SchoolInfos = null;
        try{
            SchoolInfos = schoolDao.queryForAll();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return SchoolInfos;
    }

    /**
     * 根据学校名称查询,(模糊匹配)
     */
    public  List<SchoolInfo> querySchoolByName(String  schoolName){
        List<SchoolInfo> schoolInfos = null;
        try{
            // Matches any schoolName containing the text; for example "一中" matches every name that
            // contains it.
            schoolInfos = schoolDao.queryBuilder().where().like("schoolName", "%" + schoolName + "%").query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return schoolInfos;
    }

}
