/*
 * Shows album photos in a grid and keeps the image paths the user has picked in one list, kept in
 * the order they were picked. A click on a thumbnail first asks the listener through
 * isInterceptSelect whether the toggle may happen; the toggle goes ahead if there is no listener
 * or it returns true. The click then flips the path in the list and updates the state icon.
 * afterSelect is called after every click, whether or not the toggle went ahead, and also after
 * setSelectedData.
 */
package com.velroro.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.velroro.circle.util.PhotoAlbumUtils;

import com.velroro.circle.R;
import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/** 相册选择器adapter */

public class AlbumSelectorAdapter extends BaseAdapter {
	private Context mContext;
	private OnLocalPhotoSelectListener mListener;
	private final List<PhotoAlbumUtils.AlbumPhoto> mData;
	/**选中的数据**/
	private ArrayList<String> mSelectedData;
	private final LayoutInflater mInflater;

	public AlbumSelectorAdapter(Context c, List<PhotoAlbumUtils.AlbumPhoto> data) {
		this.mContext = c;
		this.mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSelectedData = new ArrayList<String>();
		this.mData = data;
	}

	/**
	 * Returns the live list rather than a copy, so any change a caller makes alters what getView
	 * marks as selected.
	 */
	public ArrayList<String> getSelectedData() {
		return mSelectedData;
	}

	/**
	 * Fills the existing list in place, so a list obtained earlier from getSelectedData stays
	 * current. It reports the count with isSelectOperation false. It does not refresh rows already
	 * on screen.
	 */
	public void setSelectedData(ArrayList<String> selectedData) {
		this.mSelectedData.clear();
		this.mSelectedData.addAll(selectedData);
		if(mListener!=null)mListener.afterSelect(mSelectedData.size(), false);
	}

	public void setAlbumSelectListener(OnLocalPhotoSelectListener listener){
		this.mListener=listener;
	}

	/**
	 * Toggles by path rather than by position, so two entries with the same path share one
	 * selected state.
	 */
	private void doSelectedData(int position) {
		String path = mData.get(position).getImagePath();
		if (!mSelectedData.contains(path)) {
			mSelectedData.add(path);
		}else{
			mSelectedData.remove(path);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final Holder holder;

		if (v == null) {
			v = mInflater.inflate(R.layout.item_photo_selector,
					null);
			holder = new Holder();
			holder.iv = (ImageView) v
					.findViewById(R.id.iv_image);
			holder.iv_state = (ImageView) v
					.findViewById(R.id.iv_state);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		// A recycled row still carries the previous row's icon, so the icon is set on every bind;
		// resource 0 clears it.
		if(mSelectedData.contains(mData.get(position).getImagePath())){
			holder.iv_state.setImageResource(R.drawable.album_photo_seleted);
		}else{
			holder.iv_state.setImageResource(0);
		}
		// Shows the placeholder first so a recycled row does not flash its old photo while the new
		// one loads.
		holder.iv.setImageResource(R.drawable.chat_thumbnail_default);
		// The click handler reads this tag to reach the state icon of its own row.
		holder.iv.setTag(holder.iv_state);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whether this click selects or deselects is decided before the toggle, and that
				// value is then passed to the listener.
				boolean isSelectOperation=true;
				if(mSelectedData.contains(mData.get(position).getImagePath()))isSelectOperation=false;
				if(mListener==null||mListener.isInterceptSelect(mSelectedData.size(), isSelectOperation)){
					doSelectedData(position);
					ImageView iv_state=(ImageView) v.getTag();
					if(isSelectOperation)iv_state.setImageResource(R.drawable.album_photo_seleted);
					else iv_state.setImageResource(0);
				}
				// This is called even when the listener refused the toggle; in that case size is
				// unchanged.
				if(mListener!=null)mListener.afterSelect(mSelectedData.size(), isSelectOperation);
			}
		});
		ImageLoaderUtils.displayImageFileWithTailor(mContext, holder.iv, mData.get(position).getImagePath());
		return v;

	}

	private static class Holder {
		public ImageView iv;
		public ImageView iv_state;
	}
	
	public static interface OnLocalPhotoSelectListener{
		public boolean isInterceptSelect(int size,boolean isSelectOperation);
		public void afterSelect(int size,boolean isSelectOperation);
	}
}
