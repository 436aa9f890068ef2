/*
 * Receives the ResponseResult that NetworkManager posts for replies and failures.
 */
package com.velroro.common.network;

public interface JsonResultCallback extends ResponseCallback {
	void onHttpJsonResultResponsed(ResponseResult result);
}
