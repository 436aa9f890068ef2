/*
 * Binds a ListView timeline of one user's messages, where each row shows a date marker, an
 * optional location, the message text and up to four photo thumbnails. The message list and a
 * parallel per-message media list come in through the constructor or the setters.
 * setMsgDetailInfos also caches each message's short date string and location, so getView can
 * compare a row with the one before it and hide repeated dates or locations. A row tap passes the
 * clicked position to OnItemClickListener. That method asks the hosting SystemBaseFragment to open
 * a photo detail page when the message has media, and a message detail page otherwise.
 */
package com.velroro.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.SystemBaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.UICommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndividualAlbumAdapter extends BaseAdapter {

	/**
	 * Source rows read by getCount and getItem; after setMsgDetailInfos, index i of the two caches
	 * below describes element i of this list.
	 */
	private List<MsgDetailInfo> msgDetailInfos;
	/**
	 * Media for each row, indexed by the same position as msgDetailInfos; getView reads it
	 * whenever it is non-empty, so a non-empty list needs an entry for every row.
	 */
	private List<List<MediaInfo>> mediaInfoList;
	private Context context;
	/**
	 * Host fragment, used for the Activity that inflates rows and supplies resources, and for
	 * switching content fragments on a tap.
	 */
	private SystemBaseFragment systemBaseFrag;
	private LayoutInflater mInflater = null;

	/**
	 * Short date string of each message, rebuilt by setMsgDetailInfos; getView compares entry
	 * position-1 with the current row to decide whether a new date block starts.
	 */
	private List<String> dateList;
	/**
	 * Location name of each message at the same index, compared with the previous row's location
	 * when the date block is suppressed.
	 */
	private List<String> locationNameList;

	public IndividualAlbumAdapter(SystemBaseFragment systemBaseFrag, List<MsgDetailInfo> msgDetailInfos,
			List<List<MediaInfo>> mediaInfoList) {
		// The context comes from the fragment's Activity, so the fragment must be attached when
		// the adapter is built.
		mInflater = LayoutInflater.from(systemBaseFrag.getActivity());
		this.msgDetailInfos = msgDetailInfos;
		context = systemBaseFrag.getActivity();
		this.systemBaseFrag = systemBaseFrag;
		this.mediaInfoList = mediaInfoList;

		dateList = new ArrayList<String>();
		locationNameList = new ArrayList<String>();
		// A null list is normalized to an empty one; a non-null list fills the date and location
		// caches here, as setMsgDetailInfos does.
		setMsgDetailInfos(msgDetailInfos);
		// Only a null media list goes through the setter, which replaces it with an empty list; a
		// non-null list was already stored above.
		if (mediaInfoList == null)
			setMediaInfoList(mediaInfoList);
	}

	public List<MsgDetailInfo> getMsgDetailInfos() {
		return msgDetailInfos;
	}

	/**
	 * Replaces the rows and rebuilds both caches in one pass; it does not call
	 * notifyDataSetChanged, so the caller has to.
	 */
	public void setMsgDetailInfos(List<MsgDetailInfo> msgDetailInfos) {
		if (msgDetailInfos != null) {
			this.msgDetailInfos = msgDetailInfos;
			// The caches are cleared rather than appended to, so their indices stay aligned with
			// the new list.
			dateList.clear();
			locationNameList.clear();
			for (MsgDetailInfo msgDetailInfo : this.msgDetailInfos) {
				Date date = new Date(msgDetailInfo.getMsgTs());
				dateList.add(DateTimeUtils.convertShortTime(date));
				locationNameList.add(msgDetailInfo.getLocationName());
			}
		} else {
			// Null input leaves empty rows and empty caches, so getCount returns 0.
			dateList = new ArrayList<String>();
			locationNameList = new ArrayList<String>();
			this.msgDetailInfos = new ArrayList<MsgDetailInfo>();
		}
	}

	/**
	 * Stores the per-row media list and substitutes an empty list for null, so getView and the
	 * click handler can call size() on it.
	 */
	public void setMediaInfoList(List<List<MediaInfo>> mediaInfoList) {
		if (mediaInfoList != null)
			this.mediaInfoList = mediaInfoList;
		else
			this.mediaInfoList = new ArrayList<List<MediaInfo>>();
	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		/** 日期竖向点线 */
		ImageView line_top;
		LinearLayout layout_root;
		TextView tv_date_day;
		TextView tv_date_month;
		TextView tv_msg;
		TextView tv_location_name;
		ImageView iv_point;
		TextView tv_photo_count;
		ImageView iv_photo_1;
		ImageView iv_photo_2;
		ImageView iv_photo_3;
		ImageView iv_photo_4;
		LinearLayout ll_photo_all;// 整个相册的LinearLayout
		LinearLayout ll_date;// 整个上部分日期的LinearLayout
		LinearLayout ll_photo_right; // 相册布局
	}

	@Override
	public int getCount() {
		return msgDetailInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return msgDetailInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View getView(final int position, View convtView, ViewGroup parent) {
		final ViewHolder holder;
		if (convtView == null) {
			holder = new ViewHolder();
			convtView = mInflater.inflate(R.layout.item_individual_album, null);
			holder.line_top = (ImageView) convtView.findViewById(R.id.line_top);
			holder.layout_root = (LinearLayout) convtView.findViewById(R.id.layout_root);
			holder.tv_date_day = (TextView) convtView.findViewById(R.id.tv_date_day);
			holder.tv_location_name = (TextView) convtView.findViewById(R.id.tv_location_name);
			holder.tv_date_month = (TextView) convtView.findViewById(R.id.tv_date_month);
			holder.tv_msg = (TextView) convtView.findViewById(R.id.tv_msg);
			holder.tv_photo_count = (TextView) convtView.findViewById(R.id.tv_photo_count);
			holder.iv_point = (ImageView) convtView.findViewById(R.id.iv_point);
			holder.iv_photo_1 = (ImageView) convtView.findViewById(R.id.iv_photo_1);
			holder.iv_photo_2 = (ImageView) convtView.findViewById(R.id.iv_photo_2);
			holder.iv_photo_3 = (ImageView) convtView.findViewById(R.id.iv_photo_3);
			holder.iv_photo_4 = (ImageView) convtView.findViewById(R.id.iv_photo_4);
			holder.ll_photo_all = (LinearLayout) convtView.findViewById(R.id.ll_photo_all);
			holder.ll_photo_right = (LinearLayout) convtView.findViewById(R.id.ll_photo_right);
			holder.ll_date = (LinearLayout) convtView.findViewById(R.id.ll_date);
			convtView.setTag(holder);
		} else {
			holder = (ViewHolder) convtView.getTag();
		}

		// The listener is reset on every bind because a recycled row would otherwise keep the
		// position of the row it last showed; fast repeated taps are dropped.
		holder.layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UICommonUtil.isFastClick()) {
					OnItemClickListener(position);
				}
			}
		});
		MsgDetailInfo msgDetailInfo = msgDetailInfos.get(position);
		String msgText = msgDetailInfo.getText();
		long msgts = msgDetailInfo.getMsgTs();

		// 设置两行的消息
		if (!TextUtils.isEmpty(msgText)) {
			holder.tv_msg.setText(msgText);
			holder.tv_msg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the text's space in the row layout.
			holder.tv_msg.setVisibility(View.INVISIBLE);
		}

		Date date = new Date(msgts); // 将long值转化为date
		DateUtils dateUtils = new DateUtils(context);
		// getMonthText returns either the localized today or yesterday label, or a month number
		// that is parsed below with Integer.valueOf; any other text would throw
		// NumberFormatException.
		String month = dateUtils.getMonthText(date);
		if (!TextUtils.isEmpty(month)) {
			// Today and yesterday rows show the label in the day field and hide the month field;
			// only a row at position 0 dated today gets the large point.
			if (month.equals(context.getResources().getString(R.string.format_today_2))
					|| month.equals(context.getResources().getString(R.string.format_yestertoday_2))) {
				holder.tv_date_day.setText(month);
				holder.tv_date_month.setVisibility(View.GONE);
				if (position == 0 && month.equals(context.getResources().getString(R.string.format_today_2)))
					holder.iv_point.setImageResource(R.drawable.blue_point_big);
				else
					holder.iv_point.setImageResource(R.drawable.blue_point_small);
			} else {
				// Other dates show the month and day as numbers formatted through the date_month
				// and date_day string resources; for example, month text "3" becomes Integer 3
				// passed to date_month.
				holder.iv_point.setImageResource(R.drawable.blue_point_small);
				holder.tv_date_month.setVisibility(View.VISIBLE);
				holder.tv_date_month
						.setText(String.format(context.getString(R.string.date_month), Integer.valueOf(month)));
				String day = dateUtils.getDayText(date);
				if (!TextUtils.isEmpty(day)) {
					holder.tv_date_day.setText(String.format(context.getString(R.string.date_day), Integer.valueOf(day)));
				}
			}
			// 是否显示顶部分隔竖线
			if (position == 0)
				holder.line_top.setVisibility(View.INVISIBLE);
			else
				holder.line_top.setVisibility(View.VISIBLE);
		}

		// Uses the same format as the dateList cache, so the equality test below compares strings
		// built the same way.
		String currentDate = DateTimeUtils.convertShortTime(date);
		boolean isShowDate = true;
		// Row 0 always shows its date, and a later row shows it only when its date string differs
		// from the previous row's; two messages on the same day give the second row a hidden date
		// block.
		if (position != 0) {
			if (dateList.get(position - 1).equals(currentDate))
				isShowDate = false;
			else
				isShowDate = true;
		}

		String currentLocationName = msgDetailInfo.getLocationName();
		boolean isShowLocationName = false;
		// A new date block shows the location whenever it is non-empty.
		if (isShowDate) {
			holder.iv_point.setVisibility(View.VISIBLE);
			holder.ll_date.setVisibility(View.VISIBLE);
			if (currentLocationName != null && !currentLocationName.isEmpty()) {
				isShowLocationName = true;
			}
		} else {
			// With a hidden date block, the point is removed and ll_date goes INVISIBLE so it
			// keeps its space. The location still appears, with the point restored, when it
			// differs from the previous row's location.
			holder.iv_point.setVisibility(View.GONE);
			holder.ll_date.setVisibility(View.INVISIBLE);
			if (position != 0 && currentLocationName != null && !currentLocationName.isEmpty()
					&& !currentLocationName.equals(locationNameList.get(position - 1)))
				isShowLocationName = true;
		}

		if (isShowLocationName) {
			holder.iv_point.setVisibility(View.VISIBLE);
			holder.tv_location_name.setVisibility(View.VISIBLE);
			holder.tv_location_name.setText(currentLocationName);
		} else {
			holder.tv_location_name.setVisibility(View.GONE);
		}

		// 设置媒体文件显示
		List<MediaInfo> itemMediaInfoList = null;
		if (mediaInfoList != null && mediaInfoList.size() > 0) {
			itemMediaInfoList = mediaInfoList.get(position);
		}
		// Reset to two lines on each bind because a recycled row may carry the three-line setting
		// from a row with photos.
		holder.tv_msg.setLines(2);
		if (itemMediaInfoList != null && itemMediaInfoList.size() > 0) {
			holder.tv_msg.setLines(3);
			holder.ll_photo_all.setVisibility(View.VISIBLE);
			holder.tv_photo_count.setVisibility(View.VISIBLE);
			holder.tv_photo_count.setText(String.format(context.getString(R.string.photo_count), itemMediaInfoList.size()));
			// 设置图片个数
			if (itemMediaInfoList.size() >= 4) {
				holder.ll_photo_right.setVisibility(View.VISIBLE);
				holder.iv_photo_1.setVisibility(View.VISIBLE);
				holder.iv_photo_2.setVisibility(View.VISIBLE);
				holder.iv_photo_3.setVisibility(View.VISIBLE);
				holder.iv_photo_4.setVisibility(View.VISIBLE);
			} else if (itemMediaInfoList.size() == 3) {
				holder.ll_photo_right.setVisibility(View.VISIBLE);
				holder.iv_photo_1.setVisibility(View.VISIBLE);
				holder.iv_photo_2.setVisibility(View.VISIBLE);
				holder.iv_photo_3.setVisibility(View.VISIBLE);
				holder.iv_photo_4.setVisibility(View.GONE);
			} else if (itemMediaInfoList.size() == 2) {
				holder.ll_photo_right.setVisibility(View.VISIBLE);
				holder.iv_photo_1.setVisibility(View.VISIBLE);
				holder.iv_photo_2.setVisibility(View.GONE);
				holder.iv_photo_3.setVisibility(View.VISIBLE);
				holder.iv_photo_4.setVisibility(View.GONE);
			} else if (itemMediaInfoList.size() == 1) {
				holder.ll_photo_right.setVisibility(View.GONE);
				holder.iv_photo_1.setVisibility(View.VISIBLE);
				holder.iv_photo_2.setVisibility(View.GONE);
			}

			// 加载图片资源
			if (itemMediaInfoList.size() > 0) {
				MediaInfo mediaInfo = itemMediaInfoList.get(0);
				ImageLoaderUtils.displaySmalllImage(context, holder.iv_photo_1, getMediaURL(mediaInfo), 0);
			}
			// The second item goes to slot 3 and the third to slot 2, the same order the
			// visibility cases above use.
			if (itemMediaInfoList.size() > 1) {
				MediaInfo mediaInfo = itemMediaInfoList.get(1);
				ImageLoaderUtils.displaySmalllImage(context, holder.iv_photo_3, getMediaURL(mediaInfo), 0);
			}
			if (itemMediaInfoList.size() > 2) {
				MediaInfo mediaInfo = itemMediaInfoList.get(2);
				ImageLoaderUtils.displaySmalllImage(context, holder.iv_photo_2, getMediaURL(mediaInfo), 0);
			}

			if (itemMediaInfoList.size() > 3) {
				MediaInfo mediaInfo = itemMediaInfoList.get(3);
				ImageLoaderUtils.displaySmalllImage(context, holder.iv_photo_4, getMediaURL(mediaInfo), 0);
			}
		} else {
			// Rows without media hide the whole album block and the photo count.
			holder.ll_photo_all.setVisibility(View.GONE);
			holder.tv_photo_count.setVisibility(View.GONE);
		}

		return convtView;
	}

	private String getMediaURL(MediaInfo mediaInfo) {
		String url = "";
		String mediaURL = mediaInfo.getMediaURL();
		String mediaSmallURL = mediaInfo.getMediaSmallURL();
		if (!TextUtils.isEmpty(mediaInfo.getMsgID()) && !mediaSmallURL.startsWith("http://") && !mediaSmallURL.startsWith("https://")) {
			url = "http://" + mediaSmallURL;
		} else if (!TextUtils.isEmpty(mediaInfo.getMsgID())) {
			url = mediaSmallURL;
		} else {
			if (mediaURL == null || !mediaURL.startsWith("file://")) {
				url = "file://" + mediaURL;
			} else {
				url = mediaURL;
			}
		}

		return url;
	}

	/**
	 * A row with media opens the photo detail page, passing the tapped message, the whole message
	 * list and the position, then puts a title bar on top. Any other row opens the message detail
	 * page, keyed by message id, or by timestamp when there is no id.
	 */
	private void OnItemClickListener(int position) {
		List<MediaInfo> mediainfos = null;
		// The size check guards against a media list shorter than the rows, such as the empty list
		// stored when none was supplied.
		if (mediaInfoList != null && mediaInfoList.size() > position) {
			mediainfos = mediaInfoList.get(position);
		}
		if (mediainfos != null && !mediainfos.isEmpty()) {// 图片详情界面
			Bundle data = new Bundle();
			data.putSerializable("KEY_MSGDETAILINFO", msgDetailInfos.get(position));
			data.putSerializable(FragmentMsgDetailPhoto.MAPKEY_MSGLIST_ALBUM, (Serializable) msgDetailInfos);// 传递当前相册全部消息
			data.putInt(FragmentMsgDetailPhoto.MAPKEY_MSGLIST_ALBUM_INDEX, position);// 点击的条目位置
			systemBaseFrag.setAndShowContentFragment(FragmentFactory.FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO, data);
			systemBaseFrag.setAndShowTopFragment(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, null);
		} else {// 消息详情界面
			Bundle mData = new Bundle();
			mData.putInt("data_page_type", 1);
			if (!TextUtils.isEmpty(msgDetailInfos.get(position).getMsgID())) {
				mData.putString("data_msgid", msgDetailInfos.get(position).getMsgID());
			} else {
				mData.putLong("data_msgts", msgDetailInfos.get(position).getMsgTs());
			}
			systemBaseFrag.setAndShowContentFragment(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL,
					mData);
		}
	}
}
