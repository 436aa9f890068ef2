/*
 * Offers a choice of media sources and passes whatever the user picks back to its caller as one
 * result. The intent's position and mediaType extras decide what is shown: for "img" the camera,
 * gallery and online-image rows appear, and for any other value only the online-video row appears.
 * Each row launches the camera, the local photo selector or the internet selector for a result.
 * onActivityResult then repackages what comes back, adds the original position and mediaType, and
 * finishes. Only the camera path keeps state across the round trip: mCurrentPhotoPath is set
 * before launch and saved through instance state so it survives recreation.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.BitmapUtil;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickMediaActivity extends BaseActivity {
    // 位置
    private int position;
    // 媒体类别
    private String mediaType;
    // 拍照添加图片
    private LinearLayout ll_1;
    // 从相册选择
    private LinearLayout ll_2;
    // 从网络搜索图片
    private LinearLayout ll_3;
    // 从网络搜索视频
    private LinearLayout ll_4;
    // 取消按钮
    private TextView tv_cancel;
    /**
     *  拍照所用的 request code 与文件的绝对路径
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x0b;
    /**
     * Absolute path of the temp file given to the camera as its output. It is null when file
     * creation or launch failed, and onActivityResult reads it to build the one-item result list.
     */
    private String mCurrentPhotoPath;
    /**
     * 从本地选取照片的request code
     */
    public static final int REQUEST_CODE_PICK_LOCAL_PHOTO = 0x0c;
    /**
     * 从网络选取照片的request code
     */
    public static final int REQUEST_CODE_PICK_INTERNET_PHOTO = 0x0d;

    /**
     * Matched in onActivityResult, where it is handled exactly like an internet photo result.
     */
    public static final int REQUEST_CODE_PICK_INTERNET_VIDEO = 0x0e;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_media);
        // Defaults to -1 when the caller sends no position; the pickers treat that as
        // multi-select.
        position = getIntent().getIntExtra("position", -1);
        // May be null. Any value other than exactly "img", null included, is treated as video by
        // the visibility switch and by the internet picker's type flag.
        mediaType = getIntent().getStringExtra("mediaType");

        initUI();
    }
    /**
     * 初始化UI
     */
    private void initUI() {
        // 拍照添加图片
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        // 从相册选择
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickLocalPhoto();
            }
        });

        // 从网络搜索图片
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickInternetPhoto();
            }
        });

        // 从网络搜索视频
        ll_4 = (LinearLayout) findViewById(R.id.ll_4);
        // Opens the same internet selector as the image row; pickInternetPhoto sets the selector's
        // mediaType flag from this activity's mediaType, not from which row was tapped.
        ll_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickInternetPhoto();
            }
        });

        // Only one group of rows stays visible: "img" hides the video row, and any other value
        // hides the three image rows.
        if ("img".equals(mediaType)) {
            ll_4.setVisibility(View.GONE);
        } else {
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.GONE);
            ll_3.setVisibility(View.GONE);
        }

        // 取消按钮
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * 调用系统拍照
     */
    private void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_USER);
        // The output file must exist before launch. If it cannot be created, the method returns
        // without starting the camera and the tap does nothing.
        File photoFile = setUpPhotoFile();
        if (photoFile == null) {
            return;
        }
        // With EXTRA_OUTPUT set, the camera writes the full image to this file, which is why
        // onActivityResult reads mCurrentPhotoPath instead of the returned intent.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            // A RuntimeException here, such as ActivityNotFoundException when no app handles the
            // capture intent, is caught and the path cleared so no stale path is reported later.
            startActivityForResult(takePhotoIntent, REQUEST_CODE_TAKE_PHOTO);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
    }

    /**
     * Creates the camera's target file and records its path. On any exception it logs, clears
     * mCurrentPhotoPath and returns null, and takePhoto treats null as a reason to stop.
     */
    private File setUpPhotoFile() {
        File photoFile = null;
        try {
            photoFile = createImageFile();
            mCurrentPhotoPath = photoFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        return photoFile;
    }

    /**
     * 此方法用来创建图片的文件
     */
    private File createImageFile() throws IOException
    {
        // The prefix is IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile
        // appends a unique token and .jpg, so two shots within the same second still get different
        // files.
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        String filePath = BitmapUtil.getPictureStorePath(this, R.id.default_application_sdpath);
        // The directory comes from BitmapUtil.getPictureStorePath. createTempFile throws
        // IOException if the file cannot be created there, and setUpPhotoFile catches it.
        return File.createTempFile(imageFileName, ".jpg", new File(filePath));
    }

    /**
     * 选择本地照片
     */
    private void pickLocalPhoto() {
        Intent pickPhotoIntent = new Intent(this, LocalPhotoSelectorActivity.class);
        // A non-negative position means a single slot is being filled, so the selector allows one
        // pick; position 3 sends chooseNum 1, while -1 sends 10.
        if (position >= 0) {
            pickPhotoIntent.putExtra("chooseNum", 1);
        } else {
            pickPhotoIntent.putExtra("chooseNum", 10);
        }
        startActivityForResult(pickPhotoIntent, REQUEST_CODE_PICK_LOCAL_PHOTO);
    }

    /**
     * 选择网络资源
     */
    private void pickInternetPhoto() {
        Intent pickPhotoIntent = new Intent(this, InternetPhotoSelectorActivity.class);
        if (position >= 0) {
            pickPhotoIntent.putExtra("chooseNum", 1);
        } else {
            pickPhotoIntent.putExtra("chooseNum", 10);
        }
        // The selector's mediaType extra is an int: 2 when this activity's mediaType is "img", and
        // 1 for anything else.
        if ("img".equals(mediaType)) {
            pickPhotoIntent.putExtra("mediaType", 2);
        } else {
            pickPhotoIntent.putExtra("mediaType", 1);
        }

        // Both the image row and the video row use this request code, so their results arrive in
        // the same onActivityResult branch.
        startActivityForResult(pickPhotoIntent, REQUEST_CODE_PICK_INTERNET_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the camera, also closes this picker
        // and sets no result.
        if (resultCode==RESULT_OK) {
            Intent intent = new Intent();
            // The camera returns no path list, so the list is built from the path stored before
            // launch.
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                ArrayList<String> imageList = new ArrayList<String>();
                imageList.add(mCurrentPhotoPath);
                intent.putStringArrayListExtra("image_path_list", imageList);
                intent.putExtra("origin", "local");
            } else if (requestCode == REQUEST_CODE_PICK_LOCAL_PHOTO) {
                // The local selector's path list is forwarded unchanged under the same key.
                ArrayList<String> selectPhotoList = data.getStringArrayListExtra("image_path_list");
                intent.putStringArrayListExtra("image_path_list", selectPhotoList);
                intent.putExtra("origin", "local");
            } else if (requestCode == REQUEST_CODE_PICK_INTERNET_PHOTO) {
                // The internet selector's materialList is passed through as a Serializable List;
                // its element type is not inspected here.
                List materialList = (List) data.getSerializableExtra("materialList");
                intent.putExtra("materialList", (Serializable) materialList);
                intent.putExtra("origin", "internet");
            } else if (requestCode == REQUEST_CODE_PICK_INTERNET_VIDEO) {
                List materialList = (List) data.getSerializableExtra("materialList");
                intent.putExtra("materialList", (Serializable) materialList);
                intent.putExtra("origin", "internet");
            }
            // Every OK branch adds the original position and mediaType so the caller can tell
            // which slot and media kind the result is for.
            intent.putExtra("position", position);
            intent.putExtra("mediaType", mediaType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The activity can be destroyed while the camera app is in front; without saving the path,
        // the recreated instance would report a null path.
        outState.putString("file_path", mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the path saved in onSaveInstanceState so the camera branch of
        // onActivityResult still has it.
        mCurrentPhotoPath = savedInstanceState.getString("file_path");
    }

    /**
     * 点击其他区域关闭
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, meaning one not consumed by a row or the
        // cancel button, finishes it; the super call only supplies the return value.
        finish();
        return super.onTouchEvent(event);
    }
}
