/*
 * Shows a photo-source dialog and runs the chosen flow, camera capture or gallery pick, through a
 * preview, a description screen or a square crop, then returns the chosen path or paths to the
 * caller. onClick picks a request code from the portraitMode, showDes and multiPhoto flags read in
 * onCreate. onActivityResult dispatches on that code and often launches the next step under a new
 * code, so each flow is a chain: 1 then 11, 2 then 4, 5 or 6 then 7, 8 then 10, or 9 alone.
 * photoFilePath links the camera launch to its result and is saved across recreation, while
 * portraitFilePath links startCrop to the crop result. Tapping outside the buttons or cancelling
 * any step ends the activity.
 */
package cc.velroro.circle.xmpp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.AddDesForPhotoActivity;
import cc.velroro.circle.ui.LocalPhotoSelectorActiviy;
import cc.velroro.circle.ui.PhotoSelectorPreviewActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.FileUtil;
import cc.velroro.circle.util.UriPathResolver;

import com.velroro.utils.BitmapUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 要发送的图片选择界面
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Absolute path of the file the camera app writes into; set by createImageFile and read when
     * codes 1, 5 and 8 return.
     */
    private String photoFilePath;
    /**
     * The launching intent; it is reused as the result for code 4 and as the intent that brings
     * ChatActivity back to the front, so extras put on it accumulate.
     */
    private Intent originalIntent;
    /**
     * Target file of the crop step, chosen in startCrop and checked for existence when code 7
     * returns.
     */
    private String portraitFilePath;

    private Configuration configuration;
    private String loginUserName;
    /** 是否为制作头像模式 */
    private boolean portraitMode = false;
    /**
     * Multi-select uses the in-app picker (code 9) instead of the system gallery.
     */
    private boolean multiPhoto = false;
    /**
     * When set, camera photos go to the description screen (code 8) and multi-select results are
     * returned together with a description.
     */
    private boolean showDes = false;
    /**
     * Forwarded to the in-app picker so it can offer a full-size option.
     */
    private boolean showFullImageCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_selectpic);

        configuration = new AndroidConfiguration(this);
        loginUserName = LoginUserManager.getLoginedUserName(configuration);

        // Portrait mode is on only when the SET_PORTRAIT extra holds the same string as its key;
        // any other value or a missing extra leaves it off.
        if ("SET_PORTRAIT".equals(getIntent().getStringExtra(
                "SET_PORTRAIT"))) {
            portraitMode = true;
        }
        multiPhoto = getIntent().getBooleanExtra("multi_photo", false);
        showDes = getIntent().getBooleanExtra("show_des", false);
        showFullImageCheck = getIntent().getBooleanExtra("show_full_image_check", false);
        // The dialog background and the cancel button both fall to the final branch of onClick and
        // close the screen.
        findViewById(R.id.dialog_layout).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        originalIntent = getIntent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            // 检查设备是否有照相的功能,如没有,则显示提示无法使用拍照功能
            boolean isCamExist = false;
            PackageManager pckMgr = this.getPackageManager();
            // Asks the package manager for activities able to take a picture; with none installed
            // the button only shows a toast.
            List<ResolveInfo> apps = pckMgr.queryIntentActivities(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (apps.size() > 0) {
                isCamExist = true;
            } 
            if (isCamExist) {
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = createImageFile();
                if (photoFile == null) {
                    Toast.makeText(this, getString(R.string.cant_take_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                photoFilePath = photoFile.getAbsolutePath();
                // The camera writes the full-size image to this file, so later steps read
                // photoFilePath instead of expecting the image in the result intent.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                getImageByCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_USER);

                // showDes is tested before portraitMode, so a caller that sets both gets the
                // description flow (8), not the crop (5).
                if (showDes) {
                    startActivityForResult(getImageByCamera, 8);
                } else if (portraitMode) {
                    startActivityForResult(getImageByCamera, 5);
                } else {
                    startActivityForResult(getImageByCamera, 1);
                }

            } else {
                Toast.makeText(this, getString(R.string.cant_take_photo), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_pick_photo) {
            Intent getImage = new Intent();
            getImage.setType("image/*");
            getImage.setAction("android.intent.action.GET_CONTENT");
            if (multiPhoto) { // 需要选择多张照片时使用本地相册选择界面
                Intent intent = new Intent(SelectPicActivity.this, LocalPhotoSelectorActiviy.class);
                // The picker is told to finish itself unless a description step will follow.
                intent.putExtra("finish", showDes ? false : true);
                intent.putExtra("show_full_image_check", showFullImageCheck);
                startActivityForResult(intent, 9);
            } else if (portraitMode) {
                startActivityForResult(getImage, 6);// "从相册选择照片"
            } else {
                startActivityForResult(getImage, 2);// "从相册选择照片"
            }
        } else {
            // Reached for the dialog background and the cancel button.
            finish();
        }
    }

    /** 创建保存图片的文件 */
    private File createImageFile() {
        File imageFile = null;
        try {
            // createTempFile appends a unique suffix and .jpg to this timestamped prefix, so two
            // shots within one second still get distinct files.
            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            String storageDir = BitmapUtil.getPictureStorePath(this, R.id.default_application_sdpath);
            File dir = new File(storageDir);
            imageFile = File.createTempFile(imageFileName, ".jpg", dir);
            photoFilePath = imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            photoFilePath = null;
        }
        return imageFile;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity rather than being consumed by a view closes it.
        finish();

        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code just reaches super
        // and leaves the screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (data == null) {
                    Toast.makeText(this, getString(R.string.select_pic_error), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, getString(R.string.select_pic_error), Toast.LENGTH_LONG).show();
                    return;
                }

                // Converts the content Uri to a file path; a path without a known image extension
                // is rejected with a toast and the screen stays open.
                String photoPath = UriPathResolver.getPath(this, photoUri);
                if (isValidImagePath(photoPath)) {
                    Intent intent = new Intent(this, PhotoPreviewActivity.class);
                    intent.putExtra("file_path", photoPath);
                    intent.putExtra("original_file_path", photoPath);
                    intent.putExtra("from_page", "SelectPicActivity");
                    // The preview's answer arrives as code 4.
                    startActivityForResult(intent, 4);
                }
            } else if (requestCode == 1) {// 相机
                // Null when createImageFile failed or the path was lost; then the screen closes
                // with no result set.
                if (photoFilePath != null) {
                    List<String> photoList = new ArrayList<String>();
                    photoList.add(photoFilePath);
                    Intent intent = new Intent(this, PhotoSelectorPreviewActivity.class);
                    intent.putExtra("show_full_image_check", true);
                    intent.putStringArrayListExtra("preview_photo_list", (ArrayList<String>) photoList);
                    // The preview's answer arrives as code 11; the full-image option is always
                    // offered for camera photos.
                    startActivityForResult(intent, 11);
                } else {
                    finish();
                }
            } else if (requestCode == 11) {// 拍照预览返回
                if ((data != null) && (data.getExtras() != null)) {
                    List<String> photList = data
                            .getStringArrayListExtra("select_photo_list");
                    boolean checkFullImage = data.getBooleanExtra("full_image_check", false);
                    // A result is set only for a non-empty list; an empty selection leaves the
                    // default canceled result.
                    if ((photList != null) && (photList.size() > 0)) {
                        setResult(RESULT_OK, data);
                    }
                    // When launched from the chat screen, the selection is also pushed to
                    // ChatActivity by restarting it with REORDER_TO_FRONT, carrying the paths, the
                    // full-image flag and selectPic set to true.
                    if (originalIntent.getBooleanExtra("ChatActivity", false)) {

                        originalIntent.putStringArrayListExtra("image_path_list", (ArrayList<String>) photList);

                        originalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        originalIntent.setClass(this, ChatActivity.class);
                        originalIntent.putExtra("full_image_check", checkFullImage);
                        originalIntent.putExtra("selectPic", true);
                        startActivity(originalIntent);

                    }
                    finish();
                } else {
                    finish();
                }

            } else if (requestCode == 4) {
                // Copies both paths from the preview onto the launching intent and returns that
                // intent, so the caller gets its own extras plus file_path and original_file_path.
                originalIntent.putExtra("file_path", data.getStringExtra("file_path"));
                originalIntent.putExtra("original_file_path", data.getStringExtra("original_file_path"));
                data = originalIntent;
                setResult(RESULT_OK, originalIntent);
                finish();
            } else if (requestCode == 6) {
                if (data == null) {
                    Toast.makeText(this, getString(R.string.select_pic_error), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, getString(R.string.select_pic_error), Toast.LENGTH_LONG).show();
                    return;
                }

                String photoPath = UriPathResolver.getPath(this, photoUri);
                if (isValidImagePath(photoPath)) {
                    // Gallery picks in portrait mode go straight to the square crop.
                    startCrop(photoPath);
                }
            } else if (requestCode == 5) {
                if (photoFilePath != null) {
                    // Registers the camera file with the media gallery before cropping it.
                    BitmapUtil.galleryAddPic(this, photoFilePath);
                    startCrop(photoFilePath);
                }
            } else if (requestCode == 7) {
                // The path is returned only if the crop tool actually wrote the file; otherwise
                // the screen closes with no result data.
                if (!TextUtils.isEmpty(portraitFilePath) && (new File(portraitFilePath)).exists()) {
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("PORTRAIT_FILE_PATH", portraitFilePath);
                    setResult(RESULT_OK, data);
                }
                finish();
            } else if (requestCode == 8) {
                // Sends the single camera photo to the description screen, whose answer arrives as
                // code 10.
                Intent intent = new Intent(this, AddDesForPhotoActivity.class);
                List<String> photoList = new ArrayList<String>();
                photoList.add(photoFilePath);
                intent.putExtra("image_path_list", (ArrayList<String>) photoList);
                startActivityForResult(intent, 10);
            } else if (requestCode == 9) {
                // With showDes the picker's list and description are repackaged into a fresh
                // intent; otherwise the picker's own intent is returned and, for chat, forwarded
                // as in code 11.
                if (showDes) {
                    if (data != null) {
                        List<String> mPhotoUriList = data
                                .getStringArrayListExtra("select_photo_list");

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("select_photo_list", (ArrayList<String>) mPhotoUriList);
                        intent.putExtra("extra_description", data.getStringExtra("extra_description"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    if (data != null) {
                        List<String> mPhotoUriList = data
                                .getStringArrayListExtra("select_photo_list");
                        if ((mPhotoUriList != null) && (mPhotoUriList.size() > 0)) {
                            setResult(RESULT_OK, data);
                        }
                        if (originalIntent.getBooleanExtra("ChatActivity", false)) {

                            originalIntent.putStringArrayListExtra("image_path_list", (ArrayList<String>) mPhotoUriList);

                            originalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            originalIntent.setClass(this, ChatActivity.class);
                            originalIntent.putExtra("full_image_check", data.getBooleanExtra(
                                    "full_image_check", false));
                            originalIntent.putExtra("selectPic", true);
                            startActivity(originalIntent);
                        }
                        finish();
                    }
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String des = data.getStringExtra("des");

                        List<String> mPhotoUriList = data
                                .getStringArrayListExtra("image_path_list");

                        Intent intent = new Intent();
                        // Renames the description screen's keys to the ones the code 9 flow
                        // returns, so callers read select_photo_list and extra_description either
                        // way.
                        intent.putStringArrayListExtra("select_photo_list", (ArrayList<String>) mPhotoUriList);
                        intent.putExtra("extra_description", des);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Case-sensitive suffix check for png, jpg and jpeg in all lower or all upper case: photo.JPG
     * passes, while photo.Jpg, photo.webp and a null path fail, each showing the incorrect-picture
     * toast.
     */
    private boolean isValidImagePath(String path) {
        if (path != null
                && (path.endsWith(".png") || path.endsWith(".PNG")
                || path.endsWith(".jpg") || path.endsWith(".JPG")
                || path.endsWith(".jpeg") || path.endsWith(".JPEG"))) {
            return true;
        } else {
            Toast.makeText(this, getString(R.string.select_pic_inccorect), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 开始裁剪图片
     * @param inputPath 要裁剪的图片的路径
     */
    private void startCrop(String inputPath) {
        // Made unique per call by the millisecond timestamp and kept in the field so the code 7
        // handler can find the output.
        portraitFilePath = FileUtil.getPhotoCacheDir(this) + System.currentTimeMillis() + ".jpg";

        final Uri output = Uri.fromFile(new File(portraitFilePath));
        final Uri input = Uri.fromFile(new File(inputPath));

        // Asks an external crop activity for a 1:1 square scaled to 400 by 400, written to the
        // output Uri instead of returned as data.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(input, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 400);
        cropIntent.putExtra("outputY", 400);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);

        startActivityForResult(cropIntent, 7);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The activity may be recreated while the camera app is in front; saving the path lets
        // codes 1, 5 and 8 still find the captured file.
        outState.putString("file_path", photoFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        photoFilePath = savedInstanceState.getString("file_path");
    }

}
