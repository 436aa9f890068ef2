/*
 * Builds the header shown above either the circle main list or one user's album, inflating the
 * same layout and switching which cover image, actions and title are visible. Covers are shown
 * first from the local media table and then replaced by what the server's getCover callback
 * returns. Tapping the header opens a dialog to take a photo or pick one from the album. A
 * captured photo is saved to a temp file and passed to the crop activity, and the cropped file
 * path is handed to the owning fragment. The host fragment must forward its results to
 * onActivityResult, because mCurrentPhotoPath and mCutPhotoPath carry state between the camera,
 * crop and result steps.
 */
package com.velroro.circle.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.GetCoverResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.GetCoverCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CircleListOrIndividualAlbumHeaderView extends LinearLayout {
	/**
	 * Request code for the camera intent; onActivityResult matches it to start cropping.
	 */
	public static final int SET_PORTRAIT_BY_TACK_PHOTO = 5;
	/**
	 * Used as the request code for the crop activity and compared with requestCode, not
	 * resultCode, in onActivityResult.
	 */
	public static final int SET_PORTRAIT_RESULT_CODE = 7;
	private TextView tv_alum;
	private TextView tv_camera;
	private TextView tv_write;
	private TextView tv_name;
	private TextView tv_title;
	private ImageView iv_bg_main;
	private ImageButton btn_more;
	private DialogUtil dialogUtil;
	private ImageView iv_bg_ablum;
	private ImageButton btn_camera;
	private CircleImageView iv_icon;
	private RelativeLayout ll_top_view;
	/**
	 * Absolute path of the temp file the camera writes to; set before the camera starts and
	 * cleared once cropping starts or the launch fails.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Path the crop activity writes to; set by startPhotoZoom and read when the crop result
	 * arrives.
	 */
	private String mCutPhotoPath;
	/**
	 * True for the circle main header and false after initIndividualAlbumHeaderView; picks which
	 * fragment receives the cropped picture and which FragmentType string the album picker gets.
	 */
	private boolean isCircleMain = true;
	private BaseFragment baseFragment;
	/**
	 * Owner of the shown album; it stays null for the circle main header, which lets every tap
	 * open the cover dialog.
	 */
	private String targetUserID = null;

	@SuppressLint("SimpleDateFormat")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SET_PORTRAIT_BY_TACK_PHOTO) {
				if (mCurrentPhotoPath != null) {
					BitmapUtil.galleryAddPic(baseFragment.getActivity(),
							mCurrentPhotoPath);

					startPhotoZoom(mCurrentPhotoPath);
					// Cleared so a repeated camera result with no new capture skips cropping.
					mCurrentPhotoPath = null;
				}

			} else if (requestCode == SET_PORTRAIT_RESULT_CODE) {
				if (!TextUtils.isEmpty(mCutPhotoPath)) {
					Map<String, Object> dateMap = new HashMap<String, Object>();
					ArrayList<Object> arrayList = new ArrayList<Object>();
					arrayList.add(mCutPhotoPath);
					dateMap.put("KEY_PUBLISH_SELECTEDPICTURE",
							arrayList);
					if (isCircleMain) {
						baseFragment.systemBaseFrag
								.setOrUpdateFragmentBundle(
										FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN,
										dateMap);
						baseFragment.systemBaseFrag
								.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
					} else {
						baseFragment.systemBaseFrag
								.setOrUpdateFragmentBundle(
										FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM,
										dateMap);
						baseFragment.systemBaseFrag
								.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
					}
					if (dialogUtil != null) {
						dialogUtil.dismiss();
					}
				}
			}

		}
	}

	/**
	 * Captured once at construction from the application cache; used for the main cover lookup and
	 * for cropped file names.
	 */
	private String mUserid = CircleApplicationCache.getInstance()
			.getLoginUserID();

	/**
	 * Neither constructor inflates a layout, so one of the init header methods must run before any
	 * setter that touches child views.
	 */
	public CircleListOrIndividualAlbumHeaderView(Context context,
			AttributeSet attrs, BaseFragment baseFragment) {
		super(context, attrs);
		this.baseFragment = baseFragment;

	}

	public CircleListOrIndividualAlbumHeaderView(Context context,
			BaseFragment baseFragment) {
		super(context);
		this.baseFragment = baseFragment;
	}

	public ImageView getIv_bg_main() {

		return iv_bg_main;
	}

	public ImageView getIv_bg_ablum() {
		return iv_bg_ablum;
	}

	/**
	 * Sets up the circle main header: shows iv_bg_main, hides the album background and camera
	 * button, loads the login user's cover and enables the cover dialog. tv_title, tv_alum,
	 * tv_camera, tv_write and btn_more are not assigned here, so setTopView, setTitleInvisible and
	 * setPubilshGone need the album setup.
	 */
	public void initCircleListHeaderView(OnClickListener onClickListener,
			String name) {
		View.inflate(getContext(), R.layout.layout_circle_list_header_view,
				this);
		ll_top_view = (RelativeLayout) findViewById(R.id.ll_top_view);

		iv_bg_main = (ImageView) findViewById(R.id.iv_bg_main);
		iv_bg_ablum = (ImageView) findViewById(R.id.iv_bg_ablum);
		iv_bg_main.setVisibility(View.VISIBLE);
		iv_bg_ablum.setVisibility(View.GONE);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(name);
		btn_camera = (ImageButton) findViewById(R.id.btn_camera);
		btn_camera.setVisibility(View.GONE);
		btn_camera.setOnClickListener(onClickListener);

		iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(onClickListener);

		initCover();

		setHeadViewOnClick();
	}

	public void initCover() {
		MediaInfo mediaInfo = MediaInfoDBManager.find(getContext(),
				"USERID = ? and BUZTYPE = ? ", new String[] { mUserid, "0" });
		String cover = null;
		if (mediaInfo != null) {
			cover = mediaInfo.getMediaURL();
			if (!TextUtils.isEmpty(cover)
					&& !cover.startsWith("http://")) {
				cover = "http://" + cover;
			}
		}
		CircleTaskManager.getCover(new GetCoverCompletedListener() {

			@Override
			public void completedTask(GetCoverResp result) {
				if (result != null && result.getResult()) {

					String coverPath = result.getImgurl();
					if (!TextUtils.isEmpty(coverPath)
							&& !coverPath.startsWith("http://")) {
						coverPath = "http://" + coverPath;
					}
					if (!TextUtils.isEmpty(coverPath)) {
						ImageLoaderUtils.displaySmalllImage(getContext(),
								iv_bg_main, coverPath, R.drawable.default_cover);
					} else {
						iv_bg_main.setImageResource(R.drawable.default_cover);
					}

				}
			}
		}, mUserid, mUserid);
		if (TextUtils.isEmpty(cover)) {

			iv_bg_main.setImageResource(R.drawable.default_cover);
		} else {

			ImageLoaderUtils.displaySmalllImage(getContext(), iv_bg_main, cover,
					R.drawable.default_cover);
		}
	}

	/**
	 * Same two-step cover load as initCover, but for the given userID and drawn into iv_bg_ablum.
	 */
	public void initCoverAblum(final String userID) {
		MediaInfo mediaInfo = MediaInfoDBManager.find(getContext(),
				"USERID = ? and BUZTYPE = ? ", new String[] { userID, "0" });
		String cover = null;
		if (mediaInfo != null) {
			cover = mediaInfo.getMediaURL();
			if (!TextUtils.isEmpty(cover)
					&& !cover.startsWith("http://")) {
				cover = "http://" + cover;
			}
		}
		CircleTaskManager.getCover(new GetCoverCompletedListener() {

			@Override
			public void completedTask(GetCoverResp result) {
				if (result != null && result.getResult()) {

					String coverPath = result.getImgurl();
					if (!TextUtils.isEmpty(coverPath)
							&& !coverPath.startsWith("http://")) {
						coverPath = "http://" + coverPath;
					}
					if (!TextUtils.isEmpty(coverPath)) {
						ImageLoaderUtils.displaySmalllImage(getContext(),
								iv_bg_ablum, coverPath, R.drawable.default_cover);
					} else {
						iv_bg_ablum.setImageResource(R.drawable.default_cover);
					}

				}
			}
		}, userID, userID);
		if (TextUtils.isEmpty(cover)) {

			iv_bg_ablum.setImageResource(R.drawable.default_cover);
		} else {

			ImageLoaderUtils.displaySmalllImage(getContext(), iv_bg_ablum,
					cover, R.drawable.default_cover);
		}
	}

	/**
	 * Sets up one user's album header: records the owner, clears isCircleMain, shows the album
	 * background and the three publish actions, and wires btn_more, the icon and the publish
	 * labels to the caller's listener. The camera button stays hidden, and the name starts empty
	 * until setIndividualAlbumData fills it.
	 */
	public void initIndividualAlbumHeaderView(
			OnClickListener onClickListener, String userID) {
		this.targetUserID = userID;
		isCircleMain = false;
		View.inflate(getContext(), R.layout.layout_circle_list_header_view,
				this);
		ll_top_view = (RelativeLayout) findViewById(R.id.ll_top_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("");
		tv_alum = (TextView) findViewById(R.id.tv_alum);
		tv_alum.setOnClickListener(onClickListener);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		tv_camera.setOnClickListener(onClickListener);
		tv_write = (TextView) findViewById(R.id.tv_write);
		tv_write.setOnClickListener(onClickListener);

		iv_bg_main = (ImageView) findViewById(R.id.iv_bg_main);
		iv_bg_ablum = (ImageView) findViewById(R.id.iv_bg_ablum);
		iv_bg_ablum.setVisibility(View.VISIBLE);
		iv_bg_main.setVisibility(View.GONE);
		// Runs only after tv_camera, tv_alum and tv_write are found, since it sets their
		// visibility.
		setPubilshGone(false);
		btn_more = (ImageButton) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(onClickListener);
		btn_camera = (ImageButton) findViewById(R.id.btn_camera);
		btn_camera.setVisibility(View.GONE);
		iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(onClickListener);
		initCoverAblum(userID);
		setHeadViewOnClick();

	}

	/**
	 * While the list's first visible item is 0 the top bar is transparent with no title; past it
	 * the bar takes the top background colour and shows the title. Needs tv_title, which only the
	 * album setup assigns.
	 */
	public void setTopView(int firstItem) {
		if (firstItem == 0) {
			ll_top_view.setBackgroundColor(getContext().getResources()
					.getColor(R.color.trans_color));
			tv_title.setVisibility(View.GONE);
		} else if (firstItem != 0) {
			ll_top_view.setBackgroundColor(getContext().getResources()
					.getColor(R.color.top_bg_color));
			tv_title.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A null or empty icon URL leaves the current icon as it is, while the name is set in every
	 * case.
	 */
	public void setIndividualAlbumData(String iconurl, String name) {
		if (!TextUtils.isEmpty(iconurl)) {
			ImageLoaderUtils.displaySmalllImage(getContext(), iv_icon, iconurl,
					R.drawable.default_icon);
		}
		tv_name.setText(name);
	}

	public void setIVMianBg(String url) {
		ImageLoaderUtils.displayNormalImage(getContext(), url, iv_bg_main);

	}

	public void setIVAblumBg(String url) {
		ImageLoaderUtils.displayNormalImage(getContext(), url, iv_bg_ablum);

	}

	/**
	 * INVISIBLE keeps the title's space in the layout, unlike GONE.
	 */
	public void setTitleInvisible(boolean isInvisible) {
		tv_title.setVisibility(isInvisible ? View.INVISIBLE : View.VISIBLE);
	}


	/**
	 * True removes the camera, album and write actions from the layout; false shows all three.
	 */
	public void setPubilshGone(boolean isDelete) {
		tv_camera.setVisibility(isDelete ? View.GONE : View.VISIBLE);
		tv_alum.setVisibility(isDelete ? View.GONE : View.VISIBLE);
		tv_write.setVisibility(isDelete ? View.GONE : View.VISIBLE);

	}

	/**
	 * A tap anywhere on the header opens the set-cover dialog. Its entries are take photo, from
	 * album and cancel, in that order because LinkedHashMap keeps insertion order. Rapid repeat
	 * taps are dropped by isFastClick. Each tap builds a new DialogUtil and stores it in
	 * dialogUtil, which the later steps dismiss.
	 */
	public void setHeadViewOnClick() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UICommonUtil.isFastClick()) {
					return;
				}
				// Only the owner of the album may change its cover
				if (TextUtils.isEmpty(targetUserID)
						|| targetUserID.equals(CircleApplicationCache
								.getInstance().getLoginUserID())) {
					dialogUtil = new DialogUtil(getContext());
					LinkedHashMap<String, OnClickListener> contentMap = new LinkedHashMap<String, View.OnClickListener>();
					contentMap.put(
							baseFragment.getActivity().getString(
									R.string.set_cover_takephoto),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									final FragmentActivity context = baseFragment
											.getActivity();

									// When no activity can handle image capture, a toast is shown
									// and the dialog stays open.
									if (isIntentAvailable(context,
											MediaStore.ACTION_IMAGE_CAPTURE)) {
										dispatchTakePictureIntent();
										dialogUtil.dismiss();

									} else {
										ToastUtil
												.showSynShortToast(
														baseFragment
																.getActivity(),
														baseFragment
																.getActivity()
																.getString(
																		R.string.cant_take_photo),
														0);

									}
								}

								// Queries activities for the action with MATCH_DEFAULT_ONLY; an
								// empty list means nothing can handle it.
								public boolean isIntentAvailable(Context context,
										String action) {
									final PackageManager packageManager = context
											.getPackageManager();
									final Intent intent = new Intent(action);
									List<ResolveInfo> list = packageManager
											.queryIntentActivities(intent,
													PackageManager.MATCH_DEFAULT_ONLY);
									return list.size() > 0;
								}

								// Points the camera at a new temp file through EXTRA_OUTPUT so the
								// photo lands at mCurrentPhotoPath. It starts through the fragment
								// so the result returns there under SET_PORTRAIT_BY_TACK_PHOTO.
								private void dispatchTakePictureIntent() {
									Intent takePictureIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									File f = null;
									// setUpPhotoFile returns null when the file cannot be created,
									// and then no camera is launched.
									f = setUpPhotoFile();
									if (f == null) {
										return;
									}
									mCurrentPhotoPath = f.getAbsolutePath();

									takePictureIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(f));
									takePictureIntent
											.putExtra(
													"android.intent.extra.screenOrientation",
													ActivityInfo.SCREEN_ORIENTATION_USER);

									// If launching throws, the path is cleared so a later result
									// cannot crop a file that was never written.
									try {
										baseFragment.startActivityForResult(
												takePictureIntent,
												SET_PORTRAIT_BY_TACK_PHOTO);
									} catch (RuntimeException e) {
										e.printStackTrace();
										mCurrentPhotoPath = null;
									}
								}

								// Any exception, such as an IOException from createTempFile, gives
								// null and clears mCurrentPhotoPath.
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
									String imageFileName = "IMG_"
											+ System.currentTimeMillis() + "_";
									String filePath = BitmapUtil
											.getPictureStorePath(
													baseFragment.getActivity(),
													R.id.default_application_sdpath);
									return File.createTempFile(
											imageFileName,
											".jpg",
											new File(filePath)
									);
								}
							});
					contentMap.put(
							baseFragment.getActivity().getString(
									R.string.set_cover_fromalbum),
							new OnClickListener() {

								// Opens the local photo selector limited to one picture. The
								// FragmentType string is COVER_main or COVER_album to match
								// isCircleMain.
								@Override
								public void onClick(View v) {
									if (dialogUtil != null) {
										dialogUtil.dismiss();
									}
									Bundle bundle = new Bundle();
									bundle.putInt(
											"MAX_PUBLISH_CANSELECTED_PIC",
											1);
									if (isCircleMain) {
										bundle.putString(
												"FragmentType",
												"COVER_main");
									} else {
										bundle.putString(
												"FragmentType",
												"COVER_album");
									}
									baseFragment.systemBaseFrag
											.setAndShowContentFragment(
													FragmentFactory.FragmentType.FRAGMENT_CONTENT_LOCALPHOTOSELECTOR,
													bundle);

								}
							});
					contentMap.put(baseFragment.getActivity().getString(
							R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogUtil.dismiss();

						}
					});
					dialogUtil.showDialog(getContext().getString(
							R.string.set_cover_title), contentMap);

				}
			}
		});
	}

	/**
	 * Starts the crop action on the captured photo with a 1:1 aspect and 800x800 output. The
	 * output file is named after the user ID and a timestamp and sits under cutPhoto in the
	 * external-storage folder named after the application. With return-data false the crop writes
	 * to the output URI, and onActivityResult then reads mCutPhotoPath under
	 * SET_PORTRAIT_RESULT_CODE.
	 */
	public void startPhotoZoom(String currentPhotoPath) {
		String createAlbumPath = ContextUtils.getApplicationName(getContext());
		String fileName = mUserid + "_" + DateTimeUtils.getFullTimeStamp();
		File filepath = new File(Environment.getExternalStorageDirectory(),
				createAlbumPath + File.separator + "cutPhoto");
		// Stored before the crop starts because onActivityResult reads this field and not the
		// result intent.
		mCutPhotoPath = filepath.getPath() + File.separator + fileName + ".jpg";
		// mkdirs creates the application-name folder above it as well when it is missing.
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		Uri uri = Uri.fromFile(new File(currentPhotoPath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);

		intent.putExtra("output", Uri.fromFile(new File(mCutPhotoPath)));
		intent.putExtra("return-data", false);

		baseFragment.startActivityForResult(intent, SET_PORTRAIT_RESULT_CODE);
	}

}
