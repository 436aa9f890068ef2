/*
 * Shows a list of circles handed over by the starting intent, titled from the "title" extra, and
 * opens the detail screen for a tapped row. A refresh asks CircleOperationUtils for the list
 * matching circleType. The result comes back through onGetCircleList, which replaces the shown
 * rows in place. Any type other than 200 or 201 never sends a query.
 */
package cc.velroro.circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CircleListAdapter;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.view.QLXListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 圈子列表界面
 */
public class CirclesListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CircleOperationUtils.OnListCircleListListener,
		QLXListView.OnRefreshListener {

	private QLXListView listView;
	private Button backButton;
	private TextView titleView;
	private CircleListAdapter adapter;
	private List<CircleInfo> circles;
	private final String tag = CirclesListActivity.class.getName();

	private Configuration configuration;
	private int circleType = -1;// type:200综合,201附近

	private CircleOperationUtils circleOperations;
	private double longitude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circles_list);
		configuration = new AndroidConfiguration(this);

		Bundle extras = getIntent().getExtras();
		// getExtras() returns null if the intent carries no extras, so callers must supply the
		// "circles" list; it becomes both the adapter's data and the list that refreshes refill.
		circles = extras.getParcelableArrayList("circles");

		// 刷新时查询需要传位置参数
		AppPreferences preferences = new AppPreferences(this);
		longitude = preferences.getLatitude();
		latitude = preferences.getLongitude();

		// Defaults to -1 when the extra is absent, in which case onRefresh does nothing.
		circleType = getIntent().getIntExtra("circleType", -1);
		circleOperations = new CircleOperationUtils(this);// 查询使用

		listView = (QLXListView) findViewById(R.id.lv);
		listView.setOnRefreshListener(this);// 下拉刷新
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false, true);// 不需要上拉加载
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.getFooterView().setVisibility(View.GONE);

		listView.setOnItemClickListener(this);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		adapter = new CircleListAdapter(this, circles);
		listView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Only the back button is handled; clicks from any other view fall through the switch.
		case R.id.btn_back:
			finish();
			break;
		}

	}

	@Override
	public void onRefresh() {
		// 刷新
		if (circleType == 200) {
			// The comprehensive query passes -1, -1 instead of coordinates, so it does not depend
			// on the stored position.
			circleOperations.getCircleList(LoginUserManager.getLoginedUserId(configuration), 200, -1, -1, this);
		} else if (circleType == 201) {
			circleOperations.getCircleList(LoginUserManager.getLoginedUserId(configuration), 201, latitude,
					longitude, this);
		}

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onGetCircleList(int type, List<CircleInfo> list) {
		// A null or empty result keeps the current rows rather than blanking the screen.
		if (null != list && list.size() > 0) {
			// 成功
			circles.clear();
			for (CircleInfo info : list) {
				circles.add(info);
			}
			adapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CircleDetailActivity.class);
		// The double cast selects the Parcelable overload of putExtra; the row object must be a
		// CircleInfo or a ClassCastException is thrown.
		intent.putExtra("circleInfo", (Parcelable) (CircleInfo) parent.getItemAtPosition(position));
		startActivity(intent);
	}

}
