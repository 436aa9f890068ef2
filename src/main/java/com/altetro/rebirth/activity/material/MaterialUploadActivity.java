/*
 * Shows every upload record stored by FileDao as a swipeable list and keeps it in step with the
 * database. Tapping a row flips its stored status and starts a new FileUploadTask when the status
 * moves to 0. Swiping shows a delete action that removes both the record and the file at its path.
 * Three broadcast receivers are registered in onResume and unregistered in onStop; each reloads
 * the whole list from FileDao when upload progress or completion is announced.
 */
package com.altetro.rebirth.activity.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.adapter.UploadAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.dao.FileDao;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.upload.FileUploadTask;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenu;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuCreator;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuItem;
import com.altetro.rebirth.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MaterialUploadActivity extends BaseActivity {

    private SwipeMenuListView lv_upload;
    private UploadAdapter mAdapter;
    private FileDao mFileDao;
    /**
     * Replaced, never edited, on each reload, with the adapter given the new list each time; swipe
     * positions index into it.
     */
    public List<FileInfo> uploadList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_upload);

        mFileDao = new FileDao(this);

        tv_title.setText("上传列表");

        lv_upload = (SwipeMenuListView) findViewById(R.id.lv_upload);

        mAdapter = new UploadAdapter(this);
        lv_upload.setAdapter(mAdapter);
        // Loaded once here; after that only the tap, delete and broadcast handlers refresh it.
        uploadList = mFileDao.queryAll();
        mAdapter.setList(uploadList);
        lv_upload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo fileInfo = (FileInfo) parent.getItemAtPosition(position);
                // Rows without a path are ignored. The record is read again by path, so the toggle
                // follows the database rather than the row object.
                if (!Utils.isEmpty(fileInfo.path)) {
                    FileInfo f = mFileDao.getOneByPath(fileInfo.path);
                    // Status 0 becomes 1 with no task started; any other status becomes 0, and a
                    // new upload task starts for that path with a freshly generated token.
                    if (f.status == 0) {
                        mFileDao.updateStatus(fileInfo.path, 1);
                    } else {
                        mFileDao.updateStatus(fileInfo.path, 0);
                        FileUploadTask uploadTask = new FileUploadTask(MaterialUploadActivity.this, f.path,
                                TokenUtil.generateNewToken(spu.getString("token")));
                        uploadTask.upload();
                    }
                    // Reload after the status change so the row shows the new value.
                    uploadList = mFileDao.queryAll();
                    mAdapter.setList(uploadList);
                }
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Converts 90 dp to pixels for the current screen.
                deleteItem.setWidth(Utils.dip2px(MaterialUploadActivity.this, 90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_upload.setMenuCreator(creator);

        lv_upload.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position comes from the list view and matches uploadList, because the adapter is
                // always given this same list.
                FileInfo fileInfo = uploadList.get(position);
                // Deletes the database row, then the file at the recorded path, then reloads.
                mFileDao.deletetVideo(fileInfo.path);
                FileUtils.deleteFile(fileInfo.path);
                uploadList = mFileDao.queryAll();
                mAdapter.setList(uploadList);
                return true;
            }
        });
    }

    BroadcastReceiver mUploadProgressReceiver = new BroadcastReceiver() {
        // Fired by the action_resource_upload_progress broadcast; it reloads every record rather
        // than updating one row.
        @Override
        synchronized public void onReceive(Context context, Intent intent) {
            uploadList = mFileDao.queryAll();
            mAdapter.setList(uploadList);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister calls in onStop, so broadcasts sent while the screen is
        // stopped are missed and the list keeps its last contents until the next event or tap.
        registerReceiver(mUploadProgressReceiver, new IntentFilter("action_resource_upload_progress"));
        registerReceiver(mUploadFinishedReceiver, new IntentFilter("action_material_upload_finish"));
        registerReceiver(mResourceUploadFinishedReceiver, new IntentFilter("action_resource_upload_finish"));
    }


    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mUploadProgressReceiver);
        unregisterReceiver(mUploadFinishedReceiver);
        unregisterReceiver(mResourceUploadFinishedReceiver);
    }

    //文件上传结束
    BroadcastReceiver mUploadFinishedReceiver = new BroadcastReceiver() {
        // Fired by action_material_upload_finish; does the same full reload as the progress
        // receiver.
        @Override
        synchronized public void onReceive(Context context, Intent intent) {
            uploadList = mFileDao.queryAll();
            mAdapter.setList(uploadList);
        }
    };

    //文件上传结束
    BroadcastReceiver mResourceUploadFinishedReceiver = new BroadcastReceiver() {
        // Fired by action_resource_upload_finish; does the same full reload as the other
        // receivers.
        @Override
        synchronized public void onReceive(Context context, Intent intent) {
            uploadList = mFileDao.queryAll();
            mAdapter.setList(uploadList);
        }
    };
}
