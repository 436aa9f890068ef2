/*
 * Lets the user take a photo with the camera or pick one from a gallery, sends the chosen file to
 * PreviewPhotoActivity, and returns that screen's "file_path" and "original_file_path" to its own
 * caller with result code RESULT_OKS. The request codes TAKE_PHOTO, PICK_PHOTO and PREVIEW_PHOTO
 * tell onActivityResult which step finished. The camera writes into a temporary file whose path is
 * held in mCurrentPhotoPath between launch and result. That path is saved and restored with
 * instance state, so a recreated activity still knows it. A cancelled step, the cancel button, or
 * a touch that no view consumes closes the picker.
 */
package com.altetro.rebirth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velroro.common.util.PicUtil;
import com.velroro.utils.BitmapUtil;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_take_photo;
    private TextView tv_pick_photo;
    private TextView tv_cancel;

    /**
     * The launching intent, reused as this activity's result so the caller's extras come back with
     * the file paths.
     */
    private Intent resultIntent;

    public static final int PICK_PHOTO = 2;
    public static final int TAKE_PHOTO = 1;
    public static final int PREVIEW_PHOTO = 3;

    /**
     * Result code that PreviewPhotoActivity and this activity set, instead of RESULT_OK, when a
     * file path is delivered.
     */
    public static final int RESULT_OKS = 8;

    private String mCurrentPhotoPath; // 摄影创建文件路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);

        initUI();
    }

    private void initUI() {
        tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
        tv_take_photo.setOnClickListener(this);
        tv_pick_photo = (TextView) findViewById(R.id.tv_pick_photo);
        tv_pick_photo.setOnClickListener(this);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        resultIntent = getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_take_photo:
                // The camera option works only when some activity resolves ACTION_IMAGE_CAPTURE;
                // otherwise a toast is shown.
                if (SelectPicActivity.isIntentAvailable(SelectPicActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                    takePhoto();
                } else {
                    Toast.makeText(SelectPicActivity.this, "您的手机无法拍照", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_pick_photo:
                pickPhoto();
                break;
        }
    }

    /**
     * Queries activities matching the bare action with MATCH_DEFAULT_ONLY; any match counts as
     * available.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }



    /**
     * 拍照
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If the file cannot be created, the capture stops silently; setUpPhotoFile has already
        // cleared mCurrentPhotoPath.
        File f = setUpPhotoFile();
        if (f == null) {
            return;
        }
        mCurrentPhotoPath = f.getAbsolutePath();
        // The camera writes the full image to this file through EXTRA_OUTPUT, so the TAKE_PHOTO
        // result reads the stored path and not the returned intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_USER);
        try {
            startActivityForResult(takePictureIntent, TAKE_PHOTO);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
    }

    private File setUpPhotoFile() {
        File f = null;
        try {
            f = createImageFile();
            mCurrentPhotoPath = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        return f;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        String dir = BitmapUtil.getPictureStorePath(this, R.id.default_application_sdpath);
        return File.createTempFile(imageFileName, ".jpg",new File(dir));
    }

    /**
     * 选择图库
     */
    private void pickPhoto() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(pickIntent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK covers the camera and gallery returns; the preview normally comes back with
        // RESULT_OKS, which the last branch handles.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_PHOTO) {
                if (data == null) {
                    Toast.makeText(SelectPicActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(SelectPicActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only paths ending in png, jpg or jpeg, all lower case or all upper case, reach
                // the preview. A null path, or one such as photo.Jpg or photo.webp, gets the error
                // toast and the picker stays open.
                String picPath = PicUtil.getPath(this, photoUri);
                if (picPath == null || (!picPath.endsWith(".png") && !picPath.endsWith(".PNG") && !picPath.endsWith(".jpg") && !picPath.endsWith(".JPG")  && !picPath.endsWith(".jpeg") && !picPath.endsWith(".JPEG"))) {
                    Toast.makeText(SelectPicActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(SelectPicActivity.this,PreviewPhotoActivity.class);
                    intent.putExtra("file_path", picPath);
                    intent.putExtra("original_file_path", picPath);
                    startActivityForResult(intent, PREVIEW_PHOTO);
                }
            } else if (requestCode == TAKE_PHOTO) {

                if (mCurrentPhotoPath != null) {
                    // galleryAddPic is given the new file before the preview opens; the field is
                    // cleared after the launch, so a repeated result does not reopen it.
                    BitmapUtil.galleryAddPic(SelectPicActivity.this, mCurrentPhotoPath);

                    Intent intent = new Intent(SelectPicActivity.this,PreviewPhotoActivity.class);
                    intent.putExtra("file_path", mCurrentPhotoPath);
                    intent.putExtra("original_file_path", mCurrentPhotoPath);
                    startActivityForResult(intent, PREVIEW_PHOTO);
                    mCurrentPhotoPath = null;
                }
            } else if (requestCode == PREVIEW_PHOTO) {
                resultIntent.putExtra("file_path", data.getStringExtra("file_path"));
                resultIntent.putExtra("original_file_path", data.getStringExtra("original_file_path"));
                data = resultIntent;
                setResult(RESULT_OKS, resultIntent);
                finish();
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A cancel from the camera, the gallery or the preview, whose back sets
            // RESULT_CANCELED, closes the picker as well.
            finish();
        }else if (resultCode == RESULT_OKS&&requestCode == PREVIEW_PHOTO ) {
            resultIntent.putExtra("file_path", data.getStringExtra("file_path"));
            resultIntent.putExtra("original_file_path", data.getStringExtra("original_file_path"));
            data = resultIntent;
            setResult(RESULT_OKS, resultIntent);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any touch that no child view consumes closes the picker.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current photo path
        outState.putString("file_path", mCurrentPhotoPath);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera file path, so a TAKE_PHOTO result after recreation still opens the
        // preview.
        mCurrentPhotoPath = savedInstanceState.getString("file_path");
    }
}
