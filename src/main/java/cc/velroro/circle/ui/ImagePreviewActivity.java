/*
 * Shows a swipeable gallery of images passed in as ImagePreviewInfo parcels, starting at a chosen
 * index with a "current/total" counter. onCreate reads the list, the start index and the
 * tap-to-close flag from extras. ImagePagerAdapter inflates one page per entry and loads each
 * image asynchronously while a spinner shows, and PageChangeListener refreshes the counter as
 * pages are selected. Tapping a photo closes the screen when allowed, and long-pressing hands it
 * to AlbumPhotoManager to save.
 */
package cc.velroro.circle.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.view.photoview.PhotoView;
import cc.velroro.circle.view.photoview.PhotoViewAttacher.OnViewTapListener;

import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity
		implements
			OnClickListener,
			OnViewTapListener {
	private ViewPager viewPager;
	private TextView photosNumberView;
	private List<ImagePreviewInfo> photoList = new ArrayList<ImagePreviewInfo>();
	private int selectedIndex;
	private boolean allowClickFinish = false;
	private Configuration configuration;
	/**
	 * Failed loads and empty URLs both show the default chat thumbnail.
	 */
	private final DisplayImageOptions displayOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
			.showImageOnFail(R.drawable.chat_thumbnail_default)
			.showImageForEmptyUri(R.drawable.chat_thumbnail_default).build();

	/**
	 * Url and description are written and read in the same order; both may be null.
	 */
	public static class ImagePreviewInfo implements Parcelable {
		public String url;
		public String description;

		public static final Parcelable.Creator<ImagePreviewInfo> CREATOR = new Parcelable.Creator<ImagePreviewInfo>() {
			@Override
			public ImagePreviewInfo createFromParcel(final Parcel p) {
				return new ImagePreviewInfo(p);
			}

			@Override
			public ImagePreviewInfo[] newArray(final int size) {
				return new ImagePreviewInfo[size];
			}
		};

		public ImagePreviewInfo() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel p, final int flags) {
			p.writeString(url);
			p.writeString(description);
		}

		private ImagePreviewInfo(final Parcel p) {
			url = p.readString();
			description = p.readString();
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		configuration = new AndroidConfiguration(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An index at or past the end resets to 0, so index 5 with 3 photos starts on the
			// first page; a negative index is kept, and -1 hides the counter below.
			selectedIndex = extras.getInt("extra_selected_index", 0);
			photoList = extras.getParcelableArrayList("extra_photo_list");
			// Tap-to-close defaults to true when the extra is missing, but stays false when the
			// intent has no extras at all.
			allowClickFinish = extras.getBoolean("extra_isallow_click_finish", true);
			if (photoList != null) {
				if (photoList.size() <= selectedIndex) {
					selectedIndex = 0;
				}
			} else {
				// A missing list becomes empty so the adapter count and the counter check see a
				// real list.
				photoList = new ArrayList<ImagePreviewInfo>();
			}
		}

		viewPager = (ViewPager) findViewById(R.id.albumGallery);
		photosNumberView = (TextView) findViewById(R.id.photos_number);
		if (selectedIndex == -1) {
			photosNumberView.setVisibility(View.GONE);
		}

		// With no photos, no adapter is set and the counter keeps its layout text.
		if (photoList != null && photoList.size() > 0) {
			viewPager.setAdapter(new ImagePagerAdapter());
			viewPager.setOnPageChangeListener(new PageChangeListener());
			viewPager.setCurrentItem(selectedIndex);
			// setCurrentItem reports no selection when the target is already the current page,
			// such as index 0, so the counter is set explicitly here.
			updatePageIndicator(viewPager.getCurrentItem());
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.back :
				finish();
				break;

			default :
				break;
		}
	}

	final class PageChangeListener implements OnPageChangeListener {
		@Override
		public final void onPageScrollStateChanged(final int state) {
		}

		@Override
		public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(final int position) {
			updatePageIndicator(position);
		}
	}

	final class ImagePagerAdapter extends PagerAdapter {
		/**
		 * One listener serves every page; it finds each page's spinner through the tag that
		 * instantiateItem sets on the PhotoView.
		 */
		private ImageLoadingListener loadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(final String imageUri, final View view) {
				if (view != null) {
					ProgressBar pb = (ProgressBar) view.getTag(R.id.pgb_loader_image);
					if (pb != null) {
						pb.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onLoadingFailed(final String imageUri, final View view,
					final FailReason failReason) {
				ProgressBar pb = (ProgressBar) view.getTag(R.id.pgb_loader_image);
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
				ProgressBar pb = (ProgressBar) view.getTag(R.id.pgb_loader_image);
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingCancelled(final String imageUri, final View view) {
			}
		};

		@Override
		public final int getCount() {
			return photoList == null ? 0 : photoList.size();
		}

		@Override
		public final boolean isViewFromObject(final View view, final Object object) {
			PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_photos);
			// Each time the pager matches a page to its object, that page's photo zoom is reset to
			// 1.0.
			imageView.setScale(1.0f);
			return view == object;
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position,
				final Object object) {
			container.removeView((View) object);
		}

		@Override
		public final int getItemPosition(final Object object) {
			// POSITION_NONE makes the pager rebuild every page on a data change instead of keeping
			// old views.
			return POSITION_NONE;
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			View view = View.inflate(ImagePreviewActivity.this, R.layout.album_photo_item, null);
			TextView textDescription = (TextView) view.findViewById(R.id.tv_des);
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pgb_loader_image);
			final PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_photos);
			if (allowClickFinish) {
				imageView.setOnViewTapListener(ImagePreviewActivity.this);
			}
			imageView.setVisibility(View.VISIBLE);
			ImagePreviewInfo info = photoList.get(position);

			// Alpha 100 of 255 makes the caption background semi-transparent; an empty caption is
			// made INVISIBLE, so its space in the layout stays.
			textDescription.getBackground().setAlpha(100);
			textDescription.setText(info.description);
			if (TextUtils.isEmpty(info.description)) {
				textDescription.setVisibility(View.INVISIBLE);
			} else {
				textDescription.setVisibility(View.VISIBLE);
			}

			imageView.setTag(R.id.pgb_loader_image, pb);

			// Local paths get the file scheme; the stored path stays unchanged for later pages
			String currentUrl = info.url;
			if (!TextUtils.isEmpty(currentUrl) && !currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
				currentUrl = "file://" + currentUrl;
			}
			ImageLoaderUtils.getImagerLoader(ImagePreviewActivity.this).displayImage(currentUrl,
					imageView, displayOptions, loadingListener);
			imageView.setOnLongClickListener(longClickListener);
			container.addView(view);
			return view;
		}

		private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {
				AlbumPhotoManager.savePicture(ImagePreviewActivity.this, (ImageView) view);
				// Returning false leaves the long click unconsumed after the save is requested.
				return false;
			}
		};
	}

	public final void updatePageIndicator(final int curIndex) {
		// curIndex only guards the range; the text uses the pager's current item, so the second of
		// five pages shows "2/5".
		if (photoList != null && photoList.size() > curIndex) {
			photosNumberView.setText((viewPager.getCurrentItem() + 1) + "/" + photoList.size());
		}
	}

	@Override
	public void onViewTap(final View view, final float x, final float y) {
		finish();
	}
}
