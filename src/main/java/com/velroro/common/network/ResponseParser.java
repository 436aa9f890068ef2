package com.velroro.common.network;

public interface ResponseParser<T> extends ResultParser<T> { }
