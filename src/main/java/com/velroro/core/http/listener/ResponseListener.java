package com.velroro.core.http.listener;

/** Any listener of an asynchronous request; OkHttpHelper answers the two kinds below. */
public interface ResponseListener {
}
