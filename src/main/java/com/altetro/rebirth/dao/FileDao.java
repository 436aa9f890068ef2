/*
 * Keeps one FileInfo record per transferred file and addresses it by its path column for reads,
 * status changes, progress updates and deletes. Progress moves through update, which first reads
 * the stored row with getOneByPath and then adds the passed increment to its finished length. stop
 * sets the status column on every row, while updateStatus sets it for a single path. All methods
 * are synchronized and print SQL exceptions; on error the list queries return an empty list and
 * getOneByPath returns null.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;

public class FileDao {

    private DatabaseHelper helper;
    private Dao<FileInfo, Integer> fileDao;

    public FileDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            fileDao = helper.getDao(FileInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增数据
     */
    public synchronized void add(FileInfo fileInfo) {
        try {
            // createOrUpdate matches on the Integer id, not on path. An object whose id is not in
            // the table is inserted even if a row with the same path exists.
            fileDao.createOrUpdate(fileInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据path查询一个对象
     */
    public synchronized FileInfo getOneByPath(String path) {
        FileInfo fileInfo = null;
        try {
            // Returns the first row with this path, or null when none matches or the query fails.
            fileInfo = fileDao.queryBuilder().where().eq("path", path).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * 查询全部
     */
    public synchronized ArrayList<FileInfo> queryAll() {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        try {
            fileInfos = (ArrayList<FileInfo>) fileDao.queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileInfos;
    }

    /**
     * 根据类型查询
     */
    public synchronized ArrayList<FileInfo> queryListByCondition(String type) {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        try {
            fileInfos = (ArrayList<FileInfo>) fileDao.queryBuilder().where().eq("type", type).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileInfos;
    }

    /**
     * 暂停所有任务
     */
    public synchronized void stop() {
        try {
            UpdateBuilder<FileInfo, Integer> updateBuilder = fileDao.updateBuilder();
            // No where clause, so every row gets status 1, whatever its current status.
            updateBuilder.updateColumnValue("status", 1);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据条件修改状态
     *
     * @param status 状态
     */
    public synchronized void updateStatus(String path, int status) {
        try {
            UpdateBuilder<FileInfo, Integer> updateBuilder = fileDao.updateBuilder();
            // Only rows whose path equals the argument are changed; an unknown path changes
            // nothing.
            updateBuilder.updateColumnValue("status", status);
            // 条件
            updateBuilder.where().eq("path", path);
            // 执行
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新已完成的长度
     */
    public synchronized void update(FileInfo tempFileInfo) {
        try {
            // The stored row is read first because finished is accumulated, not replaced. For
            // example, stored 400 plus an increment of 100 is written as 500.
            FileInfo fileInfo = getOneByPath(tempFileInfo.path);
            UpdateBuilder<FileInfo, Integer> updateBuilder = fileDao.updateBuilder();
            // pauseFinished advances only when the stored status is 0. Otherwise it keeps its old
            // value while finished still grows.
            if (fileInfo .status == 0) {
                updateBuilder.updateColumnValue("pauseFinished", fileInfo.finished + tempFileInfo.finished);
            }
            updateBuilder.updateColumnValue("finished", fileInfo.finished + tempFileInfo.finished);
            // fileUrl is only written when the passed value is not empty.
            if (!Utils.isEmpty(tempFileInfo.fileUrl)) {
                updateBuilder.updateColumnValue("fileUrl", tempFileInfo.fileUrl);
            }
            // undoBlock is overwritten with the passed value rather than accumulated.
            updateBuilder.updateColumnValue("undoBlock", tempFileInfo.undoBlock);
            // 条件
            updateBuilder.where().eq("path", tempFileInfo.path);
            // 执行
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除记录
     */
    public synchronized void deletetVideo(String path) {
        try {
            DeleteBuilder<FileInfo, Integer> deleteBuilder = fileDao.deleteBuilder();
            // Removes every row with this path, not only the first.
            deleteBuilder.where().eq("path", path);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
