/*
 * Shows a swipeable full-screen gallery of the album photos passed in through the intent. From it
 * the viewer can save the current photo to the device gallery, and permitted users can edit its
 * description or delete it on the server. Page selection drives shared state (current_index,
 * albumInfo, image_url and file_name), which the popup menu, the save listener, the delete
 * callback and the description update all read. Those fields must be refreshed whenever the shown
 * page changes. Deletions and description edits set hasChange and change extraPhotoList, and
 * toBack hands both back to the caller.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.view.photoview.PhotoView;

import com.android.volley.Request;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.BitmapUtils;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePreviewActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = "PhotoPreviewActivity";

	/** ViewPager对象 */
	private ViewPager vp_album_gallery;
	/**
	 * Photos from the "extra_photo_list" extra; the adapter reads this list directly, so removing
	 * an entry must be followed by adapter.notifyDataSetChanged().
	 */
	private ArrayList<AlbumInfo> extraPhotoList;

	/**
	 * Set after a successful delete or description update and returned by toBack so the caller can
	 * tell whether to refresh.
	 */
	private boolean hasChange = false;

	private int extra_selected_index;
	/**
	 * Photo currently shown; it is the same object held in extraPhotoList, so setDescp in
	 * updateDes also changes the list returned to the caller.
	 */
	private AlbumInfo albumInfo = null;

	private MyAdapter adapter;

	/**
	 * When true, the viewer may edit descriptions and delete; otherwise only a user whose role_id
	 * is "3" and whose userId matches the photo's owner may.
	 */
	private boolean allAuth;
	private TextView tv_des;
	private RelativeLayout rl_des;
	private RelativeLayout rl_content;
	private EditText et_des;
	private TextView tv_send;

	private ImageView iv_right;

	private PopupWindow popupWindow_more;


	private int current_index;

	/**
	 * Last path segment of image_url, used as the saved file name: ".../photos/a.jpg" gives
	 * "a.jpg"; a URL with no '/' gives the whole URL, since lastIndexOf returns -1 and -1 + 1 is
	 * 0.
	 */
	private String file_name;

	private String image_url;

	private TextView tv_delete;

	private final DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
			.showImageOnFail(R.drawable.chat_thumbnail_default)
			.showImageForEmptyUri(R.drawable.chat_thumbnail_default).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_image_preview);
		extraPhotoList = (ArrayList<AlbumInfo>) getIntent().getSerializableExtra("extra_photo_list");
		// When Utils.listIsNullOrEmpty reports the extra missing or empty, a fresh list is used so
		// later code works on a real list.
		if (Utils.listIsNullOrEmpty(extraPhotoList)) {
			extraPhotoList = new ArrayList<AlbumInfo>();
		}
		extra_selected_index = getIntent()
				.getIntExtra("extra_selected_index", 0);
		allAuth = getIntent().getBooleanExtra("allAuth", allAuth);
		initUI();
		initListener();
	}

	private void initListener() {
		iv_right.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send:
				// The send button is enabled only while the edit box has text; see the TextWatcher
				// in initUI.
				updateDes(et_des.getText().toString());
				break;
			case R.id.iv_right:
				// Collapse the description editor back to the read-only label before opening the
				// menu.
				rl_des.setVisibility(View.GONE);
				tv_des.setVisibility(View.VISIBLE);
				showMorePopupWindow(iv_right);
				break;
		}
	}

	private void initUI() {
		rl_des = (RelativeLayout) findViewById(R.id.rl_des);

		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		// Touching the content area closes the editor; returning true consumes the event.
		rl_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_des.setVisibility(View.GONE);
				tv_des.setVisibility(View.VISIBLE);
				return true;
			}
		});
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.btn_more);
		iv_right.setVisibility(View.VISIBLE);
		vp_album_gallery = (ViewPager) findViewById(R.id.vp_album_gallery);

		tv_des = (TextView) findViewById(R.id.tv_des);

		tv_send = (TextView) findViewById(R.id.tv_send);
		// Starts disabled and grey; the watcher below toggles it as text appears or is cleared.
		tv_send.setEnabled(false);
		tv_send.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_grayefefef);
		et_des = (EditText) findViewById(R.id.et_des);
		et_des.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (Utils.isEmpty(content)) {
					tv_send.setEnabled(false);
					tv_send.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_grayefefef);
				} else {
					tv_send.setEnabled(true);
					tv_send.setBackgroundResource(R.drawable.shape_rectangle_radius_solid_blue);
				}
			}
		});
		// The page-change listener is registered after setCurrentItem, so onPageSelected does not
		// run for the starting page; this block loads that page's title, description and file name
		// itself.
		if (!Utils.listIsNullOrEmpty(extraPhotoList)) {
			adapter = new MyAdapter();
			vp_album_gallery.setAdapter(adapter);
			vp_album_gallery.setCurrentItem(extra_selected_index);
			albumInfo = extraPhotoList.get(extra_selected_index);
			image_url = albumInfo.getUrl();
			file_name = image_url.substring(image_url.lastIndexOf("/") + 1);
			current_index = extra_selected_index;// 设置当前位置
			tv_title.setText(DateUtils.timestamp2String(
					albumInfo.getCreateTime(), "MM月dd日 HH:mm"));
			vp_album_gallery.setOnPageChangeListener(this);

			tv_des.setText(albumInfo.getDescp());
		}
		// Only permitted viewers get a tap handler that swaps the label for the edit box.
		if (allAuth
				|| (!allAuth && "3".equals(spu.getString("role_id")) && spu
						.getString("userId").equals(albumInfo.getUserId()))) {
			tv_des.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl_des.setVisibility(View.VISIBLE);
					tv_des.setVisibility(View.GONE);
					// albumInfo is read at tap time, so the prefilled text matches the page shown
					// at that moment.
					et_des.setText(albumInfo.getDescp());
				}
			});
		}
	}

	private void showMorePopupWindow(View view) {
		// The popup is built once and reused on later taps.
		if (popupWindow_more == null) {
			initMorePopupWindow();
		}
		// Delete visibility is recomputed on every show because albumInfo changes with the page.
		if (allAuth
				|| (!allAuth && "3".equals(spu.getString("role_id")) && spu
						.getString("userId")
						.equals(albumInfo.getUserId()))) {
			tv_delete.setVisibility(View.VISIBLE);
		} else {
			tv_delete.setVisibility(View.GONE);
		}
		popupWindow_more.showAsDropDown(view, 0,
				ContextUtils.convertPX2DIP(ImagePreviewActivity.this, 50));
	}

	public void initMorePopupWindow() {
		View contentView = LayoutInflater.from(ImagePreviewActivity.this)
				.inflate(R.layout.popupwindow_individualalbum, null);
		popupWindow_more = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		TextView tv_save_pic = (TextView) contentView
				.findViewById(R.id.msg_tv);
		tv_save_pic.setText("保存图片");
		tv_save_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
				savePhoto();
			}
		});

		tv_delete = (TextView) contentView
				.findViewById(R.id.cancel_tv);
		tv_delete.setText("删除");
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
				DialogUtil dialogUtil = new DialogUtil(ImagePreviewActivity.this, false);
				dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
					@Override
					public void onDialogSureBtnClick() {
						// albumInfo is read when the dialog is confirmed, so the id sent is that
						// of the photo shown at that moment.
						deleteAlbum(new int[]{albumInfo.getId()});
					}
				});
			}
		});

		// Focusable and outside-touchable with a non-null background, so a touch outside or the
		// back key dismisses the popup; older Android versions ignore outside touches when no
		// background is set.
		popupWindow_more.setFocusable(true);
		popupWindow_more.setOutsideTouchable(true);
		popupWindow_more.setTouchable(true);
		popupWindow_more.setBackgroundDrawable(new BitmapDrawable());
	}

	private void deleteAlbum(int[] ids) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// Gson turns the ids into a JSON string, which is parsed into an org.json array for
			// "listInt"; if that throws, the trace is printed and the request is still sent
			// without it.
			String idstr = GsonUtil.toJson(ids);
			JSONArray idJsonArray = new JSONArray(idstr);
			params.put("listInt", idJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialogUtil.show("操作中，请稍等...");
		VolleyUtil.requestJSONObject(ImagePreviewActivity.this, Request.Method.POST, HttpUrl.URL_ALBUM_PHOTO_DELETE, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				progressDialogUtil.hide();
				hasChange = true;
				// Removes the photo object itself; when nothing is left to show, the screen closes
				// and reports the change.
				extraPhotoList.remove(albumInfo);
				if (Utils.listIsNullOrEmpty(extraPhotoList)) {
					toBack();
				} else {
					adapter.notifyDataSetChanged();
					// The index stays put, now showing the next photo, and steps back only when
					// the last photo went. Example: with 3 photos, deleting index 2 leaves size 2,
					// so the index becomes 1; deleting index 0 keeps index 0, now the former
					// second photo.
					if (current_index >= extraPhotoList.size()) {
						current_index--;
						vp_album_gallery.setCurrentItem(current_index);
					}

					// Shared state is refreshed here because onPageSelected may not fire when the
					// index did not change.
					albumInfo = extraPhotoList.get(current_index);
					image_url = albumInfo.getUrl();
					file_name = image_url.substring(image_url.lastIndexOf("/") + 1);
					tv_title.setText(DateUtils.timestamp2String(albumInfo.getCreateTime(), "MM月dd日 HH:mm"));
					tv_des.setText(albumInfo.getDescp());
				}
			}

			@Override
			public void fail(String msg) {
				progressDialogUtil.hide();
				ToastUtil.showToast(ImagePreviewActivity.this, msg);
			}
		});
	}

	public class MyAdapter extends PagerAdapter {
		/**
		 * How many upcoming getItemPosition calls should answer POSITION_NONE;
		 * notifyDataSetChanged sets it to the page count.
		 */
		private int mChildCount = 0;

		@Override
		public int getCount() {
			return Utils.listIsNullOrEmpty(extraPhotoList) ? 0 : extraPhotoList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is a freshly inflated view whose image is loaded by the image loader,
			// showing the default thumbnail on failure or an empty URL; the view itself is the key
			// object matched in isViewFromObject.
			View view = View.inflate(ImagePreviewActivity.this, R.layout.item_album_photo_preview, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photos);
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl_des.setVisibility(View.GONE);
					tv_des.setVisibility(View.VISIBLE);
				}
			});
			ImageLoaderUtils.getImagerLoader(ImagePreviewActivity.this).displayImage(extraPhotoList.get(position).getUrl(), photoView, options);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 防止notifyDataSetChanged后，销毁页面不重新加载的问题
			int result;
			// After a data change the ViewPager asks about each live page; answering POSITION_NONE
			// while the counter lasts makes it destroy and rebuild those pages, so a deleted
			// photo's page is not left on screen. After that, the default POSITION_UNCHANGED is
			// returned.
			if (mChildCount > 0) {
				mChildCount--;
				result = POSITION_NONE;
			} else {
				result = super.getItemPosition(object);
			}
			return result;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}



	@Override
	public final void onPageSelected(int position) {
		// The bounds check skips positions past the end of the list.
		if (extraPhotoList != null && extraPhotoList.size() > position) {
			// 获取当前的位置
			current_index = position;
			albumInfo = extraPhotoList.get(current_index);
			image_url = albumInfo.getUrl();
			file_name = image_url.substring(image_url.lastIndexOf("/") + 1);
			tv_title.setText(DateUtils.timestamp2String(extraPhotoList.get(position).getCreateTime(), "MM月dd日 HH:mm"));
			tv_des.setText(albumInfo.getDescp());
		}
	}

	/**
	 * Used by savePhoto: writes the loaded bitmap to storage and registers the file with the media
	 * gallery.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ToastUtil.showToast(ImagePreviewActivity.this, R.string.save_photo_failed);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (!FileUtils.checkSaveLocationExists()) {
				ToastUtil.showToast(ImagePreviewActivity.this, "未检测到SD卡，无法保存");
			} else {
				// file_name is read when loading finishes, not when the save was requested; an
				// empty returned path counts as failure.
				String imagePath = BitmapUtils.saveBitmap(ImagePreviewActivity.this, loadedImage, file_name);
				if (Utils.isEmpty(imagePath)) {
					ToastUtil.showToast(ImagePreviewActivity.this, "保存失败");
				} else {
					BitmapUtil.galleryAddPic(ImagePreviewActivity.this, imagePath);
					ToastUtil.showToast(ImagePreviewActivity.this, "图片已保存（手机相册 > photo）");
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private void savePhoto() {
		// Saving happens in imageLoadingListener once the loader delivers the bitmap for the
		// current image_url.
		ImageLoaderUtils.getImagerLoader(ImagePreviewActivity.this).loadImage(image_url, options, imageLoadingListener);
	}

	@Override
	public void back(View view) {
		toBack();
	}

	/**
	 * The back button and back key both arrive here; the result code is always RESULT_CANCELED, so
	 * callers must read "hasChange" and the returned list rather than the code.
	 */
	public void toBack() {
		Intent intent = new Intent();
		intent.putExtra("hasChange", hasChange);
		intent.putExtra("extraPhotoList", extraPhotoList);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is intercepted so the result intent is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void updateDes(final String des) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", albumInfo.getId());
		params.put("userId", spu.getString("userId"));
		params.put("descp", des);

		VolleyUtil.requestJSONObject(ImagePreviewActivity.this, Request.Method.POST, HttpUrl.URL_ALBUM_UPDATE_PIC_DES, params,
				new VolleyUtil.IData() {
					@Override
					public void success(JSONObject response) {
						// On success the shared albumInfo is updated, so the list returned by
						// toBack carries the new text; on failure nothing changes and the editor
						// stays open.
						hasChange = true;
						albumInfo.setDescp(des);
						tv_des.setText(albumInfo.getDescp());
						rl_des.setVisibility(View.GONE);
						tv_des.setVisibility(View.VISIBLE);
					}

					@Override
					public void fail(String msg) {
					}
				});
	}
}
