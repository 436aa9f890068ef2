/*
 * Feeds a grid of album tiles, each showing a cover image, a name and a photo count. When
 * chargeFlag is set, position 0 is an add tile and every album shifts one place to the right.
 * getItem returns null for that slot, and getView draws the add icon with blank text whenever
 * getItem gives null. Albums arrive through setList, which triggers a redraw; the list may be
 * null, in which case only the add tile, or nothing, is shown.
 */
package com.altetro.rebirth.activity.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.bean.Album;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<Album> albumList;
    /**
     * Shared display options: the default picture covers loading, failed and empty URLs, and
     * RGB_565 decoding uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder().showImageOnFail(R.drawable.layer_list_default_pic).showImageForEmptyUri(R.drawable.layer_list_default_pic).showImageOnLoading(R.drawable.layer_list_default_pic).
            bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * When true, position 0 is reserved for the add tile and all album indexes shift by one.
     */
    private boolean chargeFlag = false;

    public AlbumAdapter(Context mContext, boolean chargeFlag) {
        this.mContext = mContext;
        this.chargeFlag = chargeFlag;
    }

    public void setList(List<Album> albumList) {
        this.albumList = albumList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With chargeFlag, a null or empty list gives 1 and three albums give 4; without it, the
        // same cases give 0 and 3.
        return Utils.listIsNullOrEmpty(albumList) ? (chargeFlag ? 1 : 0) : (chargeFlag ? albumList.size() + 1 : albumList.size());
    }

    @Override
    public Object getItem(int position) {
        // Maps a grid position to an album. With chargeFlag, position 0 yields null and position 2
        // yields albumList.get(1); without it, positions map one to one. A null or empty list
        // yields null for every position.
        Album album = null;
        if (!Utils.listIsNullOrEmpty(albumList)) {
            if (position == 0) {
                if (!chargeFlag) {
                    album = albumList.get(position);
                }
            } else {
                if (chargeFlag) {
                    album = albumList.get(position - 1);
                } else {
                    album = albumList.get(position);
                }
            }
        }
        return album;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row is inflated once and reused through its tag, so the tile size is set only at
        // inflation.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_album_, null);
            holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
            holder.rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
            // Each tile is half of the screen width minus 24dp wide, and 50dp taller than it is
            // wide.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(mContext,24)) / 2, (BaseApplication.screenWidth -ContextUtils.convertDIP2PX(mContext,24)) / 2 + ContextUtils.convertDIP2PX(mContext,50));
            holder.rl_content.setLayoutParams(layoutParams);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        Album album = (Album) getItem(position);
        // Every field is rewritten on each bind, so a recycled view never keeps a previous album's
        // cover or text.
        if (album != null) {
            // Concatenating with an empty string turns albumSize into text, so an int value is not
            // taken by setText as a resource id.
            holder.tv_size.setText(album.albumSize + "");
            holder.tv_name.setText(album.name);
            ImageLoaderUtils.getImagerLoader(mContext).displayImage(album.coverPictureUrl, holder.iv_cover, options);
        } else {
            holder.iv_cover.setImageResource(R.drawable.layer_list_add);
            holder.tv_size.setText("");
            holder.tv_name.setText("");
        }
        return view;
    }

    public class ViewHolder {
        public ImageView iv_cover;
        public TextView tv_name;
        public TextView tv_size;
        public RelativeLayout rl_content;
    }
}
