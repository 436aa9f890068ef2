/*
 * Keeps a local cache of album photos in the provider table reached through
 * ContactsUriCache.getContentUri, with one row per photo. saveAlbumPhotos clears an album's rows
 * and then writes each given photo. Before writing, it asks getPhotoIdsByAlbum which ids are still
 * stored, and that decides between an update and an insert. getAlbumPhotos reads rows back as
 * AlbumPhotoInfo objects, newest first, and the delete methods remove rows by user plus photo id
 * or by user plus select type. Column keys such as PTOTO_ID and PTOTOURL must match exactly
 * between writes and reads.
 */
package cc.velroro.circle.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.contacts.ContactsUriCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no state; each call runs its own resolver operation against the
 * same content URI.
 */
public final class AlbumPhotoManager2 {

    /**
     * Replaces the cached photos of albumId with photos, and does nothing for a null or empty
     * albumId. With a null photos list the album's rows are still deleted and nothing is written.
     * The delete is outside any try, so a provider failure there propagates, while a failing
     * update or insert of one photo is only printed and the loop moves on.
     */
    public static void saveAlbumPhotos(Context context, List<AlbumPhotoInfo> photos, String albumId, String userId, String selectType) {
        if (!TextUtils.isEmpty(albumId)) {
            // photoIds is filled in the same order as photos, so index k in the write loop names
            // the id of photos.get(k).
            List photoIds = new ArrayList();
            AlbumPhotoInfo photoInfo;
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    photoIds.add(photos.get(i).getPhotoId());
                }
            }
            if (!TextUtils.isEmpty(albumId)) {
                String[] deleteArgs = new String[1];
                deleteArgs[0] = albumId;
                // Every row whose ALBUMID equals albumId is removed before the new set is written,
                // so photos dropped from the list do not remain.
                int deleted = context.getContentResolver().delete(ContactsUriCache.getContentUri(context), "ALBUMID = ?", deleteArgs);
                if (deleted > 0) {
                }
            }

