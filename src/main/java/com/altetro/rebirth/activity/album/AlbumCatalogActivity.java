/*
 * Shows an album tab and a photo tab in one container and switches between them by hiding and
 * showing fragments found by tag, so each fragment is added at most once. An add button, visible
 * only for role_id "3", "64" or "32", opens multi-select photo picking and forwards the picked
 * list to PhotoActivity.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.fragment.AlbumFragment;
import com.altetro.rebirth.activity.album.fragment.PhotoFragment;
import com.altetro.rebirth.base.BaseActivity;

/*
 *@description 相册与照片目录
 */

public class AlbumCatalogActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_album;
	private TextView tv_photo;
	private TextView tv_right;
	private Fragment albumFragment;
	private Fragment photoFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_catalog);
		initUI();
		initData();
		initListener();
	}

	/**
	 * Runs after initUI because it needs tv_right.
	 */
	private void initData() {
		String roleId = spu.getString("role_id");
		if("3".equals(roleId) ||
				"64".equals(roleId) ||
				"32".equals(roleId)) {
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_right.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新增
				Intent intent = new Intent(AlbumCatalogActivity.this, SelectPicActivity.class);
				intent.putExtra("show_des", true);
				intent.putExtra("multi_photo", true);
				intent.putExtra("flag", true);
				startActivityForResult(intent, 1);
			}
		});

		tv_album.setOnClickListener(this);
		tv_photo.setOnClickListener(this);
		// Selects the album tab on start; it must come after setOnClickListener, or the click
		// would do nothing.
		tv_album.callOnClick();
	}

	private void initUI() {
		tv_album = (TextView) findViewById(R.id.tv_album);
		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Fragments are looked up by tag rather than through the fields, so fragments restored
		// after recreation are reused instead of added a second time.
		albumFragment = fm.findFragmentByTag("albumFragment");
		photoFragment = fm.findFragmentByTag("photoFragment");
		if (albumFragment != null) {
			ft.hide(albumFragment);
		}
		if (photoFragment != null) {
			ft.hide(photoFragment);
		}

		if (id == R.id.tv_album) {
			tv_album.setSelected(true);
			tv_photo.setSelected(false);

			if (albumFragment == null) {
				albumFragment = new AlbumFragment();
				ft.add(R.id.fl_container, albumFragment, "albumFragment");
			} else {
				ft.show(albumFragment);
			}
		} else if (id == R.id.tv_photo) {
			tv_album.setSelected(false);
			tv_photo.setSelected(true);

			if (photoFragment == null) {
				photoFragment = new PhotoFragment();
				ft.add(R.id.fl_container, photoFragment, "photoFragment");
			} else {
				ft.show(photoFragment);
			}
		}

		// Each click hides both tabs and then shows or adds the chosen one, all in one
		// transaction.
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any non-null result for request 1 is forwarded. The
		// returned intent is reused: its target becomes PhotoActivity and select_photo_list is
		// copied into image_path_list.
		if(data != null && requestCode == 1) {
			data.setClass(this, PhotoActivity.class);
			data.putExtra("image_path_list", data.getSerializableExtra("select_photo_list"));
			startActivity(data);
		}
	}
}
