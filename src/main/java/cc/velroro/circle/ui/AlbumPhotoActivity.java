/*
 * Shows the album photos passed in the launching intent as swipeable, zoomable pages, with a page
 * counter and a delete button whose visibility is decided per page. onCreate reads the start
 * index, the photo list and the caller's flags, then PhotoPagerAdapter builds each page and
 * PageChangeListener calls refreshPage as the user swipes. A confirmed delete goes to
 * AlbumPhotoManager, whose success callback removes the photo from photoList, the same list the
 * adapter reads, and forces every page to rebuild. Leaving through the back key or the back view
 * returns the possibly shortened list together with deletedFlag as the activity result.
 */
package cc.velroro.circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.photoview.PhotoView;
import cc.velroro.circle.view.photoview.PhotoViewAttacher;

import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 相册照片显示页面 支持删除 上传者, 创建者, 创始人权限控制
 */
public class AlbumPhotoActivity extends BaseActivity implements View.OnClickListener, AlbumPhotoManager.DeleteListener,
        PhotoViewAttacher.OnPhotoTapListener {
	/**
	 * Only the presence of this key matters; when it is there, refreshPage hides the delete button
	 * on every page while a user is logged in.
	 */
	private static final String EXTRA_FROM_DETAIL_ACTIVITY = "from_detail_activity";
	private ViewPager viewPager;
	private Button deleteButton;
    private TextView photoCountText;
	private Configuration configuration;
	private AlbumPhotoManager photoManager;
    private int startIndex;// 初始下标
	private int currentIndex;// 移动之后的下标
    private boolean fromDetail = false;
    /**
     * Pages whose load fails or whose URL is empty show the same placeholder drawable.
     */
    private final DisplayImageOptions displayOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
            .showImageOnFail(R.drawable.bj_user_photos_b) //
            .showImageForEmptyUri(R.drawable.bj_user_photos_b) //
            .build();
	private int deletedFlag = 0;// 删除照片后置为1，随结果返回
	private boolean canDelete = false; //用于判断是否允许删除这个照片
	/**
	 * The adapter, refreshPage and onDeleteSuccess all read or shrink this one list, and it is
	 * what goes back to the caller as the result.
	 */
	private List<AlbumPhotoInfo> photoList = new ArrayList<AlbumPhotoInfo>();
	private AlbumPhotoInfo pendingDeletePhoto; // 正在删除的照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_photo);

		configuration = new AndroidConfiguration(this);
		photoManager = new AlbumPhotoManager(this);
		photoManager.setDeleteListener(this);

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
            // The start page comes from the SET_ICON_TYPE extra; a missing key yields 0.
            this.startIndex = bundle.getInt(AlbumActivity.SET_ICON_TYPE);
			photoList = bundle.getParcelableArrayList(AlbumActivity.USER_ALBUM_PHOTO_LIST);
            fromDetail = bundle.containsKey(EXTRA_FROM_DETAIL_ACTIVITY);
			if (null != photoList) {
				// An index past the end, e.g. 5 with three photos, falls back to the first page so
				// setCurrentItem and refreshPage stay in range.
				if (photoList.size() <= this.startIndex) {
					this.startIndex = 0;
				}
			} else {
				// A missing list becomes an empty one so later size checks and the delete click
				// never see null.
				photoList = new ArrayList<AlbumPhotoInfo>();
			}
            User loginedUser = LoginUserManager.getLoginedUser(configuration);
            if (loginedUser != null) {
                String circleId = bundle.getString(AlbumPhotoManager.EXTRA_CIRCLE_ID);
                // Being the founder of the circle named in the extras grants delete rights on
                // photos uploaded by others too.
                if (ContactGroupDao.isGroupFounder(this, loginedUser.getUserId(), circleId)) {
                    canDelete = true;
                }
            }
		}

        //给currentindex初始化界面传的索引
		this.currentIndex = startIndex;

		viewPager = (ViewPager) findViewById(R.id.albumGallery);
		 deleteButton = (Button) findViewById(R.id.bt_delete);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		photoCountText = (TextView) findViewById(R.id.photos_number);

        //初始化adapter
        if (photoList != null && photoList.size() > 0) {
            // With no photos no adapter is set, so the pager stays blank and the counter is never
            // filled.
            viewPager.setAdapter(new PhotoPagerAdapter());
            viewPager.setOnPageChangeListener(new PageChangeListener());
            viewPager.setCurrentItem(this.startIndex);
            // refreshPage is called directly so the first page's button and counter are set even
            // when selecting it fires no page change, as when the start index is 0.
            refreshPage(viewPager.getCurrentItem());
        }
	}

	@Override
	public void onBackPressed() {
		// The list and flag are set as the result before the default back handling runs.
		finishWithResult();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finishWithResult();
			break;
		case R.id.bt_delete:
			// 有图片时请求删除当前图片
			if (photoList.size() > 0) {
				new Lib_DialogUtil(this, (CCMainApplication) getApplication()).showNormalDialog(getString(R.string.deletphotos),
						new Lib_DialogUtil.ConfirmCallback() {
							@Override
							public void onConfirm(boolean confirm) {
								if (confirm) {
									User user = LoginUserManager.getLoginedUser(configuration);
                                    if (user != null) {
                                        // The photo is picked at confirm time and kept in
                                        // pendingDeletePhoto, so onDeleteSuccess removes this one
                                        // even if the user swipes to another page before the
                                        // request finishes.
                                        pendingDeletePhoto = photoList.get(viewPager.getCurrentItem());
                                        // The request carries the user's id and password with the
                                        // photo id; nothing changes locally until onDeleteSuccess
                                        // is called.
                                        photoManager.deletePhotos(user.getUserId(), user.getPassword(), pendingDeletePhoto
                                                .getPhotoId());
									}

								}
							}
						});
			} else {
				// An empty list leaves nothing to delete, so the button just closes with the
				// result.
				finishWithResult();
			}
			break;
		case R.id.iv_photos_preview:
			// Closes without setting a result, unlike the back paths.
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * deletedFlag is 1 after any successful delete and 0 otherwise; the cast holds because
	 * photoList is always an ArrayList, whether from the bundle or from the fallbacks.
	 */
	private void finishWithResult() {
        Intent intent = new Intent();
		intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) photoList);
		intent.putExtra(AlbumActivity.UPDATE_ALBUM, deletedFlag);
        setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 刷新每一页
	 * 
	 * @param pageIndex
	 */
	public void refreshPage(int pageIndex) {
        // The size check skips positions beyond the list, so a stale position cannot throw.
        if (photoList != null && photoList.size() > pageIndex) {
            // 控制删除按钮
            User user = LoginUserManager.getLoginedUser(configuration);
            if (user != null) {
                // 分享时，相册无删除按钮，有上传者才有删除按钮，但群创始人可以显示
                if (!fromDetail && (TextUtils.equals(user.getUserId(), photoList.get(pageIndex).getUploadUserId()) || canDelete)) {
                    if (pageIndex == 0 && fromDetail) {
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }

            // 控制页序
            photoCountText.setText((viewPager.getCurrentItem() + 1) + "/" + photoList.size());
        }
	}

	/**
	 * Keeps currentIndex in step with the visible page and refreshes the button and counter for
	 * it; scroll callbacks are ignored.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			refreshPage(position);
            // currentIndex is the page onPhotoTap opens the preview at.
            currentIndex = position;
		}
	}
	/**
	 * 删除成功
	 */
	@Override
	public void onDeleteSuccess() {
		// Removes by object, not by index, using the photo captured when the delete was confirmed.
		photoList.remove(pendingDeletePhoto);
		deletedFlag = 1;
		// Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
		// shortened list.
		viewPager.getAdapter().notifyDataSetChanged();
		// Deleting the last photo closes the page at once; this result intent carries the list
		// and the UPDATE_ALBUM flag.
		if (photoList.size() <= 0) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) photoList);
			intent.putExtra(AlbumActivity.UPDATE_ALBUM, deletedFlag);
            setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// Otherwise the button and counter are refreshed for whichever page the pager now
			// shows.
			refreshPage(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onPhotoTap() {
        // Opens a full-screen preview of all photos, passing only each URL and description,
        // starting at the page currently viewed.
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        ArrayList<ImagePreviewActivity.ImagePreviewInfo> photos = new ArrayList<ImagePreviewActivity.ImagePreviewInfo>();
        int size = photoList.size();
        for (int i = 0; i < size; i++) {
            ImagePreviewActivity.ImagePreviewInfo info = new ImagePreviewActivity.ImagePreviewInfo();
            info.description = photoList.get(i).getDescription();
            info.url = photoList.get(i).getPhotoUrl();
            photos.add(info);
        }
        intent.putExtra("extra_photo_list", photos);
        intent.putExtra("extra_selected_index", currentIndex);
        startActivity(intent);
	}

	final class PhotoPagerAdapter extends PagerAdapter {

        /**
         * A long press saves the pressed image; returning false leaves the event unconsumed.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                AlbumPhotoManager.savePicture(AlbumPhotoActivity.this, (ImageView) v);
                return false;
            }
        };

        /**
         * Each page's progress bar travels as a tag on its PhotoView, so this one shared listener
         * can find the bar of whichever view is loading.
         */
        private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (view != null) {
                    ProgressBar pgb = (ProgressBar) view.getTag(R.id.pgb_loader_image);
                    if (pgb != null) {
                        pgb.setVisibility(View.VISIBLE);
                    }
                }
			}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ProgressBar pgb = (ProgressBar) view.getTag(R.id.pgb_loader_image);
                if (pgb != null) {
                    pgb.setVisibility(View.GONE);
                }
			}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ProgressBar pgb = (ProgressBar) view.getTag(R.id.pgb_loader_image);
                if (pgb != null) {
                    pgb.setVisibility(View.GONE);
                }
			}

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

			}
		};
        @Override
        public int getCount() {
            return photoList == null ? 0 : photoList.size();
        }

		@Override
        public boolean isViewFromObject(View view, Object o) {
            // Each call also resets that page's zoom to 1.0 as a side effect.
            PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photos);
            photoView.setScale(1.0f);
            return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which keeps
            // the pages in step with photoList after a delete.
            return POSITION_NONE;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            // Each call inflates a fresh page and destroyItem only removes it, so no page views
            // are reused.
            View preview = View.inflate(AlbumPhotoActivity.this, R.layout.album_photo_item, null);
            TextView tvDescription = (TextView) preview.findViewById(R.id.tv_des);
            TextView tvDate = (TextView) preview.findViewById(R.id.tv_date);
            ProgressBar loadingBar = (ProgressBar) preview.findViewById(R.id.pgb_loader_image);

            PhotoView photoView = (PhotoView) preview.findViewById(R.id.iv_photos);
            photoView.setOnPhotoTapListener(AlbumPhotoActivity.this);
            photoView.setVisibility(View.VISIBLE);

            AlbumPhotoInfo photo = photoList.get(position);
            // 设置时间
            if (photo.getCreateTime() <= 0) {
                tvDate.setText("");
            } else {
                tvDate.setText(DateTimeUtils.convertDateToFullDateString(new Date(photo.getCreateTime())));
            }

            // 设置描述
            if (TextUtils.isEmpty(photo.getDescription())) {
                // INVISIBLE rather than GONE keeps the description's space in the layout.
                tvDescription.setVisibility(View.INVISIBLE);
            } else {
                tvDescription.setVisibility(View.VISIBLE);
                // Alpha 100 of 255 makes the description background partly transparent.
                tvDescription.getBackground().setAlpha(100);
            }
            tvDescription.setText(photo.getDescription());

            // 设置tag
            photoView.setTag(R.id.pgb_loader_image, loadingBar);

            ImageLoaderUtils.getImagerLoader(AlbumPhotoActivity.this).displayImage(photo.getPhotoUrl(), photoView, displayOptions,
                    imageLoadingListener);
            photoView.setOnLongClickListener(longClickListener);

            container.addView(preview);
            return preview;
        }
	}

}
