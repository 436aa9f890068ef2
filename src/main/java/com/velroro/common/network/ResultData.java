/*
 * Empty marker interface declaring no methods or constants.
 */
package com.velroro.common.network;

public interface ResultData {
}
