/*
 * Drives the profile header of a contact, user or private circle. Each bind method fills a shared
 * cover photo (headerPhoto) and asks AlbumPhotoManager to load album photos, and the manager
 * answers through onAlbumLoaded or onLoadResult. Every redraw goes through refreshPhotos, which
 * merges the cover with up to four album photos, hands the result to both the thumbnail grid and
 * the auto-scrolling ViewFlow, and keeps it in photoList. onClick reads the album parameters
 * stored by setAlbumParams and indexes previews into photoList, so a bind should happen before the
 * user can tap anything.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.AlbumPagerAdapter;
import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.ui.AlbumActivity;
import cc.velroro.circle.ui.ImagePreviewActivity;
import cc.velroro.circle.view.viewflow.CircleFlowIndicator;
import cc.velroro.circle.view.viewflow.ViewFlow;

import com.velroro.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册头部视图类
 */
public final class AlbumHeaderController implements android.view.View.OnClickListener ,AlbumPhotoManager.AlbumLoadListener{
	
	/**轮播间隔*/
	private final int autoScrollInterval = 4000;
	/**默认封面图*/
	private String placeholderPhotoId = "-1";
	private Activity activity;
	/**
	 * Backs the login checks in bindUserProfile and bindCircle.
	 */
	private Configuration configuration;
	/**轮播控件*/
	private ViewFlow viewFlow;
	/**
	 * Attached to the ViewFlow only when more than one photo is shown.
	 */
	private CircleFlowIndicator flowIndicator;
	/**轮播小圆点*/
	private LinearLayout smallIndicator;
	/**轮播布局*/
	private RelativeLayout shufflingLayout;
	/**相册头管理*/
	private AlbumPhotoManager navigator;
	/**联系人封面图*/
	private AlbumPhotoInfo headerPhoto;
	/**相册缩略图列表*/
	private AlbumPhotoGrid photoGrid;
	/**相册缩略图列表*/
	private List<AlbumPhotoInfo> photoList;
	/**
	 * Rebuilt around the new photo list on every refreshPhotos call.
	 */
	private AlbumPagerAdapter adapter;
	/**距离的布局*/
	private LinearLayout distanceLayout;
	/**姓名的控件*/
	private TextView nameView;
	/**备注、签名等*/
	private TextView noteView;
	/**头像控件*/
	private ImageView iconView;
	/**默认的大头像*/
	private ImageView defaultIconView;
	/**相册主布局*/
	private LinearLayout albumLayout;
	/**默认主布局*/
	private RelativeLayout defaultLayout;
	/**默认提示的文字*/
	private TextView defaultTipView;
	/**预留的字段*/
	private TextView keyView;
	/**性别图标*/
	private ImageView genderIcon;
	/**
	 * Shown together with the note text by showDistance and stays hidden until a usable distance
	 * arrives.
	 */
	private TextView distanceView;
	private LinearLayout distanceContainer;
	/**点击邀请的回调接口*/
	private InviteCallback inviteCallback;
	/**封面最后更新时间*/
	private long albumUpdateDate = 0;

	public static String ALLOW_CLICK_FINISH = "ISALOWCLICKFINISH";
	
	/**传入参数的的标记*/
	private String type, groupId, userId,albumId,albumTitle;
	
	/**
	 * 初始化相册头部视图
	 * @param activity
	 * @param parent
	 */
	public AlbumHeaderController(Activity activity, View parent) {
		this.activity = activity;
		configuration = new AndroidConfiguration(activity);
		
		viewFlow = (ViewFlow) parent.findViewById(R.id.viewflow);
		flowIndicator = (CircleFlowIndicator) parent.findViewById(R.id.viewflowindic);
		smallIndicator = (LinearLayout) parent.findViewById(R.id.ll_smallIndicator);
		shufflingLayout = (RelativeLayout) parent.findViewById(R.id.rl_shuffling);
		// The height is three quarters of the screen width, so a 1080-pixel-wide screen gives a
		// 1080×810 carousel.
		shufflingLayout.setLayoutParams(new LinearLayout.LayoutParams(ContextUtils.getScreenWidth(activity), ContextUtils.getScreenWidth(activity) * 3 / 4));
		shufflingLayout.requestLayout();
		
		navigator = new AlbumPhotoManager(activity);
		// The listener must be in place before any bind method calls loadAlbum, because results
		// only come back through onAlbumLoaded and onLoadResult.
		navigator.setAlbumLoadListener(this);
		headerPhoto = new AlbumPhotoInfo();
		// The placeholder id marks the cover inside photo lists, so refreshPhotos and limitPhotos
		// can tell it apart from album photos.
		headerPhoto.setPhotoId(placeholderPhotoId);
	
		// The grid gets this controller as its click listener, so thumbnail and more-button taps
		// arrive in onClick.
		photoGrid = new AlbumPhotoGrid(activity, parent, this);
		distanceLayout = (LinearLayout) parent.findViewById(R.id.rl_distance);
		nameView = (TextView) parent.findViewById(R.id.tv_name);
		noteView = (TextView) parent.findViewById(R.id.tv_note);
		iconView = (ImageView) parent.findViewById(R.id.iv_icon);
		defaultIconView = (ImageView) parent.findViewById(R.id.iv_default);
		albumLayout = (LinearLayout) parent.findViewById(R.id.ll_album);
		defaultLayout = (RelativeLayout) parent.findViewById(R.id.rl_default);
		defaultTipView = (TextView) parent.findViewById(R.id.tv_defaultTip);
		keyView = (TextView) parent.findViewById(R.id.tv_key);
		genderIcon = (ImageView) parent.findViewById(R.id.iv_genderIcon);
		distanceView = (TextView) parent.findViewById(R.id.tv_distance);
		distanceContainer = (LinearLayout) parent.findViewById(R.id.ll_distance);
	}
	
