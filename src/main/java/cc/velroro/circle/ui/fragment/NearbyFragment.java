/*
 * Base class for fragments that need the device position and notice of network loss. When its view
 * is created, it registers itself as the locate listener and registers a connectivity receiver. It
 * removes both, and stops locating, when the view is destroyed, so the calls stay paired per view.
 * Position results reach onLocationUpdated through the handler, which stores latitude and
 * longitude on success; subclasses implement onNetworkLost.
 */
package cc.velroro.circle.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;
import cc.velroro.circle.view.QLXListView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.map.BaiduLocationListener;

public abstract class NearbyFragment extends BaseFragment implements QLXListView.OnRefreshListener, BaiduLocationListener {

	public final int modeDefault = 0, modeNearby = 1, modeRecommend = 2, modeHot = 3, modeFriends = 4, modeAll = 5;

	/**
	 * 定位超时时间 毫秒
	 */
	public final int locateTimeoutMillis = 20000;

	protected Configuration configuration4;

	private ConnectivityReceiver connectivityReceiver;

	protected boolean autoLocate = true;

	private CloudCallPositionServiceUtils positionService;

	private Runnable timeoutTask;
	protected double latitude;
	protected double longitude;

	/**
	 * Guards the success message: a 1001 result is accepted only while this is true, and accepting
	 * it clears the flag, so one request yields one update.
	 */
	protected boolean waitingForLocation = false;

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 定位失败
			if (msg.what == 1002) {
				// A failure message is handled whether or not a position is being awaited.
				onLocationUpdated(null);
			}
			// 定位成功
			else if (msg.what == 1001 && waitingForLocation) {
				waitingForLocation = false;
				// msg.obj must be a double array holding latitude then longitude, the order
				// onLocationUpdated reads.
				onLocationUpdated((double[]) msg.obj);
			}
		}
	};

	public NearbyFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configuration4 = new AndroidConfiguration(getActivity());

		positionService = CloudCallPositionServiceUtils.getInstance(getActivity());
		connectivityReceiver = new ConnectivityReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Removed again in onDestroyView along with stopping the locate service.
		positionService.setLocateListener(this);

		// 监听网络广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered once per onCreateView and unregistered in onDestroyView; unregisterReceiver
		// throws for a receiver that is not registered, so the two must stay paired.
		getActivity().registerReceiver(connectivityReceiver, intentFilter);

		return super.onCreateView(inflater, container, savedInstanceState);
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	protected final void onLocationUpdated(final double[] position) {
		// A null array, or a first value not above zero (NaN included), counts as failure; the
		// stored position is then left as it was and only the system location setting is checked.
		if (null == position || !(position[0] > 0)) {
			// 定位失败时检查系统位置设置
			ContextUtils.isLocationSettingOPen(getActivity());
		} else {
			// A success cancels the pending timeout task, if one was set, before storing the new
			// position.
			if (null != timeoutTask) handler.removeCallbacks(timeoutTask);
			latitude = position[0];
			longitude = position[1];
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		positionService.removerLocateListener(this);
		positionService.stopLocate();
		getActivity().unregisterReceiver(connectivityReceiver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 网络断开时通知子类
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				final ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo activeInfo = cm.getActiveNetworkInfo();
				// Only a missing active network triggers the callback; regaining a network calls
				// nothing here.
				if (activeInfo == null) {
					// 子类根据自己的ui加载状态做相应的网络提示
					onNetworkLost();
				}
			}
		}
	}

	/**
	 * 子类自己定义网络断开，如果正在加载则停止加载，显示错误提示等等
	 */
	protected abstract void onNetworkLost();

}
