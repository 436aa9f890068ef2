package com.velroro.common.network;

public interface JsonBuilder<T> { }
