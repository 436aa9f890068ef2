/*
 * Uploads a local file to the server in 1 MiB blocks, one block at a time, then registers the
 * uploaded file as a resource or as a material. Progress is kept in a FileDao record found by
 * path. upload() reads the record's comma-separated list of pending block numbers and starts an
 * UploadThread for the first one, and that thread posts the block and writes the server's new
 * pending list and fileUrl back to the record. While blocks remain, the thread calls upload()
 * again, so blocks are sent in sequence, each on a new thread; when none remain it calls submit()
 * if the record has no folderId and saveInfo() otherwise. A successful final step deletes the
 * record and the local file and broadcasts a finish action, while a failed block sets the record's
 * status to 1.
 */
package com.altetro.rebirth.utils.upload;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.velroro.utils.Log.Log;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.activity.resource.po.RangePO;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.dao.FileDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploadTask {
    private Context mContext;
    private String path;
    private FileDao mFileDao;
    private ThreadPoolExecutor mExecutor;
    /**
     * Record for path, reloaded by upload() and by UploadThread after each reply, and read by
     * submit, saveInfo and the broadcasts, so the caller's thread and the upload threads share it.
     */
    private FileInfo mFileInfo;
    /**
     * Sent as the token part of every block post; submit() builds its own token from the stored
     * preference instead.
     */
    private String token;
    /**
     * Block size in bytes (1,048,576): block n starts at offset (n - 1) * PART_SIZE.
     */
    public static final int PART_SIZE = 1024 * 1024;

    public static final String ACTION_RESOURCE_UPLOAD_PROGRESS = "action_resource_upload_progress";
    public static final String ACTION_RESOURCE_UPLOAD_FINISH = "action_resource_upload_finish";
    public static final String ACTION_MATERIAL_UPLOAD_FINISH = "action_material_upload_finish";
    /**
     * Holds the same string as ACTION_RESOURCE_UPLOAD_PROGRESS.
     */
    public static final String ACTION_MATERIAL_UPLOAD_PROGRESS = "action_resource_upload_progress";

    public FileUploadTask(Context context, String path, String token) {
        mContext = context;
        mFileDao = new FileDao(mContext);
        this.path = path;
        this.token = token;
        mExecutor = new ThreadPoolExecutor(1, 1, 30000, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
    }

    /**
     * Runs under the task's lock, including when an UploadThread calls it to move on to the next
     * block.
     */
    public synchronized void upload() {
        mFileInfo = mFileDao.getOneByPath(path);
        // An empty pending list means every block is already stored on the server. Only the
        // metadata step is left, and nothing is sent if no fileUrl was saved.
        if (Utils.isEmpty(mFileInfo.undoBlock)) {
            if (Utils.isEmpty(mFileInfo.folderId)) {
                submit(mFileInfo.fileUrl);
            } else if (!Utils.isEmpty(mFileInfo.fileUrl)) {
                saveInfo(mFileInfo.fileUrl);
            }
        } else {
            // Only the first pending number is used: the loop breaks after starting one thread,
            // and that thread calls upload() again once the server accepts its block.
            String[] undos = mFileInfo.undoBlock.split(",");
            for (int i = 0; i < undos.length; i++) {
                String undoS = undos[i];
                int undoI = Integer.valueOf(undoS);
                // Block numbers are 1-based, and the long cast keeps the offset from overflowing
                // int once it passes 2 GiB (block 2049 and above).
                long start = (undoI - 1) * (long) PART_SIZE;
                int blockSize = PART_SIZE;
                // The last block takes the remainder: with length 2,500,000 and blockAmount 3,
                // block 3 starts at 2,097,152 and is 402,848 bytes.
                if (undoI == mFileInfo.blockAmount) {
                    blockSize = (int) (mFileInfo.length - start);
                }
                UploadThread uploadThread = new UploadThread(undoI, start, blockSize);
                uploadThread.start();
                break;
            }
        }
    }

    /**
     * Registers the uploaded file as a resource. Nothing is sent when fileUrl is empty, and the
     * lock is shared with upload().
     */
    private synchronized void submit(String fileUrl) {
        if (!Utils.isEmpty(fileUrl)) {
            SharedPreferencesUtil mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("callBackCode", 0);
            params.put("fileExt", mFileInfo.suffix);
            params.put("fileSize", mFileInfo.length);
            params.put("fileUrl", fileUrl);
            params.put("isComment", 1);
            params.put("isDownload", 1);
            params.put("isStore", 1);
            params.put("learnPeroid", -1);
            params.put("ownerId", mSharedPreferencesUtil.getString("userId"));
            params.put("ownerType", 4);
            params.put("provider", mSharedPreferencesUtil.getString("userName"));
            params.put("resourceType", 1);
            params.put("subject", -1);
            params.put("title", mFileInfo.title);
            params.put("type", 4);
            // The stored range JSON is parsed into RangePO objects, written back to JSON and
            // wrapped in a JSONArray; if any of this throws, the request is sent without
            // listFileRelDto.
            List<RangePO> rangeList = GsonUtil.toArrayListfromJson(mFileInfo.json, new TypeToken<ArrayList<RangePO>>() {
            }.getType());
            try {
                String idstr = GsonUtil.toJson(rangeList);
                JSONArray idJsonArray = new JSONArray(idstr);
                params.put("listFileRelDto", idJsonArray);

            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("content", mFileInfo.description);
            // The token comes from TokenUtil applied to the token saved in preferences, not from
            // the constructor's token.
            params.put("token", TokenUtil.generateNewToken(mSharedPreferencesUtil.getString("token")));
            VolleyUtil.requestJSONObject(mContext, Request.Method.POST, HttpUrl.URL_RESOURCE_ADD, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject response) {
                    String rescode = response.optString("rescode");
                    response.optString("resmsg");
                    // Only rescode 10000 removes the record and the local file. Other codes and
                    // fail() leave the record as it is, so a later upload() with an empty pending
                    // list tries submit again.
                    if ("10000".equals(rescode)) {
                        mFileDao.deletetVideo(mFileInfo.path);
                        FileUtils.deleteFile(mFileInfo.path);
                        sendUploadFinishBroadcast(mFileInfo);
                    }
                }

                @Override
                public void fail(String resmsg) {

                }
            });

        }
    }

    /**
     * Registers the uploaded file as a material in the record's folder; the class id depends on
     * the saved role.
     */
    private void saveInfo(String fileUrl) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(mContext);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", util.getString("userId"));
        String roleId = util.getString("role_id");
        // Role "64" sends the saved school_id as classId; every other role sends class_id.
        if ("64".equals(roleId)) {
            params.put("classId", util.getString("school_id"));
        } else {
            params.put("classId", util.getString("class_id"));
        }
        params.put("folderId", mFileInfo.folderId);
        params.put("descp", mFileInfo.description);
        params.put("title", mFileInfo.title);
        params.put("flag", 0);

        params.put("url", fileUrl);
        VolleyUtil.requestJSONObject(mContext, Request.Method.POST, HttpUrl.URL_MATERIAL_SAVE_INFO, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // Unlike submit, this branch does not check rescode; any response that reaches
                // success deletes the record and the file and broadcasts the finish action.
                mFileDao.deletetVideo(mFileInfo.path);
                FileUtils.deleteFile(mFileInfo.path);
                sendUploadFinishBroadcast(mFileInfo);
            }

            @Override
            public void fail(String resmsg) {

            }
        });
    }


    // 资源上传进度广播
    private void sendUploadProgressBroadcast(FileInfo fileInfo) {
        // The intent carries only an action and no extras.
        Intent intent;
        if ("1".equals(fileInfo.type)) {// 1资源
            intent = new Intent(ACTION_RESOURCE_UPLOAD_PROGRESS);
        } else {
            intent = new Intent(ACTION_RESOURCE_UPLOAD_PROGRESS);
        }
        Log.w(FileUploadTask.class.getSimpleName(), intent.getAction());
        mContext.sendBroadcast(intent);
    }

    // 资源上传完成广播
    private void sendUploadFinishBroadcast(FileInfo fileInfo) {
        // Type "1" gets the resource finish action and every other type the material one; the
        // intent carries no extras.
        Intent intent;
        if ("1".equals(fileInfo.type)) {// 1资源
            intent = new Intent(ACTION_RESOURCE_UPLOAD_FINISH);
        } else {
            intent = new Intent(ACTION_MATERIAL_UPLOAD_FINISH);
        }
        Log.w(FileUploadTask.class.getSimpleName(), intent.getAction());
        mContext.sendBroadcast(intent);
    }


    /**
     * Posts one block and then decides, from the server's reply, whether to continue, finish or
     * mark the record as failed.
     */
    class UploadThread extends Thread {
        private int blockNum;
        private long start;
        private int blockSize;

        public UploadThread(int blockNum, long start, int blockSize) {
            this.blockNum = blockNum;
            this.start = start;
            this.blockSize = blockSize;
        }

        @Override
        public void run() {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 50000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 60000;

            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(HttpUrl.URL_VIDEO_UPLOAD);

            // The multipart body carries the upload credentials, the block bytes, its 1-based
            // sequence number and the size figures the server needs to place the block.
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
                entity.addPart("upToken", new StringBody(mFileInfo.upToken, Charset.forName("UTF-8")));
                entity.addPart("suffix", new StringBody(mFileInfo.suffix, Charset.forName("UTF-8")));
                // The block bytes come from getContent(), which reads at this thread's start
                // offset.
                entity.addPart("block", new InputStreamBody(getContent(), "multipart/form-data"));
                entity.addPart("sequenceNo", new StringBody(blockNum + "", Charset.forName("UTF-8")));
                entity.addPart("crc", new StringBody("sjower23482034820", Charset.forName("UTF-8")));
                entity.addPart("totFileSize", new StringBody(mFileInfo.length + "", Charset.forName("UTF-8")));
                // blockSize is the real length of this block, smaller than PART_SIZE only for the
                // last one.
                entity.addPart("blockSize", new StringBody(blockSize + "", Charset.forName("UTF-8")));
                post.setEntity(entity);
                HttpResponse resp = client.execute(post);
                String jsonStr = EntityUtils.toString(resp.getEntity());
                JSONObject jsonObject = new JSONObject(jsonStr);
                String rescode = jsonObject.optString("rescode");
                String data = jsonObject.optString("data");
                // The reply's data is itself a JSON string holding the server's remaining
                // undoBlock list and the fileUrl.
                if ("10000".equals(rescode)) {
                    JSONObject jsonData = new JSONObject(data);
                    String undoBlock = jsonData.optString("undoBlock");
                    String fileUrl = jsonData.optString("fileUrl");

                    // The record is reloaded so the check below uses the pending list as stored,
                    // not the copy taken when the thread started.
                    mFileInfo = mFileDao.getOneByPath(path);
                    if (mFileInfo != null) {
                        // When blocks are still pending, the reply is applied only if this block
                        // is still in the stored list; otherwise the thread stops without updating
                        // the record or continuing.
                        if (!Utils.isEmpty(undoBlock)) {
                            String undos = mFileInfo.undoBlock;
                            String[] undoStrings = undos.split(",");
                            List<String> undoList = new ArrayList<String>();
                            for (String undo : undoStrings) {
                                undoList.add(undo);
                            }
                            if (!undoList.contains(blockNum + "")) {
                                return;
                            }
                        }
                        // Only undoBlock, fileUrl, finished and path are set; path is the key that
                        // the other FileDao calls also use.
                        FileInfo info = new FileInfo();
                        info.undoBlock = undoBlock;
                        info.fileUrl = fileUrl;
                        info.finished = blockSize;//完成大小
                        info.path = path;
                        mFileDao.update(info);
                        // mFileInfo still holds the values from before the update, but only its
                        // type is read for the broadcast.
                        sendUploadProgressBroadcast(mFileInfo);
                        // 已经全部上传之后，提交信息，否则继续上传
                        if (Utils.isEmpty(undoBlock)) {
                            // The final step runs only while status is 0; a record whose status is
                            // 1 after a failure keeps its fileUrl, and a later upload() can send
                            // it.
                            if (mFileInfo.status == 0) {
                                if (Utils.isEmpty(mFileInfo.folderId)) {
                                    submit(fileUrl);
                                } else {
                                    saveInfo(fileUrl);
                                }

                            }
                        } else {
                            // upload() reloads the record and starts a new thread for the first
                            // block still pending.
                            upload();
                        }

                    }
                } else {
                    // Any rescode other than 10000 sets status 1 and sends a progress broadcast;
                    // no retry is started here.
                    mFileDao.updateStatus(mFileInfo.path, 1);
                    sendUploadProgressBroadcast(mFileInfo);
                }
            } catch (Exception e) {
                // Network, parsing and file errors take the same path as a rejected block.
                mFileDao.updateStatus(mFileInfo.path, 1);
                sendUploadProgressBroadcast(mFileInfo);
                e.printStackTrace();
            }
        }

        // Reads one PART_SIZE block of the file beginning at start.
        public synchronized InputStream getContent() {
            RandomAccessFile accessFile = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                File file = new File(path);
                // The file is opened read-only, since it is only read here.
                accessFile = new RandomAccessFile(file, "r");

                byte[] bytes = new byte[PART_SIZE];
                // Positions at this block's offset; the single read call then fills the buffer
                // from there.
                accessFile.seek(start);
                accessFile.read(bytes);
                byteArrayInputStream = new ByteArrayInputStream(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (accessFile != null) {
                        accessFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returns null if opening or reading the file threw.
            return byteArrayInputStream;
        }
    }
}
