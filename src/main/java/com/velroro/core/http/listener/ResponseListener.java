package com.velroro.core.http.listener;

public interface ResponseListener {}
