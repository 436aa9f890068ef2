package com.altetro.rebirth.utils;

/**
 * 日志: the short name of LogUtil (same i(tag, msg)).
 */
public class L extends LogUtil {
}
