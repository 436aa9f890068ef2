package com.velroro.common.network;

public class CacheDirHelper {}
