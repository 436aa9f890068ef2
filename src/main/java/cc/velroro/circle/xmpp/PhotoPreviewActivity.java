/*
 * Previews one image whose location arrives in the launching intent, lets the user turn it in
 * 90-degree steps, and, when from_page is SelectPicActivity, hands a result back to the caller.
 * onCreate starts an asynchronous Universal Image Loader request; its listener drives a progress
 * dialog and stores the decoded bitmap in originalBitmap, and rotating is possible only after
 * that. The rotate handler and the save task share the rotation field, so a saved copy is turned
 * by the same angle as the preview. A saved file's path goes back in the launching intent under
 * file_path.
 */
package cc.velroro.circle.xmpp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private ImageView photoView;
    private ProgressDialogUtil progressDialog;
    private ImageLoader imageLoader;
    private String originalFilePath;
    private String description;
    /**
     * 是否来源于选图页面
     */
    private boolean fromSelectPic = false;
    private CheckBox sendOriginCheckBox;
    private Button doneButton;
    /**
     * Bitmap set in onLoadingComplete; it is the source for every rotation, so the rotate code
     * only recycles intermediate rotated copies and leaves this one alone.
     */
    private Bitmap originalBitmap;
    private DisplayImageOptions displayOptions =
            ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
                    .showImageOnLoading(R.drawable.chat_image_default)
                    .showImageForEmptyUri(R.drawable.chat_image_default)
                    .showImageOnFail(R.drawable.chat_image_default).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        progressDialog = new ProgressDialogUtil(this);
        imageLoader = ImageLoaderUtils.getImagerLoader(this);
        originalFilePath = getIntent().getStringExtra("original_file_path");
        // Missing extras become empty strings so the isEmpty and startsWith checks below need no
        // null test; an empty path skips loading and leaves originalBitmap null.
        if (originalFilePath == null) {
            originalFilePath = "";
        }
        description = getIntent().getStringExtra("des");
        if (description == null) {
            description = "";
        }
        fromSelectPic = "SelectPicActivity".equals(getIntent().getStringExtra("from_page"));
        photoView = (ImageView) findViewById(R.id.iv_photo);
        photoView.setOnLongClickListener(this);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        sendOriginCheckBox = (CheckBox) findViewById(R.id.cb_send_origin_image);
        int width = ContextUtils.getScreenWidth(this);
        int height = ContextUtils.getScreenHeight(this);
        ImageSize imageSize = null;
        // Decode target for the loader: screens wider than 480 pixels cap it at 480 by 480,
        // narrower ones use the full screen, e.g. a 1080-wide screen gets 480x480 and a 480x800
        // screen gets 480x800.
        if (width > 480) {
            imageSize = new ImageSize(480, 480);
        } else {
            imageSize = new ImageSize(width, height);
        }
        if (!TextUtils.isEmpty(originalFilePath)) {
            if (originalFilePath.startsWith("http")) {
                imageLoader.displayImage(originalFilePath, new ImageViewAware(photoView), displayOptions, imageSize,
                        loadingListener, null);
            } else {
                imageLoader.displayImage("file://" + originalFilePath, new ImageViewAware(photoView), displayOptions,
                        imageSize, loadingListener, null);
            }
        }
        // Outside the picker flow the preview is view-only: with the done button hidden, nothing
        // here can set RESULT_OK.
        if (!fromSelectPic) {
            sendOriginCheckBox.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Only the picker flow reports a cancelled result, returning the launching intent
            // unchanged; otherwise the activity just closes without setting one.
            if (fromSelectPic) {
                setResult(RESULT_CANCELED, getIntent());
            }
            finish();
            break;
        case R.id.btn_done:
            // With the send-original box ticked, the caller gets its own intent back as OK with no
            // file_path added and no copy written, so any rotation shown is not applied.
            if (fromSelectPic && sendOriginCheckBox.isChecked()) {
                setResult(RESULT_OK, getIntent());
                finish();
                return;
            }
            // 保存图片，把图片保存到发送的Intent
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // Runs off the main thread because it decodes, rotates and writes a bitmap; a
                    // null result means no usable file was produced.
                    return saveImage();
                }

                @Override
                protected void onPostExecute(String picturePath) {
                    if (picturePath == null) {
                        // 保存图片失败，不发送
                        Toast.makeText(PhotoPreviewActivity.this, //
                                getString(R.string.get_image_error), //
                                Toast.LENGTH_LONG).show();
                    } else {
                        getIntent().putExtra("file_path", picturePath);
                        setResult(RESULT_OK, getIntent());
                        // 通知相册刷新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + picturePath)));
                        finish();
                    }
                }

                private String saveImage() {
                    // createTempFile adds its own unique part between this cc_ plus timestamp
                    // prefix and the .jpg suffix, so two saves in the same second still get
                    // distinct names.
                    String imageFileNamePrefix = "cc_"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                    String stroagePath = BitmapUtil.getPictureStorePath(
                            PhotoPreviewActivity.this, R.id.default_application_sdpath);
                    try {
                        File image = File.createTempFile(imageFileNamePrefix, ".jpg", new File(
                                stroagePath));
                        Bitmap newBitmap = null;
                        // The copy is decoded again from originalFilePath rather than taken from
                        // the preview bitmap, through BitmapUtil.resizeBitmap with the arguments
                        // 725 and 825, so the preview's 480 cap does not apply.
                        Bitmap scaleBitmap = BitmapUtil.resizeBitmap(originalFilePath, 725, 825);
                        if (scaleBitmap != null) {
                            // Only a nonzero rotation needs a second bitmap; the scaled source is
                            // recycled as soon as its rotated copy exists, and newBitmap is
                            // recycled once written.
                            if (rotation > 0) {
                                newBitmap = BitmapUtil.rotateBitmap(scaleBitmap, rotation);
                                scaleBitmap.recycle();
                                scaleBitmap = null;
                            } else {
                                newBitmap = scaleBitmap;
                            }
                            BitmapUtil.saveBitmap(PhotoPreviewActivity.this, newBitmap, image);
                            newBitmap.recycle();
                            newBitmap = null;
                        } else {
                            image.delete();
                            return null;
                        }
                        // The file from createTempFile is removed when no bitmap was written, so
                        // a failed decode returns no path.
                        if (image.exists()) {
                            BitmapUtil.correctOrientation(originalFilePath,
                                    image.getAbsolutePath());
                            return image.getPath();
                        }
                    } catch (Throwable e) {
                        // Any Throwable, including an out-of-memory error while decoding, is
                        // printed and turned into a null path, which onPostExecute reports with a
                        // toast.
                        e.printStackTrace();
                        return null;
                    }
                    return null;
                }
            }.execute();
            break;
        case R.id.btn_rotate:
            // Rotation works on the loaded bitmap, so the button does nothing before
            // onLoadingComplete has run or after a failed load.
            if (originalBitmap == null) {
                return;
            }
            int newRotation = rotation + 90;
            // A full turn needs no work: from 270 the next step is 360, so the stored original is
            // shown again and rotation resets to 0 on the main thread.
            if (newRotation == 360) {
                Bitmap oldBitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                photoView.setImageBitmap(originalBitmap);
                // The displayed bitmap is recycled only when it is a rotated copy; the original
                // must survive for later turns.
                if (oldBitmap != originalBitmap && oldBitmap != null) {
                    oldBitmap.recycle();
                    oldBitmap = null;
                }
                rotation = 0;
            } else {
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // Each step rotates the original by the absolute angle, e.g. 180 degrees
                        // from the original rather than 90 from the bitmap on screen.
                        int rotationTemp = newRotation % 360;
                        try {
                            Bitmap newBitmap = BitmapUtil.rotateBitmap(originalBitmap, rotationTemp);
                            if (newBitmap != null) {
                                // rotation advances only when a bitmap was produced, so a failed
                                // rotate keeps the previous angle for both the preview and a later
                                // save.
                                rotation = rotationTemp;
                            }
                            return newBitmap;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap newBitmap) {
                        if (newBitmap != null) {
                            Bitmap oldBitmap = ((BitmapDrawable) photoView.getDrawable())
                                    .getBitmap();
                            photoView.setImageBitmap(newBitmap);
                            if (oldBitmap != originalBitmap && oldBitmap != null) {
                                oldBitmap.recycle();
                                oldBitmap = null;
                            }
                        }
                    }
                }.execute();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the progress dialog so one left up by a load still in progress does not outlive
        // the window.
        progressDialog.hide();
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        switch (v.getId()) {
        case R.id.iv_photo:
            // 聊天进入图大图页面
            if (getIntent().hasExtra("chat_image")
                    && getIntent().getStringExtra("chat_image").equals("chat")) {
                AlbumPhotoManager.savePicture(this, (ImageView) v);
                handled = true;
            }
            break;
        }
        return handled;
    }

    /**
     * Though written below onCreate, this is an instance field initializer and so is assigned
     * before onCreate runs, so the displayImage calls never receive null.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // 显示进度条
            progressDialog.showUnCancelDialog("");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // 取消进度条
            progressDialog.hide();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Storing the decoded bitmap here is what enables rotation; the dialog is hidden on
            // each end state, whether complete, failed or cancelled.
            originalBitmap = loadedImage;
            String msg = "bitmap width=" + loadedImage.getWidth() + ";height="
                    + loadedImage.getHeight();
            // 取消进度条
            progressDialog.hide();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // 取消进度条
            progressDialog.hide();
        }
    };
    /**
     * Angle in degrees applied to the preview, one of 0, 90, 180 and 270; the rotate handler
     * writes it, including from its background task, and saveImage reads it.
     */
    private int rotation = 0;
};
