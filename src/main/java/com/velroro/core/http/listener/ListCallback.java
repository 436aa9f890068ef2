package com.velroro.core.http.listener;

public interface ListCallback extends ResponseListener {}
