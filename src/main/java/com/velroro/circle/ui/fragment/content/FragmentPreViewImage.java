/*
 * Shows a swipeable full-screen gallery of the images passed in the fragment arguments as a list
 * of ImagePreviewInfo, with argument flags that control the page counter, the delete option,
 * long-press saving and edge-swipe forwarding. onCreateView first reads the arguments through
 * initData, then pushes the title state (total, starting index, flags) into the top title
 * fragment's bundle through systemBaseFrag, and only then inflates the layout and builds the pager
 * in initView. Each page selection runs notifiyPageChanged, which updates the counter and
 * republishes the index in dateMap. refresh takes a delete index from this fragment's own bundle,
 * removes that item and either leaves or re-renders the pager.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.view.photoview.HackyViewPager;
import cc.velroro.circle.view.photoview.PhotoView;
import cc.velroro.circle.view.photoview.PhotoViewAttacher;

import com.velroro.circle.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.utils.FileUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 大图预览
 */
@SuppressWarnings("deprecation")
@SuppressLint("ClickableViewAccessibility")
public class FragmentPreViewImage extends BaseFragment implements
		PhotoViewAttacher.OnViewTapListener {

	/**
	 * Sentinel for EXTRA_SELECTED_INDEX; initData keeps -1 because a list size is never <= -1, so
	 * initView hides the counter label for it.
	 */
	public static final int VALUE_SELECTED_INDEX_HIDE = -1;

	/**
	 * 图片链接或者文件路径
	 */
	public static final String EXTRA_PHOTO_LIST = "extra_photo_list";

	/**
	 * Argument key whose boolean decides whether taps on a photo are routed to this fragment's
	 * onViewTap.
	 */
	public static final String EXTRA_ISALOWCLICKFINISH = "extra_isallow_click_finish";

	/**
	 * 要显示的初始位置
	 */
	public static final String EXTRA_SELECTED_INDEX = "extra_selected_index";
	/**
	 * Key looked up in this fragment's own bundle by refresh; its value is the position of the
	 * image to remove.
	 */
	public static final String KEY_DELETE_PIC_INDEX = "KEY_DELETE_PIC_INDEX";
	/**
	 * 是否显示顶部
	 */
	public static String IS_SHOW_TOP = "IS_SHOW_TOP";
	/**
	 * 是否显示数字
	 */
	public static String IS_SHOW_NUMBER = "IS_SHOW_NUMBER";

	public static String IS_SHOW_DELETE = "IS_SHOW_DELETE";

	public static String IS_LONGCLICK_SAVE = "IS_LONGCLICK_SAVE";

	/**
	 * Argument key enabling the edge-swipe handling in initView that asks the message-detail photo
	 * fragment for the previous or next message's photo.
	 */
	public static final String IS_FOR_MSG_DETAIL_PHOTO = "IS_FOR_MSG_DETAIL_PHOTO";

	/**
	 * Created in initView only when the list has at least one item.
	 */
	private AlbumPagerAdapter albumPagerAdapter;
	/**
	 * Shared by page display and by the long-press save load; failed loads and empty URIs both
	 * show the default chat thumbnail, and results are cached in memory and on disk.
	 */
	private final DisplayImageOptions displayImageOptions = ImageLoaderUtils
			.createDefaultDisplayImageOptionsBuilder(0)
			.showImageOnFail(R.drawable.chat_thumbnail_default)
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.chat_thumbnail_default).build();// 框架属性
	private HackyViewPager mViewPager;
	private TextView mTvPhotoCount;
	/**
	 * Starting page; initData resets it to 0 when it is past the end of the list, e.g. index 5
	 * with 3 items becomes 0.
	 */
	private int mInitPosition;
	private View view;
	private boolean isAlowClickFinish = false;
	private List<ImagePreviewInfo> mList = new ArrayList<ImagePreviewInfo>();
	/**
	 * Title state shared with the top title fragment; it must exist before initView runs, because
	 * notifiyPageChanged writes the current index into it.
	 */
	private Map<String, Object> dateMap;
	private boolean isShowTop = false;
	private boolean isShowNumber = false;
	private boolean isShowDelete = false;
	private boolean isLongClickSave = false;
	private boolean isForMsgDetailPhoto = false;

	/**
	 * Horizontal direction of the current gesture, worked out by the pager touch listener: left
	 * means the finger moved toward smaller x, right toward larger x.
	 */
	private boolean left = false;
	private boolean right = false;
	/**
	 * Previous touch x of the current gesture; -1 means no gesture is being tracked yet.
	 */
	private float lastValue = -1;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Runs first so the list and flags are filled in before they are copied into the title map
		// below.
		initData();
		dateMap = new HashMap<String, Object>();
		dateMap.put("KEY_PREVIEW_TITLE", "查看大图");
		dateMap.put("KEY_PREVIEW_ISSHOWTOP", isShowTop);
		dateMap.put("KEY_PREVIEW_ISSHOWDELETE", isShowDelete);
		dateMap.put("KEY_PREVIEW_ISSHOWDELETE", isShowDelete);
		dateMap.put("KEY_PREVIEW_INDEX", this.mInitPosition);
		// The total is read after initData, so it reflects the normalized list (empty when no list
		// was passed).
		dateMap.put("KEY_PREVIEW_SUM", this.mList.size());
		systemBaseFrag.setOrUpdateFragmentBundle(
				FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
		systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
		view = inflater.inflate(R.layout.layout_image_preview, container, false);
		initView();
		view.getBackground().setAlpha(255);
		// Reports every touch on the root as handled, so touches are not passed on to its parent.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		return view;
	}

	@SuppressLint("NewApi")
	public void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_PHOTO_LIST)) {
				// getParcelableArrayList may return null here; the null check at the end of this
				// method replaces that with an empty list.
				mList = bundle.getParcelableArrayList(EXTRA_PHOTO_LIST);
			}
			if (bundle.containsKey(IS_SHOW_TOP)) {
				isShowTop = bundle.getBoolean(IS_SHOW_TOP);
			}
			if (bundle.containsKey(IS_SHOW_NUMBER)) {
				isShowNumber = bundle.getBoolean(IS_SHOW_NUMBER);
			}
			if (bundle.containsKey(IS_LONGCLICK_SAVE)) {
				isLongClickSave = bundle.getBoolean(IS_LONGCLICK_SAVE);
			}
			if (bundle.containsKey(IS_SHOW_DELETE)) {
				isShowDelete = bundle.getBoolean(IS_SHOW_DELETE);
			}
			if (bundle.containsKey(IS_FOR_MSG_DETAIL_PHOTO)) {
				isForMsgDetailPhoto = bundle.getBoolean(IS_FOR_MSG_DETAIL_PHOTO);
			}
			this.mInitPosition = bundle.getInt(EXTRA_SELECTED_INDEX, 0);
			if(bundle.containsKey(EXTRA_ISALOWCLICKFINISH)){
				isAlowClickFinish = bundle.getBoolean(EXTRA_ISALOWCLICKFINISH, true);
			}
			if (mList != null) {
				if (mList.size() <= mInitPosition) {
					mInitPosition = 0;
				}
			} else {
				mList = new ArrayList<FragmentPreViewImage.ImagePreviewInfo>();
			}
		}
	}

	public void initView() {
		mViewPager = (HackyViewPager) view.findViewById(R.id.albumGallery);
		mTvPhotoCount = (TextView) view.findViewById(R.id.photos_number);
		// The counter stays hidden unless a real starting index was given and IS_SHOW_NUMBER was
		// true.
		if (this.mInitPosition == VALUE_SELECTED_INDEX_HIDE || this.isShowNumber == false) {
			this.mTvPhotoCount.setVisibility(View.GONE);
		}
		if (mList != null && mList.size() > 0) {
			albumPagerAdapter = new AlbumPagerAdapter();
			mViewPager.setAdapter(albumPagerAdapter);
			mViewPager.setOnPageChangeListener(new AlbumPagerChangeListener());
			mViewPager.setCurrentItem(mInitPosition);
			// Called directly so the counter and the title index match the starting page without
			// waiting for a page-change callback.
			notifiyPageChanged(mViewPager.getCurrentItem());
		}
		// Returns false so the pager still receives every event and pages normally; the listener
		// only records the swipe direction alongside it.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				// The first event of a gesture seeds lastValue, so the first move compares against
				// the touch-down point.
				if (lastValue == -1) {
					lastValue = x;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Log.i("xsl", "lastValue=" + lastValue + "  x=" + x);
					if (lastValue > x) {
						right = false;
						left = true;
					} else if (lastValue < x) {
						right = true;
						left = false;
					} else if (lastValue == x) {
						right = left = false;
					}
					lastValue = x;
				}

				// On release in message-detail mode, a leftward swipe on the last page requests
				// the next message photo and a rightward swipe on the first page requests the
				// previous one; e.g. with 4 items, index 3 and left set, MAPKEY_NEXT_MSGPHOTO is
				// sent.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int index = mViewPager.getCurrentItem();
					if (isForMsgDetailPhoto) {
						if (((index + 1 == mList.size()) && left) || (index == 0 && right)) {
							Map<String, Object> data = new HashMap<String, Object>();
							if (index == 0 && right) {
									data.put(FragmentMsgDetailPhoto.MAPKEY_LAST_MSGPHOTO,
											true);
							} else if ((index + 1) == mList.size() && left) {
								data.put(FragmentMsgDetailPhoto.MAPKEY_NEXT_MSGPHOTO,
											true);
							}
							systemBaseFrag.refreshFrag(
									FragmentFactory.FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO,
									data);
						}
					}
					// Clears the tracking state so the next gesture starts fresh.
					lastValue = -1;
					right = left = false;
				}
				return false;
			}
		});
	}

	/**
	 * Sets the counter from the pager's current item, e.g. item 2 of 5 shows "3/5", and stores the
	 * given position as the title index.
	 */
	public void notifiyPageChanged(int position) {
		if (mList != null && mList.size() > position) {
			mTvPhotoCount.setText(mViewPager.getCurrentItem() + 1 + "/"
					+ mList.size());
			dateMap.put(("KEY_PREVIEW_INDEX"), position);
			systemBaseFrag.setOrUpdateFragmentBundle(
					FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
			systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
	}
	@Override
	public void refresh() {
		Map<String, Object> dataMap = systemBaseFrag.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE);
		if(dataMap != null && dataMap.containsKey(KEY_DELETE_PIC_INDEX)){
			// Unboxing to int makes mList.remove pick the remove-by-position overload rather than
			// remove-by-object.
			int deleteIndex = (Integer) dataMap.get(KEY_DELETE_PIC_INDEX);
			mList.remove(deleteIndex);
			// Removing the last image leaves the screen instead of showing an empty pager.
			if(mList.isEmpty()){
				this.toBack();
			}else{
				dateMap.put("KEY_PREVIEW_SUM", mList.size());
				systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
				systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
				// Stays on the same position, which now holds the image that followed; e.g.
				// deleting index 1 of 4 leaves 3 items and selects index 1.
				mViewPager.setCurrentItem(deleteIndex > mList.size() ? mList.size() - 1 : deleteIndex);
				// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so the
				// shifted items are redrawn.
				albumPagerAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Forwards each selected page to notifiyPageChanged; the scroll callbacks are not used.
	 */
	class AlbumPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pageIndex) {
			notifiyPageChanged(pageIndex);
		}
	}

	final class AlbumPagerAdapter extends PagerAdapter {

		/**
		 * Listener for the long-press save: once the bitmap loads, it is written as a PNG named
		 * after the current time in milliseconds, and the saved path is shown in a toast.
		 */
		private ImageLoadingListener imageLoadingListener_save = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ToastUtil.showSynShortToast(
						appContext,
						appContext.getString(R.string.save_photo_failed),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				String filePath = FileUtils.saveBitmap(getActivity(),
						(System.currentTimeMillis() + ".png"), loadedImage);
				ToastUtil.showSynShortToast(
						appContext,
						String.format(
								appContext
										.getString(R.string.save_photo_successed),
								filePath), Toast.LENGTH_SHORT);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};

		/**
		 * Listener for page display; it finds the page's progress bar through the tag that
		 * instantiateItem stores on the PhotoView, shows it while loading and hides it on success
		 * or failure.
		 */
		private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (view != null) {
					ProgressBar progressBar = (ProgressBar) view
							.getTag(R.id.pgb_loader_image);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ProgressBar progressBar = (ProgressBar) view
						.getTag(R.id.pgb_loader_image);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				ToastUtil.showSynShortToast(
						appContext,
						appContext.getString(R.string.load_artwork_failed),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ProgressBar progressBar = (ProgressBar) view
						.getTag(R.id.pgb_loader_image);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			((PhotoView) view.findViewById(R.id.iv_photos)).setScale(1);
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager treat every existing page as gone on notifyDataSetChanged, which
			// refresh relies on after a deletion.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View albumItem = View.inflate(getActivity(),
					R.layout.album_photo_item, null);
			final TextView tvDes = (TextView) albumItem
					.findViewById(R.id.tv_des);
			ProgressBar pgb_loader_image = (ProgressBar) albumItem
					.findViewById(R.id.pgb_loader_image);
			PhotoView iv_photos = (PhotoView) albumItem
					.findViewById(R.id.iv_photos);
			// Tap routing to onViewTap is attached only when EXTRA_ISALOWCLICKFINISH allowed it.
			if(isAlowClickFinish){
				iv_photos.setOnViewTapListener(FragmentPreViewImage.this);
			}
		
			iv_photos.setVisibility(View.VISIBLE);
			final ImagePreviewInfo photoinfo = mList.get(position);
			iv_photos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isFastClick filters out repeated quick clicks; toBack is posted so it runs
					// after the click dispatch has returned.
					if (!UICommonUtil.isFastClick()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								toBack();
							}
						});
					}
				}
			});

			// The long press opens a one-line confirm dialog; confirming loads the item's image
			// through the loader with the save listener.
			if (isLongClickSave) {
				iv_photos.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						DialogUtil dialogUtil = new DialogUtil(
								getActivity(),false);
						LinkedHashMap<String, View.OnClickListener> contentMap = new LinkedHashMap<String, View.OnClickListener>();
						contentMap.put(getActivity().getString(
								R.string.is_sure_save_photo), null);
						dialogUtil
								.showDialog(
										contentMap,
										new com.velroro.utils.ui.DialogUtil.OnDialogSureClickListener() {

											@Override
											public void onDialogSureBtnClick() {
												String urlOrFilePath = photoinfo.urlOrFilePath;
												if (!TextUtils
														.isEmpty(urlOrFilePath)
														&& !urlOrFilePath
																.startsWith("http://")
														&& !urlOrFilePath
																.startsWith("https://")
														&& !urlOrFilePath
																.startsWith("file://")) {
													urlOrFilePath = "file://"
															+ photoinfo.urlOrFilePath;
												}
												ImageLoaderUtils
														.getImagerLoader(
																systemBaseFrag
																		.getActivity())
														.loadImage(
																urlOrFilePath,
																displayImageOptions,
																imageLoadingListener_save);
											}
										});
						// Returns false, reporting the long press as not consumed.
						return false;
					}
				});
			}

			tvDes.getBackground().setAlpha(255);
			tvDes.setText(photoinfo.description);
			// INVISIBLE rather than GONE keeps the caption's space in the layout when there is no
			// description.
			if(TextUtils.isEmpty(photoinfo.description))
				tvDes.setVisibility(View.INVISIBLE);
			else
				tvDes.setVisibility(View.VISIBLE);
			iv_photos.setTag(R.id.pgb_loader_image, pgb_loader_image);
			if (!TextUtils.isEmpty(photoinfo.urlOrFilePath)
					&& !photoinfo.urlOrFilePath.startsWith("http://")
					&& !photoinfo.urlOrFilePath.startsWith("https://")
					&& !photoinfo.urlOrFilePath.startsWith("file://")) {
				photoinfo.urlOrFilePath = "file://" + photoinfo.urlOrFilePath;
			}
			ImageLoaderUtils.getImagerLoader(getActivity()).displayImage(
					photoinfo.urlOrFilePath, iv_photos, displayImageOptions,
					imageLoadingListener);
			container.addView(albumItem);
			// The inflated view serves as the page's key object, which isViewFromObject matches by
			// identity and destroyItem removes.
			return albumItem;
		}
	}

	/**
	 * Carries one image's path or URL and its caption through a Parcel; both fields are written
	 * and read in the same order (path, then description).
	 */
	public static class ImagePreviewInfo implements Parcelable {

		public String urlOrFilePath;
		public String description;

		@Override
		public int describeContents() {
			return 0;
		}

		public ImagePreviewInfo() {

		}

		@Override
		public void writeToParcel(Parcel des, int flags) {
			des.writeString(urlOrFilePath);
			des.writeString(description);
		}

		private ImagePreviewInfo(Parcel in) {
			urlOrFilePath = in.readString();
			description = in.readString();
		}

		public static final Parcelable.Creator<ImagePreviewInfo> CREATOR = new Parcelable.Creator<ImagePreviewInfo>() {
			@Override
			public ImagePreviewInfo createFromParcel(Parcel in) {
				return new ImagePreviewInfo(in);
			}

			@Override
			public ImagePreviewInfo[] newArray(int size) {
				return new ImagePreviewInfo[size];
			}
		};

	}

}
