/*
 * Shows chosen local image paths as a grid of thumbnails, followed by an add tile while fewer than
 * nine are chosen. setList copies the paths and appends a sentinel string. getView turns that
 * sentinel into the add tile and every other entry into a file thumbnail. Taps go to the
 * registered listeners: the add tile reports a request for another photo, and a thumbnail reports
 * its own file path.
 */
package com.velroro.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velroro.circle.ui.R;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private ImageView mImageView;
	private OnShowPhotoClickListener showPhotoClickListener;
	private OnAddPhotoClickListener addPhotoClickListener;
	private int defaultImg;
	LayoutInflater layoutInflater;
	/**
	 * Sentinel stored as the last list entry to mark the add tile.
	 */
	private String addPhoto = "add_photo";

	public PhotoGridViewAdapter(Context context, List<String> list, int defaultImg) {
		super();
		this.context = context;
		setList(list);
		this.defaultImg = defaultImg;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the paths, so later changes to the caller's list do not reach the grid. Three paths
	 * give four cells with the add tile last, while nine paths give nine cells and no add tile.
	 * The caller still has to call notifyDataSetChanged.
	 */
	public void setList(List<String> list) {
		this.list = new ArrayList<String>();
		for (String string : list) {
			this.list.add(string);
		}
		if (list.size() < 9) {
			this.list.add(addPhoto);
		}
	}

	public void setShowPhotoClickListener(OnShowPhotoClickListener showPhotoClickListener) {
		this.showPhotoClickListener = showPhotoClickListener;
	}

	public void setAddPhotoClickListener(OnAddPhotoClickListener addPhotoClickListener) {
		this.addPhotoClickListener = addPhotoClickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convtView, ViewGroup parent) {
		// Each call inflates a fresh view and ignores convtView, so no state carries over between
		// positions.
		final View view = layoutInflater.inflate(R.layout.item_add_image_view, null);
		mImageView = (ImageView) view.findViewById(R.id.iv_img);
		// 如果是最后一个，显示加载图片
		if (position == list.size() - 1 && list.size() < 10 && list.get(position).equals(addPhoto)) {
			mImageView.setOnClickListener(addOnClickListener);
			mImageView.setImageResource(defaultImg);
		} else {
			mImageView.setTag(list.get(position));
			mImageView.setOnClickListener(showOnClickListener);
			ImageLoaderUtils.displaySmalllImage(context, mImageView, "file://" + list.get(position), 0);
		}

		return view;
	}

	private View.OnClickListener addOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The add tile reacts only when a listener is set and the grid has fewer than ten
			// cells.
			if (!UICommonUtil.isFastClick() && addPhotoClickListener != null && list.size() < 10) {
				addPhotoClickListener.onAddPhotoClick();
			}
		}
	};
	private View.OnClickListener showOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!UICommonUtil.isFastClick()) {
				String filePath = (String) v.getTag();
				if (showPhotoClickListener != null) {
					showPhotoClickListener.onShowPhotoClick(filePath);
				}
			}
		}
	};

	public interface OnAddPhotoClickListener {
		public void onAddPhotoClick();
	}

	public interface OnShowPhotoClickListener {
		public void onShowPhotoClick(String filePath);
	}

	public interface OnDeletePhotoClickListener {
		public void onDeletePhotoClick(String filePath);
	}

}
