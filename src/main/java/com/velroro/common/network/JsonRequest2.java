package com.velroro.common.network;

public class JsonRequest2 { public static class FileInfo {} }
