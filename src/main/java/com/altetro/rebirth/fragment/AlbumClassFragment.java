/*
 * Screen for adding photos to a class album. The user collects photos in a grid, writes a
 * description against a 50-character countdown, and chooses a target album loaded from the server.
 * On creation it puts a lone empty add-slot into the grid list, wires the views and starts the
 * album query. Photos picked in SelectPicActivity come back through onActivityResult and are
 * appended, after which the grid list is rebuilt. Publishing checks the description and the album
 * list, then passes the description, paths and album id to PhotoActivity and finishes the host.
 * Back, from the key or the button, asks for confirmation before finishing.
 */
package com.altetro.rebirth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.DialogUtil.OnDialogSureClickListener;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.PhotoActivity;
import com.altetro.rebirth.activity.album.PhotoSelectorPreviewActivity;
import com.altetro.rebirth.activity.album.SelectPicActivity;
import com.altetro.rebirth.activity.album.adapter.AddDesForPhotoAdapter;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity.AlbumListener;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.http.volley.VolleyUtil.IData;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.PickerviewUtils;
import com.altetro.rebirth.utils.PickerviewUtils.PickerviewListener;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 为班级相册添加照片
 */
@SuppressLint("InflateParams")
public class AlbumClassFragment extends BaseFragment implements OnClickListener, OnEditorActionListener, OnItemClickListener, AlbumListener {

