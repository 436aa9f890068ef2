package com.velroro.core.http.listener;

public interface ObjectCallback extends ResponseListener {}
