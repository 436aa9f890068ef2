/*
 * Manages the thumbnail row under the header: five image slots and a more button, sized and wired
 * once at construction, then refilled by setPhotos on every header redraw. Slots 0 to 3 show the
 * leading photos and slot 4 always shows the last one. Taps go to the listener passed in, which
 * reads the Integer tags set here.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.AlbumPhotoInfo;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册的缩略图列表类
 */
public final class AlbumPhotoGrid {
	private LinearLayout photosLayout;
	private RelativeLayout moreLayout;
	private ImageButton moreButton;
	/***相册的缩略图*/
	private ImageView[] photoViews = new ImageView[5];
	/**相册封面列表*/
	private List<AlbumPhotoInfo> photos=new ArrayList<AlbumPhotoInfo>();
	private Context context;
	private View.OnClickListener clickListener;
	
	/**
	 * 构造相册的缩略图列表
	 * @param context
	 * @param parent
	 * @param clickListener
	 */
	public AlbumPhotoGrid(Context context, View parent, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		photoViews[0] = (ImageView) parent.findViewById(R.id.header_detail_userphotos_im);
		photoViews[1] = (ImageView) parent.findViewById(R.id.header_detail_photos_im1);
		photoViews[2] = (ImageView) parent.findViewById(R.id.header_detail_photos_im2);
		photoViews[3] = (ImageView) parent.findViewById(R.id.header_detail_photos_im3);
		photoViews[4] = (ImageView) parent.findViewById(R.id.header_detail_photos_im4);
		moreLayout = (RelativeLayout) parent.findViewById(R.id.rl_more_photos);
		moreButton = (ImageButton) parent.findViewById(R.id.bt_more_photos);
		photosLayout = (LinearLayout) parent.findViewById(R.id.ll_photos);
		setupViews();
	}

	/**
	 * 设置相册缩略图的布局大小
	 */
	private void setupViews() {
		// Each slot is a square one fifth of the screen width, 216 pixels on a 1080-pixel screen;
		// the context must be an Activity for this cast.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ContextUtils.getScreenWidth((Activity) context) / 5,
				ContextUtils.getScreenWidth((Activity) context) / 5);
		
		for(int i = 0   ; i < photoViews.length - 1;i++){
			photoViews[i].setLayoutParams(params);
			// Tags start at one (1 to 4); the header controller subtracts one to get the photo
			// index.
			photoViews[i].setTag(i + 1);
			photoViews[i].requestLayout();
			photoViews[i].setOnClickListener(clickListener);
		}
		
		moreLayout.setLayoutParams(params);
		// Tag 10 marks the more button for the listener.
		moreButton.setTag(10);
		moreButton.setOnClickListener(clickListener);
	}
	
	/**
	 * 加载相册封面
	 * @param photos
	 */
	public final void setPhotos(List<AlbumPhotoInfo> photos) {
		// All slots are hidden first, so any slot not refilled below stays hidden.
		for( int i=0;i<photoViews.length;i++){
			photoViews[i].setVisibility(View.GONE);
		}
		
		if (photos.size() > 0) {
			if(photosLayout.getVisibility() != View.VISIBLE){
				photosLayout.setVisibility(View.VISIBLE);
			}
			this.photos.clear();
			this.photos = photos;
			
			// Slot 4 always shows the last photo's thumbnail, whatever the count.
			photoViews[4].setVisibility(View.VISIBLE);
			photoViews[4].setImageResource(R.drawable.btn_default_colour);
			ImageLoaderUtils.displayDetailSmallPhoto(context, photos.get(photos.size()-1)
					.getSmallPhotoUrl(), photoViews[4], imageListener, R.drawable.btn_default_colour);//load more photo icon
			// Example: with three photos, slots 0 and 1 show photos 0 and 1 and slot 4 shows photo
			// 2. With one photo only slot 4 is visible. With five, slots 0 to 3 plus slot 4 cover
			// all five.
			if(photos.size() != 1){
				for(int i = 0 ; i < photoViews.length - 1; i++){
					photoViews[i].setImageResource(R.drawable.btn_default_colour);
					if(i < photos.size() - 1){
						photoViews[i].setVisibility(View.VISIBLE);
						ImageLoaderUtils.displayDetailSmallPhoto(context, photos.get(i)
								.getSmallPhotoUrl(), photoViews[i], imageListener, R.drawable.btn_default_colour);
					}else photoViews[i].setVisibility(View.GONE);
				}
			}
		}else {
			// An empty list hides the whole row.
			photosLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏相册封面
	 * @param result
	 */
	public final void hidePhotos(boolean result){
		photosLayout.setVisibility(View.GONE);
	}
	
	/**
	 * android-universal-image-loader 第三方加载图片包，实现ImageLoadingListener
	 */
	private ImageLoadingListener imageListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	

}
