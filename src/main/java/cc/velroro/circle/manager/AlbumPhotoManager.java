/*
 * Runs album-photo network calls on AsyncTask background threads and reports the results on the
 * main thread through listener callbacks. loadAlbum builds a JSON request from whichever ids are
 * non-null and parses the reply with AlbumPhotosParser. It mirrors the outcome into local storage
 * through AlbumPhotoManager2 and maps it to one of the RESULT_ codes for AlbumLoadListener.
 * deletePhotos sends the ids to the delete endpoint and, on success, removes the matching local
 * records before DeleteListener is told. Callbacks read the listener fields when a task finishes,
 * so listeners should be set before starting one; savePicture is a separate static helper that
 * writes an ImageView's drawing cache to the camera directory.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.AlbumPhotosParser;
import cc.velroro.circle.parser.ResultOnlyParser;
import cc.velroro.circle.util.PopupHelper;

import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.MD5Util;
import com.velroro.utils.ui.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AlbumPhotoManager {
    
    public static String EXTRA_SELECT_TYPE = "EXTRA_SELECT_TYPE";
    
    public static String EXTRA_ALBUM_ID = "EXTRA_ALBUM_ID";
    
    public static String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";
    
    public static String EXTRA_SELECT_USERID = "EXTRA_SELECT_USERID";
    
    public static String EXTRA_TITLE = "EXRRA_TITLE";
    
    public static String EXTRA_UPDATE_DATE = "EXTRA_UPDATE_DATE";
    
    public static long SENTINEL_ID = -999;
    
    public static long SENTINEL_ID_ALT = -1000;
    
    /**
     * Called on the main thread only when the server answers with result "success"; any other
     * outcome shows a toast instead.
     */
    public static interface DeleteListener {
        public void onDeleteSuccess();
    }
    
    /**
     * Wraps requestDeletePhotos so the request and the local deletes run off the main thread; a
     * new instance is needed per call because an AsyncTask can execute only once.
     */
    private final class DeletePhotosTask extends AsyncTask<Void, Void, Map<String, Object>> {
        
        String userId, password, photoIds;
        
        public DeletePhotosTask(String userId, String password, String photoIds) {
            this.userId = userId;
            this.password = password;
            this.photoIds = photoIds;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            return requestDeletePhotos(userId, password, photoIds);
        }
        
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // A null map means either no response or an exception inside requestDeletePhotos; both
            // are shown as network unavailable.
            if (result != null) {
                String status = (String) result.get("result");
                String desc = (String) result.get("text");
                if ("success".equals(status)) {
                    // deleteListener is called without a null check, so setDeleteListener has to
                    // be called before deletePhotos.
                    deleteListener.onDeleteSuccess();
                } else {
                    // The server's "text" field is shown as the error message.
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
        
    }
    
    /**
     * The photos field is filled in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step, so no extra locking is used between them.
     */
    private final class LoadAlbumTask extends AsyncTask<Void, Void, Integer> {
        
        String userId, selectType, circleId, albumId, selectUserId;
        List<AlbumPhotoInfo> photos;
        
        public LoadAlbumTask(String userId, String selectType, String circleId, String albumId,
                String selectUserId) {
            this.userId = userId;
            this.selectType = selectType;
            this.circleId = circleId;
            this.albumId = albumId;
            this.selectUserId = selectUserId;
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            return requestAlbumPhotos();
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            // A null result comes only from an exception in requestAlbumPhotos and leads to no
            // callback at all.
            if (result != null) {
                int state = result;
                if (state == RESULT_EMPTY) {
                    if (albumListener != null) {
                        albumListener.onLoadResult(RESULT_EMPTY);
                    }
                } else if (state == RESULT_NETWORK_ERROR) {
                    if (albumListener != null) {
                        albumListener.onLoadResult(RESULT_NETWORK_ERROR);
                    }
                    // A network error both notifies the listener and shows a toast.
                    Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    if (albumListener != null) {
                        // Any other code, in practice RESULT_SUCCESS, delivers the list filled in
                        // the background together with the album id passed in.
                        albumListener.onAlbumLoaded(photos, albumId);
                    }
                }
            }
        }
        
        @SuppressWarnings("unchecked")
        private Integer requestAlbumPhotos() {
            try {
                // Optional ids are added only when non-null, so the request carries just the
                // filters given; select_type is put unconditionally.
                JSONObject params = new JSONObject();
                if (userId != null) {
                    params.put("userid", userId);
                }
                params.put("select_type", selectType);
                if (selectUserId != null) {
                    params.put("select_userid", selectUserId);
                }
                if (circleId != null) {
                    params.put("circle_id", circleId);
                }
                if (albumId != null) {
                    params.put("albumid", albumId);
                }
                String url = UrlBuilder.appUrlFromResource(context, R.string.get_album_url);
                CircleRequest request = new CircleRequest(url, params, new AlbumPhotosParser());
                Map<String, Object> result = (Map<String, Object>) CircleApi2.executeRequest(context, request);
                if (result != null) {
                    String status = (String) result.get("result");
                    result.get("text");
                    result.get("errno");
                    if ("success".equals(status)) {
                        // On success photo_list is read without a null check; each photo is
                        // stamped with the requesting userId and then saved locally under the
                        // albumid the server returned.
                        photos = (List<AlbumPhotoInfo>) result.get("photo_list");
                        if (photos.size() != 0) {
                            for (int i = 0; i < photos.size(); i++) {
                                photos.get(i).setUserId(userId);
                            }
                            AlbumPhotoManager2.saveAlbumPhotos(context, photos,
                                    (String) result.get("albumid"), selectUserId, selectType);
                            return RESULT_SUCCESS;
                        } else {
                            // An empty list and a non-success status both clear the local photos
                            // of this selectType, so stale local entries are removed.
                            AlbumPhotoManager2.deletePhotosByType(selectUserId, context, selectType);
                            return RESULT_EMPTY;
                        }
                    } else {
                        AlbumPhotoManager2.deletePhotosByType(selectUserId, context, selectType);
                        return RESULT_EMPTY;
                    }
                }
                // Reached only when executeRequest returned null.
                return RESULT_NETWORK_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * Every use in LoadAlbumTask checks for null, so loading without a listener still updates
     * local storage.
     */
    private AlbumLoadListener albumListener;
    
    private Listener listener;
    
    private DeleteListener deleteListener;
    
    public static interface Listener {
        
    }
    
    /**
     * 回调
     */
    public static interface AlbumLoadListener {
        
        public void onLoadResult(int state);
        
        public void onAlbumLoaded(List<AlbumPhotoInfo> photos, String albumId);
    }
    
    // 加载相册的结果状态
    public static int RESULT_NETWORK_ERROR = 0;
    
    public static int RESULT_EMPTY = 3;
    
    public static int RESULT_SUCCESS = 4;
    
    /**
     * Used by both tasks for requests, resources and toasts, so it must stay valid until they
     * finish.
     */
    private Context context;
    
    public final void setListener(Listener listener) {
        this.listener = listener;
    }
    
    public final void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }
    
    public final void setAlbumLoadListener(AlbumLoadListener listener) {
        this.albumListener = listener;
    }
    
    public AlbumPhotoManager(Context context) {
        this.context = context;
    }
    
    /**
     * 加载相册照片列表，结果通过AlbumLoadListener回调
     */
    public final void loadAlbum(Activity activity, String userId, String selectType,
            String circleId, String albumId, String selectUserId) {
        // Returns at once; the outcome arrives later through AlbumLoadListener.onLoadResult or
        // onAlbumLoaded.
        new LoadAlbumTask(userId, selectType, circleId, albumId, selectUserId).execute();
    }
    
    /**
     * 删除照片，成功后通过DeleteListener回调
     */
    public final void deletePhotos(String userId, String password, String photoIds) {
        new DeletePhotosTask(userId, password, photoIds).execute();
    }
    
    // 请求删除照片（多个id以"##"分隔），成功后同时删除本地的照片记录
    @SuppressWarnings("unchecked")
    public final Map<String, Object> requestDeletePhotos(String userId, String password, String photoIds) {
        Map<String, Object> result = null;
        try {
            JSONObject params = new JSONObject();
            params.put("userid", userId);
            // Only the double MD5 of the password goes into the request.
            params.put("password", MD5Util.MD5(MD5Util.MD5(password)));
            params.put("photo_id_list", photoIds);
            String url = UrlBuilder.appUrlFromResource(context, R.string.delet_album_url);
            CircleRequest request = new CircleRequest(url, params, new ResultOnlyParser());
            result = (Map<String, Object>) CircleApi2.executeRequest(context, request);
            if (result != null) {
                String status = (String) result.get("result");
                result.get("text");
                if ("success".equals(status)) {
                    // Local records are removed only after the server reports success; for example
                    // "12##34" deletes 12 and 34, while "12" without the separator is passed on
                    // whole.
                    if (photoIds != null && photoIds.contains("##")) {
                        String photoIdArray[] = photoIds.split("##");
                        if (photoIdArray != null) {
                            for (String photoId : photoIdArray) {
                                AlbumPhotoManager2.deletePhoto(userId, photoId, context);
                            }
                        }
                    } else {
                        AlbumPhotoManager2.deletePhoto(userId, photoIds, context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one during local deletion, yields null, so callers treat it
            // like a network failure.
            result = null;
        }
        return result;
    }
    
    /**
     * 保存图片到本地
     * 
     * @param activity
     *            activity对象
     * @param imageView
     *            ImageView对象
     */
    public static void savePicture(final Activity activity, final ImageView imageView) {
        PopupHelper popupHelper = new PopupHelper(activity);
        popupHelper.showOkDialog(imageView, activity.getString(R.string.save_pic),
                new PopupHelper.OnSelectListener() {
                    
                    @Override
                    public void onSelect(int which) {
                        // Index 0 is the first choice of the dialog; other choices do nothing.
                        if (which == 0) {
                            imageView.setDrawingCacheEnabled(true);
                            Bitmap bm = imageView.getDrawingCache();
                            String camPhoto = ContextUtils.getCameraDir();
                            // The file name is the current time in milliseconds, appended to
                            // getCameraDir's string with no separator added here.
                            String saveName = System.currentTimeMillis() + ".jpg";
                            File capturedFile = new File(camPhoto + saveName);
                            if (BitmapUtil.saveBitmap(activity, bm, capturedFile)) {
                                // The media-scanner broadcast makes the new file show up in the
                                // gallery; it and the toast happen only when saveBitmap reports
                                // success, and a failed save shows nothing.
                                activity.sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                                + capturedFile.getPath())));
                                ToastUtil.showShortToast(activity, activity
                                        .getString(R.string.save_pic_tip)
                                        + " "
                                        + camPhoto
                                        + saveName, Toast.LENGTH_SHORT);
                            }
                            imageView.setDrawingCacheEnabled(true);
                        }
                    }
                });
    }
    
}
