/*
 * Hosts a RichEditor for editing one HTML block and returns the edited HTML together with the
 * index the caller supplied. A toolbar applies undo, redo, bold, italic, underline, headings,
 * alignment and text colour. The colour swatches live in a popup built through CommonPopupWindow,
 * with this activity as its view callback. Inserting a picture runs a chain: pick one local image,
 * fetch an upload URL from the file-scheduler service with Volley, post the image (compressed when
 * possible) as multipart form data with OkHttp, then insert the returned fileUrl into the editor
 * on the UI thread. A loading dialog shown when the URL request starts stays up until that request
 * fails or the upload answers.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velroro.utils.MD5Util;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.progress.ProgressHelper;
import com.altetro.rebirth.activity.material.progress.ProgressUIListener;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.utils.BitmapUtils;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.popup.CommonPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.richeditor.RichEditor;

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

/**
 * Implements CommonPopupWindow.ViewInterface so the colour popup's content view is handed to
 * getChildView for wiring.
 */
public class RichTextActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    private TextView tv_right;

    private RichEditor richEditor;

    private ImageButton action_undo, action_redo, action_bold, action_italic, action_underline,
            action_font_h1, action_font_h2, action_font_h3, action_font_h4, action_font_h5, action_font_h6,
            action_text_color, action_align_left, action_align_center, action_align_right,
            action_insert_photo, action_keyboard;

    /**
     * The caller's identifier for the block being edited. It defaults to 0 and is returned
     * unchanged.
     */
    private int index;
    /**
     * The HTML passed in by the caller; it is replaced with the editor's HTML when the done text
     * is tapped.
     */
    private String content;

    /**返回图片结果*/
    private static final int REQUEST_CODE_SELECT_PIC = 1;

    /**
     * Shared by the URL request and upload callbacks: it is shown in getUploadUrl and hidden by
     * whichever callback ends the chain.
     */
    LoadingDialogUtil loadingDialogUtil = new LoadingDialogUtil(RichTextActivity.this);
    /**
     * Kept so showPopupWindow can avoid opening a second popup while one is showing.
     */
    private CommonPopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_info_rich_text);

        // index defaults to 0 if absent, and content may be null, which goes straight to setHtml.
        index = getIntent().getIntExtra("index", 0);
        content = getIntent().getStringExtra("content");
        tv_title.setText("编辑文字");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The editor's HTML is read only here, so edits reach the caller only through this
                // button; leaving any other way sets no result.
                content = richEditor.getHtml();
                intent.putExtra("index", index);
                intent.putExtra("content", content);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The editor is looked up after the done listener is attached; that is safe because the
        // listener reads it only on click.
        richEditor = (RichEditor) findViewById(R.id.re_txt_info);
        richEditor.setPlaceholder("文本信息");
        richEditor.setHtml(content);

        // 让富文本编辑框获得焦点
        richEditor.requestFocus();

        action_undo = (ImageButton) findViewById(R.id.action_undo);
        action_undo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.undo();
            }
        });

        action_redo = (ImageButton) findViewById(R.id.action_redo);
        action_redo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.redo();
            }
        });

        action_bold = (ImageButton) findViewById(R.id.action_bold);
        action_bold.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setBold();
            }
        });

        action_italic = (ImageButton) findViewById(R.id.action_italic);
        action_italic.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setItalic();
            }
        });

        action_underline = (ImageButton) findViewById(R.id.action_underline);
        action_underline.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setUnderline();
            }
        });

        action_font_h1 = (ImageButton) findViewById(R.id.action_font_h1);
        action_font_h1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The six heading buttons pass levels 1 to 6 straight to setHeading.
                richEditor.setHeading(1);
            }
        });

        action_font_h2 = (ImageButton) findViewById(R.id.action_font_h2);
        action_font_h2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setHeading(2);
            }
        });

        action_font_h3 = (ImageButton) findViewById(R.id.action_font_h3);
        action_font_h3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setHeading(3);
            }
        });

        action_font_h4 = (ImageButton) findViewById(R.id.action_font_h4);
        action_font_h4.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setHeading(4);
            }
        });

        action_font_h5 = (ImageButton) findViewById(R.id.action_font_h5);
        action_font_h5.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setHeading(5);
            }
        });

        action_font_h6 = (ImageButton) findViewById(R.id.action_font_h6);
        action_font_h6.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setHeading(6);
            }
        });

        action_text_color = (ImageButton) findViewById(R.id.action_text_color);
        action_text_color.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Colours are chosen in a popup anchored to this button rather than applied
                // directly.
                showPopupWindow(view);
            }
        });

        action_align_left = (ImageButton) findViewById(R.id.action_align_left);
        action_align_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setAlignLeft();
            }
        });

        action_align_center = (ImageButton) findViewById(R.id.action_align_center);
        action_align_center.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setAlignCenter();
            }
        });

        action_align_right = (ImageButton) findViewById(R.id.action_align_right);
        action_align_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                richEditor.setAlignRight();
            }
        });

        action_insert_photo = (ImageButton) findViewById(R.id.action_insert_photo);
        action_insert_photo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Only one image can be picked per tap, and onActivityResult uploads just the
                // first returned path.
                Intent intent = new Intent(RichTextActivity.this, LocalPhotoSelectorActivity.class);
                intent.putExtra("chooseNum", 1);
                startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
            }
        });

        // 收起键盘按钮，隐藏不用
        action_keyboard = (ImageButton) findViewById(R.id.action_keyboard);
        // The button is hidden, but its listener stays attached; if it were shown, it would toggle
        // the soft keyboard with HIDE_NOT_ALWAYS.
        action_keyboard.setVisibility(View.GONE);
        action_keyboard.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * 显示选择文字颜色的弹窗
     */
    private void showPopupWindow(View v) {
        // A new popup is built only when none exists or the previous one is not showing, so
        // repeated taps while it is open do nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(RichTextActivity.this).inflate(
                    R.layout.popup_text_color, null);
            Utils.measureWidthAndHeight(upView);
            // 获取需要在其上方显示的控件的位置信息
            int[] location = new int[2];
            // 获取在屏幕上的绝对坐标
            v.getLocationOnScreen(location);
            popupWindow = new CommonPopupWindow.Builder(RichTextActivity.this)
                    .setView(R.layout.popup_text_color)
                    .setViewOnclickListener(this)
                    .create();
            // The offsets place the popup half a button-width left of the button and one
            // button-height above its top. A button at screen (300, 1500) sized 80 by 100 puts the
            // popup's corner at (260, 1400).
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - v.getWidth() / 2, location[1] - v.getHeight());
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // Receives a content view and its layout id through CommonPopupWindow.ViewInterface. Only
        // the text-colour layout needs listeners, and any other id is ignored.
        switch (layoutResId) {
            case R.layout.popup_text_color:
                // 控制文字颜色
                setTextColorListener(view);
                break;
            default:
                break;
        }
    }

    /**
     * 控制文字颜色
     */
    private void setTextColorListener(View view) {
        // Each swatch applies one fixed colour through richEditor.setTextColor. None of these
        // listeners dismisses the popup, so several colours can be tried in turn.
        view.findViewById(R.id.mrb_font_option_black).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#272636"));
            }
        });
        view.findViewById(R.id.mrb_font_option_gray).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#a9b7b7"));
            }
        });
        view.findViewById(R.id.mrb_font_option_blackgray).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#33475f"));
            }
        });
        view.findViewById(R.id.mrb_font_option_blue).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#56abe4"));
            }
        });
        view.findViewById(R.id.mrb_font_option_green).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#11cd6e"));
            }
        });
        view.findViewById(R.id.mrb_font_option_yellow).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#f4c600"));
            }
        });
        view.findViewById(R.id.mrb_font_option_violet).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#9d55b8"));
            }
        });
        view.findViewById(R.id.mrb_font_option_white).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#ecf0f1"));
            }
        });
        view.findViewById(R.id.mrb_font_option_red).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                richEditor.setTextColor(Color.parseColor("#eb4f38"));
            }
        });
    }

    /**
     * First step of the upload chain: asks the file-scheduler endpoint for an upload URL for the
     * file at path, then passes that URL to uploadPhoto.
     */
    private void getUploadUrl(final String path) {
        Map<String, String> params = new HashMap<>();
        // One millisecond timestamp serves as both request_id and timestamp and is also the input
        // to hash_code, so all three agree within a request.
        long timestamp = System.currentTimeMillis();
        params.put("request_id", timestamp + "");
        params.put("timestamp", timestamp + "");
        params.put("app_code", "YOUR_APP_CODE");
        // file_size is the byte length of the original file at path; File.length returns 0 if that
        // path does not exist.
        long size = new File(path).length();
        params.put("file_size", size + "");
        params.put("biz_type", "center-resource");
        // hash_code is the upper-cased MD5Util.MD5 result of the timestamp string followed by the
        // app secret string.
        params.put("hash_code", MD5Util.MD5(timestamp + "YOUR_APP_SECRET").toUpperCase());

        // Shown with no cancel option. The success path leaves it showing, and uploadPhoto's
        // callbacks hide it.
        loadingDialogUtil.showUnCancelDialog("");

        // 请求方式 1 (POST)
        VolleyUtil.requestString(this, 1, BaseApplication.domain
                + "/wbfile/file-scheduler/rest/scheduler/fetch_upload_url", params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // optString yields an empty string if upload_url is missing, and that value is
                // passed to uploadPhoto unchanged.
                String url = response.optString("upload_url");

                // 压缩图片
                String imageFilePath = BitmapUtils.getPrefixPath() + DateUtils.dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg";
                String compressImagePath = BitmapUtils.compressImage(path, imageFilePath, 100);
                File compressImageFile = new File(compressImagePath);
                // The original file is uploaded whenever no file exists at the path compressImage
                // returns.
                if (compressImageFile.exists()) {
                    uploadPhoto(compressImagePath, url);
                } else {
                    uploadPhoto(path, url);
                }
            }

            @Override
            public void fail(String message) {
                // On failure the chain stops here: the dialog is hidden, the message is toasted,
                // and nothing is inserted.
                loadingDialogUtil.hide();
                ToastUtil.showToast(RichTextActivity.this, message);
            }
        });
    }

    /**
     * 上传图片到服务器
     */
    private void uploadPhoto(String path, String url) {
        // 使用okhttp上传文件
        String[] photoPath = path.split("/");
        //获取图片名
        String postFix = photoPath[photoPath.length - 1];

        //根据文件路径判断媒体类型
        final MediaType MEDIA_TYPE = MediaType.parse(Utils.judgeType(path));

        // The form part is named after the major MIME type, such as "image" for image/jpeg, and
        // uses the last path segment as its file name, such as a.jpg for /sdcard/DCIM/a.jpg.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(MEDIA_TYPE.type(), postFix, RequestBody.create(MEDIA_TYPE, new File(path)));

        //构建请求体
        MultipartBody multipartBody = requestBody.build();

        // Wraps the body so upload progress is reported; the listener only logs the byte count.
        RequestBody progressRequestBody = ProgressHelper.withProgress(multipartBody, new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                Log.w("TAG", "numBytes:" + numBytes);
            }
        });

        //构建请求
        Request request = new Request.Builder()
                .url(url).post(progressRequestBody).build();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Each upload builds its own client, with timeouts in minutes (read 60, write 100, connect
        // 10), far above OkHttp's 10-second defaults.
        OkHttpClient okHttpClient = httpBuilder
                .readTimeout(60, TimeUnit.MINUTES)
                .writeTimeout(100, TimeUnit.MINUTES)
                .connectTimeout(10, TimeUnit.MINUTES)
                .build();

        //发起请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs these callbacks off the main thread. On failure the dialog is hidden
                // and the error is only logged.
                loadingDialogUtil.hide();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadingDialogUtil.hide();
                String result = "";
                // Only a successful response's body is read. For any other status, result stays
                // empty, new JSONObject("") throws, and the catch below means no image is
                // inserted.
                if (response.isSuccessful()) {
                    result = response.body().string();
                }
                // Closing releases the connection, including for unsuccessful responses whose body
                // was never read.
                if (response.body() != null) {
                    response.body().close();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // fileUrl defaults to an empty string when the response lacks it.
                    final String fileUrl = jsonObject.optString("fileUrl");

                    // Editor calls are posted to the UI thread because this callback runs on an
                    // OkHttp thread.
                    RichTextActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The uploaded image's URL is inserted with the alt text [图片].
                            richEditor.insertImage(fileUrl, "[图片]");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The branch depends only on data being non-null and on the request code, not on
        // resultCode.
        if (data != null) {
            if (requestCode == REQUEST_CODE_SELECT_PIC) {
                // The selector returns its paths as a serializable list. Only the first is
                // uploaded, matching the chooseNum of 1 sent when it was opened.
                List<String> list = (List<String>) data.getSerializableExtra("image_path_list");

                getUploadUrl(list.get(0));
            }
        }
    }
}
