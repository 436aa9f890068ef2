/*
 * Lays out a post's pictures in a grid of square cells. When there are exactly four pictures, a
 * blank cell is added at position 2, so the pictures fill cells 0, 1, 3 and 4. The cell size is
 * measured once, from the width of the first cell that is laid out. That size is stored in static
 * layout params shared by every instance and reused for all later cells. A click reports the
 * picture's data index, not the cell position, through the view tag.
 */
package com.velroro.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.ui.R;
import com.velroro.utils.AppContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;

/**
 * 朋友圈图片需要动态设置宽高，在item_circle_grid中设置的宽高不在具备普遍适应性。
 */
@SuppressLint("NewApi")
public class CircleGridAdapter extends BaseAdapter {
	/**列数参数，为适应GridItem的宽高，单独设置*/
	private static ViewGroup.LayoutParams PARAMS_COLUMNS=null;
	private Context context;
	private ArrayList<MediaInfo> dataList;
	//判断只有四张图片了
	private boolean isFourPic = false;
	private OnImgClickListener imgClickListener;

	public CircleGridAdapter(Context context, ArrayList<MediaInfo> dataList,
			OnImgClickListener imgClickListener) {
		this.context = context;
		this.imgClickListener = imgClickListener;
		setData(dataList);
	}

	/**
	 * The four-picture flag is worked out again on every call, so the blank cell comes and goes
	 * with the data.
	 */
	public void setData(ArrayList<MediaInfo> dataList) {
		if (dataList != null && dataList.size() == 4) {
			isFourPic = true;
		} else {
			isFourPic = false;
		}
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// With four pictures there are 5 cells: four pictures and one blank.
		return isFourPic ? dataList.size() + 1 : dataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_circle_grid, null);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.iv_item_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cell is sized before its content so that recycled and new cells match.
		setItemHeightWidth(holder.imgView);
		// 调整位置
		if (isFourPic && pos > 1) {
			// The blank cell's click listener is removed so that a recycled view cannot report a
			// stale index.
			if (pos == 2) {
				holder.imgView.setImageDrawable(null);
				holder.imgView.setOnClickListener(null);
				return convertView;
			} else {
				// Shifts later cells back past the blank cell: cell 3 shows item 2 and cell 4
				// shows item 3.
				pos--;
			}
		}
		// The tag holds the data index, taken after the empty cell is skipped; with four pictures
		// a click on cell 3 reports 2, the item it shows.
		holder.imgView.setTag(Integer.valueOf(pos));
		String url = "";
		if (dataList.get(pos).getStatus() == 0) {
			// 服务器数据
			url = dataList.get(pos).getMediaSmallURL();
			if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
		} else {
			// 本地缓存数据
			url = dataList.get(pos).getMediaURL();
			if (!TextUtils.isEmpty(url) && !url.startsWith("file://")) {
				url = "file://" + url;
			}
		}
		// When no URL is left, no image load is started.
		if (!TextUtils.isEmpty(url)) {
			ImageLoaderUtils.displaySmalllImage(context, holder.imgView, url, 0);
		}
		AppContextUtils.setImageViewOnLongClickBg(holder.imgView);
		// One listener is shared by all cells; each cell's own tag tells it which picture was
		// clicked.
		holder.imgView.setOnClickListener(imgViewOnClick);
		return convertView;
	}

	final class ViewHolder {
		ImageView imgView;
	}

	// 图片点击事件
	View.OnClickListener imgViewOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Repeated clicks that come too fast are dropped by the fast-click check.
			if (!UICommonUtil.isFastClick()) {
				int pos = (Integer) v.getTag();
				if (imgClickListener != null) {
					imgClickListener.OnImgClick(dataList, pos);
				}
			}
		}
	};

	public static interface OnImgClickListener {

		/**
		 * Receives the whole list and the data index of the picture that was clicked.
		 */
		public void OnImgClick(ArrayList<MediaInfo> dataList, int i);

	}

	/**
	 * 设置单个网格具体的高度和宽度
	 */
	public void setItemHeightWidth(final View view) {
		// Once the size is known, every cell in every instance reuses the same params object.
		if (PARAMS_COLUMNS != null) {
			if (view.getLayoutParams() != PARAMS_COLUMNS) {
				view.setLayoutParams(PARAMS_COLUMNS);
			}
		} else {
			// Before layout the cell's width is not yet known, so sizing waits for the first
			// global layout pass.
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The name of the removal method changed at API 16. Removing the listener
					// makes it run only once for this view.
					if (Build.VERSION.SDK_INT < 16) {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Several cells may be waiting at the same time, so only the first one to
					// finish layout sets the size.
					if(PARAMS_COLUMNS==null){
						// Takes this view's own params object and changes it; a cell 200 px wide
						// gives 200 by 200 for all cells.
						PARAMS_COLUMNS=view.getLayoutParams();
						PARAMS_COLUMNS.width=view.getWidth();
						PARAMS_COLUMNS.height=PARAMS_COLUMNS.width;
					}
					view.setLayoutParams(PARAMS_COLUMNS);
				}
			});
		}
	}
}
