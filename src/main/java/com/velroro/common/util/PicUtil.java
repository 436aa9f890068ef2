package com.velroro.common.util;

public class PicUtil {}
