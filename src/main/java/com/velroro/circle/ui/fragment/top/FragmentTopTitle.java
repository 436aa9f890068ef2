/*
 * Draws the shared top title bar for whichever content screen is current, and turns its buttons
 * into that screen's actions. refresh reads the map stored for FRAGMENT_TOP_TITLE and picks a
 * show* method by the current content fragment type. Each show* method sets the title text,
 * background colour, visible buttons and click listeners, and most end by asking systemBaseFrag to
 * show or hide the bar. Publish state flows from that map into fields in showPublishTitle, is sent
 * by the send button, and is cleared by cleanPublishTitle after the user gives up or a publish
 * completes. The comment and publish callbacks hide the progress dialog and navigate back.
 */
package com.velroro.circle.ui.fragment.top;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.circle.R;
import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.beans.httpentity.CommentResp;
import com.velroro.circle.beans.httpentity.PublishResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.HistoryMsgDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.CommentCompletedListener;
import com.velroro.circle.managers.http.callback.PublishCompletedListener;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentHistoryMsg;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.circle.ui.view.child.base.DialogView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.velroro.utils.ui.UICommonUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CircleTaskManager uses this fragment as the callback for publish, publishWithMedia and comment.
 * It also serves as the shared click listener for the camera button and, on several screens, the
 * back button, dispatching in onClick by view id.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FragmentTopTitle extends BaseFragment implements PublishCompletedListener, OnClickListener, CommentCompletedListener {
	// view
	private TextView tv_title;
	private ImageButton btn_back;
	private ImageButton btn_camera;
	private TextView btn_done;
	private TextView btn_send;
	private TextView btn_delete;
	private TextView btn_clear;
	private ImageButton btn_more;
	private RelativeLayout top_view;
	
	// Built on each camera click and kept so onActivityResult can pass results to it; it stays
	// null until the first camera click.
	private DialogView dialogView;
	
	// These three keys are read from the top-title map by showPublishTitle; cleanPublishTitle
	// removes the text and image keys again.
	public static final String KEY_PUBLISH_TITLE = "KEY_PUBLISH_TITLE";
	public static final String KEY_PUBLISH_TEXT = "KEY_PUBLISH_TEXT";
	public static final String KEY_PUBLISH_IMGS = "KEY_PUBLISH_IMGS";

	// Copied from the map in showPublishTitle and read when send is clicked. A key missing on a
	// later refresh leaves the old value in place until cleanPublishTitle resets it.
	private String publishText = "";
	private List<String> publishImgs = new ArrayList<String>();
	
	public static final String KEY_CLASSDETAILMAIN_TITLE = "KEY_CLASSDETAILMAIN_TITLE"; // 我的圈主界面
	// A new dialog is created on each send click for both publish and comment. Both completedTask
	// callbacks read it without a null check, so they rely on a send click having created it
	// first.
	private ProgressDialogUtil progressDialog_Publish;
	
	public static final String KEY_CLASSDETAIL_TITLE = "KEY_CLASSDETAIL_TITLE"; // 我的圈具体信息界面
	
	public static final String KEY_VISIBLERANGE_TITLE = "KEY_VISIBLERANGE_TITLE"; // 可见范围选择标题
	public static final String KEY_VISIBLECIRCLE_TITLE="KEY_VISIBLECIRCLE_TITLE";//只对×××可见标题
	public static final String KEY_INDIVIDUALALBUM_TITLE = "KEY_INDIVIDUALALBUM_TITLE";
	public static final String KEY_GETLOCATION_TITLE = "KEY_GETLOCATION_TITLE";
	// The value is put in front of the preview counter, on its own line, in
	// showMsgDetailPhotoTitle.
	public static final String KEY_MSGDETAILPHOTO_MSGDATA = "KEY_MSGDETAILPHOTO_MSGDATA";
	public static final String KEY_PHOTOSELECT_TITLE = "KEY_PHOTOSELECT_TITLE";
	public static final String KEY_PREVIEW_TITLE="KEY_PREVIEW_TITLE";
	// Zero-based position of the image shown; the title shows it plus one over KEY_PREVIEW_SUM,
	// and the delete dialog sends it back unchanged.
	public static final String KEY_PREVIEW_INDEX="KEY_PREVIEW_INDEX";
	public static final String KEY_PREVIEW_SUM="KEY_PREVIEW_SUM";
	public static final String KEY_PREVIEW_ISSHOWTOP="KEY_PREVIEW_ISSHOWTOP";
	public static final String KEY_PREVIEW_ISSHOWDELETE="KEY_PREVIEW_ISSHOWDELETE";
	
	public static final String KEY_LONGITUDE="KEY_LONGITUDE";
	public static final String KEY_LATITUDE="KEY_LATITUDE";
	public static final String KEY_LOCATIONNAME="KEY_LOCATIONNAME";
	public static final String KEY_VISIBLESCOPELIST="KEY_VISIBLESCOPELIST";
	public static final String KEY_VISIBLETYPE="KEY_VISIBLETYPE";
	// Publish parameters taken from the top-title map by showPublishTitle and passed as they are
	// to CircleTaskManager when send is clicked; cleanPublishTitle sets them back to null or zero.
	protected VisiableScopeInfo visibleScopeList;
	protected int visibleType;
	protected String locationName;
	protected float longitude;
	protected float latitude;
	// Under DELTAY the map holds a boolean scroll-up flag, and under MLASTY an int scroll
	// position; showClassDetailMainTitle reads both of them.
	public static final String DELTAY = "deltaY";
	public static final String MLASTY = "mLastY";
	public static final String KEY_GETLOCATION_TYPE = "KEY_GETLOCATION_TYPE";
	
	public static final String KEY_MSGDETAILPHOTOCOMMENT_TITLE = "KEY_MSGDETAILPHOTOCOMMENT_TITLE";
	public static final String KEY_MSGDETAILPHOTOCOMMENT_TEXT = "KEY_MSGDETAILPHOTOCOMMENT_TEXT";
	public static final String KEY_MSGDETAILPHOTOCOMMENT_MSGID = "KEY_MSGDETAILPHOTOCOMMENT_MSGID";
	
	// Set to true in the circle main content map when the title bar itself is tapped on that
	// screen.
	public static final String KEY_TOP_LIST="KEY_TOP_LIST";
	
	public static final String KEY_HISTORY_TITLE="KEY_HISTORY_TITLE";
	
	public static final String KEY_SHOWLOCATION_TITLE="KEY_SHOWLOCATION_TITLE";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the title bar tap, camera and back get listeners here. Done, send, delete, clear
		// and more get theirs from the show* methods, which run on every refresh.
		View view = inflater.inflate(R.layout.layout_top_view, container, false);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		top_view = (RelativeLayout) view.findViewById(R.id.top_view);
		// Tapping the bar does something only while the circle main screen is current: it re-shows
		// that same content type with KEY_TOP_LIST set to true. The isFastClick check drops taps
		// that it reports as too fast.
		top_view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!UICommonUtil.isFastClick()){
					if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN)){
						Bundle bundle=new Bundle();
						bundle.putBoolean(KEY_TOP_LIST, true);
						systemBaseFrag.setAndShowContentFragment(systemBaseFrag.getCurrentContentFragType(), bundle);		
					}
				}
			}});		
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_camera = (ImageButton) view.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_send = (TextView) view.findViewById(R.id.btn_send);
		btn_done=(TextView) view.findViewById(R.id.btn_done);
		btn_delete=(TextView) view.findViewById(R.id.btn_delete);
		btn_clear=(TextView) view.findViewById(R.id.btn_clear);
		// Clear and send start hidden; only the history and publish/comment title methods make
		// them visible again.
		btn_clear.setVisibility(View.GONE);
		btn_more=(ImageButton) view.findViewById(R.id.btn_more);
		btn_back.setOnClickListener(this);
		btn_send.setVisibility(View.GONE);
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void refresh() {
		// If no map has been stored for the top title, the bar is left as it is, but super.refresh
		// still runs. The final else hides done, send, delete and more, but leaves the title,
		// camera and clear buttons unchanged.
		Map<String, Object> data = systemBaseFrag.getFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE);
		if (data != null) {
			if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_PUBLISH)) {
				showPublishTitle(data);
			} else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_VISBLERANGE)) {
				showVisibleRangeTitle(data);
			}else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM)) {
				showIndividualAlbumTitle(data);
			} else if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_GETLOCATION)){
				showGetLocationTitle(data);
			} else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_LOCALPHOTOSELECTOR)) {
				showPhotoSelectorTitle(data);
			} else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE)) {
				showPreViewImageTitle(data);
			} else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN)) {
				showClassDetailMainTitle(data);
			}else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_CIRCLE_DETAIL)) {
				showClassDetailTitle(data);
			}else if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_GETLOCATION)){
				showGetLocationTitle(data);
			}else if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO)){
				showMsgDetailPhotoTitle(data);
			}else if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTOCOMMENT)){
				showMsgDetailPhotoCommentTitle(data);
			}else if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_HISTORY_MSG)){
				showHistoryMsgTitle(data);
			}else if (systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_VISBLE_CIRCLE)) {
				showVisibleCircleTitle(data);
			}else {
				btn_done.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
				btn_more.setVisibility(View.GONE);
			}
		}
		super.refresh();
	}

	// Buttons are only reset when a history title is present. The clear button appears only when
	// the message database holds rows for the logged-in user ID. It is set INVISIBLE rather than
	// GONE, so it keeps its space in the bar.
	private void showHistoryMsgTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_HISTORY_TITLE)) {
			String title = (String) data.get(KEY_HISTORY_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_camera.setVisibility(View.GONE);
			String userID = CircleApplicationCache.getInstance().getLoginUserID();
			// The user ID is the only selection argument; the concatenation with an empty string
			// turns a null ID into the text "null".
			List<HistoryMsg> historyMsgs = HistoryMsgDBManager.findAll(appContext, "USERID= ? ", new String[] { userID
					+ "" }, null);
			if (historyMsgs != null && !historyMsgs.isEmpty()) {
				btn_clear.setVisibility(View.VISIBLE);
				// Clicking clear sends REFRESH_ISCLEAN=true to the history content fragment and
				// hides the button straight away, without querying the database again.
				btn_clear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UICommonUtil.isFastClick()) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(FragmentHistoryMsg.REFRESH_ISCLEAN, true);
							systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_HISTORY_MSG, map);
							btn_clear.setVisibility(View.INVISIBLE);
						}
					}
				});
			} else {
				btn_clear.setVisibility(View.INVISIBLE);
			}
			btn_delete.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			btn_back.setOnClickListener(this);
		}
	}

	// Send is made visible together with the title, then hidden again if the comment text is null
	// or empty. The text and message ID are captured when refresh runs, so a changed comment text
	// only reaches the send listener after another refresh.
	private void showMsgDetailPhotoCommentTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_MSGDETAILPHOTOCOMMENT_TITLE)) {
			String title = (String) data.get(KEY_MSGDETAILPHOTOCOMMENT_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_send.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			btn_camera.setVisibility(View.GONE);
		}
		
		if(data.containsKey(KEY_MSGDETAILPHOTOCOMMENT_TEXT)){
			final String text=(String) data.get(KEY_MSGDETAILPHOTOCOMMENT_TEXT);
			final String msgID=(String) data.get(KEY_MSGDETAILPHOTOCOMMENT_MSGID);
			if(text==null||text.isEmpty()){
				btn_send.setVisibility(View.GONE);
			}
			btn_send.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!UICommonUtil.isFastClick()){
						// Shows a dialog the user cannot cancel while the comment uploads;
						// completedTask(CommentResp) hides it and goes back.
						progressDialog_Publish = new ProgressDialogUtil(getActivity());
						progressDialog_Publish.showUnCancelDialog(getActivity().getString(R.string.publish_uploading));
						CircleTaskManager.comment(FragmentTopTitle.this,msgID,text);
					}					
				}});
			
			btn_back.setOnClickListener(this);
		}
		
		// The bar is always shown, whether or not the title or text keys were present.
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}
	
	// Standard detail layout: title only, with every action button hidden and back handled by this
	// fragment's onClick.
	private void showClassDetailTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_CLASSDETAIL_TITLE)) {
			String title = (String) data.get(KEY_CLASSDETAIL_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_camera.setVisibility(View.GONE);
			btn_back.setOnClickListener(this);
		}
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}

	// 滚动计数，决定顶部栏背景的透明度级别（0~40）
	int scrollCount;

	// Unlike the other title screens, the camera button stays visible here, and the background can
	// change with each scroll update that refresh passes in.
	private void showClassDetailMainTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_CLASSDETAILMAIN_TITLE)) {
			String title = (String) data.get(KEY_CLASSDETAILMAIN_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_back.setOnClickListener(this);
		}
		if(data.containsKey(MLASTY)){
			// MLASTY and DELTAY must arrive together, because the casts unbox and a missing DELTAY
			// value would throw NullPointerException.
			int mLastY=(int) data.get(MLASTY);
			boolean mIsScrollToUp=(boolean) data.get(DELTAY);
			// scrollCount moves one step per refresh and is held within 0 to 40. Bands of ten
			// choose the colour: 0 to 10 trans_color, 11 to 20 trans_color_1, 21 to 30
			// trans_color_2, 31 to 40 trans_color_3. For example, 15 with a scroll up becomes 16,
			// which gives trans_color_1.
			if(mIsScrollToUp){
				if(scrollCount<40){
					scrollCount++;
				}
			}else{
				if(scrollCount>0){
					scrollCount--;
				}
			}
			if(scrollCount<=10){
				top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.trans_color));
			}else if(scrollCount<=20){
				top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.trans_color_1));
			}else if(scrollCount<=30){
				top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.trans_color_2));
			}else if (scrollCount<=40){
				top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.trans_color_3));
			}
			
			// mLastY then overrides the band. A value of 0 forces trans_color, 1 keeps the band
			// colour, and any other value forces top_bg_color; with scrollCount 16 and mLastY 5,
			// the result is top_bg_color.
			if(mLastY==0){
				top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.trans_color));
			}else if(mLastY!=0&&mLastY!=1){
				top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
			}
			btn_more.setVisibility(View.GONE);
			btn_camera.setVisibility(View.VISIBLE);
			btn_done.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
		}
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}

	// Reuses the preview layout, which sets the counter, back listener and bar visibility. Because
	// the current type here is not PREVIEWIMAGE, the preview code hides delete. It also hides
	// more, so more is made visible again after the call.
	private void showMsgDetailPhotoTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		showPreViewImageTitle(data);
		if (data.containsKey(KEY_MSGDETAILPHOTO_MSGDATA)) {
			// Puts the message data above whatever title the preview step left; for example, a
			// counter of 2/4 becomes the message data, a line break, then 2/4.
			tv_title.setText(data.get(KEY_MSGDETAILPHOTO_MSGDATA) + "\n" + tv_title.getText().toString());
		}
		btn_more.setVisibility(View.VISIBLE);
		btn_more.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				if(!UICommonUtil.isFastClick()){
					try {
						// The popup class comes from UIParserUtil and is built through its
						// constructor taking a BaseFragment; setAccessible lets a non-public
						// constructor be used. The tapped button is put in the data map before
						// initView so the popup can anchor to it. Any exception is printed and
						// swallowed, so nothing appears on failure.
						Class historyMsgClass = UIParserUtil.getPopupWin_MsgDetailPhoto();
						Constructor historyMsgClassCons = historyMsgClass.getDeclaredConstructor(BaseFragment.class);
						historyMsgClassCons.setAccessible(true);
						BaseChildView view = (BaseChildView) historyMsgClassCons.newInstance(FragmentTopTitle.this);
						Map<String, Object> dataMap=new HashMap<String, Object>();
						dataMap.put(FragmentMsgDetailPhoto.MAPKEY_POPUPDROPVIEW, v);
						view.setDataMap(dataMap);
						view.initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		});

	}

	// Used directly for the preview screen and also by showMsgDetailPhotoTitle. The index-and-sum
	// counter takes priority over KEY_PREVIEW_TITLE when both are present.
	private void showPreViewImageTitle(final Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_PREVIEW_INDEX) &&data.containsKey(KEY_PREVIEW_SUM)) {
			// The index must be a boxed Integer for the cast; for example, index 0 with sum 3
			// shows 1/3.
			tv_title.setText(((int)data.get(KEY_PREVIEW_INDEX)+1) +"/"+data.get(KEY_PREVIEW_SUM));
		} else if (data.containsKey(KEY_PREVIEW_TITLE)) {
			String title = (String) data.get(KEY_PREVIEW_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
		}
		// When KEY_PREVIEW_ISSHOWTOP is false, the top bar is removed. The setAndShowTopFragment
		// call at the end of this method runs only when that key is absent.
		if(data.containsKey(KEY_PREVIEW_ISSHOWTOP)){
			boolean isShow=(boolean) data.get(KEY_PREVIEW_ISSHOWTOP);
			if(isShow){
				systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
			}else{
				systemBaseFrag.setAndShowTopFragment(null, null);
			}
		}
		btn_done.setVisibility(View.GONE);
		btn_send.setVisibility(View.GONE);
		btn_clear.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		boolean isShowDelete = false;
		if(data.containsKey(KEY_PREVIEW_ISSHOWDELETE)){
			isShowDelete=(boolean) data.get(KEY_PREVIEW_ISSHOWDELETE);
		}
		// Delete is offered only on the preview screen itself and only when
		// KEY_PREVIEW_ISSHOWDELETE is true; otherwise it defaults to hidden.
		if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE)&&isShowDelete){
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!UICommonUtil.isFastClick()){
						// After the user confirms, the same index under KEY_DELETE_PIC_INDEX is
						// written into both the publish map and the preview map, and both
						// fragments are refreshed, so the publish image list and the preview stay
						// in step. The index is read from the captured map at confirmation time,
						// and each fragment gets its own new map.
						DialogUtil dialogUtil=new DialogUtil(getActivity(), false);
						LinkedHashMap<String, OnClickListener> contentMap=new LinkedHashMap<String, OnClickListener>();
						contentMap.put(getActivity().getString(R.string.is_sure_delete), null);
						dialogUtil.showDialog(contentMap, new DialogUtil.OnDialogSureClickListener() {
							@Override
							public void onDialogSureBtnClick() {
								Map<String, Object> dateMap=new HashMap<String, Object>();
								dateMap.put("KEY_DELETE_PIC_INDEX", (int)data.get(KEY_PREVIEW_INDEX));
								systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_PUBLISH, dateMap);
								systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_PUBLISH);
								
								Map<String, Object> dateMap2=new HashMap<String, Object>();
								dateMap2.put("KEY_DELETE_PIC_INDEX", (int)data.get(KEY_PREVIEW_INDEX));
								systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE, dateMap2);
								systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_PREVIEWIMAGE);
							}});
					}
				}});
		}else{
			btn_delete.setVisibility(View.GONE);
		}
		btn_back.setOnClickListener(this);		
		if(!data.containsKey(KEY_PREVIEW_ISSHOWTOP)){
			systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
		}
	}

	// Standard selector layout with all action buttons hidden; the camera button's visibility is
	// not changed here.
	private void showPhotoSelectorTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_PHOTOSELECT_TITLE)) {
			String title = (String) data.get(KEY_PHOTOSELECT_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			btn_back.setOnClickListener(this);
		}
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}

	// Standard location layout: title only, back handled by onClick, and the bar always shown.
	private void showGetLocationTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_GETLOCATION_TITLE)) {
			String title = (String) data.get(KEY_GETLOCATION_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);		
			btn_clear.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);	
			btn_back.setOnClickListener(this);
		}
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}

	// This is the only title method that sets neither title visibility nor background. It always
	// passes null to setAndShowTopFragment, the same call the preview screen uses to remove the
	// bar, whatever the map contains.
	private void showIndividualAlbumTitle(Map<String, Object> data) {
		if (data.containsKey(KEY_INDIVIDUALALBUM_TITLE)) {
			String title = (String) data.get(KEY_INDIVIDUALALBUM_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_back.setOnClickListener(this);
		}
		systemBaseFrag.setAndShowTopFragment(null, null);
	}

	// Done is shown only on this screen, and only when a title key is present.
	private void showVisibleRangeTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		if (data.containsKey(KEY_VISIBLERANGE_TITLE)) {
			String title = (String) data.get(KEY_VISIBLERANGE_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_done.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);	
			btn_done.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!UICommonUtil.isFastClick()){
						// Copies the chosen visible type and scope list from the visible-range
						// content map into the top-title map, where showPublishTitle picks them up
						// on the publish screen's next refresh. That content map is used without a
						// null check, so the visible-range fragment must have stored one first.
						Map<String, Object> dateMap_Range=systemBaseFrag.getFragmentBundle(FragmentType.FRAGMENT_CONTENT_VISBLERANGE);
						Map<String, Object> dateMap=new HashMap<String, Object>();
						dateMap.put(KEY_VISIBLETYPE, dateMap_Range.get(KEY_VISIBLETYPE));
						dateMap.put(KEY_VISIBLESCOPELIST, dateMap_Range.get(KEY_VISIBLESCOPELIST));
						systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE, dateMap);
						systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_PUBLISH);
						toBack();
						btn_done.setVisibility(View.GONE);	
					}				
				}});
			
			btn_back.setOnClickListener(this);
		}
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
	}
	
	//只对×××可见
		private void showVisibleCircleTitle(Map<String, Object> data) {
			tv_title.setVisibility(View.VISIBLE);
			top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
			if (data.containsKey(KEY_VISIBLECIRCLE_TITLE)) {
				String title = (String) data.get(KEY_VISIBLECIRCLE_TITLE);
				if (!TextUtils.isEmpty(title)) {
					tv_title.setText(title);
				}
				btn_done.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
				btn_clear.setVisibility(View.GONE);
				btn_more.setVisibility(View.GONE);	
				btn_done.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						if(!UICommonUtil.isFastClick()){
					        systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_PUBLISH);
							toBack();
							btn_done.setVisibility(View.GONE);	
						}				
					}});
				
				btn_back.setOnClickListener(this);
			}
			systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
		}

	// Touching the bar hides the soft keyboard; returning false lets the touch go on to normal
	// click handling. Images and text are read before the title branch so that send visibility
	// reflects this refresh.
	private void showPublishTitle(Map<String, Object> data) {
		tv_title.setVisibility(View.VISIBLE);
		top_view.setBackgroundColor(getActivity().getResources().getColor(R.color.top_bg_color));
		top_view.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ContextUtils.hidesoftInput(getActivity());
				return false;
			}});
		
		if (data.containsKey(KEY_PUBLISH_IMGS)) {
			publishImgs = (List<String>) data.get(KEY_PUBLISH_IMGS);
		}
		if (data.containsKey(KEY_PUBLISH_TEXT)) {
			publishText = (String) data.get(KEY_PUBLISH_TEXT);
		}
		
		if (data.containsKey(KEY_PUBLISH_TITLE)) {
			String title = (String) data.get(KEY_PUBLISH_TITLE);
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
			btn_delete.setVisibility(View.GONE);
			btn_done.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			// Send is shown when there is at least one image or non-empty text. For example, no
			// images and the text "hi" shows it, while an empty list and "" hide it.
			if ((publishImgs != null && !publishImgs.isEmpty()) || (publishText != null && !publishText.isEmpty())) {
				btn_send.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.GONE);
			}
			btn_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog_Publish = new ProgressDialogUtil(getActivity());
					progressDialog_Publish.showUnCancelDialog("正在上传...");
					// An empty or null image list takes the text-only publish call; otherwise the
					// image paths go to publishWithMedia. Visibility and location are read from
					// the fields at click time, so values from later refreshes are the ones used.
					if(publishImgs==null||publishImgs.isEmpty()){
						CircleTaskManager.publish(FragmentTopTitle.this, publishText,  null,null,null,visibleScopeList,visibleType,locationName,longitude,latitude);
					}else{
						CircleTaskManager.publishWithMedia(FragmentTopTitle.this, publishText, publishImgs,  null,null,null,visibleScopeList,visibleType,locationName,longitude,latitude);
					}
				}
			});

			// Back here asks the user to confirm giving up the draft before it clears the state.
			// Show* methods that call btn_back.setOnClickListener(this) replace this listener with
			// the plain onClick path.
			btn_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!UICommonUtil.isFastClick()){
						DialogUtil dialogUtil=new DialogUtil(getActivity(), false);
						LinkedHashMap<String, OnClickListener> contentMap=new LinkedHashMap<String, OnClickListener>();
						contentMap.put(getActivity().getString(R.string.is_sure_giveup_publish), null);
						dialogUtil.showDialog(contentMap, new DialogUtil.OnDialogSureClickListener() {
							@Override
							public void onDialogSureBtnClick() {
								cleanPublishTitle();
								toBack();	
							}});
					}
				}
			});
		}
		if(data.containsKey(KEY_VISIBLESCOPELIST)){
			visibleScopeList = (VisiableScopeInfo) data.get(KEY_VISIBLESCOPELIST);
		}
		if(data.containsKey(KEY_VISIBLETYPE)){
			// A key that is present but holds null gives 0. Any other value must be a boxed
			// Integer or Float to match its cast.
			visibleType= data.get(KEY_VISIBLETYPE)==null ?0:(int) data.get(KEY_VISIBLETYPE);
		}
		if(data.containsKey(KEY_LOCATIONNAME)){
			locationName= (String) data.get(KEY_LOCATIONNAME);
		}
		if(data.containsKey(KEY_LONGITUDE)){
			longitude= data.get(KEY_LONGITUDE)==null ?0:(float) data.get(KEY_LONGITUDE);
		}
		if(data.containsKey(KEY_LATITUDE)){
			latitude= data.get(KEY_LATITUDE)==null ?0:(float) data.get(KEY_LATITUDE);
		}
		systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);// 顶部栏不管如何都显示
	}

	// Empties the publish content fragment's whole map, if it has one, and removes the seven
	// publish keys from the top-title map, which is used without a null check. Fields go back to
	// their defaults, with publishImgs set to a new empty list rather than null, so the send
	// checks stay safe from a null list.
	private void cleanPublishTitle() {
		Map<String, Object> dataMap = systemBaseFrag.getFragmentBundle(FragmentType.FRAGMENT_CONTENT_PUBLISH);
		if (dataMap != null) {
			dataMap.clear();
		}
		Map<String, Object> data = systemBaseFrag.getFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE);
		if (data.containsKey(KEY_PUBLISH_TEXT)) {
			data.remove(KEY_PUBLISH_TEXT);
		}
		if (data.containsKey(KEY_PUBLISH_IMGS)) {
			data.remove(KEY_PUBLISH_IMGS);
		}
		if (data.containsKey(KEY_VISIBLESCOPELIST)) {
			data.remove(KEY_VISIBLESCOPELIST);
		}
		if (data.containsKey(KEY_VISIBLETYPE)) {
			data.remove(KEY_VISIBLETYPE);
		}
		if (data.containsKey(KEY_LOCATIONNAME)) {
			data.remove(KEY_LOCATIONNAME);
		}
		if (data.containsKey(KEY_LONGITUDE)) {
			data.remove(KEY_LONGITUDE);
		}
		if (data.containsKey(KEY_LATITUDE)) {
			data.remove(KEY_LATITUDE);
		}
		publishText = "";
		publishImgs = new ArrayList<String>();
		visibleScopeList=null;
		visibleType=0;
		locationName=null;
		longitude=0;
		latitude=0;
	}

	// The response itself is not examined. The dialog is hidden and the draft cleared before going
	// back. The type test follows toBack, so it sees whichever content type is current after
	// navigation: circle main gets NOTIFY_LIST_REFRESH=true, and any other type refreshes the
	// individual album.
	@Override
	public void completedTask(PublishResp result) {
		if(progressDialog_Publish.isProgresDialogShow()){
			progressDialog_Publish.hide();
		}
		cleanPublishTitle();
		toBack();	
		if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN)){
			Map<String, Object> dataMap=new HashMap<String, Object>();
			dataMap.put("NOTIFY_LIST_REFRESH", true);
			systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, dataMap);
			systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
		}else{
			systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);	
		}
	}

	@Override
	public void onClick(View v) {
		if(!UICommonUtil.isFastClick()){
			int viewId = v.getId();
			// The publish dialog class comes from UIParserUtil and is built through its
			// BaseFragment constructor. It is kept in dialogView so activity results can reach it;
			// exceptions are printed and swallowed.
			if (viewId == R.id.btn_camera) {
					try {
						Class dialogPublishClass=UIParserUtil.getDialogPublishView();
						Constructor dialogPublishCons=dialogPublishClass.getDeclaredConstructor(BaseFragment.class);
						dialogPublishCons.setAccessible(true);
						dialogView=(DialogView) dialogPublishCons.newInstance(FragmentTopTitle.this);
						dialogView.initDialog();
						dialogView.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else if (viewId == R.id.btn_back) {
					// The type checks follow toBack, so they apply to the screen reached: circle
					// main is told NOTIFY_DATA_SET_CHANGED_TX, and the photo detail screen is
					// simply refreshed.
					toBack();
					if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN)){
						Map<String, Object> dataMap=new HashMap<String, Object>();
						dataMap.put("NOTIFY_DATA_SET_CHANGED_TX", true);
						systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, dataMap);
						systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
					}
					if(systemBaseFrag.getCurrentContentFragType().equals(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO)){
						systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO);
					}
			}
		}		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the most recently built publish dialog, if any, before the base fragment
		// handles them.
		if (dialogView != null) {
			dialogView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	// The response is not examined, and the publish draft fields are left untouched; only the
	// progress dialog is hidden and navigation goes back.
	@Override
	public void completedTask(CommentResp result) {		
		if(progressDialog_Publish.isProgresDialogShow()){
			progressDialog_Publish.hide();
		}
		toBack();	
	}
}
