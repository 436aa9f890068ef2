/*
 * Fills a grid with local image files given as path strings, one square cell per path. Each cell
 * is inflated once and its views are kept in a holder on the view's tag. Later rebinds only load
 * the path for the new position into the kept image view.
 */
package cc.velroro.circle.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.velroro.circle.R;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 相册
 * @desc 显示图片文件
 */
public final class AlbumGridAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	/** 屏幕宽度 */
	private final int screenWidth;
	/** 相册集合 */
	private List<String> items;

	/**
	 * items may be null; getCount then reports 0, so the grid stays empty.
	 */
	public AlbumGridAdapter(Activity activity, List<String> items) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.screenWidth = ContextUtils.getScreenWidth(activity);
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			convertView = inflater.inflate(R.layout.item_album, null);
			holder.albumImage = (ImageView) convertView.findViewById(R.id.album_iv);
			holder.stateImage = (ImageView) convertView.findViewById(R.id.iv_state);

			// The state icon is hidden once, when the cell is created, and nothing here shows it
			// again, so recycled cells keep it hidden.
			holder.stateImage.setVisibility(View.GONE);

			// Four square cells per row after holding back 160 px; on a 1080 px screen each side
			// is (1080 - 160) / 4 = 230 px.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(screenWidth - 40 * 4) / 4, (screenWidth - 40 * 4) / 4);
			holder.albumImage.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		ImageLoaderUtils.displayImageFileWithTailor(activity, holder.albumImage, items.get(position));
		return convertView;
	}

	private static final class AlbumViewHolder {
		public ImageView albumImage;
		public ImageView stateImage;

		private AlbumViewHolder() {
		}
	}

}