	/**
	 * Use this form when taps on the invite tip shown to non-formal users must reach a callback.
	 */
	public AlbumHeaderController(Activity activity, View parent,InviteCallback inviteCallback) {
		this(activity, parent);
		this.inviteCallback = inviteCallback;
	}
	
	/**
	 * 绑定联系人
	 * @param number 用户手机号码
	 * @param contact 联系人信息
	 */
	public final void bindContact(String number, NearbyUserInfo contact) {
		// Starts a contact-type ("0") album load by phone number even when contact is null; the
		// result arrives later through the load listener.
		navigator.loadAlbum(activity, null, "0", null,null, number);
		if (contact == null) {
			return;
		}
		// Kept so it can be passed to the album screen opened from the more button.
		albumUpdateDate = contact.getAlbumUpdateDate();
		headerPhoto.setPhotoUrl(contact.getPortraitOriginalUrl());
		headerPhoto.setSmallPhotoUrl(contact.getPortraitUrl());
		setName(contact.getName());
		if (contact.getDistance() != null) {
			showDistance(contact.getDistance());
		}
	}
	
	/**
	 * 绑定用户详情
	 * @param number 用户手机号码
	 * @param user 用户信息
	 */
	public final void bindUser(String number, UserInfo user) {
		// Without a number no album is requested, so only the cover and the name are filled.
		if (number != null) {
			navigator.loadAlbum(activity, null, "0", null,null, number);
		}
		if (user == null) {
			return;
		}
		headerPhoto.setPhotoUrl(user.getPortrait_url());
		headerPhoto.setSmallPhotoUrl(user.getPortraitThumbnailUrl());
		setName(user.getName());
	}
	
