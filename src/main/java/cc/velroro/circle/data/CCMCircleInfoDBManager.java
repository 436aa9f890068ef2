/*
 * Wraps the circle content provider in static helpers that resolve its URI from a string resource,
 * copy CCMCircleInfo objects into rows, read the latest publish time and delete by message ID. Two
 * insert paths exist: one appends the list, the other clears the table first, and each can run
 * synchronously or on a new thread. The insert, read and delete methods are static synchronized,
 * so they share the class lock and run one at a time even when several threads start them.
 */
package cc.velroro.circle.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CCMCircleInfo;
import cc.velroro.circle.util.ContentProviderUtil;

import java.util.List;

public class CCMCircleInfoDBManager {
      /**
       * The authority is read from the resource R.id.authority_ccmcircle, so it has to match the
       * authority the provider is registered under for the resolver to reach it.
       */
      public static String getAuthority(Context context) {
            return context.getString(R.id.authority_ccmcircle);
      }

      public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + getAuthority(context) + "/ccmcircle");
      }

      public static void addCricleInfosAsync(final Context context,
                  final List<CCMCircleInfo> list) {
            // Runs the insert on a new thread and returns at once, so the caller never sees the
            // result; threads started by several calls queue on the class lock.
            new Thread(new Runnable() {

                  @Override
                  public void run() {

                        insertCCMCircleInfos(context, list);
                  }
            }).start();

      }

      public static void addCricleInfosAsyncFirst(final Context context,
                  final List<CCMCircleInfo> list) {
            // Same as addCricleInfosAsync, but through the path that clears the table first.
            new Thread(new Runnable() {

                  @Override
                  public void run() {
                        insertCCMCircleInfosFirst(context, list);
                  }
            }).start();

      }

      //插入所有圈子信息
      public static synchronized boolean insertCCMCircleInfos(Context context, List<CCMCircleInfo> list) {
            // Returns false for a null or empty list and when an exception stops the loop; rows
            // inserted before the exception stay in the table.
            boolean bRet = true;
            if (list == null) {
                  return false;
            }
            Cursor c = null;
            try {
                  if (list.size() == 0) {
                        return false;
                  }
                  Uri uri = getContentUri(context);

                  // One ContentValues serves every item; this works because each of the eight
                  // columns is put on every pass, either with the item's value or as null, so
                  // nothing carries over from the previous item.
                  ContentValues initialValues = new ContentValues();
                  for (CCMCircleInfo info : list) {
                        if (null != info.getName()) {
                              initialValues.put(CCMCircleInfoColumnItems.NAME, info.getName());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.NAME);
                        }
                        if (null != info.getUserid()) {
                              initialValues.put(CCMCircleInfoColumnItems.USERID, info.getUserid());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.USERID);
                        }
                        if (null != info.getMsgID()) {
                              initialValues.put(CCMCircleInfoColumnItems.MSGID, info.getMsgID());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.MSGID);
                        }
                        if (null != info.getMsg()) {
                              initialValues.put(CCMCircleInfoColumnItems.MSG, info.getMsg());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.MSG);
                        }

                        if (null != info.getSmallImgUrl()) {
                              initialValues.put(CCMCircleInfoColumnItems.SMALLIMGURL, info.getSmallImgUrl());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.SMALLIMGURL);
                        }

                        // A publish time of 0 is stored as NULL rather than as 0.
                        if (0 != info.getPublishTime()) {
                              initialValues.put(CCMCircleInfoColumnItems.PUBLISHTIME, info.getPublishTime());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.PUBLISHTIME);
                        }
                        if (null != info.getImgUrl()) {
                              initialValues.put(CCMCircleInfoColumnItems.IMGURL, info.getImgUrl());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.IMGURL);
                        }
                       
                        if (null != info.getIcon()) {
                              initialValues.put(CCMCircleInfoColumnItems.ICON, info.getIcon());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.ICON);
                        }
                        // Each insert is its own provider call, not one transaction; an item whose
                        // insert returns null is skipped.
                        Uri itemUri = context.getContentResolver().insert(uri, initialValues);
                        if (itemUri == null)
                              continue;
                        // Opens the new row through its item URI and closes the cursor before the
                        // next item, so at most one cursor is open at a time.
                        c = context.getContentResolver().query(itemUri, ContentProviderUtil.ID_PROJECTION,
                                    null, null, null);
                        if (c.moveToFirst()) {
                              c.getString(0);
                        }
                        if (null != c && !c.isClosed()) {
                              c.close();
                              c = null;
                        }
                  }

            } catch (Exception e) {
                  e.printStackTrace();
                  bRet = false;
            } finally {
                  // Closes a cursor left open when an exception broke out of the loop.
                  if (null != c && !c.isClosed()) {
                        c.close();
                        c = null;
                  }
            }
            return bRet;
      }

      // 插入所有圈子信息
      public static synchronized boolean insertCCMCircleInfosFirst(Context context,
                  List<CCMCircleInfo> list) {
            // Returns false in the same cases as insertCCMCircleInfos.
            boolean bRet = true;
            if (list == null) {
                  return false;
            }
            Cursor c = null;
            try {
                  if (list.size() == 0) {
                        return false;
                  }
                  Uri uri = getContentUri(context);
                  // Clears every row through the table URI with no condition before inserting;
                  // this runs only after the empty-list check, so an empty list leaves the table
                  // unchanged, while an exception part-way leaves only the items inserted so far.
                  context.getContentResolver().delete(uri, null, null);
                  ContentValues initialValues = new ContentValues();
                  for (CCMCircleInfo info : list) {
                        if (null != info.getName()) {
                              initialValues.put(CCMCircleInfoColumnItems.NAME, info.getName());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.NAME);
                        }
                        if (null != info.getUserid()) {
                              initialValues.put(CCMCircleInfoColumnItems.USERID, info.getUserid());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.USERID);
                        }
                        if (null != info.getMsgID()) {
                              initialValues.put(CCMCircleInfoColumnItems.MSGID, info.getMsgID());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.MSGID);
                        }
                        if (null != info.getMsg()) {
                              initialValues.put(CCMCircleInfoColumnItems.MSG, info.getMsg());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.MSG);
                        }

                        if (null != info.getSmallImgUrl()) {
                              initialValues.put(CCMCircleInfoColumnItems.SMALLIMGURL, info.getSmallImgUrl());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.SMALLIMGURL);
                        }

                        if (0 != info.getPublishTime()) {
                              initialValues.put(CCMCircleInfoColumnItems.PUBLISHTIME,
                                          info.getPublishTime());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.PUBLISHTIME);
                        }
                        if (null != info.getImgUrl()) {
                              initialValues.put(CCMCircleInfoColumnItems.IMGURL, info.getImgUrl());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.IMGURL);
                        }
                        if (null != info.getIcon()) {
                              initialValues.put(CCMCircleInfoColumnItems.ICON, info.getIcon());
                        } else {
                              initialValues.putNull(CCMCircleInfoColumnItems.ICON);
                        }
                        Uri itemUri = context.getContentResolver().insert(uri, initialValues);
                        if (itemUri == null)
                              continue;
                        c = context.getContentResolver().query(itemUri, ContentProviderUtil.ID_PROJECTION,
                                    null, null, null);
                        if (c.moveToFirst()) {
                              c.getString(0);
                        }
                        if (null != c && !c.isClosed()) {
                              c.close();
                              c = null;
                        }
                  }

            } catch (Exception e) {
                  e.printStackTrace();
                  bRet = false;
            } finally {
                  if (null != c && !c.isClosed()) {
                        c.close();
                        c = null;
                  }
            }
            return bRet;
      }

      // publish time of the last row, ordered by _id
      public static synchronized long getLastCircleInfoTime(Context context) {
            // Stays 0 when the table is empty, the query returns no cursor, or an exception
            // occurs.
            long time = 0;
            try {
                  Uri uri = getContentUri(context);
                  String sortOrder = CCMCircleInfoColumnItems._ID;
                  // Rows are sorted by ascending _id and the loop overwrites time on each row, so
                  // the result is the publish time of the last inserted row: rows with _id 1, 2, 3
                  // and times 100, 300, 200 give 200, not the largest time.
                  Cursor c = context.getContentResolver().query(uri,
                              new String[] { CCMCircleInfoColumnItems.PUBLISHTIME }, null, null, sortOrder);
                  if (c != null) {
                        while (c.moveToNext()) {
                              int index = c.getColumnIndex(CCMCircleInfoColumnItems.PUBLISHTIME);
                              time = c.getLong(index);
                        }
                        c.close();
                        c = null;
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            }
            return time;
      } 
    
      // Delete circle info with the specified message ID
      public static synchronized int delete(Context context, String strID) {
            Uri uri = getContentUri(context);
            // Removes each row whose MSGID equals strID and returns the count deleted; the ID is
            // bound as an argument, not joined into the SQL.
            return context.getContentResolver().delete(uri, CCMCircleInfoColumnItems.MSGID + " = ? ", new String[]{strID});
      }
}
