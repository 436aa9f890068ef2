/*
 * Shows one user's album as a list: messages and their media are read from local tables and handed
 * to a child view through its handler as Message objects. The child view class is created by
 * reflection and gets this fragment as its list listener and camera click listener through
 * dataMap. Pull refresh and load more ask the server for posts after a 500 ms delay, and the
 * server's reply makes completedTask reread the tables. The user's name and icon arrive through a
 * second completedTask overload. A camera capture is written to a temp file whose path, on
 * success, is passed to the publish fragment.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.beans.httpentity.PersonalPulishResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;
import com.velroro.circle.managers.http.callback.PersonalPulishCompletedListener;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.view.qlxlistview.QLXListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class FragmentIndividualAlbum extends BaseFragment implements
		QLXListView.IXListViewListener,PersonalPulishCompletedListener,GetUserCompletedListener {
	
	/**相册页面拍照*/
	public static final int REQUEST_SINGLE_ALBUM_PHOTO_CODE = 8;
			
	// Message codes sent to the child view's handler: MSG_REFRESH carries list data or picture
	// paths, MSG_REFRESH_PORTRAIT carries name and icon URL, and LIST_SCROLL_TO_TOP carries no
	// data.
	public static int MSG_REFRESH = 1;
	
	public static int MSG_REFRESH_PORTRAIT = 2;
	
	public static int LIST_SCROLL_TO_TOP = 3;
	
	// Keys of dataMap, which the child view gets through setDataMap; MAPKEY_TOP_LIST is read from
	// the fragment bundle in refresh instead.
	public static String MAPKEY_LISTLISTENER="KEY_LISTLISTENER";

	public static String MAPKEY_TARGETUSERID="KEY_TARGETUSERID";
	
	public static String MAPKEY_CAMERALISTENER = "MAPKEY_CAMERALISTENER";
	
	public static String MAPKEY_TOP_LIST = "KEY_TOP_LIST";
	
	// Bundle keys used inside the MSG_REFRESH and MSG_REFRESH_PORTRAIT messages.
	public static String BUNDLEKEY_MSG_DETAILS="KEY_MSG_DETAILS";
	
	public static String BUNDLEKEY_MEDIA_INFOS = "KEY_MEDIA_INFOS";
	
	public static String BUNDLEKEY_USERNAME = "KEY_ALBUM_USERNAME";
	
	public static String BUNDLEKEY_USERURL="KEY_ALBUM_USERURL";
	
	public static String BUNDLEKEY_OPTYPE = "BUNDLEKEY_OPTYPE";
	
	// -1 until the first refresh or load more runs, then 1 after a pull refresh and 0 after a load
	// more; sent along with each list message.
	private int optType = -1;
	
	private String userID;
	
	private Handler handler;
	
	private String targetUserID = "";
	
	private String targetUserName = "";
	
	private String targetURL = "";
	
	private List<MsgDetailInfo> msgDetailInfos;
	
	// Timestamp of the last, oldest, message shown, since rows are sorted MSGTS DESC; used as the
	// cursor for load more.
	private long lastMsgTS;
	
	// Number of 20-row pages read from the database; reset to 1 on refresh and raised by one on
	// load more.
	private int page = 1;
	
	// Set before the camera starts and read in onActivityResult; null when the file could not be
	// made or the launch threw.
	private String mCurrentPhotoPath;
	
	protected Map<String,Object> dataMap;
	
	private ArrayList<String> picFilePaths;
	
	// Starts the camera only when some activity can handle ACTION_IMAGE_CAPTURE, otherwise shows a
	// toast.
	View.OnClickListener cameraOnclClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isIntentAvailable(getActivity(),
					MediaStore.ACTION_IMAGE_CAPTURE)) {
				dispatchTakePictureIntent();
			} else {
				ToastUtil.showSynShortToast(getActivity(), getActivity()
						.getString(R.string.cant_take_photo), 0);
			}
		}
		
		// True when at least one activity resolves the action with MATCH_DEFAULT_ONLY.
		public boolean isIntentAvailable(Context context, String action) {
			final PackageManager packageManager = context.getPackageManager();
			final Intent intent = new Intent(action);
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}
		
		@SuppressLint("NewApi")
		private void dispatchTakePictureIntent() {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Create the File where the photo should go
			File f = setUpPhotoFile();
			// If createImageFile fails, setUpPhotoFile returns null and no camera is launched.
			if (f == null) {
				return;
			}
			mCurrentPhotoPath = f.getAbsolutePath();
			// EXTRA_OUTPUT makes the camera write the full image to the prepared file instead of
			// returning it in the result intent.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			takePictureIntent.putExtra("android.intent.extra.screenOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_USER);
			try {
				startActivityForResult(takePictureIntent,
						REQUEST_SINGLE_ALBUM_PHOTO_CODE);
			} catch (RuntimeException e) {
				e.printStackTrace();
				// Clears the path when the launch fails, so it no longer points at a capture that
				// never started.
				mCurrentPhotoPath = null;
			}
			
		}

		private File setUpPhotoFile() {
			File f = null;
			try {
				f = createImageFile();
				mCurrentPhotoPath = f.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				mCurrentPhotoPath = null;
			}
			return f;
		}
		
		@SuppressLint("SimpleDateFormat")
		private File createImageFile() throws IOException {
			// Create an image file name
			String imageFileName = "IMG_" + System.currentTimeMillis() + "_";
			// createTempFile adds generated characters after the "IMG_<millis>_" prefix and the
			// ".jpg" suffix, inside the picture store directory.
			String filePath = BitmapUtil.getPictureStorePath(getActivity(), R.id.default_application_sdpath);
			return File.createTempFile(imageFileName,
					".jpg", new File(filePath));
		}
	
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Bound to the thread running onCreateView; used only for the delayed server requests.
		handler = new Handler();
		userID = CircleApplicationCache.getInstance().getLoginUserID();
		
		dataMap = new HashMap<String,Object>();
		dataMap.put(MAPKEY_CAMERALISTENER, cameraOnclClickListener);
		
		msgDetailInfos = new ArrayList<MsgDetailInfo>();
		
		Bundle bundle = getArguments();
		
		if(null != bundle&&bundle.containsKey("KEY_INDIVIDUALALBUM_TARGETUSERID"))
		{
			targetUserID = bundle.getString("KEY_INDIVIDUALALBUM_TARGETUSERID");
		}
		Map<String, Object> dateMap = new HashMap<String, Object>();
		// Shows the album title only when the target is the logged-in user, otherwise the title is
		// an empty string.
		dateMap.put("KEY_INDIVIDUALALBUM_TITLE", userID.equals(targetUserID)?systemBaseFrag.getString(R.string.my_alum_title):"");
		systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND, dateMap);
		systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND);
		
		// The child view class comes from UIParserUtil and must have a constructor that takes a
		// BaseFragment.
		try {
			Class<?> viewClass = UIParserUtil.getIndividualAlbumChildView();
			Constructor<?> constructor = viewClass
					.getDeclaredConstructor(new Class<?>[] { BaseFragment.class });
			constructor.setAccessible(true);
			baseChildView = (BaseChildView) constructor
					.newInstance(new Object[] { this });
			// dataMap must be filled before setDataMap and initView; the empty response passed to
			// completedTask shows the rows already stored locally without waiting for the server.
			dataMap.put(MAPKEY_LISTLISTENER, this);
			dataMap.put(MAPKEY_TARGETUSERID, targetUserID);
			baseChildView.setDataMap(dataMap);
			baseChildView.initView();
			completedTask(new PersonalPulishResp());
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure leaves a child view with an empty initView, so a view is
			// still returned.
			baseChildView = new BaseChildView(this) {
				@Override
				public void initView() {
				}

				@Override
				public Handler setHandler() {
					return null;
				}
			};
		}
		// Returning true consumes every touch on the root view, so touches do not pass through to
		// views behind the album.
		baseChildView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		
		// The reply comes back through completedTask(GetUserIconAndNameResp).
		CircleApplicationCache.getInstance().getUserInfo(this, targetUserID);
		
		return baseChildView;
	}

	//刷新个人动态
	@Override
	public void completedTask(PersonalPulishResp result) {
		// Reads from the local table, not from the response; page 2 gives "MSGTS DESC LIMIT 40",
		// so each load rereads every page shown so far.
		msgDetailInfos = IndividualAlbumDBManager.findAll(getActivity(),
				"USERID = ?",
				new String[]{targetUserID},
				"MSGTS DESC LIMIT " + page * 20);
		
		List<List<MediaInfo>> mediaInfoList = new ArrayList<List<MediaInfo>>();
		//媒体信息列表
		String MsgIDs = getMsgIDs(msgDetailInfos);
		// Picks up media of the logged-in user or of any listed message, in TIMESTAMP order.
		ArrayList<MediaInfo> medialList =
				(ArrayList<MediaInfo>) MediaInfoDBManager
						.findAll(
								getActivity(),
								"USERID in ('" + String.valueOf(userID).replace("'", "''") + "') or MSGID in (" + MsgIDs
										+ ")", null, "TIMESTAMP");
		//消息ID对应的媒体信息列表
		Map<String, ArrayList<MediaInfo>> medialMap = getMedialMapByList(medialList);
		// Messages are matched to media by ID, or by timestamp when a message has no ID; when no
		// media was found no pictures are attached.
		if (null != medialMap && msgDetailInfos != null
				&& msgDetailInfos.size() > 0
				&& medialMap != null && medialMap.size() > 0) {
			for (MsgDetailInfo msgInfo : msgDetailInfos) {
				ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
				if (medialMap.containsKey(msgInfo.getMsgID())) {
					mediaInfos = medialMap.get(msgInfo.getMsgID());
				} else if (medialMap.containsKey(msgInfo.getMsgTs() + "")
						&& TextUtils.isEmpty((msgInfo.getMsgID()))){
					mediaInfos = medialMap.get(msgInfo.getMsgTs() + "");
				}
				mediaInfoList.add(mediaInfos);
				msgInfo.setPicList(mediaInfos);
			}
		}
			
		// The message list is sent even when empty, so the view can clear itself.
		Message msg = new Message();
		msg.what = MSG_REFRESH;
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLEKEY_MSG_DETAILS, (Serializable)msgDetailInfos);
		bundle.putInt(BUNDLEKEY_OPTYPE, optType);
		bundle.putSerializable(BUNDLEKEY_MEDIA_INFOS, (Serializable)mediaInfoList);
		msg.setData(bundle);
		baseChildView.getHandler().sendMessage(msg);
		
		if (!msgDetailInfos.isEmpty()) {
			lastMsgTS = msgDetailInfos.get(msgDetailInfos.size() - 1)
					.getMsgTs();
		}
	}
	@Override
	public void onListViewRefresh() {
		
		CircleApplicationCache.getInstance().getUserInfo(this, targetUserID);
		
		// The 500 ms delay runs before the request, and the page and optType changes happen inside
		// the runnable.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				optType = 1;
				page = 1;
				// Current time with 1 asks for the newest posts; the server reply reloads page 1
				// from the database.
				CircleTaskManager.personalPulish(
						FragmentIndividualAlbum.this,
						System.currentTimeMillis(),
						1,
						targetUserID,
						null,
						null);
				
			}
		}, 500);
	}

	@Override
	public void onListViewLoadMore() {
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				optType = 0;
				// The page rises before the request, so the reload after the reply reads one more
				// page of 20 rows.
				page++;
				CircleTaskManager.personalPulish(
						FragmentIndividualAlbum.this, lastMsgTS, 0,
						targetUserID, null, null);

			}
		}, 500);
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled captures only reach the superclass.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SINGLE_ALBUM_PHOTO_CODE) {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(mCurrentPhotoPath);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("KEY_PUBLISH_SELECTEDPICTURE", arrayList);
				systemBaseFrag.setAndShowContentFragment(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH, bundle);
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 拍摄显示到相册
	 */
	private void sendDataToView() {
		Message msg = new Message();
		msg.what = MSG_REFRESH;
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("KEY_PICFILEPATHS",picFilePaths);
		msg.setData(bundle);
		baseChildView.getHandler().sendMessage(msg);
	}
	
	@Override
	public void refresh() {
		// Bundle values set by other fragments drive this refresh; with no bundle a full pull
		// refresh runs.
		Map<String, Object> fragmentBundle = systemBaseFrag
				.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
		if (null != fragmentBundle) {
			
			if (fragmentBundle.containsKey(MAPKEY_TOP_LIST)) {
				Boolean top = (Boolean) fragmentBundle.get(MAPKEY_TOP_LIST);
				if(top)
				{
					Message msg = new Message();
					msg.what = LIST_SCROLL_TO_TOP;
					baseChildView.getHandler().sendMessage(msg);
				}
				// The scroll request is removed so it acts once per bundle update.
				fragmentBundle.remove(MAPKEY_TOP_LIST);
			}
			
			// This key is not removed, so each later refresh sends the same paths again.
			if(fragmentBundle.containsKey("KEY_PUBLISH_SELECTEDPICTURE"))
			{
				picFilePaths = (ArrayList<String>)fragmentBundle.get("KEY_PUBLISH_SELECTEDPICTURE");
				sendDataToView(); 
			}
		} else {
			onListViewRefresh();
		}
	}

	@SuppressLint("NewApi")
	private String getMsgIDs(List<MsgDetailInfo> detailInfos) {
		// IDs a and b'c give "'a','b''c'"; doubling quotes keeps each ID inside its SQL literal,
		// and an empty list gives "".
		String MsgIDs = "";
		for (MsgDetailInfo msgDetailInfo : detailInfos) {
			// 单引号转义,避免拼接出错误的SQL
			String msgID = String.valueOf(msgDetailInfo.getMsgID()).replace("'", "''");
			if (MsgIDs.isEmpty()) {
				MsgIDs = "'" + msgID + "'";
			} else {
				MsgIDs += ",'" + msgID + "'";
			}

		}
		return MsgIDs;
	}
	
	private Map<String, ArrayList<MediaInfo>> getMedialMapByList(
			ArrayList<MediaInfo> medialList) {
		// Returns null for a null or empty list instead of an empty map.
		Map<String, ArrayList<MediaInfo>> resultMap = null;
		if (null != medialList && !medialList.isEmpty()) {
			resultMap = new HashMap<String, ArrayList<MediaInfo>>();
			for (MediaInfo mediaInfo : medialList) {
				String msgID = mediaInfo.getMsgID();
				ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
				String timeStamp = mediaInfo.getTimeStamp() + "";
				// Media with an ID are grouped under that ID, and media without one under the
				// timestamp string, e.g. "123"; media sharing a timestamp share one list.
				if (resultMap.containsKey(msgID)) {
					mediaInfos = resultMap.get(msgID);
				} else if (resultMap.containsKey(timeStamp) && TextUtils.isEmpty(msgID)){
					mediaInfos = resultMap.get(timeStamp);
				}
				mediaInfos.add(mediaInfo);
				if(!TextUtils.isEmpty(msgID))
				{
					resultMap.put(msgID, mediaInfos);
				}else
				{
					resultMap.put(timeStamp, mediaInfos);
				}
				
			}
		}
		return resultMap;
	}

	@Override
	public void completedTask(GetUserIconAndNameResp result) {
		// Only the first entry of the list is used for the portrait name and icon URL.
		UserInfo userInfo = result.getInfo_list().get(0);
		targetUserName = userInfo.getName();
		targetURL = userInfo.getIconURL();
		
		Message msg = new Message();
		msg.what = MSG_REFRESH_PORTRAIT;
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLEKEY_USERURL, targetURL);
		bundle.putString(BUNDLEKEY_USERNAME, targetUserName);
		msg.setData(bundle);
		baseChildView.getHandler().sendMessage(msg);
	}
	
}
