/*
 * Collects a text description for a set of photo paths and a target album, then returns the
 * description, the paths and the album id to the caller as the activity result. Paths arrive in
 * the "image_path_list" extra and are kept in photoList. tempList is the grid's copy of photoList,
 * with one trailing empty entry that acts as an add cell while fewer than 10 photos are held.
 * Tapping the add cell opens SelectPicActivity with request code 5, and onActivityResult appends
 * the returned paths; any other cell opens a read-only preview. When the "flag" extra is true,
 * albums are fetched from the server, the first one is preselected, and a picker lets the user
 * switch.
 */
package com.altetro.rebirth.activity.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.velroro.utils.ui.DialogUtil;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.adapter.AddDesForPhotoAdapter;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 *@description 编辑照片描述
 */

public class AddDesForPhotoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	private Button btn_back;
	private EditText et_value;
	private GridView gv;
	private TextView tv_name_length;
	private TextView tv_ok;
	private AddDesForPhotoAdapter mAdapter;
	/**
	 * Grid data: photoList's entries plus an empty string slot for adding more, present only while
	 * photoList holds fewer than 10 paths.
	 */
	private ArrayList<String> tempList = new ArrayList<String>();
	private ArrayList<String> photoList;
	private TextView tv_album;
	private ArrayList<Album> albumList = new ArrayList<Album>();
	/**
	 * Album names shown by the picker; index i matches albumList index i because both are filled
	 * in the same loop.
	 */
	private ArrayList<String> albums = new ArrayList<String>();
	private OptionsPickerView pickerView;
	/**
	 * Album the result points to, taken from the "album" extra or from the server list; confirming
	 * is refused while it is null.
	 */
	private Album album;
	/**
	 * True when the album is to be chosen on this page, which triggers the album query and makes
	 * the album row clickable.
	 */
	private boolean flag;
	private RelativeLayout rl_album;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_des_for_photo);
		initData();
		initUI();
		initListener();
	}

	private void initData() {
		flag = getIntent().getBooleanExtra("flag", false);
		album = (Album) getIntent().getSerializableExtra("album");
		photoList = getIntent().getExtras().getStringArrayList("image_path_list");
		if(photoList == null) {
			photoList = new ArrayList<>();
		}

		// Example: 3 incoming paths give tempList 4 entries, the last one empty, so grid position
		// 3 is the add cell.
		tempList.addAll(photoList);
		if(photoList.size() < 10) {
			tempList.add("");
		}
	}

	private void initUI() {
		rl_album = (RelativeLayout) findViewById(R.id.rl_album);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_value = (EditText) findViewById(R.id.et_value);
		tv_name_length = (TextView) findViewById(R.id.tv_name_length);

		tv_ok = (TextView) findViewById(R.id.btn_ok);
		// The confirm button starts disabled and grey; the text watcher enables it once the
		// description is non-empty.
		tv_ok.setEnabled(false);
		tv_ok.setTextColor(0xff999999);

		tv_album = (TextView) findViewById(R.id.tv_album);
		if(album != null) {
			tv_album.setText(album.name);
		}
		// Without flag the album row gets no click listener, so only the album from the extra can
		// be used.
		if (flag) {
			queryAlbumList();
			rl_album.setOnClickListener(this);
		}

		gv = (GridView) findViewById(R.id.gv);
		gv.setHorizontalSpacing(10);
		mAdapter = new AddDesForPhotoAdapter(this, tempList);
		gv.setAdapter(mAdapter);
		initPicerview();
	}

	private void initListener() {
		btn_back.setOnClickListener(this);
		gv.setOnItemClickListener(this);
		tv_ok.setOnClickListener(this);
		et_value.setOnEditorActionListener(this);

		et_value.addTextChangedListener(new TextWatcher() {

			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public final void afterTextChanged(Editable editable) {
				// Remaining characters against a limit of 50; for example, 48 typed characters
				// show "2/50". The toast fires once the length reaches 50 or more.
				int len = 50 - editable.length();
				tv_name_length.setText(len + "/50");
				
				if (editable.length() > 0) {
					tv_ok.setEnabled(true);
					tv_ok.setTextColor(Color.WHITE);
				} else {
					tv_ok.setEnabled(false);
					tv_ok.setTextColor(0xff999999);
				}

				if (len < 1) {
					ToastUtil.showToast(AddDesForPhotoActivity.this, "最多只能输入50字");
				}
			}
		});
		et_value.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			toBack();
		} else if (v.getId() == R.id.btn_ok) {
			// With no album, for example when flag is false and no album extra was passed,
			// confirming only shows a prompt and the page stays open.
			if (album == null) {
				ToastUtil.showToast(this, "请选择相册");
			} else {
				Intent intent = new Intent();
				intent.putExtra("des",et_value.getText().toString());
				intent.putExtra("image_path_list", photoList);
				intent.putExtra("id", album.id);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (v.getId() == R.id.rl_album) {
			pickerView.setTitle("请选择");
			pickerView.setPicker(albums);
			pickerView.setCyclic(false);
			pickerView.show();
		}
	}

	private void initPicerview() {
		// The picker is created once; its listener maps the chosen row straight to albumList, so
		// this relies on albums and albumList keeping the same order.
		if(pickerView == null) {
			pickerView = new OptionsPickerView(this);
		}

		pickerView.setCancelable(true);
		pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				pickerView.dismiss();
				L.i(TAG, "options1参数--" + options1);
				album = albumList.get(options1);
				tv_album.setText(albumList.get(options1).name);
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell sits right after the last photo, so its position equals photoList.size();
		// with 10 photos there is no add cell and every tap opens the preview.
		if(position == photoList.size() && photoList.size() < 10) {
			//选择照片
			Intent intent = new Intent(this, SelectPicActivity.class);
			intent.putExtra("show_des", true);
			intent.putExtra("multi_photo", true);
			intent.putExtra("shortcut", true);
			int num = Utils.listIsNullOrEmpty(photoList) ? 0 : photoList.size();
			intent.putExtra("chooseNum", num);
			startActivityForResult(intent, 5);

		} else {
			//预览大图
			Intent intent = new Intent(this, PhotoSelectorPreviewActivity.class);
			intent.putExtra("preview_photo_list", photoList);
			intent.putExtra("only_show", true);
			intent.putExtra("des", et_value.getText().toString());
			intent.putExtra("index", position);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			if(requestCode == 5) {
				// tempList is rebuilt from scratch so the old add cell is not left in the middle;
				// new paths are appended to photoList and earlier ones are kept.
				tempList.clear();
				List<String> list = (List<String>) data.getExtras().getStringArrayList("image_path_list");
				if(!Utils.listIsNullOrEmpty(list)) {
					photoList.addAll(list);
				}
				tempList.addAll(photoList);
				if(photoList.size() < 10) {
					tempList.add("");
				}
				mAdapter.setList(tempList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Hides the keyboard and sends the Done key down the same path as tapping confirm, so the
		// album check applies there too.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(AddDesForPhotoActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			tv_ok.performClick();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the activity closes only after the user confirms in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toBack() {
		DialogUtil dialogUtil = new DialogUtil(this, false);
		LinkedHashMap<String, View.OnClickListener> listMap = new LinkedHashMap<String, View.OnClickListener>();
		// The map entry carries a null listener; only the confirm callback below closes the page,
		// with RESULT_CANCELED.
		listMap.put(getString(R.string.is_sure_giveup_publish), null);
		dialogUtil.showDialog(listMap, new DialogUtil.OnDialogSureClickListener() {

			@Override
			public void onDialogSureBtnClick() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void queryAlbumList() {
		Map<String, Object> params = new HashMap<>();
		String roleId = spu.getString("role_id");
		// deptId is school_id when role_id is "64" and class_id otherwise; pageSize 1000 with
		// pageNum 1 loads the list in a single request.
		if ("64".equals(roleId)) {
			params.put("deptId", spu.getString("school_id"));
		} else {
			params.put("deptId", spu.getString("class_id"));
		}

		params.put("pageSize", 1000);
		params.put("pageNum", 1);

		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_ALBUM_LIST, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject jsonObject) {
				String records = VolleyUtil.getList(jsonObject);
				// albumList is replaced by the parsed list while names are appended to albums. The
				// first album is then preselected, replacing any album from the extra.
				albumList = GsonUtil.toArrayListfromJson(records, new TypeToken<ArrayList<Album>>() {
				}.getType());
				for (int i = 0; i < albumList.size(); i++) {
					albums.add(albumList.get(i).name);
				}
				if (!Utils.listIsNullOrEmpty(albumList)) {
					album = albumList.get(0);
					tv_album.setText(album.name);
				}
			}

			@Override
			public void fail(String error) {
				// On failure albumList and albums stay as they were, and the error text is shown.
				ToastUtil.showToast(AddDesForPhotoActivity.this, error);
			}
		});
	}

}
