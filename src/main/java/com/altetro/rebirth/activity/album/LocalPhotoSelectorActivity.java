/*
 * Shows a grid of the device's photos from PhotoAlbumUtils.getOriginalsPhotos for multi-selection
 * and routes the selection onward. LocalPhotoGridAdapter keeps the selected paths and calls back
 * through the two onSelected methods to enforce the limit and update the buttons. Done either
 * returns the paths directly when "shortcut" is set or opens AddDesForPhotoActivity to collect a
 * description. Preview opens PhotoSelectorPreviewActivity, whose result replaces the adapter's
 * selection. The description screen's result is forwarded to this activity's caller, and this
 * screen then closes.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cc.velroro.circle.util.PhotoAlbumUtils;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.adapter.LocalPhotoGridAdapter;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoSelectorActivity extends BaseActivity implements View.OnClickListener, LocalPhotoGridAdapter.OnSelectItemListener {
    private Button bt_preview;
	private boolean show_full_image_check = false;

    /**
     * back button
     */
    private Button btn_back;
    /**
     * done button
     */
    private Button btn_done;
    
    private GridView gv_photo;
	private LocalPhotoGridAdapter adapter;
	private Album album;
	private List<PhotoAlbumUtils.AlbumPhoto> list;
	
	private boolean flag;

	/**
	 * Number of photos the caller already holds, counted against the limit in onSelected; defaults
	 * to 0.
	 */
	private int chooseNum;
	/**
	 * When true, Done returns the selected paths at once instead of asking for a description.
	 */
	private boolean shortcut;
	public static final int REQUEST_CODE_PHOTO_SELECTOR_PREVIEW = 0x0B;
	public static final int REQUEST_CODE_ADD_DES = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_selector);
		album = (Album) getIntent().getSerializableExtra("album");
		show_full_image_check = getIntent().getBooleanExtra("show_full_image_check", false);
		shortcut = getIntent().getBooleanExtra("shortcut", false);
		chooseNum = getIntent().getIntExtra("chooseNum", 0);
		list = PhotoAlbumUtils.getOriginalsPhotos(this);
		flag = getIntent().getBooleanExtra("flag", false);
		initUI();
		initListener();
	}

	private void initListener() {
		btn_back.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		bt_preview.setOnClickListener(this);
		// Uses the adapter created in initUI, so initUI must run first.
		adapter.setOnSelectItemListener(this);
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);

		bt_preview = (Button) findViewById(R.id.bt_preview);
	
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setText(getString(R.string.done));
		
		gv_photo = (GridView) findViewById(R.id.gv);
		
		adapter = new LocalPhotoGridAdapter(this, list);
		gv_photo.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_done:

				if(shortcut){
					Intent intent = new Intent();
					intent.putExtra("image_path_list", adapter.getSelectList());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Intent i = new Intent(this, AddDesForPhotoActivity.class);
					// album and flag are passed through to the description screen unchanged.
					i.putStringArrayListExtra("image_path_list", adapter.getSelectList());
					i.putExtra("album", album);
					i.putExtra("flag", flag);
					this.startActivityForResult(i, REQUEST_CODE_ADD_DES);
				}
				break;
			case R.id.bt_preview:
				Intent preveiwIntent = new Intent(this, PhotoSelectorPreviewActivity.class);
				preveiwIntent.putExtra("show_full_image_check", show_full_image_check);
				preveiwIntent.putStringArrayListExtra("preview_photo_list", adapter.getSelectList());
				startActivityForResult(preveiwIntent, REQUEST_CODE_PHOTO_SELECTOR_PREVIEW);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A selection returned from the preview replaces the grid's selection. RESULT_OK means
		// Done was pressed there, so Done is triggered here with the new selection instead of only
		// redrawing.
		if (requestCode == REQUEST_CODE_PHOTO_SELECTOR_PREVIEW) {
			if (data != null && data.getExtras() != null) {
				// 坑，当在预览界面点击了done时。直接使用预览界面的Intent即可
				ArrayList<String> list = data.getStringArrayListExtra("select_photo_list");
				show_full_image_check = data.getBooleanExtra("full_image_check", false);
				if (null != list) {
					adapter.setSelectList(list);
					if (resultCode == RESULT_OK) {
						btn_done.performClick();
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_ADD_DES) {
			// The paths, description and id from the description screen are forwarded under the
			// keys this activity's caller reads; any other result cancels, so this screen closes
			// either way.
			if (resultCode == RESULT_OK) {
				String des = data.getStringExtra("des");
				ArrayList<String> selectedPhotos = data.getStringArrayListExtra("image_path_list");
				Intent intent = new Intent();
				intent.putStringArrayListExtra("select_photo_list", selectedPhotos);
				intent.putExtra("extra_description", des);
				String id = data.getStringExtra("id");
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onSelected(int value, boolean isSelected) {
		// Rejects a new selection once chooseNum plus value would reach 10. Example: chooseNum 7
		// with value 3 gives 10 and is rejected; value 2 gives 9 and is allowed. Deselecting is
		// never blocked.
		if (isSelected && chooseNum + value >= 10) {
			ToastUtil.showToast(this, "不能超过" + value + "张");
			return false;
		}
	    return true;
	}

	@Override
	public void onSelected(int count) {
		// Done and Preview are enabled only with at least one photo selected; the label is the
		// done string followed by the count in brackets.
		if (count > 0) {
			btn_done.setEnabled(true);
			bt_preview.setEnabled(true);
		} else {
			btn_done.setEnabled(false);
			bt_preview.setEnabled(false);
		}
		btn_done.setText(getString(R.string.done) + "(" + count + ")");
	}
}
