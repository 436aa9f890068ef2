package com.velroro.core.http.custom;

public class CacheDirUtil {}
