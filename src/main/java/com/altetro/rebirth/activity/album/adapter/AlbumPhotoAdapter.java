/*
 * Drives a four-column draggable photo grid over BaseDynamicGridAdapter. When chargeFlag is set
 * and editing is off, position 0 is an add tile, pending uploads from selectPhotoList follow, and
 * the album photos come last. In edit mode only the photos appear, each with a selection badge
 * from selectList. Pending items load from local files dimmed, with a failure badge when their
 * state is -1, while photos load their small URL through the image loader. reorderItems records
 * the dragged item and the target item before the base class moves them.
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

public class AlbumPhotoAdapter extends BaseDynamicGridAdapter {
    /**
     * Photos shown as selected in edit mode; getSelectList returns this same list and clearSelect
     * empties it.
     */
    private List<AlbumInfo> selectList = new ArrayList<>();
    /**
     * Pending uploads kept by reference from setSelectPhotoList; they appear only when chargeFlag
     * is set and editing is off.
     */
    private List<AlbumInfo> selectPhotoList = new ArrayList<>();
    private boolean chargeFlag = false;//是否有权限操作
    private boolean editable =false;
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder().showImageOnFail(R.drawable.chat_thumbnail_default).showImageForEmptyUri(R.drawable.chat_thumbnail_default).
            showImageOnLoading(R.drawable.chat_thumbnail_default).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    public AlbumInfo clickAlbum;
    public AlbumInfo targetAlbum;
    public AlbumPhotoAdapter(Context context, int columnCount,boolean chargeFlag) {
        super(context, columnCount);
        this.chargeFlag=chargeFlag;
    }

    public void setList(List<AlbumInfo> albumList) {
        this.set(albumList);
    }
    /**
     * Keeps the caller's list without a redraw, so edits to it show up the next time the grid asks
     * for its count and views.
     */
    public void setSelectPhotoList(List<AlbumInfo> selectPhotoList) {
        this.selectPhotoList = selectPhotoList;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        // One add tile plus the pending uploads, only outside edit mode: 2 pending and 5 photos
        // give 8.
        return (chargeFlag&&!editable) ? super.getCount() +selectPhotoList.size()+1: super.getCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_album_class, null);
            holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            // Square cells a quarter of the width minus 16dp, shared by the photo and the toggle
            // overlay.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(getContext(), 16)) / 4, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(getContext(),16)) / 4);
            holder.iv_photo.setLayoutParams(layoutParams);
            holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            holder.tv_toggle = (TextView) view.findViewById(R.id.tv_toggle);
            holder.tv_toggle.setLayoutParams(layoutParams);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The add tile is drawn first and returns early; every later position steps back one.
        if (chargeFlag&&!editable) {
            if (position == 0) {
                holder.iv_photo.setImageResource(R.drawable.album_add);
                holder.iv_state.setVisibility(View.GONE);
                return view;
            } else {
                position -= 1;
            }
        }
        // pending uploads come first, followed by the album's photos
        if (editable || position>=selectPhotoList.size()) {
            // Trace with 2 pending and 5 photos: grid position 2 becomes 1 and shows
            // selectPhotoList.get(1); grid position 4 becomes 3, then 3 - 2 = 1, so base item 1.
            // In edit mode the position is used as it is.
            if (!editable) {
                position=position-selectPhotoList.size();
            }
            AlbumInfo album = (AlbumInfo) getItem(position);
            // The load is skipped only in edit mode, for positions after the first, when the tag
            // already holds this photo's full URL.
            if (!editable || position == 0 || !album.getUrl().equals((String) holder.iv_photo.getTag())) {
                ImageLoaderUtils.getImagerLoader(getContext()).displayImage(album.getSmallUrl(), holder.iv_photo, options);
            }
            // Full opacity resets cells recycled from a dimmed pending item.
            holder.iv_photo.setAlpha(255);
            holder.iv_photo.setTag(album.getUrl());
            if (editable) {
                // Both views keep the index into the base list, which in edit mode equals the grid
                // position.
                holder.tv_toggle.setTag(position);
                holder.iv_state.setTag(position);
                holder.iv_state.setImageResource(R.drawable.album_normal);
                holder.iv_state.setVisibility(View.VISIBLE);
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
        }else {
            // Pending files are drawn at alpha 100 out of 255.
            ImageLoaderUtils.displayImageFile(getContext(), holder.iv_photo,selectPhotoList.get(position).getUrl());
            holder.iv_photo.setAlpha(100);
            // State -1 shows upload_fail; any other state hides the badge.
            if (selectPhotoList.get(position).getState()==-1) {
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_state.setImageResource(R.drawable.upload_fail);
            }else {
                holder.iv_state.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // These positions index getItems directly, with no offset for the add tile or the pending
        // uploads.
        clickAlbum = (AlbumInfo) getItems().get(originalPosition);
        targetAlbum = (AlbumInfo) getItems().get(newPosition);
        super.reorderItems(originalPosition, newPosition);
    }

    /**
     * Returns the live selection list, so changes made through it show on the next bind.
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
