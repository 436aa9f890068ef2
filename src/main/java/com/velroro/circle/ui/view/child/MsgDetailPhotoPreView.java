/*
 * Shows a single message's photos in an embedded preview fragment, along with its text, laud count
 * and comment count, and lets the logged-in user laud the message or cancel a laud. initView takes
 * the MsgDetailInfo from dataMap and checks the local laud table for a laud by this user.
 * MSG_REFRESH Messages bring the media, comment and laud lists; they reset the counts, rebuild the
 * preview fragment and check the laud state again. The laud button calls CircleTaskManager with
 * this view as the callback, and the two completedTask overloads then flip isLauded and adjust the
 * displayed count.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.DelLaudResp;
import com.velroro.circle.beans.httpentity.LaudResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.DelLaudCompletedListener;
import com.velroro.circle.managers.http.callback.LaudCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage.ImagePreviewInfo;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The android.R.animator fade resources used in showPhoto are available from Honeycomb onward.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MsgDetailPhotoPreView extends BaseChildView implements
		View.OnClickListener, LaudCompletedListener, DelLaudCompletedListener {
	/**
	 * Taken from dataMap in initView and used right away, so it must be present before the view is
	 * built.
	 */
	private MsgDetailInfo msgDetailInfo;
	protected List<MediaInfo> mediaInfos;
	protected List<CommentDetailInfo> commentDetailInfos;
	protected List<LaudDetailInfo> laudDetailInfos;
	private TextView tv_msg;
	private TextView tv_laud_count;
	private TextView tv_comment_count;
	private TextView btn_laud;
	private TextView btn_comment;
	private LinearLayout layout_count;
	/**
	 * Server ID of the user's laud, needed to delete it; set to an empty string when a refresh
	 * finds no laud.
	 */
	private String laudID;
	/**
	 * Set to the laud list size on each refresh and changed by one after each successful laud or
	 * cancel; it is 0 until the first refresh.
	 */
	private int laudCount;
	/**
	 * Controls the button text and icon, and whether a click lauds or cancels.
	 */
	private boolean isLauded = false;

	public MsgDetailPhotoPreView(BaseFragment baseFragment) {
		super(baseFragment);
	}

	public MsgDetailPhotoPreView(BaseFragment baseFragment, AttributeSet attrs) {
		super(baseFragment, attrs);
	}

	@Override
	public void initView() {
		View view = View.inflate(getContext(), R.layout.layout_photo_preview,
				this);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_laud_count = (TextView) view.findViewById(R.id.tv_laud_count);
		tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
		btn_laud = (TextView) view.findViewById(R.id.btn_laud);
		btn_comment = (TextView) view.findViewById(R.id.btn_comment);
		layout_count = (LinearLayout) view.findViewById(R.id.layout_count);
		layout_count.setOnClickListener(this);
		msgDetailInfo = (MsgDetailInfo) this.dataMap
				.get(FragmentMsgDetailPhoto.MAPKEY_MSGDETAILINFO);
		tv_msg.setText(msgDetailInfo.getText());
		btn_laud.setOnClickListener(this);
		btn_comment.setOnClickListener(this);

		// A row matching the logged-in user and this message ID means the user has already lauded
		// it. Without a match, the default state is kept.
		LaudDetailInfo result = LaudDetailDBManager
				.find(activity.getActivity(),
						"LAUDUSERID = ? and MSGID = ? ",
						new String[] {
								CircleApplicationCache.getInstance()
										.getLoginUserID(),
								msgDetailInfo.getMsgID() });
		if (result != null) {
			isLauded = true;
			laudID = result.getLaudID();
		}
		setLaudBg();
	}

	@SuppressLint({ "HandlerLeak", "NewApi" })
	@Override
	public Handler setHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// All three lists must be non-null, because size() is called on the laud and
				// comment lists and showPhoto iterates the media list.
				if (msg.what == FragmentMsgDetailPhoto.MSG_REFRESH) {
					Bundle bundle = msg.getData();
					mediaInfos = (List<MediaInfo>) bundle
							.getSerializable(FragmentMsgDetailPhoto.BUNDLEKEY_MEDIAINFO);
					commentDetailInfos = (List<CommentDetailInfo>) bundle
							.getSerializable(FragmentMsgDetailPhoto.BUNDLEKEY_COMMENTDETAILINFO);
					laudDetailInfos = (List<LaudDetailInfo>) bundle
							.getSerializable(FragmentMsgDetailPhoto.BUNDLEKEY_LAUDDETAILINFO);
					tv_laud_count.setText("" + laudDetailInfos.size());
					// Resets to the server count, replacing any local ±1 adjustments.
					laudCount = laudDetailInfos.size();
					tv_comment_count.setText("" + commentDetailInfos.size());
					showPhoto();
					// Unlike initView, this check also clears the laud state when no row matches.
					LaudDetailInfo result = LaudDetailDBManager.find(
							activity.getActivity(),
							"LAUDUSERID = ? and MSGID = ? ",
							new String[] {
									CircleApplicationCache.getInstance()
											.getLoginUserID(),
									msgDetailInfo.getMsgID() });
					if (result != null) {
						isLauded = true;
						laudID = result.getLaudID();
					} else {
						isLauded = false;
						laudID = "";
					}
					setLaudBg();
				}
			}

			// Turns each MediaInfo into a preview entry and puts a new FragmentPreViewImage into
			// the iv_photo container.
			private void showPhoto() {
				FragmentManager fm = activity.getFragmentManager();
				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				FragmentPreViewImage fragmentPreViewImage = new FragmentPreViewImage();
				// 照片数量
				int size = mediaInfos.size();
				ArrayList<ImagePreviewInfo> listImges = new ArrayList<ImagePreviewInfo>();
				for (int i = 0; i < size; i++) {
					ImagePreviewInfo imageInfo = new ImagePreviewInfo();
					MediaInfo item = mediaInfos.get(i);
					String filePath = item.getMediaURL();
					if (!TextUtils.isEmpty(filePath)
							&& !filePath.startsWith("file://")
							&& TextUtils.isEmpty(item
									.getMsgID())) {
						imageInfo.urlOrFilePath = "file://" + filePath;
					} else
						if (!TextUtils.isEmpty(filePath)
								&& !filePath.startsWith("http://")
								&& !filePath.startsWith("https://")
								&& !TextUtils.isEmpty(
										item.getMsgID())) {
							imageInfo.urlOrFilePath = "http://" + filePath;
						} else {
							imageInfo.urlOrFilePath = filePath;
						}
					listImges.add(imageInfo);
				}
				// 初始化预览图片配置并传递给预览Fragment
				Bundle bundle = new Bundle();
				// The preview always opens at the first photo, hides the photo number and shows
				// the top bar.
				bundle.putParcelableArrayList(
						"extra_photo_list", listImges);
				// 照片序号
				bundle.putInt("extra_selected_index",
						0);
				bundle.putBoolean(FragmentPreViewImage.IS_SHOW_NUMBER, false);
				bundle.putBoolean(FragmentPreViewImage.IS_SHOW_TOP, true);
				bundle.putBoolean("IS_FOR_MSG_DETAIL_PHOTO", true);
				fragmentPreViewImage.setArguments(bundle);
				fragmentTransaction.replace(R.id.iv_photo,
						fragmentPreViewImage);

				// 淡入淡出效果
				fragmentTransaction.setCustomAnimations(
						android.R.animator.fade_in,
						android.R.animator.fade_out);

				// The commit goes ahead even if the activity state has already been saved, but the
				// change can be lost on restore.
				fragmentTransaction.commitAllowingStateLoss();

			}
		};
	}

	@Override
	public void onClick(View v) {
		if (!UICommonUtil.isFastClick()) {
			if (v.getId() == R.id.layout_count
					|| v.getId() == R.id.btn_comment) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The detail fragment reads these keys from its bundle, so the bundle is stored
				// before the fragment is shown.
				map.put("data_page_type", 1);
				map.put("data_msgid", msgDetailInfo.getMsgID());
				map.put("data_msgts", msgDetailInfo.getMsgTs());
				// The comment box is opened only from the comment button, and only when the
				// message has an ID.
				if (v.getId() == R.id.btn_comment
						&& !TextUtils.isEmpty(msgDetailInfo.getMsgID())) {
					map.put("data_is_need_open_comment", true);
				}
				activity.setOrUpdateFragmentBundle(
						FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL, map);
				activity.setAndShowContentFragment(
						FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL,
						null);
			} else if (v.getId() == R.id.btn_laud) {// 点赞
				laudOrCancel();
			}
		}

	}

	/**
	 * Deleting needs laudID. The server's answer comes back through the matching completedTask
	 * overload.
	 */
	private void laudOrCancel() {

		if (isLauded) {
			CircleTaskManager.delLaud(this,
					msgDetailInfo.getMsgID(), laudID);
		} else {
			CircleTaskManager.laud(this,
					msgDetailInfo.getMsgID());
		}
	}

	private void setLaudBg() {
		Drawable laudDrawable;
		if (isLauded) {
			laudDrawable = getResources().getDrawable(R.drawable.btn_laud_down);
			btn_laud.setText(activity.getActivity().getString(R.string.cancel));
		} else {
			laudDrawable = getResources()
					.getDrawable(R.drawable.photo_details_laud);
			btn_laud.setText(activity.getActivity().getString(
					R.string.photo_detail_page_laud));
		}
		// setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
		// minimum size first or the icon would not be sized.
		laudDrawable.setBounds(0, 0, laudDrawable.getMinimumWidth(),
				laudDrawable.getMinimumHeight());
		btn_laud.setCompoundDrawables(laudDrawable, null, null, null);
	}

	@Override
	public void completedTask(LaudResp result) {
		if (result != null && result.getResult()) {
			laudID = result.getLaudid();
			isLauded = !isLauded ? true : false;
			btn_laud.setText(activity.getActivity().getString(R.string.cancel));
			laudCount++;
			tv_laud_count.setText("" + laudCount);
			setLaudBg();
		} else {
			ToastUtil.showShortToast(
					activity.getActivity(),
					activity.getActivity().getString(R.string.laud_failed),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void completedTask(DelLaudResp result) {
		if (result != null && result.getResult()) {
			isLauded = !isLauded ? true : false;
			btn_laud.setText(activity.getActivity().getString(
					R.string.photo_detail_page_laud));
			laudCount--;
			tv_laud_count.setText("" + laudCount);
			setLaudBg();
		} else {
			ToastUtil.showShortToast(activity.getActivity(), activity
					.getActivity().getString(R.string.cancel_laud_failed),
					Toast.LENGTH_SHORT);
		}
	}

}
