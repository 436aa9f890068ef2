/*
 * Drives a three-column draggable photo grid over BaseDynamicGridAdapter. When chargeFlag is set
 * and editing is off, pending uploads from selectPhotoList come ahead of the album photos. Pending
 * items load from local files at reduced opacity, with a failure badge when their state is -1;
 * album photos load their small URL through the image loader at full opacity. In edit mode pending
 * items are left out, each photo gets a selection badge from selectList, and the data index is
 * stored on the badge and the overlay views. reorderItems records the two items involved before
 * the base class moves them.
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

public class AlbumPhoto2Adapter extends BaseDynamicGridAdapter {
    /**
     * Photos shown as selected in edit mode; getSelectList returns this same list and clearSelect
     * empties it.
     */
    private List<AlbumInfo> selectList = new ArrayList<>();
    /**
     * Pending uploads drawn before the photos; setSelectPhotoList replaces this list by reference.
     */
    private List<AlbumInfo> selectPhotoList = new ArrayList<>();
    private boolean chargeFlag = false;//是否有权限操作
    private boolean editable =false;
    private DisplayImageOptions options = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder().showImageOnFail(R.drawable.chat_thumbnail_default).showImageForEmptyUri(R.drawable.chat_thumbnail_default).
            showImageOnLoading(R.drawable.chat_thumbnail_default).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    public AlbumInfo clickAlbum;
    public AlbumInfo targetAlbum;
    public AlbumPhoto2Adapter(Context context, int columnCount,boolean chargeFlag) {
        super(context, columnCount);
        this.chargeFlag=chargeFlag;
    }

    public void setList(List<AlbumInfo> albumList) {
        this.set(albumList);
    }
    /**
     * Stores the caller's list itself without redrawing, so later changes to it appear on the next
     * getCount and getView.
     */
    public void setSelectPhotoList(List<AlbumInfo> selectPhotoList) {
        this.selectPhotoList = selectPhotoList;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        // Pending uploads are counted only when chargeFlag is set and editing is off: 2 pending
        // plus 5 photos gives 7.
        return (chargeFlag&&!editable) ? super.getCount() +selectPhotoList.size(): super.getCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_album_class, null);
            holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            // Square cells a third of the width minus 20dp, shared by the photo and the toggle
            // overlay.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((BaseApplication.screenWidth - ContextUtils.convertDIP2PX(getContext(), 20)) / 3, (BaseApplication.screenWidth - ContextUtils.convertDIP2PX(getContext(),20)) / 3);
            holder.iv_photo.setLayoutParams(layoutParams);
            holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            holder.tv_toggle = (TextView) view.findViewById(R.id.tv_toggle);
            holder.tv_toggle.setLayoutParams(layoutParams);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // pending uploads come first, followed by the album's photos
        int pendingCount = (chargeFlag&&!editable) ? selectPhotoList.size() : 0;
        // With 2 pending and 5 photos, position 1 shows selectPhotoList.get(1) and position 3
        // becomes base item 1. In edit mode pendingCount is 0, so every position goes to the base
        // list.
        if (position>=pendingCount) {
            position=position-pendingCount;
            AlbumInfo album = (AlbumInfo) getItem(position);
            // Outside edit mode the small image is always requested. In edit mode the load is
            // skipped when the tag already holds this photo's full URL, since the tag is compared
            // with getUrl while the load uses getSmallUrl.
            if (!editable || !album.getUrl().equals((String) holder.iv_photo.getTag())) {
                ImageLoaderUtils.getImagerLoader(getContext()).displayImage(album.getSmallUrl(), holder.iv_photo, options);
            }
            // Full opacity undoes the dimming a recycled pending cell may carry; setAlpha(int)
            // takes values from 0 to 255.
            holder.iv_photo.setAlpha(255);
            holder.iv_photo.setTag(album.getUrl());
            if (editable) {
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
            // Pending items show their local file at alpha 100 out of 255, about 39% opacity.
            ImageLoaderUtils.displayImageFile(getContext(), holder.iv_photo,selectPhotoList.get(position).getUrl());
            holder.iv_photo.setAlpha(100);
            // State -1 shows the upload_fail badge; any other state hides it.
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
        // These positions index getItems directly, with no offset for pending uploads.
        clickAlbum = (AlbumInfo) getItems().get(originalPosition);
        targetAlbum = (AlbumInfo) getItems().get(newPosition);
        super.reorderItems(originalPosition, newPosition);
    }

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
