/*
 * Shows the device photos returned by PhotoAlbumUtils.getOriginalsPhotos in a grid and returns the
 * chosen file paths under "image_path_list". The adapter reports picks through two onSelected
 * callbacks: one enforces the chooseNum limit, and the other keeps the done and preview buttons in
 * step with the count. The preview screen gets the current paths and can send back an edited
 * selection. A RESULT_OK from it completes the whole pick through the done button.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cc.velroro.circle.util.PhotoAlbumUtils;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.PhotoSelectorPreviewActivity;
import com.altetro.rebirth.activity.album.adapter.LocalPhotoGridAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoSelectorActivity extends BaseActivity implements
		View.OnClickListener, LocalPhotoGridAdapter.OnSelectItemListener {
    public static final int REQUEST_CODE_PHOTO_PREVIEW = 1;
	private Button btn_back;
	private Button btn_done;
	private Button bt_preview;
	private GridView gv_photo;
	private LocalPhotoGridAdapter adapter;
	private List<PhotoAlbumUtils.AlbumPhoto> list;
	private boolean show_full_image_check;
    /**
     * The extra is read with a default of 0 when it is absent.
     */
    private int chooseNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_selector);
		show_full_image_check = getIntent().getBooleanExtra(
				"show_full_image_check", false);
        chooseNum = getIntent().getIntExtra("chooseNum", 0);
		// The album is read synchronously in onCreate, before the adapter is built around it.
		list = PhotoAlbumUtils.getOriginalsPhotos(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		bt_preview = (Button) findViewById(R.id.bt_preview);
		bt_preview.setOnClickListener(this);

		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setText(getString(R.string.done));
		btn_done.setOnClickListener(this);

		gv_photo = (GridView) findViewById(R.id.gv);
		adapter = new LocalPhotoGridAdapter(this, list);
		adapter.setOnSelectItemListener(this);
		gv_photo.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.bt_preview) {
			Intent intent = new Intent(this,
					PhotoSelectorPreviewActivity.class);
			intent.putExtra("show_full_image_check", show_full_image_check);
			intent.putStringArrayListExtra("preview_photo_list",
					adapter.getSelectList());
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PREVIEW);
		} else if (v.getId() == R.id.btn_done) {
			// No emptiness check is made here; onSelected(int) disables this button when the count
			// drops to zero.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("image_path_list",
					adapter.getSelectList());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null data or a missing list leaves the current selection untouched.
		if (requestCode == REQUEST_CODE_PHOTO_PREVIEW && data != null) {
			ArrayList<String> selectPhotoList = data
					.getStringArrayListExtra("select_photo_list");
			if (selectPhotoList != null) {
				// The preview's list replaces the adapter's selection. RESULT_OK then finishes
				// through the done button's click path, so the returned extra is identical. Any
				// other result only redraws the grid with the edited picks.
				adapter.setSelectList(selectPhotoList);
				if (resultCode == RESULT_OK) {
					btn_done.performClick();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onSelected(int selectCount, boolean selected) {
		// Deselections always pass; only new picks are checked against chooseNum.
		boolean result = true;
		// selectCount is the count before this pick; with chooseNum 0 (no extra given) every
		// selection is refused.
		if (selected && selectCount >= chooseNum) {
			ToastUtil.showToast(this, "不能超过" + chooseNum + "张");
			result = false;
		}
		return result;
	}

	@Override
	public void onSelected(int count) {
		// count is the selection total after the change, and it also drives the "(n)" label on the
		// done button.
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
