/*
 * Lists local media of one kind and returns the path the user taps. The "type" extra picks the
 * kind: 1 for images, 2 for audio, 3 for video, 4 for documents. onCreate sets the title and runs
 * the matching MediaStore query, newest-modified first. initUI then chooses a grid or a list and
 * hands the rows to LocalFileAdapter. The adapter calls back onItemClick, which sends the path and
 * type back with RESULT_OK and closes the screen. Any other type matches no case, so the title is
 * left unchanged and fileList stays null.
 */
package com.altetro.rebirth.activity.material;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.adapter.LocalFileAdapter;
import com.altetro.rebirth.activity.material.bean.FileItem;
import com.altetro.rebirth.activity.material.other.DividerItemDecoration;
import com.altetro.rebirth.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalFileAcctivity extends BaseActivity implements LocalFileAdapter.OnItemClickListener{

    private ContentResolver mContentResolver;
    private RecyclerView rv_file;
    private List<FileItem> fileList;
    private LocalFileAdapter mAdapter;
    /**
     * Read from the intent in onCreate. It drives the query, the layout choice and the adapter,
     * and it is echoed back in the result.
     */
    private int type;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        // The default of 0 matches no switch case, so a missing extra leaves fileList null.
        type = getIntent().getIntExtra("type",0);
        // Must be set before the switch, because every getAll method queries through this
        // resolver.
        mContentResolver = getContentResolver();
        switch (type) {
            case 1:    //图片
                tv_title.setText("图片选择");
                fileList = getAllPhoto();
                break;
            case 2:    //音频
                tv_title.setText("音频选择");
                fileList = getAllAudio();
                break;
            case 3: //视频
                tv_title.setText("视频选择");
                fileList = getAllVideo();
                break;
            case 4: //文档
                tv_title.setText("文档选择");
                fileList = getAllText();
                break;
        }
        initUI();
    }

    private void initUI() {
        rv_file = (RecyclerView) findViewById(R.id.rv_file);
        DividerItemDecoration dividerItemDecoration;
        RecyclerView.LayoutManager layoutManager;
        // Images and video use a 3-column grid with size_5 spacing. Audio, documents and any other
        // type use a vertical list with size_1 spacing.
        if(type == 1 || type == 3){
            layoutManager = new GridLayoutManager(getApplicationContext(), 3);
            dividerItemDecoration = new DividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.size_5));
        }else{
            layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            dividerItemDecoration = new DividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.size_1));
        }
        rv_file.addItemDecoration(dividerItemDecoration);
        rv_file.setLayoutManager(layoutManager);
        // The adapter also gets type, and the list is handed over only after the adapter is
        // attached.
        mAdapter = new LocalFileAdapter(this,type);
        mAdapter.setItemClickListener(this);
        rv_file.setAdapter(mAdapter);
        mAdapter.setList(fileList);
    }

    /**
     * Turns each image row into a FileItem built as (id, path, name), with name taken from
     * DISPLAY_NAME. The sort order puts the most recently modified image first.
     */
    private List<FileItem> getAllPhoto() {
        List<FileItem> photos = new ArrayList<>();
        String projection[] = {MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,null,null, MediaStore.Images.Media.DATE_MODIFIED+"  desc");
        while(cursor.moveToNext()){
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            FileItem f = new FileItem(id,path,name);
            Log.e("photo", id+" -- "+name+" -- "+path);
            photos.add(f);
        }
        // Closed only after every row has been copied, since the FileItems hold plain strings
        // rather than cursor references.
        cursor.close();
        return photos;
    }
    /**
     * Same as getAllPhoto, but it reads the audio table.
     */
    private List<FileItem> getAllAudio() {
        List<FileItem> audios = new ArrayList<>();
        String projection[] = {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DISPLAY_NAME};
        Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,null,null, MediaStore.Audio.Media.DATE_MODIFIED+" desc");
        while(cursor.moveToNext()){
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            Log.e("audio", id+" -- "+name+" -- "+path);
            FileItem f = new FileItem(id,path,name);
            audios.add(f);
        }
        cursor.close();
        return audios;
    }

    /**
     * Same as getAllPhoto, but it reads the video table.
     */
    private List<FileItem> getAllVideo() {
        List<FileItem> videos = new ArrayList<>();
        String projection[] = {MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection,null,null, MediaStore.Video.Media.DATE_MODIFIED+" desc");
        while(cursor.moveToNext()){
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            Log.e("video", id+" -- "+name+" -- "+path);
            FileItem f = new FileItem(id,path,name);
            videos.add(f);
        }
        cursor.close();
        return videos;
    }

    /**
     * Reads the general files table rather than a media table and keeps only four MIME types. The
     * name comes from TITLE instead of DISPLAY_NAME.
     */
    private List<FileItem> getAllText() {
        List<FileItem> texts = new ArrayList<FileItem>();
        String str[] = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,MediaStore.Files.FileColumns.MIME_TYPE };
        // The four placeholders are bound in order to selectArgs with OR. For example, a row with
        // MIME type application/pdf matches the second one, while a text/plain row matches none
        // and is skipped.
        String select = MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? "
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? "
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";

        String[] selectArgs = {"application/msword",
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel"
        };
        Cursor cursor = mContentResolver.query( MediaStore.Files.getContentUri("external"), str, select, selectArgs, MediaStore.Files.FileColumns.DATE_MODIFIED+" desc");
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            // The MIME type is read only for the log line and is not stored in the FileItem.
            String mtype = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            Log.e("text",id+" -- "+name+" -- --"+mtype+path);
            FileItem f = new FileItem(id,path,name);
            texts.add(f);
        }
        cursor.close();
        return texts;
    }

    /**
     * position is not used. Type is returned with the path so the caller knows which kind of file
     * was picked.
     */
    @Override
    public void onItemClick(String path,int position) {
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.putExtra("type",type);
        setResult(RESULT_OK,intent);
        finish();
    }
}