            if ((photos != null) && (photos.size() > 0)) {
                // The stored ids are read after the delete above, so they list only rows still
                // filed under albumId at this point. A photo whose id is found there is updated in
                // place and the others are inserted: with photos A and B and a stored list of [B],
                // A is inserted and B updated.
                List storedPhotoIds = getPhotoIdsByAlbum(context, albumId);
                for (int k = 0; k < photoIds.size(); k++) {
                    photoInfo = photos.get(k);
                    ContentValues values = new ContentValues();
                    // USERID takes the userId argument, not an owner carried by the photo, and
                    // ALBUMID takes the photo's own album id rather than the albumId argument.
                    values.put("USERID", userId);
                    values.put("UPLOADUSERID", photoInfo.getUploadUserId());
                    values.put("PRIVATES", photoInfo.getPrivates());
                    values.put("SELECT_TYPE", selectType);
                    values.put("ALBUMID", photoInfo.getAlbumId());
                    values.put("CREATE_TIME", photoInfo.getCreateTime());
                    values.put("PTOTO_ID", photoInfo.getPhotoId());
                    values.put("DESCRIPTION", photoInfo.getDescription());
                    values.put("PTOTOURL", photoInfo.getPhotoUrl());
                    values.put("SMALLPHOTOURL", photoInfo.getSmallPhotoUrl());
                    // ALBUM_UPDATE_DATE is put as a Long; getAlbumPhotos reads it back with
                    // getLong.
                    values.put("ALBUM_UPDATE_DATE", Long.valueOf(photoInfo.getAlbumUpdateTime()));
                    if ((storedPhotoIds != null) && (storedPhotoIds.contains(photoIds.get(k)))) {
                        try {
                            String[] updateArgs = new String[1];
                            updateArgs[0] = photoInfo.getPhotoId();
                            // The update matches on PTOTO_ID alone, so it rewrites every row with
                            // that photo id whatever its album or user.
                            context.getContentResolver().update(ContactsUriCache.getContentUri(context), values, "PTOTO_ID =?", updateArgs);
                        } catch (Exception updateException) {
                            updateException.printStackTrace();
                        }
                    } else
                        try {
                            context.getContentResolver().insert(ContactsUriCache.getContentUri(context), values);
                        } catch (Exception insertException) {
                            insertException.printStackTrace();
                        }
                }
            }
        }
    }

    /**
     * Returns true when at least one row matched both the user id and the photo id; provider
     * exceptions are not caught here.
     */
    public static boolean deletePhoto(String userId, String photoId, Context context) {
        String[] deleteArgs = new String[2];
        deleteArgs[0] = userId;
        deleteArgs[1] = photoId;
        return context.getContentResolver().delete(ContactsUriCache.getContentUri(context), "USERID = ? AND PTOTO_ID = ?", deleteArgs) > 0;
    }

    /**
     * Removes every row of one user stored with the given SELECT_TYPE and reports whether any row
     * went.
     */
    public static boolean deletePhotosByType(String userId, Context context, String selectType) {
        String[] deleteArgs = new String[2];
        deleteArgs[0] = userId;
        deleteArgs[1] = selectType;
        return context.getContentResolver().delete(ContactsUriCache.getContentUri(context), "USERID = ? AND SELECT_TYPE = ?", deleteArgs) > 0;
    }

    // Returns the stored photo ids of an album, or null when none are found
    /** The owner (USERID) of each stored photo of the album; empty when none. */
    public static List<String> getUserIds(Context context, String albumId) {
        // The list starts empty and is returned as is when the query yields no cursor, so a normal
        // return is never null.
        List<String> ids = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(ContactsUriCache.getContentUri(context),
                new String[] { "USERID" }, "ALBUMID = ?", new String[] { albumId }, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
            c.close();
        }
        return ids;
    }

    /**
     * Returns null, not an empty list, for a null albumId, a null cursor or an album with no rows,
     * so a caller must test for null before using the result. Otherwise it returns every PTOTO_ID
     * stored under the album, in cursor order.
     */
    public static List<String> getPhotoIdsByAlbum(Context context, String albumId) {
        if (albumId == null)
            return null;
        String[] projection = new String[1];
        projection[0] = "PTOTO_ID";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = albumId;
        Cursor cursor = null;
        List photoIds = null;
        try {
            cursor = context.getContentResolver().query(ContactsUriCache.getContentUri(context), projection, "ALBUMID = ?", selectionArgs, null);
            // moveToFirst both tests for an empty result and places the cursor on the first row,
            // which is why the loop below reads before it advances.
            if ((cursor == null) || (!cursor.moveToFirst()))
                return null;
            int columnIndex = cursor.getColumnIndex("PTOTO_ID");
            photoIds = new ArrayList();
            // The nested loop acts as a do-while: it reads the current row, then advances, and
            // when moveToNext fails it closes the cursor and returns the full list.
            while (true) {
                while (true) {
                    String photoId = cursor.getString(columnIndex);
                    photoIds.add(photoId);
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        // Setting cursor to null after closing it makes the check below and the
                        // one in the finally block skip a second close.
                        cursor = null;
                        if ((cursor != null) && (!cursor.isClosed()))
                            cursor.close();
                        return photoIds;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure during the query or the read is printed and swallowed. The result is
            // whatever was collected before it, which is null if the list had not yet been
            // created.
            throwable.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
            return photoIds;
        } finally {
            // Closes the cursor on any exit path where it is still open.
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
    }

    /**
     * Reads cached photos back as AlbumPhotoInfo objects, newest CREATE_TIME first. A null
     * selectType returns null without querying.
     */
    public static List<AlbumPhotoInfo> getAlbumPhotos(Context context, String userId, String albumId, String selectType) {
        if (selectType != null) {
            String[] projection = new String[12];
            projection[0] = "USERID";
            projection[1] = "CREATE_TIME";
            projection[2] = "UPLOADUSERID";
            projection[3] = "PTOTO_ID";
            projection[4] = "PRIVATES";
            projection[5] = "SELECT_TYPE";
            projection[6] = "DESCRIPTION";
            projection[7] = "PTOTOURL";
            projection[8] = "SMALLPHOTOURL";
            projection[9] = "SELECT_TYPE";
            projection[10] = "ALBUM_UPDATE_DATE";
            projection[11] = "ALBUMID";
            Cursor cursor = null;
            List photos = null;
            try {
                String selection;
                String[] selectionArgs;
                // For select type "1" rows are chosen by album and userId is ignored; for any
                // other type they are chosen by user and albumId is ignored. For example,
                // selectType "2" with userId "u1" returns every photo of u1 stored with type "2",
                // across all albums.
                if (selectType.equals("1")) {
                    selection = "SELECT_TYPE = ? AND ALBUMID =?";
                    selectionArgs = new String[2];
                    selectionArgs[0] = selectType;
                    selectionArgs[1] = albumId;
                } else {
                    selection = "USERID = ? AND SELECT_TYPE = ?";
                    selectionArgs = new String[2];
                    selectionArgs[0] = userId;
                    selectionArgs[1] = selectType;
                }
                cursor = context.getContentResolver().query(ContactsUriCache.getContentUri(context), projection, selection, selectionArgs, "CREATE_TIME desc");
                // With a null cursor photos stays null and the method returns null; with a cursor
                // but no rows it returns an empty list.
                if (cursor != null) {
                    int userIdIndex = cursor.getColumnIndex("USERID");
                    int photoIdIndex = cursor.getColumnIndex("PTOTO_ID");
                    int photoUrlIndex = cursor.getColumnIndex("PTOTOURL");
                    int smallPhotoUrlIndex = cursor.getColumnIndex("SMALLPHOTOURL");
                    int albumIdIndex = cursor.getColumnIndex("ALBUMID");
                    int uploadUserIdIndex = cursor.getColumnIndex("UPLOADUSERID");
                    int createTimeIndex = cursor.getColumnIndex("CREATE_TIME");
                    int selectTypeIndex = cursor.getColumnIndex("SELECT_TYPE");
                    int privatesIndex = cursor.getColumnIndex("PRIVATES");
                    int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
                    int updateDateIndex = cursor.getColumnIndex("ALBUM_UPDATE_DATE");
                    photos = new ArrayList();
                    while (true) {
                        // The cursor starts before the first row, so moveToNext is called before
                        // each read; once it fails, the cursor is closed and the list returned.
                        while (!cursor.moveToNext()) {
                            cursor.close();
                            cursor = null;
                            if ((cursor != null) && (!cursor.isClosed()))
                                cursor.close();

                            return photos;
                        }
                        AlbumPhotoInfo photoInfo = new AlbumPhotoInfo();

                        String rowUserId = cursor.getString(userIdIndex);
                        String photoId = cursor.getString(photoIdIndex);
                        String smallPhotoUrl = cursor.getString(smallPhotoUrlIndex);
                        String rowAlbumId = cursor.getString(albumIdIndex);
                        String photoUrl = cursor.getString(photoUrlIndex);
                        String uploadUserId = cursor.getString(uploadUserIdIndex);
                        String description = cursor.getString(descriptionIndex);
                        // PRIVATES and SELECT_TYPE are read as ints here, and the select type goes
                        // into the photo through setType.
                        long updateDate = cursor.getLong(updateDateIndex);
                        int privates = cursor.getInt(privatesIndex);
                        int rowSelectType = cursor.getInt(selectTypeIndex);
                        long createTime = cursor.getLong(createTimeIndex);
                        photoInfo.setAlbumId(rowAlbumId);
                        photoInfo.setPrivates(privates);
                        // The user id comes from the row's USERID, which saveAlbumPhotos filled
                        // from its userId argument.
                        photoInfo.setUserId(rowUserId);
                        photoInfo.setUploadUserId(uploadUserId);
                        photoInfo.setPhotoId(photoId);
                        photoInfo.setPhotoUrl(photoUrl);
                        photoInfo.setSmallPhotoUrl(smallPhotoUrl);
                        photoInfo.setCreateTime(Long.valueOf(createTime));
                        photoInfo.setType(rowSelectType);
                        photoInfo.setDescription(description);
                        photoInfo.setAlbumUpdateTime(updateDate);

                        photos.add(photoInfo);
                    }

                }

                return photos;
            } catch (Throwable throwable) {
                // A failure is printed and the photos built so far are returned, or null if it
                // came before the list was created.
                throwable.printStackTrace();
                if ((cursor != null) && (!cursor.isClosed()))
                    cursor.close();
                return photos;
            } finally {
                if ((cursor != null) && (!cursor.isClosed()))
                    cursor.close();
            }
        }

        return null;
    }
}
