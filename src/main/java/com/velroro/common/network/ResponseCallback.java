/*
 * Base type for the callbacks NetworkManager attaches to asynchronous requests.
 */
package com.velroro.common.network;

public interface ResponseCallback {
}
