/*
 * Shows one circle's detail screen and works out what the current user may do with it. The circle
 * comes from a parceled CircleInfo or only a "circleId" extra. onCreate picks a source: the local
 * store or cache through LoadCircleTask for known members, a remote getCircleDetail request
 * answered in onGetCircleDetail, or chat group members from ContactGroupDao. Each source that
 * yields a circle calls refreshCircle, which sets role, the bottom bar, the info panel, the title
 * and the carousel. onClick and onActivityResult then use role and circleInfo to send join
 * requests, open invite, settings or chat screens, and reload the circle when those screens
 * return.
 */
package cc.velroro.circle.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleInfoPanel;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.manager.AlbumHeaderController;
import cc.velroro.circle.manager.DetailBottomBar;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserInfoCache;
import cc.velroro.circle.ui.AlbumActivity;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CircleDetailActivity extends BaseActivity implements View.OnClickListener, CircleOperationUtils.OnCircleDetailListener{

	/**
	 * Read once from AppPreferences in onCreate and sent with every circle detail request.
	 */
	private double latitude,longitude;
	private Button rightButton;
	private CircleInfo circleInfo;
	private LinearLayout container;
	private TextView titleView;
	private CircleInfoPanel circleView;
	private final String activityName = CircleDetailActivity.class.getName();
	private Configuration appConfiguration ;
	private  CircleOperationUtils operationUtils ;
	//0：创建者，1：未知，2：未加入或来自聊天
	private  int role = 1;
	/**
	 * True only when a parceled circle reports getIsMember() == 0; it forces a remote fetch and
	 * stops remote results from being cached.
	 */
	private boolean isNotMember = false;
	private boolean isFromChat = false;
	private AlbumHeaderController carousel;
	private DetailBottomBar bottomController;
	private View bottomBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_common);
		appConfiguration = new AndroidConfiguration(this);
		operationUtils = new CircleOperationUtils(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.ll_content);
		titleView = (TextView) findViewById(R.id.tv_title);
		rightButton = (Button) findViewById(R.id.bt_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		bottomBar = findViewById(R.id.ic_bottom);
		isFromChat = getIntent().getBooleanExtra("IS_FROM_CHAT", false);
		// With no parcel, a placeholder holding only the group id is built below and filled later
		// from the store, cache or server.
		circleInfo  = getIntent().getParcelableExtra("circleInfo");
		if(circleInfo != null){
			//用选中圈子信息
			if(circleInfo.getIsMember() == 0){
				isNotMember = true;
			}
		}else{
			//置为空对象，在后面朝数据库取或者接口获得
			circleInfo = new CircleInfo();
			//用空圈子信息
			String circleid = getIntent().getStringExtra("circleId");
			circleInfo.setGroupId(circleid);
		}
		
		carousel = new AlbumHeaderController(this, findViewById(R.id.ic_carousel));
		carousel.init();
		AppPreferences pref = new AppPreferences(this);
		latitude = pref.getLatitude();
		longitude =pref.getLongitude();
		if(!isFromChat){
			// Only members whose circle is already in UserInfoCache read locally; everyone else
			// goes straight to the server, sending an empty user id when logged out.
			if(!isNotMember && UserInfoCache.hasCircle(circleInfo.getGroupId())){
				//继续加载数据库
			   new LoadCircleTask().execute();	
				
			}else{
				//请求接口
				if(LoginUserManager.isLogined(appConfiguration)){
					operationUtils.getCircleDetail(circleInfo.getGroupId(),LoginUserManager.getLoginedUserId(appConfiguration) ,	latitude, longitude, this);		
				}else{
					operationUtils.getCircleDetail(circleInfo.getGroupId(), "", latitude, longitude, this);
				}
				
			}
		}else{
			// From chat only the member list is refreshed, from the local contact group table; a
			// remote request happens only if that table has nothing and the user is logged in.
			List<GroupMember> _lmg = ContactGroupDao.getGroupMembers(this, circleInfo.getGroupId());
			if(_lmg != null){
				circleInfo.setMembers(_lmg);
			}else{
				if(LoginUserManager.isLogined(appConfiguration)){
					operationUtils.getCircleDetail(circleInfo.getGroupId(),LoginUserManager.getLoginedUserId(appConfiguration) ,	latitude, longitude, this);
				}
			}
			
		}
	    // Renders at once from whatever is known, even the bare placeholder; the asynchronous
	    // paths call refreshCircle again when data arrives.
	    refreshCircle(circleInfo);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Replaces circleInfo with the given circle and rebuilds the dependent views; a null circle
	 * leaves everything unchanged.
	 */
	private void refreshCircle(CircleInfo circle) {
		if(circle != null){
			circleInfo = circle;
			if(LoginUserManager.isLogined(appConfiguration)){
				// Example: a logged-in user whose id equals getFounderId() gets role 0, so the
				// settings button shows with the founder flag set; a non-founder arriving from
				// chat gets role 2.
				if(LoginUserManager.isLogined(appConfiguration) && LoginUserManager.getLoginedUserId(appConfiguration).equals(circleInfo.getFounderId())) {
					role = 0;
				}else if(isNotMember || isFromChat){
					role = 2;
				}
			}
			// Built once and reused, since refreshCircle can run several times per screen.
			if(bottomController == null){
				bottomController = new DetailBottomBar(this,bottomBar,this);
			}
			if(role == 1){
				bottomController.setLeftAsJoin();
				bottomController.setRightVisible(false);
			}else{
				// For roles 0 and 2 the invite action appears only if the store lists the user as
				// an allowed member or as the group founder; otherwise the left slot is hidden,
				// while the right slot always becomes the message button.
				if(LoginUserManager.isLogined(appConfiguration) && (CircleDataManager.isAllowMember(CircleDetailActivity.this, LoginUserManager.getLoginedUserId(appConfiguration), circleInfo.getGroupId()) 
						|| ContactGroupDao.isGroupFounder(CircleDetailActivity.this, LoginUserManager.getLoginedUserId(appConfiguration), circleInfo.getGroupId()))){
					//普通成员或创建者 可以邀请新成员
					bottomController.setLeftAsInvite();
				}else{
					bottomController.setLeftVisible(false);
				}
				bottomController.setRightAsMessage();
			}
			bottomBar.setVisibility(View.VISIBLE);

			// Clears the container before adding the panel's view again, so repeated refreshes
			// never stack duplicate panels; the panel itself is created once and rebound.
			container.removeAllViews();
			if(circleView == null){
				circleView = new CircleInfoPanel(this, operationUtils, circleInfo, appConfiguration);
			}
			circleView.bind(circleInfo, isNotMember, isFromChat);
			container.addView(circleView.getView());
			
			titleView.setText(circle.getName());
			
			//右上角设置按钮
			if(role == 0 || role == 2){
				rightButton.setVisibility(View.VISIBLE);
			}
			
		
			carousel.bindCircle(circle);
			
		}
	}

	/**
	 * Loads the circle off the UI thread for the member path in onCreate.
	 */
	public final class LoadCircleTask extends AsyncTask<Object, Void, CircleInfo>{

		@Override
		protected CircleInfo doInBackground(Object... params) {
			CircleInfo circleinfo = null;
			
			// The local circle table wins when it has this circle and the user is logged in;
			// otherwise the in-memory UserInfoCache is tried.
			if(CircleDataManager.isCircleExist(CircleDetailActivity.this, circleInfo.getFounderId(), circleInfo.getGroupId()) && LoginUserManager.isLogined(appConfiguration)){
				//本地有最优先
				circleinfo = CircleDataManager.getCirclesByCircleId(CircleDetailActivity.this,LoginUserManager.getLoginedUserId(appConfiguration) , circleInfo.getGroupId());
				// A local miss starts a remote fetch whose answer arrives in onGetCircleDetail,
				// while this task returns null and onPostExecute does nothing.
				if(circleinfo  == null){
					if(LoginUserManager.isLogined(appConfiguration)){
						operationUtils.getCircleDetail(circleInfo.getGroupId(),LoginUserManager.getLoginedUserId(appConfiguration) , latitude, longitude, CircleDetailActivity.this);
						
					}else{
						operationUtils.getCircleDetail(circleInfo.getGroupId(),"" , latitude, longitude, CircleDetailActivity.this);
					}
				}
			}else{
				//没有从缓存拿
				circleinfo = UserInfoCache.getCircle(circleInfo.getGroupId());
				if(circleinfo  == null){
					if(LoginUserManager.isLogined(appConfiguration)){
						operationUtils.getCircleDetail(circleInfo.getGroupId(), LoginUserManager.getLoginedUserId(appConfiguration), latitude, longitude, CircleDetailActivity.this);
						
					}else{
						operationUtils.getCircleDetail(circleInfo.getGroupId(), "", latitude, longitude, CircleDetailActivity.this);
					}
				}
			}
			return circleinfo;
		}

		@Override
		protected void onPostExecute(CircleInfo result) {

			if(result != null){
				refreshCircle(result);
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with pauseAutoScroll in onStop so the carousel only scrolls while the screen can
		// be seen.
		carousel.resumeAutoScroll();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		carousel.pauseAutoScroll();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Code 16 is the settings screen started from the top-right button.
		 if(requestCode == 16){
			// Result 32 closes this screen, first bringing an existing ChatActivity to the front
			// with "finishActivity" when this screen was opened with the "ChatActivity" extra;
			// result 48 reloads the circle from the local store.
			if(resultCode == 32){
				if(getIntent().getBooleanExtra("ChatActivity", false)){//判断是否来源 chatactivity
					Intent i = new Intent(this, ChatActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.putExtra("finishActivity", true);
					startActivity(i);
				}
				finish();
			}else if(resultCode == 48){
				CircleInfo circleinfo = CircleDataManager.getCirclesByCircleId(this, LoginUserManager.getLoginedUserId(appConfiguration), circleInfo.getGroupId());
				if(circleinfo != null){
					refreshCircle(circleinfo);
				}
			}
		}else if(requestCode == 4 && (resultCode == Activity.RESULT_OK || resultCode == 12)){
			final String groupId = circleInfo.getGroupId();
			// The store read runs on a worker thread and refreshCircle is posted to the container
			// so views are touched only on the UI thread; the group id is captured before the
			// thread starts.
			new Thread() {
				public void run() {
					//设置界面上信息
					if (LoginUserManager.isLogined(appConfiguration)) {
						final CircleInfo loaded = CircleDataManager.getCirclesByCircleId(
								CircleDetailActivity.this,
								LoginUserManager.getLoginedUserId(appConfiguration),
								groupId);
						container.post(new Runnable() {

							@Override
							public void run() {
								refreshCircle(loaded);
							}
						});
					}

				}
			}.start();
		}
		else if(5 == requestCode){
			if(RESULT_OK == resultCode){
				// The album extra defaults to 0, so only a non-zero value reopens the album for
				// the logged-in user.
				if(data.getIntExtra(AlbumActivity.UPDATE_ALBUM, 0) != 0){//1：完成
					if(LoginUserManager.isLogined(appConfiguration)){
						carousel.openAlbum(LoginUserManager.getLoginedUserId(appConfiguration), "1", circleInfo.getGroupId(), null, LoginUserManager.getLoginedUserId(appConfiguration));
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_right:
			//开启团队设置界面
			if(LoginUserManager.isLogined(appConfiguration) && circleInfo != null && LoginUserManager.isLogined(appConfiguration) && !operationUtils.isCircleBeDelState(LoginUserManager.getLoginedUserId(appConfiguration), circleInfo.getGroupId())){
				Intent intent = new Intent(this, CircleSettingActivity.class);
				boolean isOwner = false;
				if (role == 0) {
					isOwner = true;
				}
				intent.setClass( this, CircleSettingActivity.class);
				intent.putExtra("isCircleFounder", isOwner);
				intent.putExtra("cloudconstant_id", circleInfo.getGroupId());
				intent.putExtra("cloudconstant_name", circleInfo.getName());
				startActivityForResult(intent,16);
			}
			break;
			//加入|邀请
        case R.id.rl_bottom_left:
        	if(LoginUserManager.isLogined(appConfiguration)){
        		//申请加入|拉人 ,先判断是否删除
        		if(!(LoginUserManager.isLogined(appConfiguration) && circleInfo != null && !operationUtils.isCircleBeDelState(LoginUserManager.getLoginedUserId(appConfiguration), circleInfo.getGroupId()))){
        			break;
        		}
        		if (role == 1) {
        			
    				// A join request needs a network connection and getIsMaxCountFlag() == 1; with
    				// the flag at any other value the user only sees the send-failure toast.
    				if(!ContextUtils.getNetWorkState(this)){
    					ToastUtil.showShortToast(this, getResources().getString(R.string.slotmachine_connect_error), 0);
    					break;
    				}
    				
    				if(circleInfo.getIsMaxCountFlag()==1){
    					//创建消息发给群主即可
    					operationUtils.sendVerifyMessage(CircleDetailActivity.this, circleInfo.getGroupId(), circleInfo.getName(), circleInfo.getPortraitThumbnailUrl(),circleInfo.getFounderId(), "", "#CircleRequest#", new VerifyResultCallback(this));
    				}else{
    					ToastUtil.showShortToast(this, getResources().getString(R.string.circle_send_fail), 0);
    				}
    				
				} else {
					//拉人拉去选择界面
					Intent intent = new Intent(this,CloudcallNumberChooseActivity.class);
					intent.putExtra("type", "addcirclemember");
    		        intent.putExtra("groupId",circleInfo.getGroupId());
    		        intent.putParcelableArrayListExtra("originalmemberlist", (ArrayList<? extends Parcelable>) circleInfo.getMembers());
    		        startActivityForResult(intent, 4);
				}
        	}else{
        		new Lib_DialogUtil(this, (CCMainApplication)getApplication()).showLoginDialog();
        	}
        	
		    break;
		    //群message
        case R.id.rl_bottom_right:
        	if(LoginUserManager.isLogined(appConfiguration)){
        		// Unlike the left button, this join path sends the "#CircleRequest#" message
        		// without checking the network or the count flag.
        		if(operationUtils.isCircleBeDelState(LoginUserManager.getLoginedUserId(appConfiguration), circleInfo.getGroupId()))break;
        		if (role == 1) {
        			//申请加入,发送auditreq
    				operationUtils.sendVerifyMessage(CircleDetailActivity.this, circleInfo.getGroupId(), circleInfo.getName(), circleInfo.getPortraitThumbnailUrl(),circleInfo.getFounderId(), "", "#CircleRequest#", new VerifyResultCallback(this));
				} else {
					//开启群聊天界面
					Intent intent = new Intent(this,ChatActivity.class);
					intent.putExtra("cloudconstant_id",circleInfo.getGroupId());
					intent.putExtra("cloudconstant_name", circleInfo.getName());
					intent.putExtra("group_chat", true);
					intent.putExtra("cloudconstant_number", circleInfo.getGroupId()); 
					intent.putParcelableArrayListExtra("cloudconstant_data", (ArrayList<? extends Parcelable>) circleInfo.getMembers());
					startActivity(intent);
				}
        	}else{
        		new Lib_DialogUtil(this, (CCMainApplication)getApplication()).showLoginDialog();
        	}
			break;
		default:
			break;
		}
		
	}
	
	//请求结果回调
	@Override
	public void onGetCircleDetail(CircleInfo result,boolean checkNetWork) {
		// Clears the stored group flag for the logged-in user, then refreshes. Member results are
		// also cached; non-member results refresh only when checkNetWork is true and are never
		// cached.
		if(result != null){
			
			if(LoginUserManager.isLogined(appConfiguration)){
				ContactGroupDao.clearGroupFlag(this, LoginUserManager.getLoginedUserId(appConfiguration), result.getGroupId());
			}
			
			if(!isNotMember){
				refreshCircle(result);
				//增加缓存
				UserInfoCache.putCircle(result, result.getGroupId());
			}else if(isNotMember && checkNetWork){
				refreshCircle(result);
			}
		}
		
	}
	
	
	/**
	 * Holds the activity weakly so a pending verify request does not keep a closed screen in
	 * memory.
	 */
	public final class  VerifyResultCallback implements CircleOperationUtils.OnVerifyMessageListener{

		WeakReference<Activity> activityRef;
		public VerifyResultCallback(Activity activity){
			this.activityRef = new WeakReference<Activity>(activity);
		}
		@Override
		public void onVerifyResult(boolean arg, String errorMsg) {
			// A success shows a confirmation dialog only while the activity is not finishing; a
			// failure shows a toast only when the server sent a non-empty message.
			if(activityRef.get() != null){
				if(arg){
					//提示发送成功
					if(!activityRef.get().isFinishing()){
						new Lib_DialogUtil(activityRef.get(), ((CCMainApplication)activityRef.get().getApplication())).showOkDialog(activityRef.get(), CircleDetailActivity.this.getString(R.string.circle_send_success), "", null);
					}
				}else{
					if(!TextUtils.isEmpty(errorMsg)){
						ToastUtil.showShortToast(activityRef.get(), errorMsg, 0);
					}
				}
			}
			
			
		}
		
	}
	
	
}
