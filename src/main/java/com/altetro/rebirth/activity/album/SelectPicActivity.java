/*
 * Offers a small choice screen that either captures a new photo with the camera or opens
 * LocalPhotoSelectorActivity, then relays what comes back to the caller. onClick starts the chosen
 * activity with a request code picked from the shortcut and multi_photo extras, and
 * onActivityResult branches on that code to build this screen's own result before finishing. A
 * normal camera shot goes on to AddDesForPhotoActivity under request code 10, whose answer is
 * repacked with a description and id; shortcut captures skip that step. The camera's output path
 * lives in mCurrentPhotoPath and is saved across instance state so it is still there when the
 * capture result arrives.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velroro.utils.BitmapUtil;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description 选择上传照片页面
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult; the
     * shortcut variants change how the result is packed for the caller.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    public static final int REQUEST_CODE_PICK_PHOTO = 2;
    public static final int REQUEST_CODE_MUTI_PICK_PHOTO = 3;
    public static final int REQUEST_CODE_PREVIEW_PHOTO = 4;
    public static final int REQUEST_CODE_RESULT_OKS = 8;
    // shortcut
    public static final int REQUEST_CODE_TAKE_PHOTO_SHORTCUT = 7;
    public static final int REQUEST_CODE_MUTI_PICK_PHOTO_SHORTCUT = 9;
    private TextView tv_take_photo, tv_pick_photo, tv_cancel;
    /**
     * Absolute path of the file the camera writes to; null when creating that file failed.
     */
    private String mCurrentPhotoPath;
    // 是否为选择多个图片
    private boolean multi_photo;

    private boolean shortcut;

    /**
     * Read from the launching intent and forwarded to LocalPhotoSelectorActivity in both pick
     * branches.
     */
    private int chooseNum;

    /**
     * Read from the launching intent and passed on unchanged to LocalPhotoSelectorActivity (multi
     * pick) and AddDesForPhotoActivity.
     */
    private Album album;

    private boolean flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);

        this.multi_photo = this.getIntent().getBooleanExtra("multi_photo", false);

        this.shortcut = this.getIntent().getBooleanExtra("shortcut", false);

        this.chooseNum = this.getIntent().getIntExtra("chooseNum", 0);

        this.album = (Album) this.getIntent().getSerializableExtra("album");

        this.flag = this.getIntent().getBooleanExtra("flag", false);

        this.initUI();
    }

    private void initUI() {
        this.tv_take_photo = (TextView) this.findViewById(R.id.tv_take_photo);
        this.tv_take_photo.setOnClickListener(this);

        this.tv_pick_photo = (TextView) this.findViewById(R.id.tv_pick_photo);
        this.tv_pick_photo.setOnClickListener(this);

        this.tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        this.tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_take_photo) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_USER);
            File photoFile = this.setUpPhotoFile();
            // If the output file could not be created, the camera is not started, so no capture
            // result with a null path comes back.
            if (photoFile == null) {
                return;
            }
            // The camera writes the full image to this file rather than into the result data, so
            // the result handler reads mCurrentPhotoPath instead of data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            if (this.shortcut) {
                this.startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO_SHORTCUT);
            } else {
                this.startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
            }
        } else if (v.getId() == R.id.tv_pick_photo) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            // Multi selection passes shortcut, album and flag on; single selection passes only
            // chooseNum and uses REQUEST_CODE_PICK_PHOTO whatever shortcut is.
            if (this.multi_photo) {

                Intent intent = new Intent(this, LocalPhotoSelectorActivity.class);
                intent.putExtra("shortcut", this.shortcut);
                intent.putExtra("chooseNum", this.chooseNum);
                intent.putExtra("album",  this.album);
                intent.putExtra("flag", this.flag);
                if (this.shortcut) {
                    this.startActivityForResult(intent, REQUEST_CODE_MUTI_PICK_PHOTO_SHORTCUT);
                } else {
                    this.startActivityForResult(intent, REQUEST_CODE_MUTI_PICK_PHOTO);
                }

            } else {

                Intent intent = new Intent(this, LocalPhotoSelectorActivity.class);

                intent.putExtra("chooseNum", this.chooseNum);

                this.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);

            }
        } else {
            // Any other view using this listener, here the cancel text, closes the screen without
            // setting a result.
            this.finish();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child result closes this screen too, so every branch below sees
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            this.finish();
            return;
        }

        Intent intent;
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {

            // A normal capture goes on to the description page with a one-element path list; its
            // answer comes back under request code 10.
            intent = new Intent(this, AddDesForPhotoActivity.class);
            List<String> tempList = new ArrayList<String>();
            tempList.add(this.mCurrentPhotoPath);
            intent.putExtra("album", this.album);
            intent.putExtra("image_path_list", (Serializable) tempList);
            intent.putExtra("flag", this.flag);
            // 10: 添加照片描述页面的返回
            this.startActivityForResult(intent, 10);

        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO_SHORTCUT) {
            // Shortcut captures return the single path straight to the caller under
            // image_path_list.
            intent = new Intent();
            List<String> tempList = new ArrayList<String>();
            tempList.add(this.mCurrentPhotoPath);
            intent.putExtra("image_path_list", (Serializable) tempList);
            this.setResult(RESULT_OK, intent);
            this.finish();

        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {

            // Takes the path of the returned data URI and adds it as selectPhotoList to the same
            // intent, which is passed back whole.
            Uri imgeUri = data.getData();
            ArrayList<String> path = new ArrayList<String>();
            path.add(imgeUri.getPath());
            data.putExtra("selectPhotoList", path);
            this.setResult(RESULT_OK, data);
            this.finish();
        } else if (requestCode == REQUEST_CODE_MUTI_PICK_PHOTO) {
            // The result is forwarded only when select_photo_list is non-empty, and the screen
            // finishes either way; with null data or no extras it stays open.
            if (data != null && data.getExtras() != null) {
                ArrayList<String> tempList = data.getStringArrayListExtra("select_photo_list");
                if (!Utils.listIsNullOrEmpty(tempList)) {
                    this.setResult(RESULT_OK, data);
                }
                this.finish();
            }
        } else if (requestCode == REQUEST_CODE_MUTI_PICK_PHOTO_SHORTCUT) {
            if (data != null && data.getExtras() != null) {
                // Same as the branch above, except the list is checked under image_path_list.
                ArrayList<String> tempList = data.getStringArrayListExtra("image_path_list");
                if (!Utils.listIsNullOrEmpty(tempList)) {
                    this.setResult(RESULT_OK, data);
                }
                this.finish();
            }
        }  else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String des = data.getStringExtra("des");
                    ArrayList<String> imageList = data.getStringArrayListExtra("image_path_list");
                    // Repacks the description page's answer into the keys the caller reads:
                    // select_photo_list, extra_description and id.
                    intent = new Intent();
                    intent.putStringArrayListExtra("select_photo_list", imageList);
                    intent.putExtra("extra_description", des);
                    String id = data.getStringExtra("id");
                    intent.putExtra("id", id);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
            } else {
                this.finish();
            }

        }

    }

    /**
     * Creates the camera output file and records its path. On any exception the path is cleared
     * and null is returned, which onClick treats as a reason not to launch the camera.
     */
    private File setUpPhotoFile() {
        File f = null;

        try {
            f = this.createImageFile();
            this.mCurrentPhotoPath = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            this.mCurrentPhotoPath = null;
        }

        return f;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        String storePath = BitmapUtil.getPictureStorePath(this, R.id.default_application_sdpath);
        File albumF = new File(storePath);
        return File.createTempFile(imageFileName, ".jpg", albumF);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, not consumed by a child view, closes the
        // screen.
        this.finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The activity may be destroyed while the camera is in front. Saving the path lets
        // onRestoreInstanceState put it back before onActivityResult reads it.
        outState.putString("file_path", this.mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.mCurrentPhotoPath = savedInstanceState.getString("file_path");
    }
}
