/*
 * Callback type that NetworkManager tests for beside JsonResultCallback.
 */
package com.velroro.common.network;

public interface RawResultCallback extends ResponseCallback {
}
