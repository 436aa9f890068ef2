/*
 * Lazily caches one fixed key string, with double-checked locking on the AtomicReference so
 * concurrent first callers all get the same instance.
 */
package com.velroro.common.util;

import java.util.concurrent.atomic.AtomicReference;

public final class KeyProvider {
	private static AtomicReference<String> cachedKey = new AtomicReference<String>();
	
	public static String getKey() {
		String key = cachedKey.get();
		if (key == null)
			synchronized (cachedKey) {
				key = cachedKey.get();
				if (key == null) {
					key = "CHANGE_ME_SECRET_KEY_24B";
					cachedKey.set(key);
				}
			}
		
		return key;
	}
}