	private EditText et_value;
	private TextView tv_name_length;
	private Button btn_publish;
	private GridView gv;
	private AddDesForPhotoAdapter mAdapter;
	private RelativeLayout rl_album;
	private TextView tv_album;
	private String albumId;
	/**
	 * photoList holds every chosen path in pick order. distList is what the grid shows: photoList
	 * plus a trailing "" add-slot while there are fewer than 10 photos.
	 */
	private ArrayList<String> photoList = new ArrayList<>();
	private ArrayList<String> distList = new ArrayList<>();
	/**
	 * albumList is replaced whole by the query result. albums holds the album names in the same
	 * order and is rebuilt each time the picker opens.
	 */
	private ArrayList<Album> albumList = new ArrayList<>();
	ArrayList<String> albums = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_album_add, null);
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clearing first keeps exactly one add-slot if this method runs again on the same
		// instance.
		distList.clear();
		distList.add("");
		initUI();
		queryAlbumList();
	}
	
	private void initUI() {
		//et_value
		et_value = (EditText) findViewById(R.id.et_value);
		et_value.setOnEditorActionListener(this);
		// The watcher uses tv_name_length and btn_publish, which are assigned further down in
		// initUI. This works because afterTextChanged only fires on edits made later.
		et_value.addTextChangedListener(new TextWatcher() {
			
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public final void afterTextChanged(Editable editable) {
				// For example, 12 characters show "38/50" and 50 characters show "0/50". The value
				// goes negative past 50, and from 50 on every edit shows the toast.
				int remain = 50 - editable.length();
				tv_name_length.setText(remain + "/50");
				
				if (editable.length() > 0) {
					btn_publish.setEnabled(true);
					btn_publish.setTextColor(Color.WHITE);
				} else {
					btn_publish.setEnabled(false);
					btn_publish.setTextColor(0xff999999);
				}
				if (remain < 1) {
					ToastUtil.showToast(getActivity(), "最多只能输入50字");
				}
			}
		});
		
		//tv_name_length
		tv_name_length = (TextView) findViewById(R.id.tv_name_length);
		
		//btn_publish
		btn_publish = (Button) findViewById(R.id.btn_publish);
		// Starts disabled to match the empty description field, which the watcher above keeps in
		// step afterwards.
		btn_publish.setEnabled(false);
		btn_publish.setTextColor(0xff999999);
		btn_publish.setOnClickListener(this);
		
		gv = (GridView) findViewById(R.id.gv);
		gv.setHorizontalSpacing(10);
		mAdapter = new AddDesForPhotoAdapter(getActivity(), distList);
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(AlbumClassFragment.this);
		
		//rl_album
		rl_album = (RelativeLayout) findViewById(R.id.rl_album);
		rl_album.setOnClickListener(this);
		tv_album = (TextView) findViewById(R.id.tv_album);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			toBack();
		} else if (v.getId() == R.id.btn_publish) {//发布
			publishAlbum();
		} else if (v.getId() == R.id.rl_album) {
			albums.clear();
			// The names follow albumList order, so the index the picker returns points straight
			// back into albumList.
			for (int i = 0; i < albumList.size(); i++) {
				albums.add(albumList.get(i).name);
			}
			PickerviewUtils pickerviewUtils = new PickerviewUtils(getActivity());
			pickerviewUtils.showPickerview(albums, new PickerviewListener() {
				
				@Override
				public void getSelectOptions(int options1) {
					albumId = albumList.get(options1).id;
					tv_album.setText(albumList.get(options1).name);
				}
			});
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add-slot sits at index photoList.size(): with 3 photos, cells 0–2 are photos and
		// cell 3 opens the picker. At 10 photos there is no slot, so any tap previews.
		if (position == photoList.size() && photoList.size() < 10) {
			Intent intent = new Intent(getActivity(), SelectPicActivity.class);
			intent.putExtra("show_des", true);
			intent.putExtra("multi_photo", true);
			intent.putExtra("shortcut", true);
			// Tells the picker how many photos are already chosen. photoList is never null here,
			// so this ends up as its size.
			int num = 0;
			if (!Utils.listIsNullOrEmpty(photoList)) {
				num = photoList.size();
			}
			intent.putExtra("chooseNum", num);
			// Request code 5 is the one onActivityResult checks for.
			startActivityForResult(intent, 5);
		} else {// 预览图片
			Intent intent = new Intent(getActivity(), PhotoSelectorPreviewActivity.class);
			intent.putExtra("preview_photo_list", photoList);
			intent.putExtra("only_show", true);
			intent.putExtra("des", et_value.getText().toString());
			// position is a photoList index, since only photo cells reach this branch.
			intent.putExtra("index", position);
			startActivity(intent);
		}
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
			btn_publish.performClick();
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5 is the request code passed in onItemClick.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5) {
				// The list is rebuilt from scratch so the old add-slot does not end up in the
				// middle. For example, 4 existing photos and 3 returned give 7 photos plus a slot,
				// 8 cells.
				distList.clear();
				List<String> list = data.getExtras().getStringArrayList("image_path_list");
				if (!Utils.listIsNullOrEmpty(list)) {
					photoList.addAll(list);
				}
				distList.addAll(photoList);
				if (photoList.size() < 10) {
					distList.add("");
				}
				mAdapter.setList(distList);
			}
		}
		// Runs for every request and result code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so leaving always goes through the confirmation in toBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	public void toBack() {
		DialogUtil dialogUtil = new DialogUtil(getActivity(), false);
        LinkedHashMap<String, OnClickListener> map = new LinkedHashMap<String, OnClickListener>();
        // The dialog text is the map key, with no listener of its own. Only the sure button
        // finishes the host activity.
        map.put(getString(R.string.is_sure_giveup_publish), null);
        dialogUtil.showDialog(map, new OnDialogSureClickListener() {

			@Override
			public void onDialogSureBtnClick() {
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void publishAlbum() {
        String description = et_value.getText().toString();
		// The description is checked before the album list, so an empty description is reported
		// first.
		if (Utils.isEmpty(description)) {
			ToastUtil.showToast(getActivity(), "描述不能为空");
		} else if(albumList.size() == 0){
			ToastUtil.showToast(getActivity(), "暂无相册, 请新建相册后重试！");
		} else {
			Intent intent=new Intent();
			intent.putExtra("extra_description", description);
			intent.putExtra("image_path_list", photoList);
			// albumId is the first album chosen when the list loaded, or the one picked since.
			intent.putExtra("id", albumId);
			intent.setClass(getActivity(), PhotoActivity.class);
			startActivity(intent);
			// Finishes the host so returning from PhotoActivity does not land back on this screen.
			getActivity().finish();
		}
	}
	
	private void queryAlbumList() {
		Map<String, Object> params = new HashMap<>();
		String roleId = spu.getString("role_id");
		// Role "64" lists albums by school_id and every other role by class_id.
		if ("64".equals(roleId)) {
			params.put("deptId", spu.getString("school_id"));
		} else {
			params.put("deptId", spu.getString("class_id"));
		}
		// One page of up to 1000 albums is requested, and no further pages are fetched.
		params.put("pageSize", 1000);
		params.put("pageNum", 1);
		VolleyUtil.requestJSONObject(getActivity(), Method.POST, HttpUrl.URL_ALBUM_LIST, params, new IData() {
			
			@Override
			public void success(JSONObject response) {
				String listJson = VolleyUtil.getList(response);
				// Preselecting the first album lets the user publish without ever opening the
				// picker.
				albumList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Album>>(){}.getType());
				if (!Utils.listIsNullOrEmpty(albumList)) {
					// 默认选中第一个相册
					albumId = albumList.get(0).id;
					tv_album.setText(albumList.get(0).name);
				}
			}
			
			@Override
			public void fail(String msg) {
				// A failed query leaves albumList as it was, empty on first load, so publishing
				// stops at the no-album toast.
				ToastUtil.showToast(getActivity(), msg);
			}
		});
	}
	
}
