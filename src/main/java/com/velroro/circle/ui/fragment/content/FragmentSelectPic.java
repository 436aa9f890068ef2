/*
 * Shows a take photo, pick from album or cancel panel, and sends the chosen image to another
 * content fragment. Taking a photo creates an empty JPEG in the app's picture store, keeps its
 * path in mCurrentPhotoPath (saved and restored with the instance state), and starts the camera
 * with a request code chosen by isForSetCover. In the publish flow, onActivityResult puts the
 * photo path into the publish fragment's bundle. In the cover flow, the photo goes to a 320×320
 * square crop, and the returned bitmap is saved and handed to the circle main or individual album
 * fragment. Picking from the album replaces this fragment with the local photo selector.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velroro.circle.R;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片（拍照或相册）的 fragment
 */
@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
public class FragmentSelectPic extends BaseFragment implements View.OnClickListener {

	/** 打开相机代码 */
	public static final int REQUEST_SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 打开相册代码 */
	public static final int REQUEST_SELECT_PIC_BY_PICK_PHOTO = 2;
	/** 图片存储字段 */
	public static final String KEY_PHOTO_PATH = "file_path";
	/** 预览图片请求代码 */
	public static final int REQUEST_PREVIEW_PHOTO = 4;
	/** 设置封面拍照请求代码 */
	public static final int SET_PORTRAIT_BY_TACK_PHOTO = 5;
	/** 设置头像打开相册代码 */
	public static final int SET_PORTRAIT_BY_PICK_PHOTO = 6;
	/** 裁剪图片请求代码 */
	public static final int SET_PORTRAIT_RESULT_CODE = 7;
	public static final String FROM_PAGE = "SET_PORTRAIT";
	public static final String CLASSSNAME = "SelectPicActivity";
	public static final String EXTRA_SHOW_DES_AFTER_SELECTED_PHOTO = "show_des";
	public static final String EXTRA_MULTI_PHOTO = "multi_photo";
	/** 发布时拍照请求代码 */
	public static final int REQUEST_SINGLE_ALBUM_PHOTO_CODE = 8;
	/** 打开多个相册代码 */
	public static final int REQUEST_MULTI_ALBUM_PHOTO_CODE = 9;
	/** 请求单个相册添加描述代码 */
	public static final int REQUEST_SINGLE_ALBUM_PHOTO_ADD_DES_CODE = 10;
	/** 原始图片路径 */
	public static final String ORIGINAL_PHOTO_PATH = "original_file_path";
	public static final int REQUEST_PREVIEW = 11;
	/** 保存头像用的常量 */
	public static final String PORTRAIT_FILE_PATH = "PORTRAIT_FILE_PATH";
	// Root of the inflated layout; initView looks up the buttons in it, so it must be set first.
	private View view;
	/** 记录图片临时存储路径 */
	private String mCurrentPhotoPath;
	/** 当前用户的ID，用于生成裁剪后图片的文件名 */
	private String mUserid;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.layout_selectpic, container, false);
		// Restores the camera output path after the fragment is recreated, but keeps a path the
		// field already holds.
		if (savedInstanceState != null && mCurrentPhotoPath == null) {
			mCurrentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A "FragmentType" argument replaces the default "PUBLISH"; without one, the publish
			// flow is used.
			if (bundle.containsKey("FragmentType"))
				pagetype = bundle
						.getString("FragmentType");
		}

		// Only these two page types switch the camera flow to crop-and-save. Any other value keeps
		// the publish flow.
		if (pagetype.equals("COVER_main")
				|| pagetype
						.equals("COVER_album")) {
			isForSetCover = true;
		}
		// Read once here; the crop handler builds the saved file name from it.
		mUserid = CircleApplicationCache.getInstance().getLoginUserID();
		initView();
		// Returning true consumes every touch on the panel, so taps on its empty areas do not fall
		// through to views beneath it.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	private void initView() {
		// Clicks on dialog_layout reach onClick but match none of its branches, so they do
		// nothing.
		view.findViewById(R.id.dialog_layout).setOnClickListener(this);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	private String pagetype = "PUBLISH";
	private boolean isForSetCover = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path in case the activity is recreated while the camera app is
		// in front.
		outState.putString(KEY_PHOTO_PATH, mCurrentPhotoPath);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Repeated quick clicks are dropped so that a double tap cannot launch the camera or
		// selector twice.
		if (UICommonUtil.isFastClick()) {
			return;
		}

		int viewId = v.getId();
		if (viewId == R.id.btn_take_photo) {
			// Launches the camera only if some activity resolves ACTION_IMAGE_CAPTURE; otherwise
			// shows the cant_take_photo toast.
			if (FragmentSelectPic.isIntentAvailable(getActivity(),
					MediaStore.ACTION_IMAGE_CAPTURE))
				dispatchTakePictureIntent();
			else
				ToastUtil.showSynShortToast(getActivity(), getActivity()
						.getString(R.string.cant_take_photo),
						Toast.LENGTH_SHORT);
		} else if (viewId == R.id.btn_pick_photo) {
			pickPhoto();
		} else if (viewId == R.id.btn_cancel) {
			// Cancel pops the back stack of the hosting fragment's manager.
			systemBaseFrag.getFragmentManager().popBackStack();
		}

	}

	@SuppressLint("NewApi")
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// A null file means the image file could not be created, so the camera is not started.
		File f = setUpPhotoFile();
		if (f == null) {
			return;
		}
		mCurrentPhotoPath = f.getAbsolutePath();
		// The camera writes the full-size photo to this file, so the result intent is not read for
		// the image.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		takePictureIntent.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_USER);
		try {
			// The request code decides which branch of onActivityResult handles the photo: crop
			// for covers, publish otherwise.
			if (isForSetCover) {
				startActivityForResult(takePictureIntent, SET_PORTRAIT_BY_TACK_PHOTO);
			} else {
				startActivityForResult(takePictureIntent,
						REQUEST_SINGLE_ALBUM_PHOTO_CODE);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			// If the launch throws, the path is cleared so that a later result never points at a
			// file the camera never wrote.
			mCurrentPhotoPath = null;
		}
	}

	// Wraps createImageFile: on any exception it logs the error, clears mCurrentPhotoPath and
	// returns null.
	private File setUpPhotoFile() {

		File f = null;
		try {
			f = createImageFile();

			mCurrentPhotoPath = f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;

		}

		return f;
	}

	@SuppressLint("NewApi")
	private File createImageFile() throws IOException {
		// createTempFile inserts random digits between this prefix and ".jpg", so names look like
		// IMG_<millis>_<digits>.jpg and do not collide.
		String imageFileName = "IMG_" + System.currentTimeMillis() + "_";
		String appSDPath = BitmapUtil.getPictureStorePath(getActivity(),
				R.id.default_application_sdpath);
		return File.createTempFile(imageFileName,
				".jpg", new File(appSDPath));
	}

	// True when at least one activity matches the bare action with MATCH_DEFAULT_ONLY; an empty
	// list gives false.
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@SuppressLint("NewApi")
	private void pickPhoto() {
		// Leaves this panel, then shows the local photo selector with the same arguments, so it
		// receives the same FragmentType.
		toBack();
		systemBaseFrag
				.setAndShowContentFragment(
						FragmentFactory.FragmentType.FRAGMENT_CONTENT_LOCALPHOTOSELECTOR,
						getArguments());
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera, skips all handling; super
		// is still called below.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SINGLE_ALBUM_PHOTO_CODE) {

				// Publish flow: the single path is wrapped in a one-element list under
				// KEY_PUBLISH_SELECTEDPICTURE, stored in the publish fragment's bundle, and that
				// fragment is refreshed before this one closes.
				Map<String, Object> dateMap = new HashMap<String, Object>();
				ArrayList<Object> arrayList = new ArrayList<Object>();
				arrayList.add(mCurrentPhotoPath);
				dateMap.put("KEY_PUBLISH_SELECTEDPICTURE",
						arrayList);
				systemBaseFrag
						.setOrUpdateFragmentBundle(
								FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH,
								dateMap);
				systemBaseFrag
						.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH);
				toBack();
			} else if (requestCode == SET_PORTRAIT_BY_TACK_PHOTO) {
				if (mCurrentPhotoPath != null) {

					// Adds the photo to the gallery and sends it to crop. The path is then
					// cleared, so it cannot be used for a second crop.
					BitmapUtil.galleryAddPic(getActivity(), mCurrentPhotoPath);
					startPhotoZoom(mCurrentPhotoPath);
					mCurrentPhotoPath = null;
				}
			} else if (requestCode == SET_PORTRAIT_RESULT_CODE) {
				// The crop result returns the bitmap itself in the "data" extra because
				// startPhotoZoom requests return-data; a result without data does nothing.
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					// With user ID "42", the name becomes "42_" followed by the 14-digit local
					// time, giving 42_yyyyMMddHHmmss.jpg in the picture store.
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					String imageFileName = mUserid + "_" + timeStamp;
					String appSDPath = BitmapUtil.getPictureStorePath(getActivity(),
							R.id.default_application_sdpath);

					File thumbnailFile;
					try {
						thumbnailFile = new File(appSDPath + File.separator
								+ imageFileName + ".jpg");

						// The file is created only when a bitmap came back.
						if (bitmap != null) {
							thumbnailFile.createNewFile();
							BitmapUtil.saveBitmap(getActivity(), bitmap, thumbnailFile);
							// The bitmap is recycled right after saving and is not used again.
							bitmap.recycle();

						}
						// The saved path goes only to the fragment that matches pagetype: circle
						// main or individual album. Any other page type stores nothing.
						if (bitmap != null && thumbnailFile.exists()) {
							Map<String, Object> dateMap = new HashMap<String, Object>();
							ArrayList<Object> arrayList = new ArrayList<Object>();
							arrayList.add(thumbnailFile.getPath());
							dateMap.put(
									"KEY_PUBLISH_SELECTEDPICTURE",
									arrayList);
							if (pagetype
									.equals("COVER_main")) {
								systemBaseFrag
										.setOrUpdateFragmentBundle(
												FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN,
												dateMap);
								systemBaseFrag
										.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
							} else if (pagetype
									.equals("COVER_album")) {
								systemBaseFrag
										.setOrUpdateFragmentBundle(
												FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM,
												dateMap);
								systemBaseFrag
										.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
							}

						}
						// Closes this fragment even when no bitmap came back; it stays open only
						// if an exception is thrown first.
						toBack();
					} catch (Throwable e) {
						// Any Throwable from creating or writing the file is only logged, and the
						// fragment stays open.
						e.printStackTrace();
					}

				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Asks a crop activity for a square (aspectX = aspectY = 1) 320×320 crop. Because
	// "return-data" is true, the bitmap comes back in the result's "data" extra, which the
	// SET_PORTRAIT_RESULT_CODE branch reads.
	public void startPhotoZoom(String iamgePath) {
		Uri uri = Uri.fromFile(new File(iamgePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SET_PORTRAIT_RESULT_CODE);

	}
}
