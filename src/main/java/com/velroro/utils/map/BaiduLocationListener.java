/*
 * Callbacks for BaiduLocationUtil's periodic fixes: a network fix or a failure, each tagged with
 * the provider id.
 */
package com.velroro.utils.map;

/** Fixes from BaiduLocationUtil. */
public interface BaiduLocationListener {
    void onReceiverLocation(double longitude, double latitude, int provider);

    void onLocateFail(int provider);
}
