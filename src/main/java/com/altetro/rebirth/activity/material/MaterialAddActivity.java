/*
 * Lets the user describe a picked local file (name, description, target folder and an agreement
 * checkbox) and register it for an upload sent in blocks. onCreate copies the source file to a
 * generated path and builds the preview. It then fetches folders from the server, keeping only
 * those whose resource type fits the file's type. Pressing the upload action runs materialUpload,
 * which validates the form and splits the file into 1 MiB blocks; uploadZero then posts a first
 * multipart request. On success the returned token and pending-block info are saved through
 * FileDao, a FileUploadTask carries on the transfer, and this screen closes with RESULT_OK.
 */
package com.altetro.rebirth.activity.material;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.material.bean.Folder;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.dao.FileDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.PickerviewUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.utils.upload.FileUploadTask;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源上传
 */
public class MaterialAddActivity extends BaseActivity {

    private CheckBox cb_agree;
    private EditText et_name;
    private EditText et_description;
    private TextView tv_right;
    private ImageView iv_pic;
    private RelativeLayout rl_folder;
    private TextView tv_folder;

    /**
     * Kind of file passed in the "type" extra, 0 when absent; it picks the preview in initUI and
     * the folder filter in queryFolderList, and is stored as fileInfo.fileType.
     */
    private int type;
    /**
     * Folders accepted for this file, in server order; the picker's selected index maps straight
     * into this list, so it must stay aligned with folders.
     */
    private List<Folder> folderList = new ArrayList<>();
    private String path;
    public final String PATH_MATERIAL_COPY = "";
    /**
     * Id of the chosen folder, preset to the first accepted folder when the list loads;
     * materialUpload refuses to go on while it is empty.
     */
    private String folderId;
    private FileDao mFileDao;
    /**
     * Built only when validation passes, then read by uploadZero's background request and its
     * result handler.
     */
    private FileInfo fileInfo;
    /**
     * Path of the copy made in onCreate; the upload record is built from this copy, not from the
     * picked path.
     */
    private String copyPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_add);

        mFileDao = new FileDao(this);

        type = getIntent().getIntExtra("type", 0);
        path = getIntent().getStringExtra("path");
        // The copy is made before the screen is built, so every later upload step reads the copy
        // rather than the picked file.
        copyPath = FileUtils.generatePath(path);
        FileUtils.fileCopy(path, copyPath);

        // initUI must run before queryFolderList, because the folder callback writes into
        // tv_folder.
        initUI();
        queryFolderList();
    }

    private void initUI() {
        tv_title.setText("上传文件");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("上传");
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                materialUpload();
            }
        });
        tv_right.setVisibility(View.VISIBLE);
        et_name = (EditText) findViewById(R.id.et_name);
        et_description = (EditText) findViewById(R.id.et_description);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        rl_folder = (RelativeLayout) findViewById(R.id.rl_folder);
        rl_folder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuild the picker's labels from folderList on each open so that option index i
                // names folderList.get(i).
                folders.clear();
                for (int i = 0; i < folderList.size(); i++) {
                    folders.add(folderList.get(i).name);
                }
                PickerviewUtils pickerviewUtils = new PickerviewUtils(MaterialAddActivity.this);
                pickerviewUtils.showPickerview(folders, new PickerviewUtils.PickerviewListener() {

                    @Override
                    public void getSelectOptions(int options1) {
                        // options1 is an index into the labels built above, and therefore into
                        // folderList.
                        folderId = folderList.get(options1).id;
                        tv_folder.setText(folderList.get(options1).name);
                    }
                });
            }
        });
        tv_folder = (TextView) findViewById(R.id.tv_folder);
        // Type 1 loads the file itself as an image, types 4 and 2 get fixed icons, and any other
        // value, including the default 0, gets a video thumbnail made from the file.
        if (type == 1) {
            ImageLoaderUtils.displayImageFile(MaterialAddActivity.this, iv_pic, path);
        } else if (type == 4) {
            iv_pic.setImageResource(R.drawable.icon_material_type_document);
        } else if (type == 2) {
            iv_pic.setImageResource(R.drawable.icon_material_type_audio);
        } else {
            iv_pic.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
        }
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
    }

    /**
     * Label buffer for the folder picker, refilled from folderList on each click.
     */
    final ArrayList<String> folders = new ArrayList<String>();

    /**
     * 获取文件夹列表
     */
    private void queryFolderList() {
        // The request is keyed by the user, school and class ids saved in spu.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        params.put("schoolId", spu.getString("school_id"));
        params.put("classId", spu.getString("class_id"));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_MATERIAL_FOLDER_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jo) {
                String dataJson = VolleyUtil.getData(jo);
                List<Folder> tempList = GsonUtil.toArrayListfromJson(dataJson,new TypeToken<ArrayList<Folder>>(){}.getType());
                // Folders with folderResType 0 are kept for every file type. On top of that, type
                // 1 keeps resType 1, type 4 keeps resType 3, and types 2 and 3 both keep resType
                // 2; any other type keeps only resType 0. Example: for type 3 and folders with
                // resTypes [0, 1, 2], the first and third are kept.
                for (Folder folder : tempList) {
                    if (folder.folderResType == 0) {
                        folderList.add(folder);
                    }
                    if (type == 1) {
                        if (folder.folderResType == 1) {
                            folderList.add(folder);
                        }
                    } else if (type == 3) {
                        if (folder.folderResType == 2) {
                            folderList.add(folder);
                        }
                    } else if (type == 4) {
                        if (folder.folderResType == 3) {
                            folderList.add(folder);
                        }
                    } else if (type == 2) {
                        if (folder.folderResType == 2) {
                            folderList.add(folder);
                        }
                    }
                }
                // Default to the first accepted folder so the form can be sent without opening the
                // picker; with no folders, folderId stays unset and materialUpload stops at the
                // folder check.
                if (!Utils.listIsNullOrEmpty(folderList)) {
                    folderId = folderList.get(0).id;
                    tv_folder.setText(folderList.get(0).name);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(MaterialAddActivity.this, msg);
            }
        });
    }

    /**
     * Sends the opening request, sequence number 0, of an upload in blocks and hands the remaining
     * blocks to FileUploadTask. fileInfo must already be set by materialUpload.
     */
    private void uploadZero() {
        progressDialogUtil.showUnCancelDialog("正在发布...");
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The request fails into the catch block after 10 s without a connection or 60 s
                // without socket data.
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 60000);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost post = new HttpPost(HttpUrl.URL_VIDEO_UPLOAD);
                MultipartEntity entity = new MultipartEntity();
                try {
                    // Fields sent: a token derived from the stored session token, an empty upToken
                    // since none exists yet, the file suffix, sequence 0, a fixed crc value, the
                    // total size, and the same 1 MiB block size used in materialUpload.
                    entity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu.getString("token")), Charset.forName("UTF-8")));
                    entity.addPart("upToken", new StringBody("", Charset.forName("UTF-8")));
                    entity.addPart("suffix", new StringBody(fileInfo.suffix, Charset.forName("UTF-8")));
                    entity.addPart("sequenceNo", new StringBody("0", Charset.forName("UTF-8")));
                    entity.addPart("crc", new StringBody("sjower23482034820", Charset.forName("UTF-8")));
                    entity.addPart("totFileSize", new StringBody(fileInfo.length + "", Charset.forName("UTF-8")));
                    entity.addPart("blockSize", new StringBody(1024 * 1024 + "", Charset.forName("UTF-8")));

                    post.setEntity(entity);
                    HttpResponse response = httpClient.execute(post);

                    return EntityUtils.toString(response.getEntity());
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            tv_right.setEnabled(true);
                        }
                    });
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread. A null result means the request failed, and a body that
                // is not JSON or lacks "resmsg" lands in the JSONException branch; both paths
                // re-enable the button and show a failure toast.
                if (result != null) {

                    try {
                        JSONObject json = new JSONObject(result);
                        String resCode = json.optString("rescode");
                        String resMsg = json.getString("resmsg");
                        JSONObject jo = json.optJSONObject("data");
                        // Result code "12088" shows a login-expired dialog. Its confirm action
                        // closes the main screen if it is open, logs out of IM and the
                        // application, and opens LoginActivity.
                        if ("12088".equals(resCode)) {
                            LibDailogUtil dailogUtil = new LibDailogUtil(MaterialAddActivity.this);
                            dailogUtil.showOkDialog(MaterialAddActivity.this, "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。",
                                    new LibDailogUtil.OnDialogSureClickListener() {

                                        @Override
                                        public void onDialogSureClick() {
                                            if (MainIMActivity.sMainActivity != null) {
                                                MainIMActivity.sMainActivity.finish();
                                            }
                                            IMHelper.getInstance().logout(true, null);
                                            BaseApplication.getInstance().logout();
                                            Intent intent = new Intent(MaterialAddActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                        } else if ("10000".equals(resCode)) {
                            String upToken = jo.optString("upToken");
                            String undoBlock = jo.optString("undoBlock");
                            fileInfo.upToken = upToken;
                            fileInfo.undoBlock = undoBlock;
                            mFileDao.add(fileInfo);

                            FileUploadTask videoUploadTask = new FileUploadTask(MaterialAddActivity.this, fileInfo.path, TokenUtil.generateNewToken(spu.getString("token")));
                            videoUploadTask.upload();
                            ToastUtil.showToast(MaterialAddActivity.this, "正在后台进行上传");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            tv_right.setEnabled(true);
                            ToastUtil.showToast(MaterialAddActivity.this, resMsg);
                        }
                    } catch (JSONException e) {
                        tv_right.setEnabled(true);
                        ToastUtil.showToast(MaterialAddActivity.this, "发布失败");
                        e.printStackTrace();
                    }
                } else {
                    tv_right.setEnabled(true);
                    ToastUtil.showToast(MaterialAddActivity.this, "发布失败");
                }
                // The progress dialog is hidden after whichever branch ran.
                progressDialogUtil.hide();
            }
        };
        task.execute();
    }

    /**
     * Checks name, description, folder and agreement in that order, showing a toast for the first
     * one missing and stopping there; only a complete form reaches uploadZero.
     */
    private void materialUpload() {
        String name = et_name.getText().toString();
        String description = et_description.getText().toString();
        if (Utils.isEmpty(name)) {
            ToastUtil.showToast(this, "文件名称不能为空!");
        } else if (Utils.isEmpty(description)) {
            ToastUtil.showToast(this, "请添加文件描述!");
        } else if (Utils.isEmpty(folderId)) {
            ToastUtil.showToast(this, "请选择文件夹!");
        } else if (!cb_agree.isChecked()) {
            ToastUtil.showToast(this, "请同意上传协议!");
        } else {
            // Built from copyPath, so the stored record and the later upload point at the copy
            // made in onCreate.
            fileInfo = new FileInfo(copyPath);
            fileInfo.folderId = folderId;
            fileInfo.title = et_name.getText().toString();
            int blockSize = 1 * 1024 * 1024;
            // Holds the remainder of the length divided by the block size, not a count; it only
            // decides whether a partial last block exists.
            int blockAmount = (int) (fileInfo.length % blockSize);
            fileInfo.description = et_description.getText().toString();
            fileInfo.type = "2";
            fileInfo.fileType = type;
            // Rounds the block count up. 2621440 bytes is 2 full blocks plus a remainder of
            // 524288, so 3 blocks; exactly 2097152 bytes leaves remainder 0, so 2 blocks; an empty
            // file gives 0.
            if (blockAmount != 0) {
                fileInfo.blockAmount = ((int) (fileInfo.length / blockSize)) + 1;
            } else {
                fileInfo.blockAmount = ((int) (fileInfo.length / blockSize));
            }
            uploadZero();
        }
    }
}
