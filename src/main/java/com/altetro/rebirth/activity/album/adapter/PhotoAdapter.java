/*
 * Binds a list of AlbumInfo items to a grid of square thumbnails, each loaded from the item's
 * small URL with Universal Image Loader. setList swaps the backing list and refreshes the grid.
 * getView sizes a cell only when it is first inflated, and after that only loads the image.
 */
package com.altetro.rebirth.activity.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.AlbumInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private List<AlbumInfo> photoList;
	private Context mContext;
	private DisplayImageOptions options;

	public PhotoAdapter(Context mContext) {
		super();
		// One option set is shared by every cell. The default thumbnail shows while loading, on
		// failure and for an empty URI. RGB_565 stores two bytes per pixel, and EXACTLY scales the
		// decoded image to the target view size.
		options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
				.showImageOnFail(R.drawable.chat_thumbnail_default)
				.showImageForEmptyUri(R.drawable.chat_thumbnail_default)
				.showImageOnLoading(R.drawable.chat_thumbnail_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		this.mContext = mContext;
	}
	
	public void setList(List<AlbumInfo> photoList) {
		// Null is allowed here; getCount then reports 0 cells.
		this.photoList = photoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Utils.listIsNullOrEmpty(photoList) ? 0 : photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return Utils.listIsNullOrEmpty(photoList) ? null : photoList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_album_class, null);
			holder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			// Width and height are equal: a third of the screen width minus 20dp. For example, a
			// 1080px screen at density 3 gives (1080 - 60) / 3 = 340px. Recycled cells keep this
			// size.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(BaseApplication.screenWidth - ContextUtils.convertDIP2PX(
							mContext, 20)) / 3,
					(BaseApplication.screenWidth - ContextUtils.convertDIP2PX(
							mContext, 20)) / 3);
			holder.iv_photo.setLayoutParams(layoutParams);

			holder.iv_state = (ImageView) convertView
					.findViewById(R.id.iv_state);
			holder.tv_toggle = (TextView) convertView
					.findViewById(R.id.tv_toggle);
			// The toggle text reuses the same params object, so it covers exactly the photo's
			// area.
			holder.tv_toggle.setLayoutParams(layoutParams);
			// In this grid the state icon stays hidden.
			holder.iv_state.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumInfo albumInfo = (AlbumInfo) getItem(position);
		// getItem returns null only for a null or empty list. In that case the cell keeps whatever
		// image it already had.
		if (albumInfo != null)
			ImageLoaderUtils.getImagerLoader(mContext).displayImage(albumInfo.getSmallUrl(),
					holder.iv_photo, options);
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_photo;
		public ImageView iv_state;
		public TextView tv_toggle;
	}
}
