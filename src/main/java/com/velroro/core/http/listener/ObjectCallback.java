/*
 * A listener with one method for both outcomes; success or failure is read from the
 * ResponseResult.
 */
package com.velroro.core.http.listener;

import com.velroro.core.http.base.ResponseResult;
import com.velroro.core.http.engine.client.Request2;

/** Receives the parsed result, or a failed one. */
public interface ObjectCallback extends ResponseListener {
    void onComplete(Request2 request, ResponseResult result);
}
