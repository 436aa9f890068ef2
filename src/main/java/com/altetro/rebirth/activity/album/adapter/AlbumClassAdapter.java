/*
 * Drives a draggable grid of album items held by BaseDynamicGridAdapter. When chargeFlag is set
 * and editing is off, an add tile sits at position 0. In edit mode the add tile disappears, each
 * cell shows a selection badge taken from selectList, and the data index is stored on the badge
 * and the overlay views. Items with id 0 load as local files; other items load through the shared
 * image loader, and a URL tag lets the code skip repeat loads. reorderItems records the dragged
 * item and the target item before the base class moves them.
 */
package com.altetro.rebirth.activity.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.altetro.rebirth.view.draggrid.BaseDynamicGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumClassAdapter extends BaseDynamicGridAdapter {
    /**
     * Items shown as selected in edit mode. getView only reads this list, and getSelectList hands
     * out this same list, so changes made there appear on the next bind.
     */
    private List<AlbumInfo> selectList = new ArrayList<>();
    private boolean chargeFlag = false;//是否有权限操作
    /**
     * setEditable does not redraw, so a change of mode shows only when the grid next binds its
     * cells.
     */
    private boolean editable =false;
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder().showImageOnFail(R.drawable.chat_thumbnail_default).showImageForEmptyUri(R.drawable.chat_thumbnail_default).
            showImageOnLoading(R.drawable.chat_thumbnail_default).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Set by reorderItems to the items at the original and the new positions, as they stood before
     * the move.
     */
    public AlbumInfo clickAlbum;
    public AlbumInfo targetAlbum;
    public AlbumClassAdapter(Context context, int columnCount,boolean chargeFlag) {
        super(context, columnCount);
        this.chargeFlag=chargeFlag;
    }

    public void setList(List<AlbumInfo> albumList) {
        this.set(albumList);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        // The add tile adds one to the base count only when chargeFlag is set and editing is off.
        return (chargeFlag&&!editable) ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_album_class, null);
            holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            // Square cells a quarter of the width minus 16dp; if 16dp converts to 48 px on a 1080
            // px screen, each side is 258. The photo and the toggle overlay share the same params.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(getContext(), 16)) / 4, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(getContext(),16)) / 4);
            holder.iv_photo.setLayoutParams(layoutParams);
            holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            holder.tv_toggle = (TextView) view.findViewById(R.id.tv_toggle);
            holder.tv_toggle.setLayoutParams(layoutParams);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Position 0 is the add tile and returns early; every other position steps back one so it
        // indexes the base list, e.g. grid position 3 reads item 2.
        if (chargeFlag&&!editable) {
            if (position == 0) {
                holder.iv_photo.setImageResource(R.drawable.album_add);
                holder.iv_state.setVisibility(View.GONE);
                return view;
            } else {
                position -= 1;
            }
        }
        AlbumInfo album = (AlbumInfo) getItem(position);
        // Items with id 0 are shown through displayImageFile from their URL, with no tag check and
        // no update to the badge.
        if (album.getId()==0) {
            ImageLoaderUtils.displayImageFile(getContext(), holder.iv_photo, album.getUrl());
        } else {
            // skip reloading when the recycled view already shows this url
            if (position==0||!album.getUrl().equals((String) holder.iv_photo.getTag())) {
                ImageLoaderUtils.getImagerLoader(getContext()).displayImage(album.getUrl(), holder.iv_photo, options);
            }
            // Storing the URL lets the next bind of this view skip the load when the item has not
            // changed.
            holder.iv_photo.setTag(album.getUrl());
            if (editable) {
                // Both views carry the index into the base list; in edit mode there is no add
                // tile, so no offset applies.
                holder.tv_toggle.setTag(position);
                holder.iv_state.setTag(position);
                holder.iv_state.setImageResource(R.drawable.album_normal);
                holder.iv_state.setVisibility(View.VISIBLE);
                // contains relies on AlbumInfo equality to match selected items.
                if (selectList.contains(album)) {
                    holder.tv_toggle.setSelected(true);
                    holder.iv_state.setImageResource(R.drawable.album_selected);
                } else {
                    holder.tv_toggle.setSelected(false);
                    holder.iv_state.setImageResource(R.drawable.album_normal);
                }
            } else {
                holder.iv_state.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // These positions index getItems directly, with no offset for the add tile.
        clickAlbum = (AlbumInfo) getItems().get(originalPosition);
        targetAlbum = (AlbumInfo) getItems().get(newPosition);
        super.reorderItems(originalPosition, newPosition);
    }

    /**
     * Returns the live list rather than a copy, so callers' edits change which cells getView marks
     * as selected.
     */
    public List<AlbumInfo> getSelectList() {
        return selectList;
    }


    public void clearSelect(){
        selectList.clear();
    }

    public class ViewHolder {
        public ImageView iv_photo;
        public TextView tv_toggle;
        public ImageView iv_state;
    }
}