	/**
	 * 绑定用户详情
	 * @param contact 联系人信息
	 * @param intent 携带联系人距离信息的intent
	 * @param sta 为0时显示邀请提示
	 */
	public final void bindUserProfile(CloudContact contact,Intent intent,int sta) {
		// 设置好友封面
		if (contact != null) {
			albumUpdateDate = contact.getAlbumUpdateTime();
			headerPhoto.setPhotoUrl(contact.getPortraitUrl());
			headerPhoto.setSmallPhotoUrl(contact.getThumbPortraitUrl());
			
			showDistance("within");
			if (sta == 0) {// not a formal user
				defaultTipView.setText(activity.getString(R.string.noFormalUser_tip));
				// The underline marks the tip as a link; onClick routes taps on this view to the
				// invite callback.
				defaultTipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				defaultTipView.getPaint().setAntiAlias(true);
				defaultTipView.setOnClickListener(this);
			} else {//the user don't set photo
				defaultTipView.setText(activity.getString(R.string.noPortrait_tip));
			}
			
			// Picks the album block or the default block from the thumbnail URL alone; a later
			// refreshPhotos may switch it again.
			if (TextUtils.isEmpty(contact.getThumbPortraitUrl())) {
				albumLayout.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
			} else {
				albumLayout.setVisibility(View.VISIBLE);
				defaultLayout.setVisibility(View.GONE);
			}
		}
		// The intent is dereferenced without a check, so callers must pass one; its contact_info
		// extra supplies the distance when it is present and non-empty.
		NearbyUserInfo userInfo = (NearbyUserInfo) intent.getSerializableExtra("contact_info");
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getDistance())) {
			showDistance(userInfo.getDistance());
		}
		
		// Loading the album and storing album parameters both need a logged-in user; otherwise the
		// thumbnail row is hidden.
		if (LoginUserManager.isLogined(configuration)) {// the condition of user had login account
			User logineUser = LoginUserManager.getLoginedUser(configuration);
			if (contact!= null && contact.getUserId() != null) {
				// Loads the contact's album as a contact-type request made by the logged-in user.
				openAlbum(logineUser.getUserId(), "0", null, null, contact.getUserId());
			}
			if (contact != null) {//the contact info is not null
				// Viewing your own profile and viewing someone else's differ only in the album
				// title.
				if (TextUtils.equals(logineUser.getUserId(), contact.getUserId())) {//current User is myself
					setAlbumParams("0", null, contact.getUserId(), null, activity.getString(R.string.myphotos));
				} else {//don't myself albume
					setAlbumParams("0", null, contact.getUserId(), null, activity.getString(R.string.otherphotos));
				}
			} else {
				photoGrid.hidePhotos(false);
			}
		}else {
			photoGrid.hidePhotos(false);
		}
	}

	/**
	 * Passes straight to AlbumPhotoManager.loadAlbum with the fifth argument fixed to null;
	 * results return through the listener callbacks.
	 */
	public final void openAlbum(String userId, String type, String groupId,String albumId,String requestId) {
		navigator.loadAlbum(activity, userId, type, groupId,null,requestId);
	}

	/**
	 * 绑定私圈头像，及联系人列表中的私圈
	 * @param circle 私圈信息
	 */
	public final void bindCircle(CircleInfo circle) {
		if (circle != null) {
			albumUpdateDate = circle.getAlbumUpdateDate();
			// An empty or missing portrait URL falls back to a bundled drawable, so the cover slot
			// is never empty.
			headerPhoto.setPhotoUrl(TextUtils.isEmpty(circle.getPortraitUrl()) ? "drawable://" + R.drawable.bj_circle_photos_s : circle.getPortraitUrl());
			headerPhoto.setSmallPhotoUrl(TextUtils.isEmpty(circle.getPortraitThumbnailUrl()) ?  "drawable://" + R.drawable.bj_circle_small : circle.getPortraitThumbnailUrl());
			// Circle albums use type "1" and are keyed by group id and album id.
			setAlbumParams("1", circle.getGroupId(), null,circle.getAlbumId(), activity.getString(R.string.circlephotos));
			if (circle.getDistance() != null) {
				showDistance(circle.getDistance());
			}
		}
		User logineUser = LoginUserManager.getLoginedUser(configuration);
		
		// An album load starts only while fewer than two photos are held; with two or more, the
		// current list is just redrawn. For a logged-in user this also replaces the stored userId
		// with the viewer's own id.
		if(logineUser != null){// 设置是否是自己的界面
			if(!hasMultiplePhotos()){//the sphere albume don't have multiple photos
				setAlbumParams("1", circle.getGroupId(), logineUser.getUserId(), circle.getAlbumId(),activity.getString(R.string.circlephotos));
				openAlbum(logineUser.getUserId(), "1", circle.getGroupId(),null ,null);
			}
		}else {
			if(!hasMultiplePhotos()){
				openAlbum(null, "1", circle.getGroupId(),null,null);
			}
		}
		// Draws at once with the cover and whatever photos are already held; the load started
		// above redraws again when it finishes.
		refreshPhotos(photoList);
	}
	
	/** Draws the header before anything is bound: the default cover until photos load. */
	public final void init() {
		refreshPhotos(photoList);
	}

	/**
	 * 隐藏轮播
	 */
	public final void hideShuffling() {
		shufflingLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示距离
	 * @param distance
	 */
	private void showDistance(String distance) {
		// Empty, "-1" and the bare marker "within" mean there is no distance to show, so the
		// distance views keep their current state.
		if (TextUtils.isEmpty(distance) || "-1".equals(distance) || "within".equals(distance)) {
			return;
		}

		// The same location icon goes into both the icon view and the gender view.
		int resId = R.drawable.icon_location_circle;
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(resId);
		genderIcon.setVisibility(View.VISIBLE);
		genderIcon.setImageResource(resId);
		distanceLayout.setVisibility(View.VISIBLE);
		distanceContainer.setVisibility(View.VISIBLE);
		noteView.setVisibility(View.VISIBLE);
		// Any "within" text is removed before display in both the note view and the distance view.
		noteView.setText(distance.replace("within", ""));
		distanceView.setVisibility(View.VISIBLE);
		distanceView.setText(distance.replace("within", ""));
	}
	
	/**
	 * 设置姓名
	 * @param name
	 */
	public final void setName(String name) {
		if (name != null) {
			nameView.setText(name);
		}
	}
	
	/**
	 * 判断联系人或者私圈是否是多张封面
	 * @return
	 */
	private boolean hasMultiplePhotos() {
		// True only for two or more photos. A single photo, an empty list and null all count as
		// one cover, which neither scrolls nor stops bindCircle from reloading.
		return photoList != null && photoList.size() > 1;
	}
	
	/**
	 * 暂停轮播
	 */
	public final void pauseAutoScroll() {
		viewFlow.stopAutoScroll();
	}
	/**
	 * 继续轮播
	 */
	public final void resumeAutoScroll() {	
		if(hasMultiplePhotos() && !viewFlow.isActivated()){
			viewFlow.startAutoScroll();
		}
	}
	
	/**
	 * 打开相册，请求参数
	 * @param type 联系人，私圈相册
	 * @param groupId 私圈id
	 * @param userId 用户id
	 * @param albumId 相册id
	 * @param albumTitle 相册标题
	 */
	public final void setAlbumParams(String type, String groupId, String userId,String albumId,String albumTitle) {
		// Only onClick reads these values, when the more button opens the album screen.
		this.albumId = albumId;
		this.type = type;
		this.groupId = groupId;
		this.userId = userId;
		this.albumTitle = albumTitle;
	}
	
	/**
	 * 加载私圈或者联系人相册的封面，如果没有就加载默认封面
	 * @param photoList
	 */
	private void refreshPhotos(List<AlbumPhotoInfo> photoList) {
		// Something can be shown if the cover has a thumbnail URL or the album list has entries;
		// otherwise the default layout replaces the album block.
		boolean isAnyPhotos = (! TextUtils.isEmpty(headerPhoto.getSmallPhotoUrl()))
				|| (photoList != null && photoList.size() != 0);
		if (!isAnyPhotos) {
			albumLayout.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);
		}else{
			albumLayout.setVisibility(View.VISIBLE);
			defaultLayout.setVisibility(View.GONE);
		}
		
		if(isAnyPhotos){
		shufflingLayout.setVisibility(View.VISIBLE);
		// A new list is built each time, so the grid, the pager and photoList share this list
		// instead of the caller's.
		List<AlbumPhotoInfo> photos = new ArrayList<AlbumPhotoInfo>();
		if(photoList != null && photoList.size() != 0){
			// Takes at most four album photos, or five when the list already starts with the
			// cover. Redrawing an earlier five-item list (the cover plus four) therefore keeps all
			// five.
			photos.addAll(limitPhotos(photoList));
		}else{
			this.smallIndicator.setVisibility(View.GONE);
		}
		// A cover left over from an earlier redraw is dropped here and added back below, so the
		// cover appears once, at the front.
		if(photos.size() != 0 && photos.get(0).getPhotoId().equals(placeholderPhotoId)){
			photos.remove(0);
		}

		// Example: a cover with a thumbnail plus seven loaded photos gives four photos after
		// limiting, then the cover in front, five in all. With no album photos the list is just
		// the cover.
		if (! TextUtils.isEmpty(headerPhoto.getSmallPhotoUrl())) {
			if(photos.size() != 0){
				if(!photos.get(0).getPhotoId().equals(placeholderPhotoId)){
					photos.add(0, headerPhoto);
				}else if(!photoList.get(0).getPhotoId().equals(placeholderPhotoId)){
					photos.add(0, headerPhoto);
				}
			}else{
				photos.add(headerPhoto);
			}
		}

		// The grid and the pager both read this list, and openPreview indexes into photoList, so
		// all three stay in step.
		photoGrid.setPhotos(photos);
		this.photoList = photos;
		// The large default icon is hidden once there is a cover URL or more than one photo.
		if (headerPhoto.getPhotoUrl() != null||(this.photoList != null && this.photoList.size()>1)) {
			defaultIconView.setVisibility(View.GONE);
		}

		adapter = new AlbumPagerAdapter(activity, photos, this);
		viewFlow.setAdapter(adapter);
		// Any exception from the pager setup is printed and swallowed, which leaves the header
		// partly configured.
		try {
			viewFlow.setItemCount(photos.size());
			if(photos.size() > 1){
				viewFlow.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				viewFlow.setFlowIndicator(flowIndicator);
				// Pages turn automatically every 4000 ms.
				viewFlow.setScrollInterval(autoScrollInterval);
				flowIndicator.requestLayout();
				// The starting selection is the photo count times 1000, a multiple of the count;
				// five photos give 5000.
				viewFlow.setSelection(photos.size() * 1000);
				viewFlow.startAutoScroll();
				smallIndicator.setVisibility(View.VISIBLE);
			}else {
				// With a single photo there is no indicator and no auto-scroll.
				smallIndicator.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	}
	
	/**
	 * 相册列表显示张数
	 * @param albume
	 * @return
	 */
	private List<AlbumPhotoInfo> limitPhotos(List<AlbumPhotoInfo> albume) {
		// Returns null for a null or empty list, and may return the input list itself when it is
		// short enough, which is why refreshPhotos copies the result.
		List<AlbumPhotoInfo> gridAlbume = null;
		if(albume != null &&(albume.size() > 0)){
			// The id is compared by reference, which matches the cover because its id was set from
			// this same field.
			int count = albume.get(0).getPhotoId() == placeholderPhotoId ? 5: 4;//one more when the placeholder cover is first
			if (albume.size() > count) {
				gridAlbume = new ArrayList<AlbumPhotoInfo>();
				for (int i = 0; i < count; i++) {
					gridAlbume.add(albume.get(i));
				}
			}else {
				gridAlbume = albume;
			}
		}
		return gridAlbume;
	}

	@Override
	public final void onLoadResult(int result) {
		if (result == AlbumPhotoManager.RESULT_NETWORK_ERROR) {// network error is ignored
		}else if (result == AlbumPhotoManager.RESULT_EMPTY) {
			// An empty album redraws with no album photos, leaving only the cover or the default
			// layout.
			refreshPhotos(null);
		}
	}
	
	@Override
	public final void onAlbumLoaded(List<AlbumPhotoInfo> albums, String photoId) {
		// Every successful load redraws the grid and the pager from the returned list.
		refreshPhotos(albums);
	}

	@Override
	public final void onClick(View v) {
		// The invite tip only listens for taps after bindUserProfile set it up for a non-formal
		// user.
		if (v.getId() == R.id.tv_defaultTip) {
			if (inviteCallback != null) {
				inviteCallback.onClickInviteCallBack();
			}
		} else {// photo click event
			// Every other clickable view must carry an Integer tag: grid thumbnails carry 1 to 4
			// and the more button carries 10.
			int position = (Integer) v.getTag();
			// Tag 10 opens the full album screen with the stored album parameters, using request
			// code 5.
			if (position == 10) {//jump more photo activity
				 Bundle bundle = new Bundle();
				 Intent intent = new Intent(activity,AlbumActivity.class);
				 bundle.putString(AlbumPhotoManager.EXTRA_SELECT_TYPE,type);
				 bundle.putString(AlbumPhotoManager.EXTRA_SELECT_USERID, userId);
				 bundle.putLong(AlbumPhotoManager.EXTRA_UPDATE_DATE, albumUpdateDate);
				 bundle.putString(AlbumPhotoManager.EXTRA_ALBUM_ID, albumId);
				 bundle.putString(AlbumPhotoManager.EXTRA_CIRCLE_ID, groupId);
				 bundle.putString(AlbumPhotoManager.EXTRA_TITLE, albumTitle);
				 intent.putExtras(bundle);
				 activity.startActivityForResult(intent,5);
			}else if(position != 0){
				// Grid tags start at one, so tag 1 previews photoList index 0 and tag 4 previews
				// index 3; tag 0 also opens index 0.
				position--;
				openPreview(position);
			}else openPreview(0);
		}
	}
	
	/**
	 * 打开图片预览界面
	 * @param position
	 */
	private void openPreview(int position) {
		// Nothing happens until the first refresh has filled photoList.
		if(photoList != null){
			Bundle bundle = new Bundle();
			Intent intent = new Intent(activity, ImagePreviewActivity.class);
			int photoCount = photoList.size();
			ArrayList<ImagePreviewActivity.ImagePreviewInfo> photos = new ArrayList<ImagePreviewActivity.ImagePreviewInfo>();
			for (int i = 0; i < photoCount; i++) {
				ImagePreviewActivity.ImagePreviewInfo info = new ImagePreviewActivity.ImagePreviewInfo();
				// The preview receives the whole list, each item with only its full-size URL and
				// description, plus the tapped index.
				info.url = photoList.get(i).getPhotoUrl();
				info.description = photoList.get(i).getDescription();
				photos.add(info);
			}
			bundle.putParcelableArrayList("extra_photo_list", photos);
			bundle.putInt("extra_selected_index", position);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 回调接口，点击邀请好友回调
	 */
	public interface InviteCallback {
		/**
		 * Fired from onClick when the invite tip is tapped.
		 */
		void onClickInviteCallBack();
	} 
}
