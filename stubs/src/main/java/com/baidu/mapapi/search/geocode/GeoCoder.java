// Stand-in for the Baidu map search SDK (not served): names any point after the place of the
// setting read by BDLocation, with that place as the one point of interest there.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    public interface OnGetGeoCoderResultListener {
        void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
    }

    /** What is known about a point. */
    public static class ReverseGeoCodeResult {
        public final LatLng location;
        public final String name;
        public final String address;
        public final String city;
        public final String province;
        public final String country;

        ReverseGeoCodeResult(LatLng location, BDLocation place) {
            this.location = location;
            name = place.getBuildingName();
            address = place.getAddrStr();
            city = place.getCity();
            province = place.getProvince();
            country = place.getCountry();
        }
    }

    /** Answers on the main thread, as the search service would. */
    public void reverseGeoCode(final LatLng point, final OnGetGeoCoderResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, BDLocation.fromSetting()));
            }
        });
    }
}
