/*
 * Builds the screen for writing a new post: a text box capped at 1000 trimmed characters, a photo
 * grid, and rows that open the visibility range and location pages. Text edits and photo list
 * updates are written into one shared map under fixed keys and pushed to the top title fragment,
 * which is then refreshed so the title bar sees the latest draft. Taps hide the keyboard and ask
 * the host activity to show the picture picker, photo preview, range or location content fragment.
 * Results come back through the handler from setHandler, which replaces the photo list and updates
 * the location and range labels.
 */
package com.velroro.circle.ui.view.child;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.PhotoGridViewAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentPreViewImage;
import com.velroro.circle.ui.fragment.content.FragmentPublish;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.MotionlessGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态View
 *
 */
public class PublishDynamicView extends BaseChildView implements View.OnClickListener,
		PhotoGridViewAdapter.OnShowPhotoClickListener, PhotoGridViewAdapter.OnAddPhotoClickListener {
	private PhotoGridViewAdapter adapter;
	/**
	 * Paths of the chosen photos, shared with the adapter; the handler swaps in a whole new list
	 * rather than editing this one, and its size sets how many more photos the picker may add.
	 */
	private List<String> filePathList = new ArrayList<String>();
	protected String locationName;
	/**
	 * Visibility code read from handler messages: 0 shows the all label, 1 the own label and 2 the
	 * part label; any other value leaves the label as it was.
	 */
	protected int visibleType = 0;
	private LinearLayout ll_publish_range, ll_location;
	private EditText edt_msg;
	private TextView tv_range, publish_text_length_tv;
	private MotionlessGridView gv_item_imgs;
	protected float longitude;
	protected float latitude;
	/**
	 * Draft state handed to the top title fragment under KEY_PUBLISH_TEXT and KEY_PUBLISH_IMGS;
	 * the same map object is reused on every update, so changing one key keeps the other.
	 */
	private Map<String, Object> dateMap = new HashMap<String, Object>();
	protected VisiableScopeInfo visibleScopeList;

	public PublishDynamicView(BaseFragment basefrg, AttributeSet set) {
		super(basefrg, set);
	}

	public PublishDynamicView(BaseFragment bassFrg) {
		super(bassFrg);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initView() {

		View.inflate(getContext(), R.layout.layout_publish_dynamics, this);
		tv_range = (TextView) findViewById(R.id.tv_range);
		edt_msg = (EditText) findViewById(R.id.edt_msg);
		edt_msg.setHint(R.string.release_dynamics_et_hint);
		publish_text_length_tv = (TextView) findViewById(R.id.publish_text_length_tv);
		// The counter starts at zero characters, using the same format string as later updates.
		publish_text_length_tv.setText(String.format(baseFragment.getString(R.string.publish_text_length), 0));
		gv_item_imgs = (MotionlessGridView) findViewById(R.id.gv_item_imgs);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_publish_range = (LinearLayout) findViewById(R.id.ll_publish_range);
		adapter = new PhotoGridViewAdapter(getContext(), filePathList, R.drawable.btn_add_photo);
		gv_item_imgs.setAdapter(adapter);
		ll_publish_range.setOnClickListener(this);
		ll_location.setOnClickListener(this);
		adapter.setShowPhotoClickListener(this);
		adapter.setAddPhotoClickListener(this);

		edt_msg.addTextChangedListener(new TextWatcher() {

			// Trimmed text as it was before the current edit, kept so an edit that goes over the
			// limit can be undone.
			private String before = "";

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Only text within the limit updates the counter and the draft; an over-limit edit
				// is reverted in onTextChanged, and that setText runs this watcher again with the
				// restored text.
				if (str.length() <= 1000) {
					publish_text_length_tv.setText(String.format(baseFragment.getString(R.string.publish_text_length), str.length()));
					dateMap.put("KEY_PUBLISH_TEXT", str);
					activity.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
					activity.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = s.toString().trim();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Length is measured after trimming, so leading and trailing spaces do not count;
				// on overflow the user is warned and the box is reset to the earlier trimmed text,
				// e.g. pasting 20 characters into 990 brings back the 990.
				if (s.toString().trim().length() > 1000) {
					ToastUtil.showSynShortToast(getContext(), getContext().getString(R.string.publish_out_of_max_length), Toast.LENGTH_SHORT);
					edt_msg.setText(this.before);
				}

			}
		});

		tv_range.setText(activity.getString(R.string.visible_tx_hint_all));

		// Touching the photo grid closes the keyboard; returning false lets the grid still handle
		// the touch itself.
		gv_item_imgs.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ContextUtils.hidesoftInput(getContext(), edt_msg);
				return false;
			}
		});

	}

	public interface onPblishButtonClickListener {
		void onPblishButtonClick();
	}

	@Override
	public void onClick(View v) {

		// Taps that come too quickly after the last one are dropped so a page is not opened twice.
		if (UICommonUtil.isFastClick()) {
			return;
		}

		int viewId = v.getId();
		if (viewId == R.id.ll_publish_range) {
			ContextUtils.hideSoftKeyboard(baseFragment.getActivity());
			activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_VISBLERANGE, null);
		} else if (viewId == R.id.ll_location) {
			ContextUtils.hideSoftKeyboard(baseFragment.getActivity());
			activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_GETLOCATION, null);
		}

	}

	@Override
	public void onAddPhotoClick() {
		ContextUtils.hideSoftKeyboard(baseFragment.getActivity());
		Bundle bundle = new Bundle();
		// The picker may add 9 photos minus those already chosen, e.g. 3 chosen leaves 6; a null
		// list counts as none chosen.
		bundle.putInt("MAX_PUBLISH_CANSELECTED_PIC", filePathList == null ? 9 : 9 - filePathList.size());
		activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_SELECTPIC, bundle);
	}

	@Override
	public void onShowPhotoClick(String filePath) {
		ContextUtils.hideSoftKeyboard(baseFragment.getActivity());

		List<FragmentPreViewImage.ImagePreviewInfo> list = new ArrayList<FragmentPreViewImage.ImagePreviewInfo>();
		int count = 0;
		// Every path is wrapped for the preview and the index of the tapped path becomes the
		// starting page; if the path appears twice the last match wins, and if it is absent the
		// preview opens at index 0.
		for (int i = 0, size = filePathList.size(); i < size; i++) {
			FragmentPreViewImage.ImagePreviewInfo info = new FragmentPreViewImage.ImagePreviewInfo();
			info.urlOrFilePath = filePathList.get(i);
			list.add(info);
			if (info.urlOrFilePath.equals(filePath))
				count = i;
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("extra_photo_list", (ArrayList<FragmentPreViewImage.ImagePreviewInfo>) list);
		bundle.putInt("extra_selected_index", count);
		bundle.putBoolean(FragmentPreViewImage.IS_SHOW_NUMBER, false);
		bundle.putBoolean(FragmentPreViewImage.IS_SHOW_TOP, true);
		bundle.putBoolean(FragmentPreViewImage.IS_SHOW_DELETE, true);
		// The bottom fragment is cleared, then the preview is shown as content with the title bar
		// on top.
		activity.setAndShowBottomFragment(null, null);
		activity.setAndShowContentFragment(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE, bundle);
		activity.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public Handler setHandler() {
		return new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Only refresh messages are handled; their bundle carries the new photo list,
				// location name and visibility type together.
				if (msg.what == FragmentPublish.MSG_REFRESH) {
					ArrayList<String> newFileList = msg.getData().getStringArrayList("KEY_PICFILEPATHS");
					// The received list becomes the photo list and is also given to the adapter
					// and to the draft map, so all three refer to the same list.
					filePathList = newFileList;
					adapter.setList(filePathList);
					adapter.notifyDataSetChanged();
					dateMap.put("KEY_PUBLISH_IMGS", filePathList);
					activity.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE, dateMap);
					activity.refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);
					locationName = msg.getData().getString("BUNDLEKEY_LOCATIONNAME");
					// A missing or empty location name falls back to the default location text.
					if (null == locationName || locationName.isEmpty()) {
						locationName = activity.getString(R.string.location_tx);
					}
					// getInt returns 0 when the key is absent, so a message without a type shows
					// the all label.
					visibleType = msg.getData().getInt("BUNDLEKEY_VISIABLETYPE");
					((TextView)findViewById(R.id.locationname_tv)).setText(locationName);
					if (visibleType == 0) {
						tv_range.setText(activity.getString(R.string.visible_tx_hint_all));
					}
					if (visibleType == 1) {
						tv_range.setText(activity.getString(R.string.visible_tx_hint_own));
					}
					if (visibleType == 2) {
						tv_range.setText(activity.getString(R.string.visible_tx_hint_part));
					}
				}
            }
        };
    }

}
