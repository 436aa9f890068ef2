/*
 * Creates an album from a name and a description, each field having a clear button that is shown
 * only while the field has text. Saving checks that both fields are non-empty, then posts the
 * name, the description, a deptId and the userId to the album add-or-update endpoint. On success
 * it returns RESULT_OK and closes; on failure it shows the error text and stays open. initUI must
 * run before initListener because the listeners attach to the views it looks up.
 */
package com.altetro.rebirth.activity.album;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建相册页面
 */

public class AlbumAddActivity extends BaseActivity {

    /**
     * Save button in the title bar, labelled and made visible in initUI.
     */
    private TextView tv_right;
    private EditText et_album_name;
    private EditText et_album_description;
    /**
     * Shown only while et_album_name holds text; tapping it empties the field, which in turn hides
     * it through the watcher.
     */
    private ImageView iv_name_clear;
    private ImageView iv_description_clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_add);
        initUI();
        initListener();
    }

    private void initListener() {
        /**
         * 相册保存按钮点击事件
         */
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumAdd();
            }
        });

        /**
         * 相册名称删除信息按钮点击事件
         */
        iv_name_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_album_name.setText("");
            }
        });

        /**
         * 相册name编辑框事件
         */
        et_album_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();

                // Runs on every edit, so the clear button follows the text after typing, pasting
                // or clearing.
                if (Utils.isEmpty(string)) {
                    iv_name_clear.setVisibility(View.GONE);
                } else {
                    iv_name_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        /**
         * 相册描述删除信息按钮点击事件
         */
        iv_description_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_album_description.setText("");
            }
        });

        /**
         * 相册description编辑框事件
         */
        et_album_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();

                if (Utils.isEmpty(string)) {
                    iv_description_clear.setVisibility(View.GONE);
                } else {
                    iv_description_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initUI() {
        // tv_title is inherited from BaseActivity and is not looked up here.
        tv_title.setText("新建相册");
        tv_right = ((TextView) findViewById(R.id.tv_right));
        tv_right.setText("保存");
        tv_right.setVisibility(View.VISIBLE);
        et_album_name = ((EditText) findViewById(R.id.et_album_name));
        iv_name_clear = ((ImageView) findViewById(R.id.iv_name_clear));
        et_album_description = ((EditText) findViewById(R.id.et_album_description));
        iv_description_clear = ((ImageView) findViewById(R.id.iv_description_clear));
    }

    private void albumAdd() {
        String albumName = et_album_name.getText().toString();
        String description = et_album_description.getText().toString();
        // The name is checked first, so with both fields empty only the name prompt appears; no
        // request is sent until both checks pass.
        if (Utils.isEmpty(albumName)) {
            ToastUtil.showToast(this, "相册名称不能为空！");
        } else if (Utils.isEmpty(description)) {
            ToastUtil.showToast(this, "相册描述不能为空！");
        } else {
            Map<String, Object> params = new HashMap<>();
            //    请求参数
            //  			:  "name": "相册1", "descp": "相册描述", "deptId":"班级ID/学校ID", "userId":"11111"

            params.put("name", albumName);
            params.put("descp", description);

            // deptId follows the same rule as the album query in AddDesForPhotoActivity: school_id
            // when role_id is "64", class_id otherwise.
            String roleId = spu.getString("role_id");
            if ("64".equals(roleId)) {
                params.put("deptId", spu.getString("school_id"));
            } else {
                params.put("deptId", spu.getString("class_id"));
            }

            params.put("userId", spu.getString("userId"));
            VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_ALBUM_ADD_OR_UPDATE, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject jsonObject) {
                    ToastUtil.showToast(AlbumAddActivity.this, "新建相册成功！");
                    // The page closes only on success, letting the caller react to RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void fail(String error) {
                    // The form keeps its text on failure, so the user can save again without
                    // retyping.
                    ToastUtil.showToast(AlbumAddActivity.this, error);
                }
            });
        }

    }
}
