/*
 * Shows one image, whose URL comes from the launching intent's "url" extra, in a zoomable view
 * with a progress bar while it loads. A tap on the view closes the page, and a long press saves
 * the picture.
 */
package cc.velroro.circle.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cc.velroro.circle.R;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.view.photoview.PhotoView;
import cc.velroro.circle.view.photoview.PhotoViewAttacher;

import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AlbumShowPhotosActivity extends BaseActivity {

	private ImageView photoView;
	private DisplayImageOptions displayOptions;
	ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_showphotos_activity);

        // The same placeholder stands in while loading, on failure and for an empty URL.
        displayOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
                .showImageOnFail(R.drawable.bj_user_photos_b) //
                .showImageForEmptyUri(R.drawable.bj_user_photos_b) //
                .showImageOnLoading(R.drawable.bj_user_photos_b) //
                .build();

        photoView = (ImageView) findViewById(R.id.contact_showphotos);
        ((PhotoView) photoView).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlbumPhotoManager.savePicture(AlbumShowPhotosActivity.this, (ImageView) v);
                return true;
            }
        });
        ((PhotoView) photoView).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        // The bar is a field so the anonymous loading listener below can reach it.
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        Bundle extras = getIntent().getExtras();
        String imageURL = extras.getString("url");
        // Each end state (failure, completion or cancel) hides the bar that onLoadingStarted
        // showed.
        ImageLoaderUtils.getImagerLoader(this).displayImage(imageURL, photoView, displayOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingBar.setVisibility(View.GONE);
			}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
                loadingBar.setVisibility(View.GONE);
            }
		});
	}

}
