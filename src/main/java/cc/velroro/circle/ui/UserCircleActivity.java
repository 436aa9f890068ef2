/*
 * Lists the circles a user belongs to, either the user named by the USERID extra or, by default,
 * the logged-in user. On creation it asks CircleOperationUtils for the circles over the network.
 * On each resume of the user's own list it shows the circles CircleDataManager has stored locally.
 * Both paths go through showCircles, which keeps one backing list for the adapter and switches
 * between progress bar, empty view and list. A reply to onResult also syncs the local store, and
 * tapping a circle either returns its id and name to the caller or opens its group chat.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CircleBriefAdapter;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.network.CircleRequestType;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.ui.circle.CircleCreateActivity;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.common.network.ResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户所属圈子列表
 */
public class UserCircleActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CircleOperationUtils.OnGetUserCirclesListener,
		CircleRequestLauncher.ResultCallback {

	private List<CircleInfo> circles;
	private CircleBriefAdapter circleAdapter;
	private ListView circleList;
	private String userId;
	private CircleOperationUtils operationUtils;
	private double longitude;
	private double latitude;
	private ProgressBar progressBar;
	private View emptyView;
	private Configuration configuration;
	private Button rightButton;
	/**
	 * Chooses the empty-state text, from the extra_show_create extra, defaulting to true.
	 */
	private boolean showCreate;
	/**
	 * Request id that onResult expects for the circle-list reply; replies with other ids are
	 * ignored.
	 */
	private final int requestType = 1;

	/**
	 * Intent extra naming whose circles to show; when it is missing, the logged-in user is used or
	 * the screen closes.
	 */
	public static String EXTRA_USER_ID = "USERID";

	/**
	 * When true, from extra_get_info, tapping a circle returns its id and name as the result
	 * instead of opening a chat.
	 */
	private boolean getInfoMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);

		getInfoMode = this.getIntent().getBooleanExtra(
				"extra_get_info", false);

		userId = getIntent().getStringExtra(EXTRA_USER_ID);

		// 用户未登录时，userId为null的逻辑
		if (userId == null) {
			if (!LoginUserManager.isLogined(configuration)) {
				finish();
				return;
			} else
				userId = LoginUserManager.getLoginedUserId(configuration);
		}
		operationUtils = new CircleOperationUtils(this);
		AppPreferences preferences = new AppPreferences(this);
		this.latitude = preferences.getLatitude();
		this.longitude = preferences.getLongitude();
		findViewById(R.id.btn_back).setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.bt_right);
		rightButton.setOnClickListener(this);
		showCreate = getIntent().getBooleanExtra(
				"extra_show_create", true);
		circleList = (ListView) findViewById(R.id.lv);
		circleList.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setVisibility(View.VISIBLE);
		emptyView = findViewById(R.id.rl_empty);
		// The network request is made only for a logged-in user; otherwise the progress bar stays
		// shown.
		if (LoginUserManager.isLogined(configuration)) {
			operationUtils.getUserCircles(
					LoginUserManager.getLoginedUserId(configuration), userId,
					longitude, latitude, this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local circles are shown only for the logged-in user's own list, passing false so the
		// progress bar is not hidden yet.
		if (LoginUserManager.isLogined(configuration)
				&& LoginUserManager.getLoginedUserId(configuration).equals(
						userId)) {
			List<CircleInfo> localCircles = CircleDataManager.getCircles(this,
					userId);
			showCircles(localCircles != null ? localCircles : new ArrayList<CircleInfo>(), false);
		}
	}

	/**
	 * @param circles
	 *            need to show on list view
	 * @param hideProgressBar
	 *            if need to hide progress bar
	 */
	private void showCircles(List<CircleInfo> circles, boolean hideProgressBar) {
		// The empty view appears only for the user's own list while the progress bar is still
		// visible. That holds on the onResume path, but not right after this method has hidden the
		// bar when hideProgressBar is true.
		if (circles == null || circles.size() == 0) {
			if (hideProgressBar)
				progressBar.setVisibility(View.GONE);
			if (LoginUserManager.isLogined(configuration)
					&& LoginUserManager.getLoginedUserId(configuration).equals(
							userId) && progressBar.getVisibility() == View.VISIBLE){
				emptyView.setVisibility(View.VISIBLE);
				((ImageView) emptyView.findViewById(R.id.iv_empty))
						.setImageResource(R.drawable.chat_f214);
				if (showCreate)
					((TextView) emptyView.findViewById(R.id.tv_empty))
							.setText(getString(R.string.circle_empty));
				else
					((TextView) emptyView.findViewById(R.id.tv_empty))
							.setText(getString(R.string.no_circle_create));
			}
		} else {
			progressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
		// The first call adopts the given list as the adapter's backing list, and later calls copy
		// into that list in place. The identity check keeps clear() from emptying the source when
		// the same list is passed back, as onGetCircleListComplete does after a failed request.
		if (circleAdapter == null) {
			this.circles = circles;
			// The visiableCircleLabel extra, when present and true, selects the adapter variant
			// that shows circle labels.
			if (getIntent().hasExtra(
					"visiableCircleLabel")
					&& getIntent().getBooleanExtra(
							"visiableCircleLabel",
							false))
				circleAdapter = new CircleBriefAdapter(this,
						this.circles, true);
			else
				circleAdapter = new CircleBriefAdapter(this,
						this.circles);
			circleList.setAdapter(circleAdapter);
		} else {
			if (circles != this.circles) {
				this.circles.clear();
				this.circles.addAll(circles);
			}
			circleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_right:
			Intent intent = new Intent(this, CircleCreateActivity.class);
			intent.putExtra(CircleCreateActivity.extraSuccessToCircles, false);
			startActivity(intent);
			break;
		default:
		}
	}

	@Override
	public void onGetCircleListComplete(String loginUserId,
			 List<CircleInfo> circles) {
		// A null list means the request failed; the current backing list, or a new empty one, is
		// shown again so the progress bar is hidden.
		if (circles == null) {
			if (this.circles == null)
				this.circles = new ArrayList<CircleInfo>();
			showCircles(this.circles, true);//网络上拉取圈子异常时使用本地数据
		} else {
			showCircles(circles, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CircleInfo circleInfo = (CircleInfo) parent
				.getItemAtPosition(position);
		
		// Circles in the logged-in user's own list get isMember set to 0 before being returned or
		// opened.
		if((LoginUserManager.isLogined(configuration)
				&& LoginUserManager.getLoginedUserId(configuration).equals(
						userId)))
		circleInfo.setIsMember(0);

		
		if (getInfoMode) {
			Intent bkIntent = new Intent();
			bkIntent.putExtra("extra_group_id",
					circleInfo.getGroupId());
			bkIntent.putExtra("extra_group_name",
					circleInfo.getName());
			setResult(RESULT_OK, bkIntent);
			finish();
		} else {
			Intent gdIntent = new Intent(this,
					ChatActivity.class);
			gdIntent.putExtra("cloudconstant_id",
					circleInfo.getGroupId());
			gdIntent.putExtra("cloudconstant_name",
					circleInfo.getName());
			gdIntent.putExtra("group_chat", true);
			gdIntent.putExtra("cloudconstant_number",
					circleInfo.getGroupId());
			gdIntent.putParcelableArrayListExtra(
					"cloudconstant_data",
					(ArrayList<? extends Parcelable>) circleInfo.getMembers());
			startActivity(gdIntent);
		}
	}

	@Override
	public final void onResult(int requestId, CircleRequestType queryBigType,
			ResponseResult result) {
		// Only a successful circle-list reply carrying the expected request id is handled.
		if (result != null && result.isSuccess()
				&& requestId == requestType
				&& queryBigType == CircleRequestType.GET_USER_CIRCLELIST) {
			List<CircleInfo> circles = (List<CircleInfo>) result.getResultData();
			
			//获取本地数据
			List<GroupInfo> groups = ContactGroupDao.listGroupsByType(this, userId, 1);
			//获取要删除的数据
			List<String> deles = new ArrayList<String>();
			// Example: local groups A and B and server circles A and C; B has no match, so it is
			// deleted, then A and C are updated or inserted. With no local groups of type 1,
			// nothing is deleted.
			if(groups != null && groups.size() > 0){
				Map<String, CircleInfo> groupmaps = new HashMap<String, CircleInfo>();
				for(CircleInfo ci : circles){
					groupmaps.put(ci.getGroupId(), ci);
				}
				for(GroupInfo ci : groups){
					CircleInfo circle = groupmaps.get(ci.getGroupId());
					if(circle == null){//要删除的
						deles.add(ci.getGroupId());
					}
				}
				String [] dels1 = new String [deles.size()];
				CircleDataManager.deleteCircles(this, userId, deles.toArray(dels1));
			}
			
			CircleDataManager.updateOrInsertLocalCircles(this, userId,
					circles);
			showCircles(circles, true);
		}
	}
}
