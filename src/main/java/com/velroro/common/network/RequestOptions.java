/*
 * Options type; a non-null value makes HttpRequestHelper build multipart bodies.
 */
package com.velroro.common.network;

public interface RequestOptions {
}
