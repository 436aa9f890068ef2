/*
 * Drives a Baidu MapView for a single lookup. initSetting creates a LocationClient,
 * openGetCurrentLocation starts it, and the first network fix stops it, is reported to the
 * listener, centres the map and starts a reverse geocode. The geocode answer goes to the listener
 * as a Position list. initSetting must come before openGetCurrentLocation and mapDestory, which
 * use the client.
 */
package com.velroro.utils.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;


/** A MapSetting over a Baidu MapView: one fix, the map centred on it, the places around it. */
public class BaiduMapSettings implements MapSetting {
    private final Context context;
    private final MapView mapView;
    /**
     * Created in initSetting; null before that.
     */
    private LocationClient client;
    /**
     * May be set or cleared at any time; each callback checks it when it fires.
     */
    private OnMapListener listener;

    public BaiduMapSettings(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    @Override
    public void initSetting() {
        // The application context keeps the client from holding on to the Activity.
        client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation fix) {
                // Stopping on the first answer makes every start a single lookup, whether or not
                // that answer is usable.
                client.stop();
                // A non-network fix is dropped silently, and with the client stopped no further
                // fix comes until openGetCurrentLocation is called again.
                if (fix.getLocType() != BDLocation.TypeNetWorkLocation) {
                    return;
                }
                if (listener != null) {
                    listener.onLocationChanged(fix.getLatitude(), fix.getLongitude(), fix.getAddrStr());
                }
                // The map is centred and the geocode started even when no listener is set.
                setLocation(fix.getLatitude(), fix.getLongitude());
            }
        });
    }

    @Override
    public void setListener(OnMapListener listener) {
        this.listener = listener;
    }

    @Override
    public void openGetCurrentLocation() {
        client.start();
    }

    /** Centres the map on a point and reports the places around it. */
    public void setLocation(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        // The map is centred at once; the places follow later, when the geocode answers.
        mapView.setCenter(point);
        new GeoCoder().reverseGeoCode(point, new GeoCoder.OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(GeoCoder.ReverseGeoCodeResult result) {
                // Checked when the answer arrives, so a listener cleared in the meantime gets
                // nothing.
                if (listener != null) {
                    listener.onPositionGetFinish(BaiduLocationUtil.around(result),
                            BaiduLocationUtil.PROVIDER_BAIDU);
                }
            }
        });
    }

    @Override
    public void mapResume() {
        mapView.onResume();
    }

    @Override
    public void mapPause() {
        mapView.onPause();
    }

    @Override
    public void mapDestory() {
        // The client is stopped first so that a late fix cannot centre a destroyed map.
        client.stop();
        mapView.onDestroy();
    }
}
