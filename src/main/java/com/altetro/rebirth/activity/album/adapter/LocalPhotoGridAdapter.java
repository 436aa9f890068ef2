/*
 * Shows local photos in a grid and lets the user toggle each one in or out of a selection, kept as
 * a list of image paths. getView sets each cell's selected look from that list and attaches a
 * click listener that holds the cell's state icon. The listener reads the row position from the
 * image's tag, updates the list and the icon, and reports the new count. Before a photo is added,
 * the boolean callback may refuse the selection.
 */
package com.altetro.rebirth.activity.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.velroro.circle.util.PhotoAlbumUtils;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Membership is tested by path string equality, so paths passed in through setSelectList mark
	 * matching cells as selected the next time those cells are bound.
	 */
	private ArrayList<String> selectList; ///保存选中的图片路径
	private LayoutInflater inflater;
	private OnSelectItemListener onSelectItemListener;
	private List<PhotoAlbumUtils.AlbumPhoto> list;
	
	/** 选择处理监听**/
	public interface OnSelectItemListener {
	    /**
	     * 选中前回调
	     * @return true:允许选中 false:不允许选中
	     */
		boolean onSelected(int selectCount, boolean selected);
		/**
		 * Called after each toggle with the new count, and by setSelectList with the size of the
		 * new list.
		 */
		void onSelected(int count);
	}
	
	public LocalPhotoGridAdapter(Context context, List<PhotoAlbumUtils.AlbumPhoto> list) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectList = new ArrayList<String>();
		this.list = list;
	}
	
	/**
	 * The given list is kept by reference, so later clicks change the caller's list. No
	 * notifyDataSetChanged is called, so visible cells keep their old look until they are bound
	 * again.
	 */
	public void setSelectList(ArrayList<String> selectList) {
		this.selectList = selectList;
		if (onSelectItemListener != null) {
			onSelectItemListener.onSelected(this.selectList.size());
		}
	}
	
	public ArrayList<String> getSelectList() {
		return selectList;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero cells, so getView, which indexes list directly, is never
		// reached without data.
		return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override  
    public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_photo_selector, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_image.setImageResource(R.drawable.chat_thumbnail_default);
		// Views are recycled across rows, so the current position is stored on the image for the
		// click listener to read back.
		holder.iv_image.setTag(position);
		// Selection is kept both in selectList and in the ImageView's selected flag. The click
		// handler reads the flag, so it must be reset on every bind.
		if (selectList.contains(list.get(position).getImagePath())) {
			holder.iv_image.setSelected(true);
			holder.iv_state.setImageResource(R.drawable.album_photo_seleted);
		} else {
			holder.iv_image.setSelected(false);
			holder.iv_state.setImageResource(0);
		}
		ImageLoaderUtils.displayImageFileWithTailor(context, holder.iv_image, list.get(position).getImagePath());
		// A new listener is attached on every bind, tied to this holder's state icon.
		holder.iv_image.setOnClickListener(new ToggleClickListener(holder.iv_state));
        return convertView;  
    }
	
	private class ToggleClickListener implements View.OnClickListener {
		ImageView iv_state;
		
		public ToggleClickListener(ImageView iv_state) {
			this.iv_state = iv_state;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				ImageView iv_image = (ImageView) v;
				// The tag holds the position from the most recent bind of this view.
				int position = (Integer) iv_image.getTag();
				if (iv_image.isSelected()) {
					iv_image.setSelected(false);
					selectList.remove(((PhotoAlbumUtils.AlbumPhoto)getItem(position)).getImagePath());
					iv_state.setImageResource(0);
					if (onSelectItemListener != null) {
						onSelectItemListener.onSelected(selectList.size());
					}
				} else {
					// With no listener set, there is no limit on selections. Otherwise the
					// callback gets the count before adding: with 9 already selected it receives
					// 9, and false leaves the cell unchanged.
					if (onSelectItemListener == null || onSelectItemListener.onSelected(selectList.size(), true)) {
						iv_image.setSelected(true);
						selectList.add(((PhotoAlbumUtils.AlbumPhoto)getItem(position)).getImagePath());
						iv_state.setImageResource(R.drawable.album_selected);
						if (onSelectItemListener != null) {
							onSelectItemListener.onSelected(selectList.size());
						}
					}
				}
			}
		}
	}
	
	public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
		this.onSelectItemListener = onSelectItemListener;
	}

	public class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_state;
	}

}
