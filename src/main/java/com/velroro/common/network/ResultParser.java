package com.velroro.common.network;

public interface ResultParser<T> { }
