/*
 * Uploads one material file to the server, then registers it, and reports the outcome by
 * broadcast. upload() starts a worker thread that builds a multipart POST from uploadFile's path
 * and url and queues it on OkHttp, while progress updates write uploadFile.uploadedSize. On a good
 * response the "fileUrl" it returns goes to saveInfo, which posts the file's metadata. Every
 * outcome shown ends by setting uploadFile.status and sending an "uploadMaterial" broadcast whose
 * boolean "result" extra tells whether the whole sequence succeeded.
 */
package com.altetro.rebirth.activity.material.other;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altetro.rebirth.activity.material.bean.UploadFile;
import com.altetro.rebirth.activity.material.progress.ProgressHelper;
import com.altetro.rebirth.activity.material.progress.ProgressUIListener;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialUploadTask {

    /**
     * Shared with every callback below, which write uploadedSize and status into it, so any holder
     * of the same object sees progress and outcome.
     */
    private UploadFile uploadFile;
    private Context mContext;



    public MaterialUploadTask(Context mContext, UploadFile uploadFile) {
        this.mContext = mContext;
        this.uploadFile = uploadFile;
    }

    /**上传任务*/
    public void upload(){
        // The thread only builds the request and enqueues it; the transfer and the callbacks run
        // on OkHttp's own dispatcher threads.
        UploadThread uploadThread = new UploadThread();
        uploadThread.start();
    }

    /**工作线程*/
    class UploadThread extends Thread{

        @Override
        public void run() {
            File file = new File(uploadFile.path);
            // The name sent with the part is the last '/'-separated segment, e.g.
            // "/sdcard/a/b.jpg" gives "b.jpg"; a path with no slash is used whole.
            String[] st = uploadFile.path.split("/");
            String fileName = st[st.length-1];
            MediaType MEDIA_TYPE = MediaType.parse(MaterialUploadTask.judgeType(uploadFile.path));
            // The form part is named after the MIME top-level type, so the fallback
            // "application/octet-stream" sends a part named "application".
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).
                    addFormDataPart(MEDIA_TYPE.type(), fileName, RequestBody.create(MEDIA_TYPE, new File(uploadFile.path)));
            MultipartBody multipartBody = builder.build();
            // Wrapping the body reports each write; this listener only stores numBytes in
            // uploadFile, leaving percent and speed unused.
            RequestBody requestBody = ProgressHelper.withProgress(multipartBody, new ProgressUIListener() {

                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    Log.w("TAG", "numBytes:" + numBytes);
                    uploadFile.uploadedSize = numBytes;

                }
            });
            Request request = new Request.Builder().url(uploadFile.url).post(requestBody).build();
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            // With 10 minutes to connect, 60 to read and 100 to write, a large upload can run long
            // before a timeout reaches onFailure.
            OkHttpClient okHttpClient = httpBuilder.readTimeout(60, TimeUnit.MINUTES).writeTimeout(100, TimeUnit.MINUTES).connectTimeout(10, TimeUnit.MINUTES).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // uploadedSize 0 with status 2 is the failure state, set the same way after an
                    // unparsable response and a failed save.
                    uploadFile.uploadedSize = 0;
                    uploadFile.status = 2;
                    Intent intent = new Intent("uploadMaterial");
                    intent.putExtra("result",false);
                    mContext.sendBroadcast(intent);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String  resultJson="";
                    // A non-2xx reply leaves resultJson empty, so the JSONObject parse below
                    // throws and the task takes the failure branch.
                    if (response.isSuccessful()) {
                        resultJson = response.body().string();
                    }
                    // Closing the body releases the connection when the reply was not read as a
                    // string.
                    if (response.body()!=null){
                        response.body().close();
                    }

                    String fileUrl="";
                    try {
                        // optString gives an empty string when "fileUrl" is absent, and saveInfo
                        // still runs with it.
                        fileUrl = new JSONObject(resultJson).optString("fileUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadFile.uploadedSize = 0;
                        uploadFile.status = 2;
                        Intent intent = new Intent("uploadMaterial");
                        intent.putExtra("result",false);
                        mContext.sendBroadcast(intent);
                        return;
                    }
                    final String  distUrl =fileUrl;
                    saveInfo(distUrl);

                }

            });

        }
    }

    /**根据文件名判断MIME类型*/
    private static String judgeType(String path) {
        // The lookup uses the JDK's extension-to-type table; an unknown extension returns null,
        // which falls back to the generic binary type.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(path);
        if(type == null)type = "application/octet-stream";
        return type;
    }
    /**调用保存信息*/
    private void saveInfo(String fileUrl) {
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(mContext);
        Map<String,Object> params = new HashMap<>();
        params.put("userId", spu.getString("userId"));
        // Role "64" sends the school id as classId; every other role sends its class id.
        if("64".equals(spu.getString("role_id"))){
            params.put("classId",  spu.getString("school_id"));
        }
        else {
            params.put("classId",  spu.getString("class_id"));
        }
        params.put("folderId", uploadFile.folderId);
        params.put("descp", uploadFile.description);
        params.put("title", uploadFile.name);
        params.put("flag",0);
        params.put("url",fileUrl);
        // Only this call's success marks the task done, so a file that reached the server but
        // whose save fails is still reported as failed.
        VolleyUtil.requestJSONObject(mContext, 1, HttpUrl.URL_MATERIAL_SAVE_INFO, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject data)  {
                uploadFile.status = 1;
                Intent intent = new Intent("uploadMaterial");
                intent.putExtra("result",true);
                mContext.sendBroadcast(intent);
            }
            @Override
            public void fail(String msg)  {
                uploadFile.uploadedSize = 0;
                uploadFile.status = 2;
                Intent intent = new Intent("uploadMaterial");
                intent.putExtra("result",false);
                mContext.sendBroadcast(intent);

            }
        });
    }
}
