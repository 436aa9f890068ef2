/*
 * Form for creating a material folder: the user enters a name and picks a folder type, and the
 * top-right button posts both to the server. The type is kept as an index into folderTypeList and
 * is set by the PickerviewUtils picker. A second, WheelView-based popup reached through
 * showPopupWindow writes the same index. On success the activity returns RESULT_OK and closes; on
 * failure it stays open and shows the server message.
 */
package com.altetro.rebirth.activity.material;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.PickerviewUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FolderAddActivity extends BaseActivity {
	
	private EditText et_folder_name;
	private ImageView iv_name_clear;
	private RelativeLayout rl_folder_type;
	private TextView tv_folder_type;
	
	private PopupWindow popupWindow;
	private WheelView wv_folder_type;
	
	private TextView tv_right;
	
	/**
	 * Order matters here: an entry's position in this list is the folderResType sent to the
	 * server, so the four entries are added in onCreate before any picker reads them.
	 */
	private ArrayList<String> folderTypeList = new ArrayList<String>();
	private String folderTypeName;
	/**
	 * Index into folderTypeList, 0 by default, sent as folderResType.
	 */
	private int folderType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_add);
		
		folderTypeList.add("混合资源");
		folderTypeList.add("图片");
		folderTypeList.add("视音频");
		folderTypeList.add("文档");
		
		initUI();
	}
	
	private void initUI() {
		tv_title.setText("新建文件夹");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				addFolder();
			}
		});
		tv_right.setVisibility(View.VISIBLE);
		
		et_folder_name = (EditText) findViewById(R.id.et_folder_name);
		// The watcher reads iv_name_clear, which is assigned just below. This works because the
		// callback runs only when the text changes, which happens after initUI returns.
		et_folder_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				String name = editable.toString();
				if (Utils.isEmpty(name)) {
					iv_name_clear.setVisibility(View.GONE);
				} else {
					iv_name_clear.setVisibility(View.VISIBLE);
				}
			}
		});
		
		iv_name_clear = (ImageView) findViewById(R.id.iv_name_clear);
		iv_name_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				et_folder_name.setText("");
			}
		});
		
		rl_folder_type = (RelativeLayout) findViewById(R.id.rl_folder_type);
		rl_folder_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				PickerviewUtils pickerviewUtils = new PickerviewUtils(FolderAddActivity.this);
				pickerviewUtils.showPickerview(folderTypeList, new PickerviewUtils.PickerviewListener() {

					@Override
					public void getSelectOptions(int options1) {
						// options1 is the picked row index; for example, 2 shows the third entry
						// and sends folderResType 2.
						folderType = options1;
						tv_folder_type.setText(folderTypeList.get(options1));
					}
				});
			}
		});
		
		tv_folder_type = (TextView) findViewById(R.id.tv_folder_type);
		// This default is shown, and sent, when the user never opens the picker.
		tv_folder_type.setText(folderTypeList.get(0));
		folderType = 0;
	}
	
	private void addFolder() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		String folderName = et_folder_name.getText().toString();
		// An empty name only shows a toast; no request is sent.
		if (Utils.isEmpty(folderName)) {
			ToastUtil.showToast(this, "文件夹名称不能为空！");
		} else {
			params.put("name", folderName);
			// A role_id of "64" attaches the stored school_id, and any other role attaches
			// class_id, so exactly one of the two keys is sent.
			if ("64".equals(spu.getString("role_id"))) {
				params.put("schoolId", spu.getString("school_id"));
			} else {
				params.put("classId", spu.getString("class_id"));
			}
			params.put("userId", spu.getString("userId"));
			params.put("folderResType", folderType);
			
			VolleyUtil.requestJSONObject(this, Request.Method.POST,
					HttpUrl.URL_MATERIAL_FOLDER_ADD, params, new VolleyUtil.IData() {
				
				@Override
				public void success(JSONObject response) {
					ToastUtil.showToast(FolderAddActivity.this, "新建文件夹成功！");
					// RESULT_OK tells the caller that a folder was created.
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void fail(String msg) {
					ToastUtil.showToast(FolderAddActivity.this, msg);
				}
			});
		}
	}
	
	private void initPopupWindow() {
		// With an empty list no popup is built, and popupWindow stays null.
		if (Utils.listIsNullOrEmpty(folderTypeList)) {
			ToastUtil.showToast(this, "素材类型为空");
		} else {
			View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_subject, null);
			wv_folder_type = (WheelView) contentView.findViewById(R.id.wv_subject);
			wv_folder_type.setData(folderTypeList);
			wv_folder_type.setDefault(0);

			TextView tv_comfirm = (TextView) contentView.findViewById(R.id.tv_comfirm);
			tv_comfirm.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					popupWindow.dismiss();
					// getSelected gives the wheel's row index, stored the same way as the picker's
					// choice.
					int position = wv_folder_type.getSelected();
					folderType = position;
					tv_folder_type.setText(folderTypeList.get(position));
				}
			});

			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}

	private void showPopupWindow(View view) {
		// The popup is built on first use and then reused, so setDefault(0) runs only during that
		// first build.
		if (popupWindow == null) {
			initPopupWindow();
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
