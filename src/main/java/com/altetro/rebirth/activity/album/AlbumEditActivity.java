/*
 * Lets the user edit an album that arrives as the "album" intent extra: renaming it, changing its
 * description, picking a new cover and deleting it. Each button routes through onClick. Save runs
 * albumEdit and delete runs albumDelete, and each posts its form to the server and finishes with
 * RESULT_OK only when that request succeeds. The cover row starts CoverSettingActivity for a
 * result, and onActivityResult then shows the chosen photo. The album field, filled in initData,
 * supplies the id every request uses.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相册编辑界面
 */
public class AlbumEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Ties the CoverSettingActivity launch in onClick to its answer in onActivityResult.
	 */
	private static final int REQUEST_CODE_CHANGE_COVER = 1;
	private TextView tv_right;
	private EditText et_album_name;
	private EditText et_album_description;
	private ImageView iv_name_clear;
	private ImageView iv_description_clear;
	private ImageView iv_cover;
	private Button btn_album_delete;
	private RelativeLayout rl_cover;

	/**
	 * Stays null when the extra is missing, in which case initUI leaves every field blank.
	 */
	private Album album; 
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_eidt);

		// initData must run before initUI, which reads album. initUI must run before initListener,
		// which attaches listeners to the views initUI finds.
		initData();
		initUI();
		initListener();
	}

	private void initListener() {
		tv_right.setOnClickListener(this);
		iv_name_clear.setOnClickListener(this);
		iv_description_clear.setOnClickListener(this);
		btn_album_delete.setOnClickListener(this);
		rl_cover.setOnClickListener(this);
		// The watchers are added after initUI has already set the text, so pre-filling does not
		// fire them; clear icons start with whatever visibility the layout gives them.
		et_album_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// An empty field hides its clear icon and any typed text shows it, so the icon
				// only appears when there is something to clear.
				if (Utils.isEmpty(str)) {
					iv_name_clear.setVisibility(View.GONE);
				} else {
					iv_name_clear.setVisibility(View.VISIBLE);
				}
			}
		});

		et_album_description.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (Utils.isEmpty(str)) {
					iv_description_clear.setVisibility(View.GONE);
				} else {
					iv_description_clear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initData() {
		// 相册实体
		album = (Album) getIntent().getSerializableExtra("album");
	}

	private void initUI() {
		// 顶部导航
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setText("保存"); 
		tv_right.setVisibility(View.VISIBLE);
		tv_title.setText("编辑相册");

		et_album_description = (EditText) findViewById(R.id.et_album_description);
		et_album_name = (EditText) findViewById(R.id.et_album_name); 
		iv_name_clear = (ImageView) findViewById(R.id.iv_name_clear);
		iv_description_clear = (ImageView) findViewById(R.id.iv_description_clear);

		iv_cover = (ImageView)findViewById(R.id.iv_cover);
		rl_cover = (RelativeLayout)findViewById(R.id.rl_cover);

		btn_album_delete = (Button) findViewById(R.id.btn_album_delete);
		// Pre-fills the form from the passed album; the cover falls back to the default drawable
		// while loading or when the URL fails.
		if (album != null) {
			et_album_name.setText(album.name);
			et_album_description.setText(album.descp);
			ImageLoaderUtils.displayImg(this, iv_cover, album.coverPictureUrl, null, R.drawable.layer_list_default_pic);
		}
	}

	/**
	 * 删除相册
	 */
	private void albumDelete() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", album.id);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_ALBUM_DELETE, params,
				new VolleyUtil.IData() {
			@Override
			public void success(JSONObject json) {
				ToastUtil.showToast(AlbumEditActivity.this, "删除相册成功！");
				Intent intent = new Intent();
				// Tells the caller this result means the album was deleted, since a successful
				// edit also returns RESULT_OK but with no data.
				intent.putExtra("isDelete", true);
				setResult(RESULT_OK, intent);
				finish(); 
			}
			@Override
			public void fail(String msg) {
				ToastUtil.showToast(AlbumEditActivity.this, msg);
			}
		});
	}
	

	@Override 
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 设置封面返回
		if (intent != null && resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_CHANGE_COVER) {
			AlbumInfo ai = (AlbumInfo) intent.getSerializableExtra("cover");
			// Only the image view is refreshed; CoverSettingActivity returns RESULT_OK only after
			// its server request has already saved the new cover.
			ImageLoaderUtils.displayImg(this, iv_cover, ai.getSmallUrl(), null, R.drawable.layer_list_default_pic);
		} 
	}
	

	/**
	 * 编辑相册
	 */
	private void albumEdit() {
		String name = et_album_name.getText().toString();
		String description = et_album_description.getText().toString(); 

		// Name is checked before description, so at most one warning toast shows per tap and no
		// request is sent until both are non-empty.
		if (Utils.isEmpty(name)) {
			ToastUtil.showToast(this, "相册名称不能为空！");
		} else if (Utils.isEmpty(description)) {
			ToastUtil.showToast(this, "相册描述不能为空！");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", album.id);
			params.put("name", name);
			params.put("descp", description);
			// When the stored role_id equals "64", the school_id is sent as deptId; for any other
			// role, class_id is sent.
			if ("64".equals(spu.getString("role_id"))) {
				params.put("deptId", spu.getString("school_id"));
			} else {
				params.put("deptId", spu.getString("class_id"));
			}
			params.put("userId", spu.getString("userId"));
			VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_ALBUM_ADD_OR_UPDATE, params,
					new VolleyUtil.IData() {
				@Override
				public void success(JSONObject json) {
					ToastUtil.showToast(AlbumEditActivity.this, "编辑相册成功！");
					// No data is attached, so the caller finds no isDelete extra and can treat the
					// result as an edit.
					setResult(RESULT_OK);
					finish();
				}
				@Override
				public void fail(String msg) {
					ToastUtil.showToast(AlbumEditActivity.this, msg);
				}
			});
		}
	}
 
	@Override
	public void onClick(View v) {
		// Only the cover case builds an intent.
		Intent intent = null;
		switch (v.getId()) {  
		case R.id.iv_name_clear: 
			et_album_name.setText("");
			break;
		case R.id.iv_description_clear:
			et_album_description.setText("");
			break;
		case R.id.tv_right:
			albumEdit();
			break; 
		case R.id.rl_cover:
			intent = new Intent(this, CoverSettingActivity.class);
			intent.putExtra("id", album.id);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_COVER);
			break;
		case R.id.btn_album_delete:
			// The delete request is sent immediately; the activity closes only in the success
			// callback.
			albumDelete();
			break; 
		} 
	}
}
