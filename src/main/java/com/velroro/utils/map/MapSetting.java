/*
 * Contract for a map screen: set up, register a listener, locate the user, follow the host's
 * resume, pause and destroy, and report the places found around a point with the provider's id.
 */
package com.velroro.utils.map;

import java.util.List;

/** A map screen's life cycle and its search for the places around the user. */
public interface MapSetting {

    /**
     * Gets the user's fix with its address, then the places found around that point.
     */
    interface OnMapListener {
        /** The places around a point, and the id of the provider that found them. */
        void onPositionGetFinish(List<Position> positions, int provider);

        void onLocationChanged(double latitude, double longitude, String address);
    }

    /**
     * Must come before openGetCurrentLocation and mapDestory.
     */
    void initSetting();

    void setListener(OnMapListener listener);

    /** Locates the user, centres the map there and looks up the places around. */
    void openGetCurrentLocation();

    void mapResume();

    void mapPause();

    /**
     * Ends location updates and releases the map view.
     */
    void mapDestory();
}
