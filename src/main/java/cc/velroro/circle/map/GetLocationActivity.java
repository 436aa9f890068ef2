/*
 * Lets the user pick a place from a map and send it into a chat. The map is set up only when the
 * configured provider is Baidu. It then reports the current fix, which onLocationChanged keeps in
 * position, and a list of positions, which onPositionGetFinish passes to PositionHandler for
 * display on the UI thread. The send button sends the current fix and a list click sends the
 * chosen entry, both through sendPosition, which converts coordinates and brings ChatActivity
 * forward with the position as an extra. Map lifecycle calls are forwarded only when a map was set
 * up.
 */
package cc.velroro.circle.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CirclePositionAdapter;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;
import cc.velroro.circle.xmpp.ChatActivity;

import com.baidu.mapapi.map.MapView;
import com.velroro.utils.map.BaiduLocationUtil;
import com.velroro.utils.map.BaiduMapSettings;
import com.velroro.utils.map.MapSetting;
import com.velroro.utils.map.Position;

import java.util.List;

public class GetLocationActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MapSetting.OnMapListener {
	private final String className = GetLocationActivity.class.getName();
	private MapView mapView;
	private ListView listView;
	private ProgressBar progressBar;
	private Button sendButton;
	private MapSetting mapSetting;
	/**
	 * Created in onCreate on the UI thread, so the messages it receives are handled there.
	 */
	private PositionHandler handler;
	private CirclePositionAdapter adapter;
	/**
	 * The current fix, created non-null in onCreate and updated in place by onLocationChanged.
	 */
	private Position position = null;
	/**
	 * Filled by PositionHandler just before the adapter is set, so list clicks always find it
	 * populated.
	 */
	private List<Position> positions = null;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		position = new Position();
		handler = new PositionHandler(this);

		mapView = (MapView) findViewById(R.id.baidu_mapview);
		listView = (ListView) findViewById(R.id.lv);
		listView.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.pb);

		sendButton = (Button) findViewById(R.id.bt_send);
		sendButton.setOnClickListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		int flag = CloudCallPositionServiceUtils
				.getPositionServiceProvider(this);
		// 101: Baidu map provider
		if (flag == 101) {
			mapSetting = new BaiduMapSettings(this, mapView);
			mapView.setVisibility(View.VISIBLE);
		} else {
			mapView.setVisibility(View.GONE);
		}
		// mapSetting is assigned only in the 101 branch; without it no map is set up.
		if (mapSetting == null) {
			return;
		}
		// The settings and listener are set before the location request, so results reach this
		// activity's callbacks.
		mapSetting.initSetting();
		mapSetting.setListener(this);
		mapSetting.mapResume();

		mapSetting.openGetCurrentLocation();

	}

        @Override
	protected void onResume() {
		super.onResume();
		if (mapSetting != null) {
			mapSetting.mapResume();
		}
	}

	/**
	 * Each list that arrives replaces the adapter.
	 */
	public final void showPositions(List<Position> positions) {
		adapter = new CirclePositionAdapter(this, positions);
		listView.setAdapter(adapter);
	}

        @Override
	public void onPause() {
		super.onPause();
		if (mapSetting != null) {
			mapSetting.mapPause();
		}
	}

        @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapSetting != null) {
			// The map is released only when it was set up; the view reference is dropped
			// afterwards.
			mapSetting.mapDestory();
			mapView = null;
		}
	}

        @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The picked entry is sent as a converted copy; neither it nor the current fix changes.
		sendPosition(positions.get(position));

	}
	
	private void sendPosition(Position source) {
		// The map reports coordinates in Baidu's system. bd_decrypt converts them before sending,
		// and returns the longitude at index 0 and the latitude at index 1. A copy is converted,
		// so sending the same position twice does not convert it twice.
		double[] tmpGPSLocation = new BaiduLocationUtil().bd_decrypt(
				source.getmLatitude(), source.getmLongitude());
		Position position = new Position();
		position.setName(source.getName());
		position.setAddress(source.getAddress());
		position.setCity(source.getCity());
		position.setAdminArea(source.getAdminArea());
		position.setCountry(source.getCountry());
		position.setmLongitude(tmpGPSLocation[0]);
		position.setmLatitude(tmpGPSLocation[1]);
		Intent intent = new Intent(this, ChatActivity.class);
		// REORDER_TO_FRONT brings an existing ChatActivity forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("getLocation", true);
		intent.putExtra("position", position);
		startActivity(intent);
	}

        @Override
        @SuppressLint("UseValueOf")
	public void onClick(View v) {
		if (v.getId() == R.id.bt_send) {
			if (position == null) {
				Toast.makeText(this, getString(R.string.no_position),
						Toast.LENGTH_LONG).show();
			} else {
				sendPosition(position);
			}
		}else if(v.getId() == R.id.btn_back){
			finish();
		}
	}

        @Override
	public void onPositionGetFinish(List<Position> positions, int location) {
		Message msg = handler.obtainMessage();
		msg.obj = positions;
		handler.sendMessage(msg);
	}

        @Override
	public void onLocationChanged(double lat, double lng, String address) {
		this.position.setAddress(address);
		this.position.setmLatitude(lat);
		this.position.setmLongitude(lng);

	}

	/**
	 * As an inner class it reads the outer sendButton directly, alongside the passed activity. A
	 * message without a list is ignored; otherwise the list is stored and shown, sending is
	 * enabled and the progress bar is hidden.
	 */
	public final class PositionHandler extends Handler {

		GetLocationActivity activity;

		public PositionHandler(GetLocationActivity activity) {
			this.activity = activity;

		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			List<Position> positions = null;
			if (msg.obj != null) {
				positions = (List<Position>) msg.obj;
				activity.positions = positions;
			}
			if (null != positions) {
				sendButton.setEnabled(true);
				activity.showPositions(positions);
				activity.progressBar.setVisibility(View.GONE);
			}
		}
	}

}
