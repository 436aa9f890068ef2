/*
 * Keeps records of images queued for album upload, personal or in a circle, in a table reached
 * through UploadAlbumCacheProvider's content URI. Rows are identified by uploader, image path and
 * circle id, with a NULL circle id marking a personal upload, and each method picks its selection
 * from UploadAlbumCacheInfo.circleUpload. insert2 skips rows that exists already finds and stores
 * new ones in state 0, updateState rewrites the state, the two pending checks search for state 0,
 * and queryUploads reads rows back into records. Every resolver call runs under one shared lock,
 * and failures are printed and returned as false or null.
 */
package cc.velroro.circle.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class UploadAlbumCache
{
  // Serializes every access to the upload album cache table
  private static final Object DB_LOCK = new Object();

  /**
   * A record is usable only with a non-empty user id and image path, and a circle upload also
   * needs a non-empty circle id; for a personal upload the circle id is not checked.
   */
  private static boolean isValid(UploadAlbumCacheInfo info)
  {
    return info != null && !TextUtils.isEmpty(info.getUserId()) && !TextUtils.isEmpty(info.getImagePath())
        && (!info.circleUpload || !TextUtils.isEmpty(info.getCircleId()));
  }

  /**
   * Returns true only when a row was actually added; an invalid record, an existing matching row,
   * a null insert result or an exception all give false.
   */
  public static boolean insert2(Context context, UploadAlbumCacheInfo info)
  {
    boolean inserted = false;
    if (isValid(info))
    {
      ContentValues values = new ContentValues();
      // Duplicate check: a row with the same uploader and path, and the same circle id or a NULL
      // one for personal uploads, means nothing is inserted.
      if (!exists(context, info))
      {
        values.put("ALBUMID", info.getAlbumId());
        values.put("CIRCLEID", info.getCircleId());
        values.put("UPLOADER", info.getUserId());
        values.put("PATH", info.getImagePath());
        // New rows start in state 0, the value hasUnfinishedUpload and hasPendingUpload search
        // for.
        values.put("STATE", Integer.valueOf(0));
        values.put("DESCRIPTION", info.getDescription());
        try
        {
          synchronized (DB_LOCK)
          {
            // A new provider instance is created only to obtain its content URI.
            if (context.getContentResolver().insert(new UploadAlbumCacheProvider().getContentUri(context), values) != null)
              inserted = true;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return inserted;
  }

  /**
   * Writes only the STATE column from info onto the rows matching the record's key; true when at
   * least one row changed, false for an invalid record, no match or an exception.
   */
  public static boolean updateState(Context context, UploadAlbumCacheInfo info)
  {
    boolean updated = false;
    if (isValid(info))
    {
      try
      {
        String selection;
        String[] selectionArgs;
        // Personal uploads have no circle id, circle uploads are matched by it
        if (!info.circleUpload)
        {
          // IS NULL is required because a comparison with = never matches a NULL column in SQL.
          selection = "UPLOADER = ? AND PATH = ? AND ( CIRCLEID IS  NULL ) ";
          selectionArgs = new String[] { info.getUserId(), info.getImagePath() };
        }
        else
        {
          selection = "UPLOADER = ? AND PATH = ? AND CIRCLEID= ?";
          selectionArgs = new String[] { info.getUserId(), info.getImagePath(), info.getCircleId() };
        }
        ContentValues values = new ContentValues();
        values.put("STATE", Integer.valueOf(info.getState()));
        synchronized (DB_LOCK)
        {
          if (context.getContentResolver().update(new UploadAlbumCacheProvider().getContentUri(context), values, selection, selectionArgs) > 0)
            updated = true;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return updated;
  }

  /**
   * Starts true and turns false when no row was deleted or an exception occurred; there is no
   * isValid check, so a null info ends in the catch and returns false.
   */
  public static boolean delete2(Context context, UploadAlbumCacheInfo info)
  {
    boolean deleted = true;
    try
    {
      String selection;
      String[] selectionArgs;
      if (!info.circleUpload)
      {
        selection = "UPLOADER = ? AND PATH = ? AND ( CIRCLEID IS  NULL ) ";
        selectionArgs = new String[] { info.getUserId(), info.getImagePath() };
      }
      else
      {
        selection = "UPLOADER = ? AND PATH = ? AND CIRCLEID= ?";
        selectionArgs = new String[] { info.getUserId(), info.getImagePath(), info.getCircleId() };
      }
      new ContentValues().put("STATE", Integer.valueOf(info.getState()));
      synchronized (DB_LOCK)
      {
        if (context.getContentResolver().delete(new UploadAlbumCacheProvider().getContentUri(context), selection, selectionArgs) <= 0)
          deleted = false;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      deleted = false;
    }
    return deleted;
  }

  /**
   * Any error, including one from the query, counts as not found, so insert2 goes on to insert
   * after a failed lookup; the finally block closes the cursor on every path.
   */
  private static boolean exists(Context context, UploadAlbumCacheInfo info)
  {
    Cursor cursor = null;
    String[] projection = { "ALBUMID" };
    boolean exists = false;
    try
    {
      String selection;
      String[] selectionArgs;
      if (!info.circleUpload)
      {
        selection = "UPLOADER = ? AND PATH = ? AND ( CIRCLEID IS  NULL ) ";
        selectionArgs = new String[] { info.getUserId(), info.getImagePath() };
      }
      else
      {
        selection = "UPLOADER = ? AND PATH = ? AND CIRCLEID= ?";
        selectionArgs = new String[] { info.getUserId(), info.getImagePath(), info.getCircleId() };
      }
      synchronized (DB_LOCK)
      {
        cursor = context.getContentResolver().query(new UploadAlbumCacheProvider().getContentUri(context), projection, selection, selectionArgs, null);
        exists = cursor != null && cursor.getCount() > 0;
      }
    }
    catch (Throwable e)
    {
      exists = false;
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    }
    return exists;
  }

  /**
   * True only when this user has a row in the given circle still in state 0, the state insert2
   * gives new rows; errors give false.
   */
  public static boolean hasUnfinishedUpload(Context context, String userId, String circleId)
  {
    Cursor cursor = null;
    String[] projection = { "ALBUMID" };
    boolean found = false;
    try
    {
      String[] selectionArgs = { userId, circleId, "0" };
      synchronized (DB_LOCK)
      {
        cursor = context.getContentResolver().query(new UploadAlbumCacheProvider().getContentUri(context), projection,
            "UPLOADER = ? AND CIRCLEID = ? AND STATE= ?", selectionArgs, null);
        found = cursor != null && cursor.getCount() > 0;
      }
    }
    catch (Throwable e)
    {
      found = false;
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    }
    return found;
  }

  /**
   * The personal counterpart: matches only the user's rows with a NULL circle id and state 0.
   */
  public static boolean hasPendingUpload(Context context, String userId)
  {
    Cursor cursor = null;
    String[] projection = { "ALBUMID" };
    boolean found = false;
    try
    {
      String[] selectionArgs = { userId, "0" };
      synchronized (DB_LOCK)
      {
        cursor = context.getContentResolver().query(new UploadAlbumCacheProvider().getContentUri(context), projection,
            "UPLOADER = ? AND ( CIRCLEID IS NULL ) AND  STATE= ?", selectionArgs, null);
        found = cursor != null && cursor.getCount() > 0;
      }
    }
    catch (Throwable e)
    {
      found = false;
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    }
    return found;
  }

  /**
   * Deletes the rows matching the record's key and returns true only when at least one went; any
   * Throwable, including one from a null info, gives false.
   */
  public static boolean removeUpload(Context context, UploadAlbumCacheInfo info)
  {
    try
    {
      String selection;
      String[] selectionArgs;
      if (!info.circleUpload)
      {
        selection = "UPLOADER = ? AND PATH = ? AND ( CIRCLEID IS  NULL ) ";
        selectionArgs = new String[] { info.getUserId(), info.getImagePath() };
      }
      else
      {
        selection = "UPLOADER = ? AND PATH = ? AND CIRCLEID= ?";
        selectionArgs = new String[] { info.getUserId(), info.getImagePath(), info.getCircleId() };
      }
      synchronized (DB_LOCK)
      {
        if (context.getContentResolver().delete(new UploadAlbumCacheProvider().getContentUri(context), selection, selectionArgs) > 0)
          return true;
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * An empty or null circleId selects the user's personal uploads, otherwise those of that circle;
   * null, not an empty list, comes back when nothing matches or the query fails before any row is
   * read.
   */
  public static List<UploadAlbumCacheInfo> queryUploads(Context context, String userId, String albumId, String circleId)
  {
    Cursor cursor = null;
    String[] projection = { "_id", "ALBUMID", "CIRCLEID", "PATH", "STATE", "DESCRIPTION", "UPLOADER" };
    List<UploadAlbumCacheInfo> list = null;
    try
    {
      String selection;
      String[] selectionArgs;
      if (TextUtils.isEmpty(circleId))
      {
        selection = "UPLOADER = ? AND  ( CIRCLEID IS  NULL ) ";
        selectionArgs = new String[] { userId };
      }
      else
      {
        selection = "UPLOADER = ? AND CIRCLEID= ?";
        selectionArgs = new String[] { userId, circleId };
      }
      synchronized (DB_LOCK)
      {
        cursor = context.getContentResolver().query(new UploadAlbumCacheProvider().getContentUri(context), projection, selection, selectionArgs, null);
      }
      if (cursor != null && cursor.getCount() > 0)
      {
        int pathIndex = cursor.getColumnIndex("PATH");
        int stateIndex = cursor.getColumnIndex("STATE");
        int circleIdIndex = cursor.getColumnIndex("CIRCLEID");
        int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
        list = new ArrayList<>();
        cursor.moveToFirst();
        do
        {
          UploadAlbumCacheInfo info = new UploadAlbumCacheInfo();
          // The album id comes from the caller's argument rather than the stored ALBUMID column,
          // so every returned record carries the same one.
          info.setAlbumId(albumId);
          info.setUserId(userId);
          info.setCircleId(cursor.getString(circleIdIndex));
          info.setImagePath(cursor.getString(pathIndex));
          info.setDescription(cursor.getString(descriptionIndex));
          info.setState(cursor.getInt(stateIndex));
          // circleUpload is rebuilt from the stored circle id, so a record read from a circle row
          // selects that same row again when passed to updateState or removeUpload.
          if (!TextUtils.isEmpty(info.getCircleId()))
            info.setCircleUpload(true);
          list.add(info);
        }
        while (cursor.moveToNext());
        // With the reference cleared the finally block has nothing left to close; on an exception
        // mid-loop it closes the cursor instead, and the list built so far is still returned.
        cursor.close();
        cursor = null;
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    }
    return list;
  }

  /**
   * Mutable record of one upload, used both as the lookup key (user id, image path, circle id and
   * circleUpload) and to carry the state and description to store.
   */
  public static final class UploadAlbumCacheInfo
  {
    private String imageId;
    private String thumbPath;
    private String description;
    /**
     * Neither constructor sets this, so a circle upload must call setCircleUpload(true); otherwise
     * its rows are matched as personal ones with a NULL circle id.
     */
    private boolean circleUpload = false;
    /**
     * Defaults to 0, the same state insert2 stores for new rows.
     */
    private int state = 0;
    private String userId;
    private String circleId;
    private String albumId;
    private String imagePath;

    public UploadAlbumCacheInfo()
    {
    }

    /**
     * Leaves the description, the state and the circle flag at their defaults.
     */
    public UploadAlbumCacheInfo(String userId, String circleId, String albumId, String imagePath)
    {
      this.userId = userId;
      this.circleId = circleId;
      this.albumId = albumId;
      this.imagePath = imagePath;
    }

    public final String getDescription()
    {
      return this.description;
    }

    public final void setDescription(String description)
    {
      this.description = description;
    }

    public final boolean isCircleUpload()
    {
      return this.circleUpload;
    }

    public final void setCircleUpload(boolean circleUpload)
    {
      this.circleUpload = circleUpload;
    }

    public final String getUserId()
    {
      return this.userId;
    }

    public final void setUserId(String userId)
    {
      this.userId = userId;
    }

    public final String getCircleId()
    {
      return this.circleId;
    }

    public final void setCircleId(String circleId)
    {
      this.circleId = circleId;
    }

    public final String getAlbumId()
    {
      return this.albumId;
    }

    public final void setAlbumId(String albumId)
    {
      this.albumId = albumId;
    }

    public final String getImagePath()
    {
      return this.imagePath;
    }

    public final void setImagePath(String imagePath)
    {
      this.imagePath = imagePath;
    }

    public final int getState()
    {
      return this.state;
    }

    public final void setState(int state)
    {
      this.state = state;
    }

    @Override
    public final String toString()
    {
      return "UploadAlbumCacheInfo [userId=" + userId + ", groupId=" + circleId + ", albumId=" + albumId + ", imageId=" + imageId
          + ", imagePath=" + imagePath + ", thumbPath=" + thumbPath + ", isCircleUpload=" + circleUpload + ", description=" + description
          + ", state=" + state + "]";
    }
  }
}
