/*
 * Main screen of the resource module. Two tabs switch between FolderFragment and FileFragment
 * inside fl_container. Each fragment is created on its first selection and afterwards hidden or
 * shown rather than replaced, so both keep their state. An upload entry, visible only when spu's
 * "uploadResource" flag is true, opens FileTypeActivity. Its result intent is then forwarded to
 * MaterialAddActivity.
 */
package com.altetro.rebirth.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.fragment.FileFragment;
import com.altetro.rebirth.activity.material.fragment.FolderFragment;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.dao.FileDao;

/**
 * 资源模块主界面
 */
public class MaterialActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for the two activities started from here; onActivityResult acts only on
	 * REQUEST_CODE_SELECT_FILE.
	 */
	private static final int REQUEST_CODE_SELECT_FILE = 1;
	private static final int REQUEST_CODE_MATERIAL_ADD = 2;
	private TextView tv_folder;
	private TextView tv_file;
	private TextView tv_right;
	private RelativeLayout rl_upload;
	private Fragment folderFragment;
	private Fragment fileFragment;

	private FileDao mFileDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);
		mFileDao = new FileDao(this);
		initUI();
	}

	private void initUI() {
		tv_folder = (TextView) findViewById(R.id.tv_folder);
		tv_file = (TextView) findViewById(R.id.tv_file);

		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialActivity.this, FileTypeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
			}
		});
		// The flag defaults to false, so uploading stays hidden unless it is stored as true.
		if(spu.getBoolean("uploadResource", false)){
			tv_right.setVisibility(View.VISIBLE);
		}else{
			tv_right.setVisibility(View.GONE);
		}


		// Both tabs share the onClick below, which tells them apart by view id.
		tv_folder.setOnClickListener(this);
		tv_file.setOnClickListener(this);

		// 默认切换到文件夹模块
		tv_folder.callOnClick();
	}

	@Override
	public void onClick(View v) {
		// Each click hides both fragments and then shows or adds only the selected one, so exactly
		// one tab's fragment is visible after commit.
		int id = v.getId();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Fragments are found by tag instead of trusting the fields, so fragments that the
		// FragmentManager restores after recreation are reused rather than added a second time.
		folderFragment = fm.findFragmentByTag("folderFragment");
		fileFragment = fm.findFragmentByTag("fileFragment");
		if (folderFragment != null) {
			transaction.hide(folderFragment);
		}
		if (fileFragment != null) {
			transaction.hide(fileFragment);
		}
		if (id == R.id.tv_folder) {
			tv_folder.setSelected(true);
			tv_file.setSelected(false);
			// On the first selection the fragment is added with its tag, which lets later clicks
			// find it and only show it.
			if (folderFragment == null) {
				folderFragment = new FolderFragment();
				transaction.add(R.id.fl_container, folderFragment, "folderFragment");
			} else {
				transaction.show(folderFragment);
			}
		} else if (id == R.id.tv_file) {
			tv_folder.setSelected(false);
			tv_file.setSelected(true);
			if (fileFragment == null) {
				fileFragment = new FileFragment();
				transaction.add(R.id.fl_container, fileFragment, "fileFragment");
			} else {
				transaction.show(fileFragment);
			}
		}
		// commit is asynchronous, so the hide, show and add steps apply together after this method
		// returns.
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data is ignored, so nothing further opens.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SELECT_FILE:
					// The returned intent is reused as is, with only its target changed, so
					// MaterialAddActivity receives the same extras FileTypeActivity returned. Its
					// own result comes back here under REQUEST_CODE_MATERIAL_ADD and matches no
					// case.
					data.setClass(this, MaterialAddActivity.class);
					startActivityForResult(data, REQUEST_CODE_MATERIAL_ADD);
					break;
			}
		}
	}
}
