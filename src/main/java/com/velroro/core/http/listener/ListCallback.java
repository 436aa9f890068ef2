/*
 * A listener for callers that parse nothing: they receive the reply's text as is, or the
 * IOException.
 */
package com.velroro.core.http.listener;

import com.velroro.core.http.engine.client.Request2;

import java.io.IOException;

/** Receives the reply's raw text, or the failure. */
public interface ListCallback extends ResponseListener {
    void onResponse(Request2 request, String content);

    void onFailure(Request2 request, IOException e);
}
