/*
 * Fills a grid with the small avatars of the users who lauded a message, and shows a default icon
 * when an avatar URL is empty. Cells are made square by measuring the width of the first laid-out
 * cell and sharing that size with later cells through PARAMS_COLUMNS. Tapping an avatar reads the
 * row index stored in the view's tag. It then passes a one-entry map from that user's id to name
 * to the ReplySpanCallBack.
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

import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.ui.R;
import com.velroro.utils.AppContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.SpannableStringUtil;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class LaudIconGridAdapter extends BaseAdapter {
	private ArrayList<LaudDetailInfo> dataList;
	private Context context;
	/**
	 * Once one cell is measured the size is shared by every cell of this adapter. Each adapter
	 * instance measures its own grid.
	 */
	private ViewGroup.LayoutParams PARAMS_COLUMNS;
	private SpannableStringUtil.ReplySpanCallBack replySpanCallBack;

	public LaudIconGridAdapter(Context context, ArrayList<LaudDetailInfo> dataList,
			SpannableStringUtil.ReplySpanCallBack replySpanCallBack) {
		super();
		this.context = context;
		this.replySpanCallBack = replySpanCallBack;
		setData(dataList);
	}

	/**
	 * Replaces the backing list and redraws at once; getCount reads its size, so it must not be
	 * null.
	 */
	public void setData(ArrayList<LaudDetailInfo> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; getView and the click listener read dataList directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_laud_grid, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.iv_item_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared click listener reads this position tag, so it is reset on every bind of a
		// recycled cell.
		holder.imgView.setTag(position);

		setItemHeightWidth(holder.imgView);

		String iconUrl = dataList.get(position).getLaudSmallIconURL();
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoaderUtils.displayNormalImage(context, iconUrl, holder.imgView);
		} else {
			holder.imgView.setImageResource(R.drawable.default_icon);
		}
		AppContextUtils.setImageViewOnLongClickBg(holder.imgView);
		holder.imgView.setOnClickListener(imgViewOnClick);
		return convertView;
	}

	/**
	 * One listener serves all cells and takes the position from the tag rather than a captured
	 * variable; fast repeated taps are ignored, and a tap does nothing when no callback is set.
	 */
	View.OnClickListener imgViewOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!UICommonUtil.isFastClick()) {
				int position=(Integer) v.getTag();
				String userid = dataList.get(position).getLaudUserID();
				String name = dataList.get(position).getLaudName();
				Map<String, String> urlMap = new HashMap<String, String>();
				urlMap.put(userid, name);
				if (replySpanCallBack != null)
					replySpanCallBack.onSpanClick(urlMap, 0, null);
			}
		}
	};

	final class ViewHolder {
		ImageView imgView;
	}

	/***
	 * 设置条目正方形易高度
	 * 
	 * @param view
	 */
	public void setItemHeightWidth(final View view) {
		// After measurement, each cell simply takes the shared params; the identity check skips
		// the call when the cell already has them.
		if (PARAMS_COLUMNS != null) {
			if (view.getLayoutParams() == PARAMS_COLUMNS)
				return;
			view.setLayoutParams(PARAMS_COLUMNS);
		} else {
			// Before measurement, each bound cell gets its own one-shot layout listener; the first
			// to fire fills PARAMS_COLUMNS and the later ones reuse it.
			final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// 布局完成后取得宽度，监听只执行一次
					if (android.os.Build.VERSION.SDK_INT < 16) {
						// The removal method was renamed in API 16, so older devices call the
						// deprecated name.
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (PARAMS_COLUMNS == null) {
						// Reuses this cell's own LayoutParams object with its height set equal to
						// its measured width; a cell 120 px wide becomes 120 by 120.
						PARAMS_COLUMNS = view.getLayoutParams();
						PARAMS_COLUMNS.width = view.getWidth();
						PARAMS_COLUMNS.height = PARAMS_COLUMNS.width;
					}
					view.setLayoutParams(PARAMS_COLUMNS);
				}
			});
		}
	}

}
