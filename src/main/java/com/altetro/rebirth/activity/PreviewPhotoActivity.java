/*
 * Shows a chosen photo, from a local path or an http URL in "original_file_path", and lets the
 * user rotate it in 90-degree steps. On confirm it writes a resized and rotated JPEG copy to a new
 * temporary file and returns its path as "file_path" with result code
 * SelectPicActivity.RESULT_OKS. The image loader's listener drives a progress dialog and stores
 * the decoded bitmap in mBitmap, the unrotated source for each preview rotation. mRotateDegree
 * carries the current angle from the rotate button to the save task, which decodes the file again
 * from mFilePath instead of reusing the preview bitmap. Back returns RESULT_CANCELED with the
 * received intent.
 */
package com.altetro.rebirth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

import java.io.File;
import java.util.UUID;

public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_complete;
    private ImageButton btn_rotate;
    /**
     * The launching intent, reused as the result so the caller's extras come back together with
     * the new file path.
     */
    private Intent resultIntent;

    private ImageView iv_photo;

    /**
     * Bounds passed to BitmapUtil.resizeBitmap when the saved copy is produced.
     */
    public static final int MAX_PICTURE_WIDTH = 725;
    public static final int MAX_PICTURE_HEIGHT = 825;

    private ImageLoader mImageLoader;
    private DisplayImageOptions displayImageOptions;
    private String mFilePath;
    private ProgressDialog loadingDialog;

    /**
     * Bitmap delivered by the image loader; it stays null until loading completes, and while it is
     * null the rotate button does nothing.
     */
    private Bitmap mBitmap;
    /**
     * Rotation applied to mBitmap in degrees; it stays at 0, 90, 180 or 270 because 360 wraps back
     * to 0.
     */
    private int mRotateDegree = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        resultIntent = getIntent();

        mImageLoader = ImageLoaderUtils.getImagerLoader(this);

        // The default picture stands in while loading and when the URI is empty; loaded images are
        // cached in memory and on disc.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_pic)
                .showImageForEmptyUri(R.drawable.default_pic)
                .cacheInMemory().cacheOnDisc().build();

        initUI();
    }

    private void initUI() {
        tv_title.setText("预览");

        iv_photo = (ImageView) findViewById(R.id.iv_photo);

        // Decode target size is the screen size, capped at 480x480 once the screen is wider than
        // 480 px. Example: a 720x1280 screen decodes at 480x480, and a 320x480 screen at 320x480.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        ImageSize imageSize = null;
        if (screenWidth > 480) {
            imageSize = new ImageSize(480, 480);
        } else {
            imageSize = new ImageSize(screenWidth, screenHeight);
        }

        mFilePath = resultIntent.getStringExtra("original_file_path");
        //网络图片直接加载，本地图片加上 file:// 前缀
        if (mFilePath.startsWith("http")){
           mImageLoader.displayImage(mFilePath, new ImageViewAware(iv_photo), displayImageOptions, imageSize, loadingListener, null);
        } else {
            String uri = "file://"+mFilePath;
            mImageLoader.displayImage(uri, new ImageViewAware(iv_photo), displayImageOptions, imageSize, loadingListener, null);
        }

        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(this);

        btn_rotate = (ImageButton) findViewById(R.id.btn_rotate);
        btn_rotate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rotate:
                if (mBitmap != null) {
                    // Each step rotates mBitmap by the full new angle instead of rotating the
                    // shown image again. Example: from 270 the next step is 360, which shows
                    // mBitmap again and resets the angle to 0 without background work.
                    final int degress = mRotateDegree + 90;
                    if (degress == 360) {
                        Bitmap orignialBitmap = ((BitmapDrawable) iv_photo.getDrawable()).getBitmap();
                        iv_photo.setImageBitmap(mBitmap);
                        // The replaced bitmap is recycled only when it is a rotated copy; mBitmap
                        // is kept because later rotations start from it.
                        if (orignialBitmap != mBitmap && orignialBitmap != null)
                            orignialBitmap.recycle();
                        mRotateDegree = 0;
                    } else {
                        new AsyncTask<Void, Void, Bitmap>() {

                            @Override
                            protected Bitmap doInBackground(Void... params) {
                                // On this path degress is 90, 180 or 270, so the modulo leaves it
                                // unchanged.
                                int rotateDegress = degress % 360;
                                Bitmap rotateBitmap = null;
                                try {
                                    rotateBitmap = BitmapUtil.rotateBitmap(mBitmap, rotateDegress);

                                    if (rotateBitmap != null) {
                                        // The angle is committed only when a rotated bitmap was
                                        // produced, so a failed rotation keeps the previous angle
                                        // and image.
                                        mRotateDegree = rotateDegress;
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                return rotateBitmap;
                            }

                            protected void onPostExecute(Bitmap result) {
                                if (result != null) {
                                    // Swaps in the rotated copy and frees the previous copy under
                                    // the same rule as the 360-degree branch.
                                    Bitmap orignialBitmap = ((BitmapDrawable) iv_photo.getDrawable()).getBitmap();
                                    iv_photo.setImageBitmap(result);
                                    if (orignialBitmap != mBitmap && orignialBitmap != null)
                                        orignialBitmap.recycle();
                                }
                            };
                        }.execute();
                    }
                }
                break;
            case R.id.tv_complete:
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // A random UUID prefix gives each saved copy its own file name in the
                        // store directory.
                        String filename = UUID.randomUUID().toString();
                        //压缩图片
                        String dir = BitmapUtil.getPictureStorePath(PreviewPhotoActivity.this, R.id.default_application_sdpath);
                        try {
                            File photoFilePath = new File(dir);

                            // The temporary file is created before decoding, which is why it is
                            // deleted again when decoding yields nothing.
                            File createTempFile = File.createTempFile(filename, ".jpg", photoFilePath);
                            //生成最佳分辨率的图片
                            Bitmap bmp = BitmapUtil.resizeBitmap(mFilePath, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
                            if (bmp != null) {
                                //方向是否调整过
                                if (mRotateDegree > 0) {
                                    Bitmap rotateBitmap = BitmapUtil.rotateBitmap(bmp, mRotateDegree);
                                    bmp.recycle();
                                    bmp = rotateBitmap;
                                }

                                BitmapUtil.saveBitmap(PreviewPhotoActivity.this, bmp, createTempFile);
                                bmp.recycle();
                            } else {
                                createTempFile.delete();
                                return null;
                            }
                            // The path is returned only when a bitmap was decoded and saved.
                            if (createTempFile.exists()) {
                                return createTempFile.getPath();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    };

                    // Runs on the main thread; on success it sets RESULT_OKS, which
                    // SelectPicActivity checks for the preview request, and closes this screen.
                    protected void onPostExecute(String result) {
                        if (result == null) {
                            Toast.makeText(PreviewPhotoActivity.this, "获取图片文件出错", Toast.LENGTH_LONG).show();
                        } else {
                            resultIntent.putExtra("file_path", result);
                            setResult(SelectPicActivity.RESULT_OKS, resultIntent);
                            finish();
                        }
                    };

                }.execute();
                break;
        }
    }

    @Override
    public void back(View v) {
        // The received intent is returned unchanged with RESULT_CANCELED.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * The dialog is created on the first load start and reused afterwards; the failed, complete
     * and cancelled callbacks each dismiss it.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(PreviewPhotoActivity.this);
                loadingDialog.setMessage(PreviewPhotoActivity.this.getString(R.string.loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(true);
            }
            loadingDialog.show();
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Storing the bitmap enables rotation; a failed or cancelled load leaves mBitmap null.
            mBitmap = bitmap;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
