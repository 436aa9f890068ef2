/*
 * Top bar laid over content screens: its title, background alpha and buttons come from the map
 * that systemBaseFrag stores under FRAGMENT_TOP_SUSPEND, and refresh picks a layout from the
 * current content fragment type. Tapping the bar stores a KEY_TOP_LIST flag in that content
 * fragment's bundle and refreshes it. The camera button builds a dialog from a class given by
 * UIParserUtil through reflection, and activity results are passed on to that dialog. Photo
 * helpers create a temporary JPEG file and launch the camera with it as output, keeping its path
 * in mCurrentPhotoPath.
 */
package com.velroro.circle.ui.fragment.top;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.circle.R;
import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentIndividualAlbum;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.circle.ui.view.child.base.DialogView;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ui.UICommonUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FragmentTopSuspend extends BaseFragment implements OnClickListener {

	private TextView tv_title;
	private RelativeLayout top_view;
	private ImageButton btn_back, btn_camera, btn_more;
	private TextView btn_send, btn_done, btn_delete;
	private View view;
	/**
	 * Last dialog built by the camera button; onActivityResult forwards results only while this
	 * field references it.
	 */
	private DialogView dialogView;
	protected String locationName;
	protected float longitude, latitude;
	protected VisiableScopeInfo visibleScopeList;
	private String TAG = "FragmentTopSuspend";
	protected int visibleType;

	public static final String IS_SHOW_BOTTOM_TAB = "IS_SHOW_BOTTOM_TAB";
	/**
	 * Keys read from the FRAGMENT_TOP_SUSPEND map; the ALPHA values are cast straight to Integer,
	 * so any other type throws ClassCastException.
	 */
	public static final String KEY_CLASSDETAILMAIN_TITLE = "KEY_CLASSDETAILMAIN_TITLE";
	public static final String KEY_INDIVIDUALALBUM_TITLE = "KEY_INDIVIDUALALBUM_TITLE";
	public static final String ALPHA_MAIN = "ALPHA_MAIN";
	public static final String ALPHA_INDIVIDUALALBUM = "ALPHA_INDIVIDUALALBUM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Set by setUpPhotoFile and dispatchTakePictureIntent; null after a failed file creation or
	 * camera launch.
	 */
	private String mCurrentPhotoPath;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_top_view, container, false);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		top_view = (RelativeLayout) view.findViewById(R.id.top_view);
		// The background starts fully transparent (0 on the 0–255 scale), and refresh raises it
		// from ALPHA_MAIN or ALPHA_INDIVIDUALALBUM.
		top_view.getBackground().setAlpha(0);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_camera = (ImageButton) view.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_send = (TextView) view.findViewById(R.id.btn_send);
		btn_done = (TextView) view.findViewById(R.id.btn_done);
		btn_delete = (TextView) view.findViewById(R.id.btn_delete);
		btn_more = (ImageButton) view.findViewById(R.id.btn_more);
		// The starting buttons match the circle-main layout: camera shown, send hidden.
		btn_send.setVisibility(View.GONE);
		btn_camera.setVisibility(View.VISIBLE);
		// Default bar tap; each show method replaces it so the tap targets whichever content
		// fragment is current.
		top_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UICommonUtil.isFastClick()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("KEY_TOP_LIST", true);
					// The flag is stored before refreshFrag so that the refresh of
					// FRAGMENT_CONTENT_CIRCLE_MAIN can find it in its bundle.
					systemBaseFrag.setOrUpdateFragmentBundle(
							FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, map);
					systemBaseFrag
							.refreshFrag(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
				}
			}
		});

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void refresh() {
		Log.i(TAG, "refresh");
		// Without systemBaseFrag nothing runs, not even super.refresh.
		if (systemBaseFrag != null) {
			Map<String, Object> data = systemBaseFrag
					.getFragmentBundle(FragmentType.FRAGMENT_TOP_SUSPEND);
			// With no map the views keep their state, but super.refresh still runs.
			if (data != null) {
				if (systemBaseFrag.getCurrentContentFragType().equals(
						FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN)) {
					showClassDetailMainTitle(data);
				} else if (systemBaseFrag.getCurrentContentFragType().equals(
						FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM)) {
					showIndividualAlbumTitle(data);
				} else {
					// Other content types hide only done, send and delete; camera and more keep
					// whatever visibility they had.
					btn_done.setVisibility(View.GONE);
					btn_send.setVisibility(View.GONE);
					btn_delete.setVisibility(View.GONE);
				}
			}

			super.refresh();
		}
	}

	/**
	 * Unlike the main layout, the title text is always made opaque (alpha 255) and an empty title
	 * is still set; the alpha value changes only the background.
	 */
	private void showIndividualAlbumTitle(Map<String, Object> data) {
		if (data.containsKey(KEY_INDIVIDUALALBUM_TITLE)) {
			String title = (String) data.get(KEY_INDIVIDUALALBUM_TITLE);
			int alpha = 255;
			tv_title.setText(title);
			tv_title.setTextColor(tv_title.getTextColors().withAlpha(alpha));
		}
		if (data.containsKey(ALPHA_INDIVIDUALALBUM)) {
			int alpha = (Integer) data.get(ALPHA_INDIVIDUALALBUM);
			top_view.getBackground().setAlpha(alpha);
		}
		// The more button shows only when the title equals my_alum_title, which may be text set by
		// an earlier refresh if this map had no title.
		if (tv_title.getText().toString()
				.equals(getString(R.string.my_alum_title))) {
			btn_more.setVisibility(View.VISIBLE);
		} else {
			btn_more.setVisibility(View.GONE);
		}
		btn_done.setVisibility(View.GONE);
		btn_send.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		btn_camera.setVisibility(View.GONE);
		btn_done.setVisibility(View.GONE);

		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UICommonUtil.isFastClick()) {
					try {
						// The popup class is created through its constructor that takes a
						// BaseFragment; setAccessible lets a non-public constructor be used. Any
						// failure, such as a missing constructor, is only printed, and no popup
						// appears.
						Class<?> historyMsgClass = UIParserUtil
								.getPopupWin_IndividualAlbum();
						Constructor<?> constructor = historyMsgClass
								.getDeclaredConstructor(BaseFragment.class);
						constructor.setAccessible(true);
						BaseChildView view = (BaseChildView) constructor
								.newInstance(FragmentTopSuspend.this);
						Map<String, Object> dataMap = new HashMap<String, Object>();
						// The clicked more button is handed to the popup under
						// MAPKEY_POPUPDROPVIEW.
						dataMap.put(FragmentMsgDetailPhoto.MAPKEY_POPUPDROPVIEW,
								v);
						view.setDataMap(dataMap);
						view.initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UICommonUtil.isFastClick()) {
					toBack();
				}
			}
		});

		// This replaces the bar tap so it targets FRAGMENT_CONTENT_INDIVIDUALALBUM instead of the
		// circle main screen.
		top_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UICommonUtil.isFastClick()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(FragmentIndividualAlbum.MAPKEY_TOP_LIST, true);
					systemBaseFrag.setOrUpdateFragmentBundle(
							FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM, map);
					systemBaseFrag
							.refreshFrag(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
				}
			}
		});
		// After the views are updated, the parent is asked to show this top fragment, with null
		// data.
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND,
				null);
	}

	/**
	 * A null or empty title is skipped and the old text stays. Alpha here changes both background
	 * and title colour: for example, 128 makes both about half transparent.
	 */
	private void showClassDetailMainTitle(Map<String, Object> data) {
		if (data.containsKey(KEY_CLASSDETAILMAIN_TITLE)) {
			String title = (String) data.get(KEY_CLASSDETAILMAIN_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
		}
		if (data.containsKey(ALPHA_MAIN)) {
			int alpha = (Integer) data.get(ALPHA_MAIN);
			top_view.getBackground().setAlpha(alpha);
			tv_title.setTextColor(tv_title.getTextColors().withAlpha(alpha));
		}

		btn_done.setVisibility(View.GONE);
		btn_send.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		// Only the circle-main layout shows the camera button.
		btn_camera.setVisibility(View.VISIBLE);
		btn_done.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);

		top_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UICommonUtil.isFastClick()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("KEY_TOP_LIST", true);
					systemBaseFrag.setOrUpdateFragmentBundle(
							FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, map);
					systemBaseFrag
							.refreshFrag(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
				}
			}
		});
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_SUSPEND,
				null);
	}

	/**
	 * Request code used by dispatchTakePictureIntent; onActivityResult forwards every code to
	 * dialogView whatever its value.
	 */
	public static final int REQUEST_SINGLE_ALBUM_PHOTO_CODE = 8;

	@Override
	public void onClick(View v) {
		// One fast-click check covers both buttons; a rapid second tap is dropped.
		if (!UICommonUtil.isFastClick()) {
			int viewId = v.getId();
			if (viewId == R.id.btn_camera) {
				try {
					Class<?> dialogClass = UIParserUtil
							.getDialogPublishView();
					Constructor<?> constructor = dialogClass
							.getDeclaredConstructor(BaseFragment.class);
					constructor.setAccessible(true);
					// The new dialog replaces any earlier one, so only the most recent dialog
					// receives activity results.
					dialogView = (DialogView) constructor
							.newInstance(this);
					dialogView.initDialog();
					dialogView.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (viewId == R.id.btn_back) {
				toBack();
			}
		}
	}

	@SuppressLint("NewApi")
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// setUpPhotoFile returns null when creation fails; then no camera is launched.
		File f = setUpPhotoFile();
		if (f == null) {
			return;
		}
		// The path is recorded before launch and cleared if startActivityForResult throws, for
		// example when no camera activity resolves the intent.
		mCurrentPhotoPath = f.getAbsolutePath();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(f));
		// Extra asking the camera app for user-chosen orientation; the receiving app decides
		// whether to use it.
		takePictureIntent
				.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_USER);

		try {
			startActivityForResult(takePictureIntent,
					REQUEST_SINGLE_ALBUM_PHOTO_CODE);
		} catch (RuntimeException e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;
		}
	}

	/**
	 * Returns null on any exception during creation, and mCurrentPhotoPath is null in that case.
	 */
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

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String imageFileName = "IMG_" + System.currentTimeMillis() + "_";

		// If this directory does not exist or cannot be written, createTempFile throws
		// IOException, which setUpPhotoFile catches.
		String filePath = BitmapUtil.getPictureStorePath(getActivity(),
				R.id.default_application_sdpath);

		return File.createTempFile(imageFileName, ".jpg", new File(
				filePath));
	}

	/**
	 * True when at least one activity handles the action with MATCH_DEFAULT_ONLY, which limits
	 * matches to activities declaring the DEFAULT category.
	 */
	public boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The dialog gets the result before the base class handles it.
		if (dialogView != null) {
			dialogView.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("xsl", "top.onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
}
