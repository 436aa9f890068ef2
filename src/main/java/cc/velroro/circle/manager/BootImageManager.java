/*
 * Keeps one boot image per request url in two background steps that share PreferenceHelper keys
 * formed as url plus a suffix. fetchBootImage asks the server for the image address and update
 * time and, when the time has changed, stores both and deletes the cached file. loadBootImage
 * later downloads the stored address into that file if it is missing. Running fetch before load
 * lets a changed image be downloaded on the next load.
 */
package cc.velroro.circle.manager;

import android.content.Context;
import android.text.TextUtils;

import cc.velroro.circle.bo.PicUploadResult;
import cc.velroro.circle.config.PreferenceHelper;
import cc.velroro.circle.network.StartPicConnector;
import cc.velroro.circle.util.FileUtil;

import com.velroro.common.network.HttpRequestHelper;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;

import java.io.File;

public final class BootImageManager {
    
    private static BootImageManager instance;
    
    /**
     * Lazily creates one shared instance; the Context from the first call is kept for its
     * lifetime.
     */
    public static BootImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new BootImageManager(context);
        }
        
        return instance;
    }

    private Context context;
    private PreferenceHelper config;

    private BootImageManager(Context context) {
        this.context = context;
        config = new PreferenceHelper(context);
    }
    
    /**
     * 请求开机画面图片信息，图片有更新时删除已存储的图片
     * @param url
     *            开机画面对应的访问地址
     */
    public final void fetchBootImage(final String url) {
        if (url != null) {
            TaskExecutor.getThreadPool().execute(new Runnable() {
                
                @Override
                public void run() {
                    ResponseResult responseResult = StartPicConnector.loadStartPicUrl(context, url);
                    if (responseResult != null) {
                        PicUploadResult picUploadResult = (PicUploadResult) responseResult.getResultData();
                        if (picUploadResult != null) {
                            // The stored time is null on the first run, so any returned time
                            // differs and the address is saved; for url "u" the keys are
                            // "uBOOT_IMAGE_URL" and "uBOOT_IMAGE_TIME", and the cache file is the
                            // image cache dir plus "u.jpg".
                            if (!picUploadResult.getUpdateTime().equals(config.getString(url + "BOOT_IMAGE_TIME", null))) {
                                String picUrl = picUploadResult.getPicUrl();
                                config.setString(url + "BOOT_IMAGE_URL", picUrl);
                                config.setString(url + "BOOT_IMAGE_TIME", picUploadResult.getUpdateTime());
                                
                                // 需要删除已存储的图片
                                FileUtil.deleteRecursively(new File(FilePathManager.getImageCacheDir(context) + url + ".jpg"));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载开机画面，并将加载的图片存储到SD卡；如果已经有了图片可以不用加载
     * @param url
     *            开机画面对应的访问地址
     */
    public final void loadBootImage(final String url) {
        if (url != null) {
            TaskExecutor.getThreadPool().execute(new Runnable() {
                
                @Override
                public void run() {
                    String imgUrl = config.getString(url + "BOOT_IMAGE_URL", null);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        final String entryImg = FilePathManager.getImageCacheDir(context) + url + ".jpg";
                        // Downloads only when the cache file is absent, so a file deleted by
                        // fetchBootImage forces a fresh download.
                        if (!FileUtil.fileExists(entryImg)) {
                            // 没有存储当前图片，则在后台加载
                            int ret = HttpRequestHelper.requestStatus(imgUrl, entryImg);
                            // Any status other than 200 removes the file at entryImg, so a partial
                            // or error body is not taken as a cached image next time.
                            if (ret != 200) {
                                // 若文件下载不成功则删除文件
                                FileUtil.deleteFile(entryImg);
                            }
                        }
                    }
                }
            });
        }
    }
}
