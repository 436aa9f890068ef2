/*
 * Queues album photo uploads on the upload thread pool, one task per user, circle and image path.
 * Each task calls CircleApi2.uploadPhoto. On success it writes the photo into the content provider
 * and removes the cached upload; on failure it marks the cached upload with state 1. Registered
 * listeners are then told the outcome on the worker thread. Only after that is the task key
 * released, so the same photo can be queued again.
 */
package cc.velroro.circle.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.contacts.ContactsUriCache;
import cc.velroro.circle.contacts.UploadAlbumCache;
import cc.velroro.circle.contacts.UploadAlbumCache.UploadAlbumCacheInfo;
import cc.velroro.circle.manager.AlbumPhotoManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PhotoUploadManager extends UploadTaskManager<UploadAlbumCacheInfo> {

	private static PhotoUploadManager instance = new PhotoUploadManager();

	/**
	 * Uploads started, keyed like the tasks; an entry leaves only when its upload succeeds.
	 */
	private final HashMap<String, UploadAlbumCacheInfo> pendingPhotos = new HashMap<String, UploadAlbumCacheInfo>();
	/**
	 * Keys of uploads that ended without success; entries are only ever added.
	 */
	private final List<String> failedKeys = new ArrayList<String>();

	private PhotoUploadManager() {
	}

	/**
	 * Copy-on-write lets a listener be added or removed while a worker thread is iterating over
	 * the list to notify.
	 */
	private List<PhotoUploadListener> listeners = new CopyOnWriteArrayList<PhotoUploadListener>();

	public interface PhotoUploadListener {
		void onUploadFinished(boolean success,
				UploadAlbumCacheInfo upload, AlbumPhotoInfo info);
	}

	public final void addListener(PhotoUploadListener listener) {
		// Null and duplicate listeners are ignored.
		if (!listeners.contains(listener) && listener != null) {
			listeners.add(listener);
		}
	}

	public final void removeListener(PhotoUploadListener listener) {
		listeners.remove(listener);
	}

	public static PhotoUploadManager getInstance() {
		return instance;
	}

	public final void uploadPhoto(final Context appContext,
			final UploadAlbumCacheInfo upload) {
		// A photo whose key is still registered as a running task is not queued a second time.
		if (isUploading(upload)) {
			return;
		}
		final String key = buildKey(upload);
		// buildKey gives null only for a null upload.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		pendingPhotos.put(key, upload);
		submitTask(buildKey(upload), new Runnable() {

			@Override
			public void run() {
				boolean success = false;
				AlbumPhotoInfo info = new AlbumPhotoInfo();

				final String url = UrlBuilder.authUrlFromResource(appContext,
						R.string.Add_photo_icon_url);
				String upload_type = "0";
				// Uploads tied to a circle use type "1", and album-only uploads use "0".
				if (!TextUtils.isEmpty(upload.getCircleId())) {
					upload_type = "1";
				}

				final File imageFile = new File(upload.getImagePath());
				final Map<String, Object> result = CircleApi2.uploadPhoto(
						appContext, url, imageFile, "", upload.getUserId(),
						upload.getAlbumId(), "", upload_type,
						upload.getCircleId(), upload.getDescription());
				// uploadPhoto returns a map only for a "success" reply, so null here covers both
				// network errors and server rejections.
				if (result != null) {
					final String resultCode = (String) result.get("result");
					final String resultText = (String) result.get("text");
					if ("success".equals(resultCode)) {
						info.setCreateTime((Long) result.get("create_time"));
						info.setPhotoId((String) result.get("photo_id"));
						info.setPhotoUrl((String) result.get("photo_url"));
						info.setSmallPhotoUrl((String) result
								.get("small_photo_url"));
						info.setDescription((String) result.get("description"));
						info.setUserId(upload.getUserId());
						info.setUploadUserId(upload.getUserId());
						info.setAlbumId((String) result.get("ablumid"));
						upload.setAlbumId(info.getAlbumId());

						final Context context = appContext;
						upload.getUserId();
						final String albumId = upload.getAlbumId();
						ContentValues values = new ContentValues();
						values.put("USERID", info.getUserId());
						values.put("UPLOADUSERID", info.getUploadUserId());
						values.put("ALBUMID", albumId);
						values.put("SELECT_TYPE", upload_type);
						values.put("PRIVATES", Integer.valueOf(info.getPrivates()));
						values.put("DESCRIPTION", info.getDescription());
						values.put("CREATE_TIME", info.getCreateTime());
						values.put("PTOTO_ID", info.getPhotoId());
						values.put("PTOTOURL", info.getPhotoUrl());
						values.put("SMALLPHOTOURL", info.getSmallPhotoUrl());
						values.put("ALBUM_UPDATE_DATE", Long.valueOf(info.getAlbumUpdateTime()));
						// update the row if this user already has one for the album, otherwise insert it
						List<String> userIds = AlbumPhotoManager2.getUserIds(context, albumId);
						if (userIds != null && userIds.contains(info.getUserId())) {
							try {
								context.getContentResolver().update(
										ContactsUriCache.getContentUri(context), values,
										"USERID =? AND ALBUMID =?", new String[] { info.getUserId(), albumId });
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								context.getContentResolver().insert(
										ContactsUriCache.getContentUri(context), values);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The cached upload is dropped only after the row is written. A failed
						// provider write is printed but still counts as success.
						UploadAlbumCache.delete2(appContext, upload);

						success = true;
					} else {
						upload.setState(1);
						UploadAlbumCache.updateState(appContext, upload);
					}
				} else {
					// State 1 is stored with the cached upload, so the failure outlives this task.
					upload.setState(1);
					UploadAlbumCache.updateState(appContext, upload);
				}

				if (success) {
					pendingPhotos.remove(key);
				} else {
					failedKeys.add(key);
				}

				// Listeners run on the pool thread, not the main thread, so any UI work has to be
				// posted by the listener itself.
				for (PhotoUploadListener listener : listeners) {
					if (listener != null) {
						listener.onUploadFinished(success, upload, info);
					}
				}
				// Released last, so isUploading stays true while listeners run, and a new upload
				// of the same photo is accepted only afterwards.
				cancelTask(key);
			}
		});
	}

	public final boolean isUploading(UploadAlbumCacheInfo upload) {
		final String key = buildKey(upload);
		return TextUtils.isEmpty(key) ? false : isTaskRunning(key);
	}

	/**
	 * Joins userId, circleId and path, so "u1", "c9" and "/sd/a.jpg" give "u1c9/sd/a.jpg". With no
	 * circle the key is "u1/sd/a.jpg".
	 */
	private static String buildKey(UploadAlbumCacheInfo upload) {
		return upload != null ? (!TextUtils.isEmpty(upload.getCircleId()) ? (upload
				.getUserId()
				+ upload.getCircleId() + upload.getImagePath()) : upload
				.getUserId() + upload.getImagePath()) : null;
	}

}
