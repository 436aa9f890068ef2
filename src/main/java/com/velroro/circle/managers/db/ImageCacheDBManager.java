/*
 * Caches images in the database as Base64 text keyed by URL. The save paths turn each URL into a
 * compressed Bitmap through BitmapUtil, encode it to a Base64 string, store an ImageDBCache and
 * report the entries through ImageCacheSavedListener. save, saveAll and findOrSaveAll do their
 * work on a new Thread, so the method returns before saving ends and the listener runs on that
 * worker thread. A null or empty input calls the listener at once with null, on the caller's
 * thread. The delete, find and isExist methods wrap DBCoreUtil with a fresh
 * ImageDBCacheDateAdapter and run synchronously.
 */
package com.velroro.circle.managers.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.velroro.circle.beans.dbmodle.ImageDBCache;
import com.velroro.circle.managers.db.adapter.ImageDBCacheDateAdapter;
import com.velroro.circle.managers.db.callback.ImageCacheSavedListener;
import com.velroro.core.db.DBCoreUtil;
import com.velroro.utils.Base64Util;
import com.velroro.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageCacheDBManager {

	/**
	 * The listener is called after DBCoreUtil.save whatever its boolean result. It receives a
	 * one-element list holding the new entry.
	 */
	public static void save(final Context context, final String URL,
			final ImageCacheSavedListener listener) {
		if (URL != null && !URL.isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapUtil.createByComprs(context, URL,
							null);
					String base64 = Base64Util.bitmaptoString(bitmap);
					ImageDBCache imageDBCache = new ImageDBCache();
					imageDBCache.setURL(URL);
					imageDBCache.setBase64(base64);
					DBCoreUtil.save(context, new ImageDBCacheDateAdapter(),
							imageDBCache);
					List<ImageDBCache> imageDBCaches = new ArrayList<ImageDBCache>();
					imageDBCaches.add(imageDBCache);
					if (listener != null) {
						listener.imgDBSavedTask(imageDBCaches);
					}
				}
			}).start();

		} else {
			if (listener != null) {
				listener.imgDBSavedTask(null);
			}
		}
	}
	
	public static void saveAll(Context context, List<String> URLs, ImageCacheSavedListener listener) {
		saveAll(context, URLs, listener, true);
	}
	
	public static void saveAllWithoutTransaction(Context context, List<String> URLs, ImageCacheSavedListener listener) {
		saveAll(context, URLs, listener, false);
	}

	/**
	 * Shared by saveAll (flag true) and saveAllWithoutTransaction (flag false). It converts every
	 * usable URL first, then writes all entries in one DBCoreUtil.saveAll call, and only then
	 * calls the listener. Example: URLs [a, "", b] produce two entries, which are saved together
	 * and reported as a two-element list.
	 */
	private static void saveAll(final Context context, final List<String> URLs,
			final ImageCacheSavedListener listener, final boolean isTransaction) {
		if (URLs != null && !URLs.isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<ImageDBCache> imageDBCaches = new ArrayList<ImageDBCache>();
					for (String URL : URLs) {
						// Empty URLs are skipped, so the listener's list can be shorter than URLs.
						// Null elements are skipped the same way.
						if(URL == null || URL.isEmpty()) {
							continue;
						}
						Bitmap bitmap = BitmapUtil.createByComprs(context, URL,
								null);
						String base64 = Base64Util.bitmaptoString(bitmap);
						ImageDBCache imageDBCache = new ImageDBCache();
						imageDBCache.setURL(URL);
						imageDBCache.setBase64(base64);
						imageDBCaches.add(imageDBCache);
					}
					DBCoreUtil.saveAll(context,
							new ImageDBCacheDateAdapter(),
							imageDBCaches.toArray(), isTransaction);
					if (listener != null) {
						listener.imgDBSavedTask(imageDBCaches);
					}
				}
			}).start();
		} else {
			if (listener != null) {
				listener.imgDBSavedTask(null);
			}
		}
	}
	
	/**
	 * The lookup runs on the calling thread. If a cached entry is found and a listener is present,
	 * the listener is called right away with that entry. Otherwise the work goes to save, which
	 * builds and stores a new entry on a worker thread and reports it from there.
	 */
	@SuppressLint("NewApi")
	public static void findOrSave(Context context, String URL, ImageCacheSavedListener listener) {
		if (URL != null && !URL.isEmpty()) {
			String selection = "URL = ?";
			String[] selectionArgs = {URL};
			ImageDBCache imageDBCache = find(context, selection, selectionArgs);
			List<ImageDBCache> imageDBCaches = new ArrayList<ImageDBCache>();
			
			if (imageDBCache != null && listener != null) {
				imageDBCaches.add(imageDBCache);
				listener.imgDBSavedTask(imageDBCaches);
			} else {
				ImageCacheDBManager.save(context, URL, listener);
			}
		} else {
			if (listener != null) {
				listener.imgDBSavedTask(null);
			}
		}
	}

	/**
	 * Unlike saveAll, the output keeps one entry per input position: a null or empty URL adds a
	 * blank ImageDBCache. For [a, null, b] the listener gets three entries, the middle one blank.
	 * Found entries are reused, and missing ones are built and stored one at a time, each with its
	 * own DBCoreUtil.save call.
	 */
	public static void findOrSaveAll(final Context context, final List<String> URLs,
			final ImageCacheSavedListener listener) {
		if (URLs != null && !URLs.isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<ImageDBCache> imageDBCaches = new ArrayList<ImageDBCache>();
					for (String URL : URLs) {
						if(URL != null && !URL.isEmpty()) {
							String selection = "URL = ?";
							String[] selectionArgs = {URL};
							ImageDBCache imageDBCache = find(context, selection, selectionArgs);

							if (imageDBCache != null && listener != null) {
								imageDBCaches.add(imageDBCache);
							} else {
								Bitmap bitmap = BitmapUtil.createByComprs(context, URL, null);
								String base64 = Base64Util.bitmaptoString(bitmap);
								ImageDBCache newImageDBCache = new ImageDBCache();
								newImageDBCache.setURL(URL);
								newImageDBCache.setBase64(base64);
								imageDBCaches.add(newImageDBCache);
								DBCoreUtil.save(context, new ImageDBCacheDateAdapter(), newImageDBCache);
							}
						} else {
							imageDBCaches.add(new ImageDBCache());
						}
					}
					if (listener != null) {
						listener.imgDBSavedTask(imageDBCaches);
					}
				}
			}).start();
		} else {
			if (listener != null) {
				listener.imgDBSavedTask(null);
			}
		}
	}

	public static boolean delete(Context context, ImageDBCache imageDBCache) {
		ImageDBCacheDateAdapter dataAdapter = new ImageDBCacheDateAdapter();
		return DBCoreUtil.delete(context, dataAdapter, imageDBCache);
	}
	
	/**
	 * where and selectionArgs pass straight to DBCoreUtil with transaction flag true. The
	 * WithoutTransaction form passes false.
	 */
	public static boolean delete(Context context, String where, String[] selectionArgs) {
		ImageDBCacheDateAdapter dataAdapter = new ImageDBCacheDateAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, true);
	}
	
	public static boolean deleteWithoutTransaction(Context context, String where, String[] selectionArgs) {
		boolean isTransaction = false;
		ImageDBCacheDateAdapter dataAdapter = new ImageDBCacheDateAdapter();
		return DBCoreUtil.delete(context, dataAdapter, where, selectionArgs, isTransaction);
	}
	
	public static boolean deleteAll(Context context) {
		ImageDBCacheDateAdapter dataAdapter = new ImageDBCacheDateAdapter();
		return DBCoreUtil.deleteAll(context, dataAdapter);
	}

	/**
	 * findOrSave and findOrSaveAll use this lookup with "URL = ?". A null result from DBCoreUtil
	 * stays null, and those callers treat it as a miss.
	 */
	public static ImageDBCache find(Context context, String selection, String[] selectionArgs) {
		ImageDBCacheDateAdapter dataAdapter = new ImageDBCacheDateAdapter();
		return (ImageDBCache) DBCoreUtil.findModle(context, dataAdapter,
				selection, selectionArgs);
	}

	/**
	 * Returns an empty list, never null, when DBCoreUtil yields null. Otherwise each element is
	 * cast to ImageDBCache in returned order.
	 */
	public static List<ImageDBCache> findAll(Context context, String selection, String[] selectionArgs, String sortOrder) {
		ImageDBCacheDateAdapter dataAdapter = new ImageDBCacheDateAdapter();
		List<ImageDBCache> resultList = new ArrayList<ImageDBCache>();
		List<Object> modles = DBCoreUtil.findAllModle(context, dataAdapter, selection, selectionArgs, sortOrder);
		if (modles != null) {
			for (Object obj : modles) {
				resultList.add((ImageDBCache) obj);
			}
		}
		return resultList;
	}

	/**
	 * Exceptions are printed and turned into false, the same answer as no match.
	 */
	public static boolean isExist(Context context, ImageDBCache imageDBCache) {
		boolean result = false;
		try {
			result = DBCoreUtil.isExist(
					context, new ImageDBCacheDateAdapter(), imageDBCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
