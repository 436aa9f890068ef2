/*
 * Wraps a Baidu LocationClient that gives repeating fixes to one BaiduLocationListener, looks up
 * the address of a point, and converts coordinates between GCJ-02 and Baidu's frame. initBaidu
 * must run before the start, stop, interval, locate and destroy calls, since they all use the
 * client it creates. Only network fixes count as successes. around turns a reverse-geocode answer
 * into a one-element Position list, and BaiduMapSettings reuses it.
 */
package com.velroro.utils.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

/** The user's position through the Baidu location service, and Baidu's coordinate frame. */
public class BaiduLocationUtil {
    /** The provider id reported with Baidu's answers. */
    public static final int PROVIDER_BAIDU = 101;
    /**
     * Scale factor inside the sine and cosine correction terms of bd_encrypt and bd_decrypt.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Null until initBaidu; destroy stops it but keeps the reference.
     */
    private LocationClient client;
    /**
     * Read on every fix; when it is null, fixes are dropped.
     */
    private BaiduLocationListener listener;

    public void initBaidu(Context context, int intervalMs) {
        // The application context keeps the client from holding on to an Activity.
        client = new LocationClient(context.getApplicationContext());
        // The interval in milliseconds between repeated fixes.
        client.setScanSpan(intervalMs);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation fix) {
                if (listener == null) {
                    return;
                }
                // Every other fix type, GPS included, is reported as a failure.
                if (fix.getLocType() == BDLocation.TypeNetWorkLocation) {
                    listener.onReceiverLocation(fix.getLongitude(), fix.getLatitude(), PROVIDER_BAIDU);
                } else {
                    listener.onLocateFail(PROVIDER_BAIDU);
                }
            }
        });
    }

    public void setLocationListener(BaiduLocationListener listener) {
        this.listener = listener;
    }

    public void setIntervalTime(int intervalMs) {
        client.setScanSpan(intervalMs);
    }

    public void startBaiduLocate() {
        client.start();
    }

    public void stopBaiduLocate() {
        client.stop();
    }

    /** Asks for a fix now; false when locating isn't started. */
    public boolean locate() {
        // requestLocation answers 0 when the request is accepted.
        return client.requestLocation() == 0;
    }

    public void destroy() {
        client.stop();
        // Clearing the listener makes late callbacks return early at the null check.
        listener = null;
    }

    /** Looks up the address of a point; the answer is one Position given to the listener. */
    public void getReverseGeocodingAddresss(double longitude, double latitude, final MapSetting.OnMapListener mapListener) {
        // Each call makes its own GeoCoder; the answer comes back asynchronously to the callback.
        new GeoCoder().reverseGeoCode(new LatLng(latitude, longitude), new GeoCoder.OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(GeoCoder.ReverseGeoCodeResult result) {
                mapListener.onPositionGetFinish(around(result), PROVIDER_BAIDU);
            }
        });
    }

    /** The places a search around a point found (a list the receiver may change). */
    static List<Position> around(GeoCoder.ReverseGeoCodeResult result) {
        Position position = new Position();
        position.setName(result.name);
        position.setAddress(result.address);
        position.setCity(result.city);
        position.setAdminArea(result.province);
        position.setCountry(result.country);
        position.setmLatitude(result.location.latitude);
        position.setmLongitude(result.location.longitude);
        // A fresh ArrayList is returned each time, so the receiver may add or remove entries.
        List<Position> list = new ArrayList<Position>();
        list.add(position);
        return list;
    }

    /** A real fix: both values set and within range, in either order. */
    public static boolean isValidPosition(double a, double b) {
        // (0,0) counts as no fix; (116.4, 39.9) is valid and (200, 10) is not. Both values are
        // checked against 180.
        return (a != 0 || b != 0) && Math.abs(a) <= 180 && Math.abs(b) <= 180;
    }

    /** From the common (GCJ-02) frame to Baidu's; answers {longitude, latitude}. */
    public double[] bd_encrypt(double latitude, double longitude) {
        // Latitude comes first in the arguments, but the result is {longitude, latitude}.
        double x = longitude, y = latitude;
        // The correction terms change the distance by at most 0.00002 and the angle by at most
        // 0.000003 radians before the fixed offsets are added.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    /** From Baidu's frame back to the common one; answers {longitude, latitude}. */
    public double[] bd_decrypt(double latitude, double longitude) {
        // Removes the offsets first, then applies the opposite corrections, so decrypt
        // approximately undoes encrypt.
        double x = longitude - 0.0065, y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[] {z * Math.cos(theta), z * Math.sin(theta)};
    }
}
