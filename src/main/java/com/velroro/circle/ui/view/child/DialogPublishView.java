/*
 * Builds a choice dialog whose entries, in insertion order, are take photo, album, text only and
 * cancel. Each handler dismisses first, then opens the next page through the host's
 * setAndShowContentFragment. Taking a photo stores the target file's path and starts the camera
 * for a result; onActivityResult needs that same path to add the photo to the gallery and hand it
 * to the publish page. initDialog must run before show, dismiss or hide, because they use the
 * DialogUtil it creates.
 */
package com.velroro.circle.ui.view.child;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentLocalPhotoSelector;
import com.velroro.circle.ui.fragment.content.FragmentSelectPic;
import com.velroro.circle.ui.fragment.top.FragmentTopSuspend;
import com.velroro.circle.ui.view.child.base.DialogView;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The publish menu: take a photo, pick photos from the album, or write text only. Each choice
 * ends on the publish page; a photo taken comes back through the fragment's onActivityResult.
 */
public class DialogPublishView extends DialogView {
	private final BaseFragment baseFragment;
	private DialogUtil dialogUtil;
	/**
	 * Linked, so the menu lists entries in the order they are put. The keys are the shown labels,
	 * so two equal labels would collapse into one entry.
	 */
	private LinkedHashMap<String, OnClickListener> contentMap;
	/**
	 * Path of the file the camera writes to. It is set before the camera starts and cleared once
	 * used or when the file can't be made, so a stale result is ignored.
	 */
	private String mCurrentPhotoPath;

	public DialogPublishView(BaseFragment baseFrag) {
		super(baseFrag);
		this.baseFragment = baseFrag;
	}

	@Override
	public void initDialog() {
		dialogUtil = new DialogUtil(baseFragment.getActivity());
		contentMap = new LinkedHashMap<String, OnClickListener>();
		contentMap.put(baseFragment.getString(R.string.publish_takephoto), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				takePhoto();
			}
		});
		contentMap.put(baseFragment.getString(R.string.publish_fromalbum), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Bundle bundle = new Bundle();
				bundle.putBoolean(FragmentLocalPhotoSelector.ISNEWPUBLISH, true);
				baseFragment.systemBaseFrag.setAndShowContentFragment(
						FragmentType.FRAGMENT_CONTENT_LOCALPHOTOSELECTOR, bundle);
			}
		});
		contentMap.put(baseFragment.getString(R.string.publish_textonly), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				baseFragment.systemBaseFrag.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_PUBLISH, null);
			}
		});
		contentMap.put(baseFragment.getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void takePhoto() {
		Activity context = baseFragment.getActivity();
		// Stops with a toast when no app answers the capture intent, so the camera is never
		// started without a receiver.
		if (!FragmentSelectPic.isIntentAvailable(context, MediaStore.ACTION_IMAGE_CAPTURE)) {
			ToastUtil.showSynShortToast(context, context.getString(R.string.cant_take_photo), 0);
			return;
		}
		try {
			// The timestamp plus createTempFile's random suffix make the name unique in the
			// picture folder; the empty file exists before the camera writes into it.
			File f = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg",
					new File(BitmapUtil.getPictureStorePath(context, R.id.default_application_sdpath)));
			mCurrentPhotoPath = f.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			baseFragment.startActivityForResult(intent, FragmentTopSuspend.REQUEST_SINGLE_ALBUM_PHOTO_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves no path, so a later result for this request opens nothing.
			mCurrentPhotoPath = null;
		}
	}

	@Override
	public void show() {
		dialogUtil.showDialog(baseFragment.getString(R.string.release_dynamics_title), contentMap);
	}

	@Override
	public void dismiss() {
		dialogUtil.dismiss();
	}

	@Override
	public void hide() {
		dialogUtil.dismiss();
	}

	/** The photo just taken opens the publish page. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, another request's result or a lost path each opens nothing.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == FragmentTopSuspend.REQUEST_SINGLE_ALBUM_PHOTO_CODE && mCurrentPhotoPath != null) {
			BitmapUtil.galleryAddPic(baseFragment.getActivity(), mCurrentPhotoPath);
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(mCurrentPhotoPath);
			// Cleared before navigating, so a repeated result can't publish the same photo twice.
			mCurrentPhotoPath = null;
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("KEY_PUBLISH_SELECTEDPICTURE", paths);
			baseFragment.systemBaseFrag.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_PUBLISH, bundle);
		}
	}
}
