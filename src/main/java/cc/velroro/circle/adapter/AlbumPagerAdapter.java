/*
 * Feeds a looping photo carousel, showing each photo in a recycled row and loading its image
 * asynchronously through ImageLoaderUtils. getView stores the row's progress bar and main layout
 * as keyed tags on the photo view before starting the load. The two shared listener fields read
 * those tags back to drive the progress bar and clear the placeholder background. With more than
 * one photo the count is effectively unbounded and positions wrap onto the list, so paging has no
 * end in either direction.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.AlbumPhotoInfo;

import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

/**
 * 轮播适配器
 * 
 */
public final class AlbumPagerAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumPhotoInfo> photos;

    private OnClickListener clickListener;

    /**
     * Shared by every row. It finds the row's progress bar through the R.id.pb tag on the view
     * being loaded, and leaves a view without that tag untouched.
     */
    private ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

            if (view != null) {
                ProgressBar loadingProgress = (ProgressBar) view.getTag(R.id.pb);

                if (loadingProgress != null) {
                    loadingProgress.setMax(total);
                    loadingProgress.setProgress(current);
                }
            }

        }
    };

    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

            if (view != null) {

                // If this tag was never set the call below throws; the catch prints the exception
                // and lets the load carry on.
                RelativeLayout loadingMainLayout = (RelativeLayout) view.getTag(R.id.rl_main);

                try {
                    loadingMainLayout.setBackgroundResource(R.drawable.btn_default_colour);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            // On failure only the progress bar is hidden, and the placeholder background stays in
            // place.
            if (view != null) {
                ProgressBar loadingProgress = (ProgressBar) view.getTag(R.id.pb);

                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (view != null) {

                ProgressBar loadingProgress = (ProgressBar) view.getTag(R.id.pb);

                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }

                // The placeholder background is cleared only when a URI was given, so an empty URI
                // keeps the default colour.
                if (!TextUtils.isEmpty(imageUri)) {

                    RelativeLayout loadingMainLayout = (RelativeLayout) view.getTag(R.id.rl_main);

                    if (loadingMainLayout != null) {
                        loadingMainLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }

                }

            }

        }

        // Cancellation changes nothing, so the progress bar and background stay as they were.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public AlbumPagerAdapter(Context context, List<AlbumPhotoInfo> photos, OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.photos = photos;

    }

    @Override
    public int getCount() {

        // A null or empty list yields no pages and one photo yields a single page. Two or more
        // report Integer.MAX_VALUE so paging never reaches an end.
        if (photos == null || photos.isEmpty()) {
            return 0;
        }

        return photos.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CarouselViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_carousel, null);

            holder = new CarouselViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_detail);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
            holder.defaultImage = (ImageView) convertView.findViewById(R.id.iv_default);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rl_main);
            convertView.setTag(holder);
        }
        else {
            holder = (CarouselViewHolder) convertView.getTag();
        }

        // Positions wrap with modulo: with 3 photos, position 7 gives index 7 % 3 = 1, the second
        // photo.
        AlbumPhotoInfo photo = photos.get(position % photos.size());

        // The unkeyed tag holds the 1-based photo index (2 in the example above) for the click
        // listener. Keyed tags are stored separately, so the setTag calls below do not replace it.
        holder.photo.setTag(position % photos.size() + 1);
        holder.photo.setOnClickListener(clickListener);

        // 为ImageLoading组件设置相关tag
        holder.photo.setTag(R.id.iv_default, holder.defaultImage);
        // These keyed tags must be set before the load starts, because the listeners look them up
        // on this view as soon as loading begins.
        holder.photo.setTag(R.id.rl_main, holder.mainLayout);
        holder.photo.setTag(R.id.pb, holder.progressBar);

        ImageLoaderUtils.displayCarouselPhoto(context, photo.getPhotoUrl(), holder.photo, loadingListener,
                progressListener);

        // 先显示详情面板，没有详情时再隐藏
        holder.detailLayout.setVisibility(View.VISIBLE);

        String detailString = photo.getDescription();

        // A recycled row keeps its old text, but the layout is hidden whenever the description is
        // null or empty, so stale text never shows.
        if (detailString != null && !TextUtils.isEmpty(detailString)) {
            holder.detailText.setText(detailString);
        }
        else {
            holder.detailLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views on the convert view's tag so recycled rows skip findViewById.
     */
    private final static class CarouselViewHolder {

        /** 照片 */
        public ImageView photo;

        /** 详情文本 */
        public TextView detailText;

        /** 详情所处的layout */
        public RelativeLayout detailLayout;

        /** 载入进度条 */
        public ProgressBar progressBar;

        /** 默认图片 */
        public ImageView defaultImage;

        /** 加载默认图片时，背景色所处的layout */
        public RelativeLayout mainLayout;
    }
}
