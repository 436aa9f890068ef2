/*
 * Reads the device's image thumbnails and full images from MediaStore and joins them into one list
 * of AlbumPhoto records. getAlbumPhotos queries thumbnails first, then full images, indexes the
 * full images by media id, and copies each matching full-image path onto the thumbnail record with
 * that image id. Each query method opens and closes its own cursor and returns null when the query
 * yields no rows or throws, so callers must handle null as well as an empty list.
 */
package cc.velroro.circle.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumUtils {
	/**
	 * 获取相册中的图片
	 */
	public static List<AlbumPhoto> getAlbumPhotos(Context context) {
		// The thumbnail list defines the result. Full images without a thumbnail are dropped, and
		// a thumbnail whose image is absent keeps a null imagePath.
		List<AlbumPhoto> thumbnailList = getThumbnailPhoto(context);
		if (thumbnailList != null && thumbnailList.size() > 0) {
			List<AlbumPhoto> albumOriginalsList = getOriginalsPhotos(context);
			if (albumOriginalsList != null && albumOriginalsList.size() > 0) {
				// Keyed by the full image's _ID, which thumbnails reference through IMAGE_ID. For
				// example, a thumbnail row with IMAGE_ID "42" picks up the DATA path of the full
				// image whose _ID is "42".
				Map<String, AlbumPhoto> imageMap = new HashMap<String, AlbumPhoto>();
				for (AlbumPhoto cloudAlbumImage : albumOriginalsList) {
					imageMap.put(cloudAlbumImage.getImageId(), cloudAlbumImage);
				}

				for (AlbumPhoto cloudAlbumImage : thumbnailList) {
					AlbumPhoto cloudAlbumImage2 = imageMap.get(cloudAlbumImage.getImageId());
					if (cloudAlbumImage2 != null) {
						// Records are updated in place, so the returned list is the same one
						// getThumbnailPhoto built.
						cloudAlbumImage.setImagePath(cloudAlbumImage2.getImagePath());
					}
				}
			}
		}
		return thumbnailList;
	}

	/**
	 * 获取相册缩略图
	 */
	public static List<AlbumPhoto> getThumbnailPhoto(Context context) {
		Cursor imageCursor = null;
		List<AlbumPhoto> thumbnailList = null;
		try {
			Uri imageUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
			// No selection or sort order is given, so rows arrive in the provider's default order.
			imageCursor = context.getContentResolver().query(imageUri, projection, null, null, null);

			if (imageCursor != null && imageCursor.getCount() > 0) {
				thumbnailList = new ArrayList<AlbumPhoto>();
				// 获取指定列的索引
				int imageIdIndex = imageCursor.getColumnIndex(Images.Thumbnails.IMAGE_ID);
				int imagePath = imageCursor.getColumnIndex(Images.Thumbnails.DATA);
				int thumbnailId = imageCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
				// The count check above guarantees a first row, which is why the do-while can read
				// before advancing.
				imageCursor.moveToFirst();
				do {
					AlbumPhoto cloudAlbumImage = new AlbumPhoto();
					cloudAlbumImage.setImageId(imageCursor.getString(imageIdIndex));
					cloudAlbumImage.setThumbnailId(imageCursor.getString(thumbnailId));
					cloudAlbumImage.setThumbnailPath(imageCursor.getString(imagePath));
					thumbnailList.add(cloudAlbumImage);
				} while (imageCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			if (imageCursor != null && !imageCursor.isClosed()) {
				imageCursor.close();
			}
		}
		return thumbnailList;
	}

	/**
	 * 获取相册原图
	 */
	public static List<AlbumPhoto> getOriginalsPhotos(Context context) {
		Cursor imageCursor = null;
		List<AlbumPhoto> imageOriginalsList = null;
		try {
			Uri imageUri = Images.Media.EXTERNAL_CONTENT_URI;
			// SIZE is fetched only to filter rows. Results are sorted newest-modified first
			// through the "date_modified desc" order.
			String[] projection = { Images.Media.DATA, Images.Media._ID, Images.Media.SIZE };
			// 获取图片
			imageCursor = context.getContentResolver().query(imageUri, projection, null, null, "date_modified desc");

			if (imageCursor != null && imageCursor.getCount() > 0) {
				imageOriginalsList = new ArrayList<AlbumPhoto>();
				// 获取指定列的索引
				int imageIdIndex = imageCursor.getColumnIndex(Images.Media._ID);
				int imagePathIndex = imageCursor.getColumnIndex(Images.Media.DATA);
				int imageSizeIndex = imageCursor.getColumnIndex(Images.Media.SIZE);
				for (imageCursor.moveToFirst(); !imageCursor.isAfterLast(); imageCursor.moveToNext()) {
					AlbumPhoto albumImage = new AlbumPhoto();
					// 获取图片的ID
					String imageId = imageCursor.getString(imageIdIndex);
					albumImage.setImageId(imageId);
					// 获取图片路径
					String imagePaht = imageCursor.getString(imagePathIndex);
					albumImage.setImagePath(imagePaht);

					// Rows with a size of zero or below are skipped. If every row is skipped, the
					// result is an empty list rather than null.
					if (imageCursor.getInt(imageSizeIndex) > 0) {
						imageOriginalsList.add(albumImage);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imageCursor != null && !imageCursor.isClosed()) {
				imageCursor.close();
			}
		}
		return imageOriginalsList;
	}

	public static class AlbumPhoto {
		/**
		 * 图片id
		 */
		private String imageId;
		/**
		 * 缩略图id
		 */
		private String thumbnailId;

		/**
		 * 图片原路径
		 */
		private String imagePath;

		/**
		 * 缩略图路径
		 */
		private String thumbnailPath;

		public String getImageId() {
			return imageId;
		}

		public void setImageId(String imageId) {
			this.imageId = imageId;
		}

		public String getThumbnailId() {
			return thumbnailId;
		}

		public void setThumbnailId(String thumbnailId) {
			this.thumbnailId = thumbnailId;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}

		public void setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
		}

		@Override
		public boolean equals(Object o) {
			// Falls back to Object identity when the other object is not an AlbumPhoto or this
			// record has no imagePath. Otherwise two records are equal exactly when their
			// imagePath strings match, whatever their ids.
			if (o == null || !(o instanceof AlbumPhoto) || imagePath == null) {
				return super.equals(o);
			}

			AlbumPhoto cloudAlbumImage = (AlbumPhoto) o;
			if (imagePath.equals(cloudAlbumImage.getImagePath())) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public String toString() {
			return "AlbumImage [imageId=" + imageId + ", thumbnailId=" + thumbnailId + ", imagePath=" + imagePath + ", thumbnailPath=" + thumbnailPath + "]";
		}

	}
}
