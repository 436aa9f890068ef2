/*
 * Shows one existing Folder, passed in the "folder" intent extra, so the user can rename it or
 * delete it. onCreate loads the folder and initUI fills the name field and a read-only type label.
 * The top-right text posts the edit through folderEdit, and the delete button runs folderDelete
 * only after a confirm dialog. Both requests end with RESULT_OK and finish on success, or show the
 * error text as a toast and keep the screen open on failure.
 */
package com.altetro.rebirth.activity.material;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Folder;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FolderEidtActivity extends BaseActivity {

	private TextView tv_right;

    private EditText et_folder_name;
    private ImageView iv_name_clear;
    private Folder folder;

	private TextView tv_folder_type;
	private Button btn_folder_delete;

	/**
	 * Filled in onCreate and read once in initUI; the folder type is only displayed here and never
	 * edited.
	 */
	private Map<Integer, String> folderTypeMap = new HashMap<Integer, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_add);

		// Labels for folder.folderResType 0 to 3; any other value maps to null and the type label
		// shows empty.
		folderTypeMap.put(0, "混合资源");
		folderTypeMap.put(1, "图片");
		folderTypeMap.put(2, "视音频");
		folderTypeMap.put(3, "文档");

		// Must run before initUI, which reads folder.name and folder.folderResType; a missing
		// "folder" extra makes initUI throw.
		folder = (Folder) getIntent().getSerializableExtra("folder");
		initUI();
	}

	private void initUI() {
		tv_title.setText("编辑文件夹");
		tv_right = (TextView) findViewById(R.id.tv_right);
		// Submitting is the only action on the top-right text; it is made visible here because
		// this screen relies on it for saving.
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderEdit();
			}
		});
		tv_right.setVisibility(View.VISIBLE);
		et_folder_name = (EditText) findViewById(R.id.et_folder_name);
        // Toggles the clear icon with the text. The listener is attached before iv_name_clear is
        // assigned, which works only because no text change happens until the setText call further
        // down.
        et_folder_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                if (Utils.isEmpty(name))
                    iv_name_clear.setVisibility(View.GONE);
                else
                    iv_name_clear.setVisibility(View.VISIBLE);
            }
        });
        iv_name_clear = (ImageView) findViewById(R.id.iv_name_clear);
        // Clearing the text fires the watcher, which then hides this icon again.
        iv_name_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_folder_name.setText("");
            }
        });
		tv_folder_type = (TextView)findViewById(R.id.tv_folder_type);

		btn_folder_delete = (Button)findViewById(R.id.btn_folder_delete);
		btn_folder_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// folderDelete is reached only from the sure-button callback, so a delete request
				// is never sent without confirmation.
				DialogUtil dialog = new DialogUtil(FolderEidtActivity.this, false);
				dialog.showDialog("确定删除吗？", "删除后文件夹中所有文件将删除", new DialogUtil.OnDialogSureClickListener() {
					@Override
					public void onDialogSureBtnClick() {
						folderDelete();
					}
				});
			}
		});
		// The "delFolder" flag in spu defaults to false, so the delete button stays hidden unless
		// the flag is stored as true.
		if (spu.getBoolean("delFolder", false)) {
			btn_folder_delete.setVisibility(View.VISIBLE);
		} else {
			btn_folder_delete.setVisibility(View.GONE);
		}

		// Setting the initial name fires afterTextChanged, so the clear icon already matches the
		// loaded name, for example visible for a non-empty name.
		et_folder_name.setText(folder.name);
		// A folderResType outside 0 to 3 gives null from the map, and the label is set to that
		// null.
		tv_folder_type.setText(folderTypeMap.get(folder.folderResType));
	}

	private void folderEdit() {
        Map<String, Object> map = new HashMap<String, Object>();
		String name = et_folder_name.getText().toString();
		// An empty name shows a toast and sends nothing, leaving the screen open.
		if (Utils.isEmpty(name)) {
			ToastUtil.showToast(this, "文件夹名称不能为空！");
		} else {
			map.put("id", folder.id);
            map.put("name", name);
			// Only one scope key is sent: schoolId when role_id equals "64", classId for any other
			// role_id, including a missing one.
			if ("64".equals(spu.getString("role_id"))) {
				map.put("schoolId", spu.getString("school_id"));
			} else {
				map.put("classId", spu.getString("class_id"));
			}
			map.put("userId", spu.getString("userId"));
			// These three values are copied unchanged from the loaded folder, so the name is the
			// only field this request changes.
			map.put("folderResType", folder.folderResType);
			map.put("folderType", folder.folderType);
			map.put("description", folder.description);
			VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_MATERIAL_FOLDER_EDIT, map, new VolleyUtil.IData() {
				@Override
				public void success(JSONObject response) {
					ToastUtil.showToast(FolderEidtActivity.this, "编辑文件夹成功！");
					// No data intent is attached, unlike the delete result, so the caller can tell
					// an edit from a delete.
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void fail(String errorMessage) {
					ToastUtil.showToast(FolderEidtActivity.this, errorMessage);
				}
			});
		}
	}

	private void folderDelete() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The folder id is appended straight onto the delete URL, and the parameter map stays
		// empty.
		VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_MATERIAL_FOLDER_DELETE + folder.id, map, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				ToastUtil.showToast(FolderEidtActivity.this, "删除文件夹成功！");
				Intent intent = new Intent();
				// isDelete=true is the only marker that separates a delete result from an edit
				// result, since both use RESULT_OK.
				intent.putExtra("isDelete", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				ToastUtil.showToast(FolderEidtActivity.this, errorMessage);
			}
		});
	}

}
