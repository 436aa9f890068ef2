/*
 * Maps plain model objects to and from rows of a ContentProvider table described by a DataAdapter,
 * which supplies the content URI, authority, column-constant class, model class and primary key
 * names. Writes turn an object into ContentValues by reflection in toContentValues. Keyed
 * operations first build a selection from the key fields with buildWhereClause, then either call
 * ContentResolver directly or collect ContentProviderOperations for one applyBatch call. Reads go
 * through find or findAll and rebuild objects with cursorToModle and readColumnValue. Most public
 * methods catch their own exceptions, print them and return false or null, while isExist lets key
 * errors escape.
 */
package com.velroro.core.db;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velroro.core.db.modle.BaseDBModle;
import com.velroro.core.db.provider.DataAdapter;

import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：提供数据库基本操作 注意：返回类型为boolean的回调，true：表示成功，false：失败
 */
@SuppressLint("SimpleDateFormat")
public class DBCoreUtil {
  /**
   * Shared by toContentValues and readColumnValue, so Date fields are written and parsed with the
   * same pattern; it keeps whole seconds, so a java.util.Date holding milliseconds comes back
   * without them after a round trip.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * 新增一条数据
   * 
   * @param modleClass 模型
   */
  public static boolean save(Context context, DataAdapter dataAdapter, Object modleClass) {
    // Only a non-null URI from insert counts as success; any exception from reflection or the
    // provider leaves this false.
    boolean isSuccess = false;
    try {
      ContentValues values = toContentValues(modleClass, dataAdapter.getTableColumn());
      Uri uri = context.getContentResolver().insert(dataAdapter.getContentUri(context), values);
      if (uri != null) {
        isSuccess = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

  /**
   * 新增多条数据：mssge=false：单条，true，批量<br>
   * 注意：批量成功— 全部成功，失败— 全部失败
   * 
   * @param mssge 是否批量
   */
  public static boolean saveAll(Context context, DataAdapter dataAdapter, Object[] modleClass, boolean mssge) {
    boolean isSuccess = false;
    if (!mssge) {
      for (Object modle : modleClass) {
        boolean res = save(context, dataAdapter, modle);
        // Once true it stays true, so the loop reports success if at least one save worked: item
        // results false, true, false give true, and an empty array gives false.
        isSuccess = isSuccess ? isSuccess : res;
      }
    } else {
      try {
        // All inserts go into one applyBatch call against the adapter's authority; an exception
        // while building the list is thrown before anything is applied.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri = dataAdapter.getContentUri(context);
        for (Object modle : modleClass) {
          ContentValues values = toContentValues(modle, dataAdapter.getTableColumn());
          ContentProviderOperation opertion =
              ContentProviderOperation.newInsert(uri).withValues(values).build();
          operations.add(opertion);
        }
        ContentProviderResult[] result =
            context.getContentResolver().applyBatch(dataAdapter.getAuthority(context), operations);
        // An empty input array makes an empty batch with no results, so it returns false.
        if (result != null && result.length > 0) {
          isSuccess = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    return isSuccess;
  }

  /**
   * 新增一条数据,如果存在就更新，否则新增一条数据(根据主键，必须是同一类型)
   * 
   * @param dbEntityClass 查询所依据的实体
   * @param dbEntityClass2 新增的实体
   */
  public static boolean saveOrUpdate(Context context, DataAdapter dataAdapter, Object dbEntityClass,
      Object dbEntityClass2) {
    // The first entity supplies the key values for the lookup and the second supplies the values
    // written, so one object's keys can select a row that receives another object's data.
    return saveOrUpdateByKeys(context, dataAdapter, dbEntityClass, dbEntityClass2,
            dataAdapter.getTablePrimaryKey());
  }

  /**
   * The same object is both the lookup source and the new data.
   */
  public static boolean saveOrUpdate(Context context, DataAdapter dataAdapter, Object dbEntityClass) {
    return saveOrUpdateByKeys(context, dataAdapter, dbEntityClass, dbEntityClass,
            dataAdapter.getTablePrimaryKey());
  }

  /**
   * 新增或更新数据(如果存在就更新，否则新增)
   * 
   * @param dbEntityClass 查询所依据的实体
   * @param dbEntityClass2 新增的实体
   * @param primaryKeys 主键列数组
   */
  private static boolean saveOrUpdateByKeys(Context context, DataAdapter dataAdapter,
      Object dbEntityClass, Object dbEntityClass2, String... primaryKeys) {
    boolean isSuccess = false;
    Cursor cursor = null;
    try {
      // Values are built before the key check, so a reflection failure here also ends in false
      // through the catch below.
      ContentValues values = toContentValues(dbEntityClass2, dataAdapter.getTableColumn());
      StringBuilder whereClause = new StringBuilder();
      if (primaryKeys == null || primaryKeys.length <= 0) {
        throw new Exception("primaryKeys不存在");
      }
      // The same clause and args select the row in find and the row changed by update, so the row
      // found is the row updated.
      String[] args = buildWhereClause(dbEntityClass, whereClause, primaryKeys);
      cursor = find(context, dataAdapter, whereClause.toString(), args);
      // An existing row goes through updateByWhere, which needs at least one affected row to
      // report success; otherwise a plain insert is made.
      if (cursor != null && cursor.getCount() > 0) {//存在就更新
        isSuccess =
            update(context, dataAdapter, dbEntityClass2, whereClause.toString(), args, false);
      } else {//不存在就插入
        Uri uri = context.getContentResolver().insert(dataAdapter.getContentUri(context), values);
        if (uri != null) {
          isSuccess = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The cursor from find is owned here and closed on every path.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return isSuccess;
  }

  /**
   * 新增或更新多条数据<br>
   * modelType=0：根据主键批量新增或更新，其他：以自定义SQL对象整体插入
   */
  @SuppressLint("NewApi")
  public static boolean saveOrUpdateAll(Context context, DataAdapter dataAdapter,
	      BaseDBModle[] modleClass, int modelType) {
	boolean isSuccess = true;
	// Null or empty input returns false before any provider call.
	if (modleClass == null || modleClass.length == 0) return false;
	if (modelType == 0) {
	  // A BaseDBModle[] with a boolean argument resolves to the Object[] overload, so modelType 0
	  // means a batched insert-or-update keyed by the adapter's primary key.
	  isSuccess = saveOrUpdateAll(context, dataAdapter, modleClass, true);
	} else {
	  try {
	    // Any other modelType sends every model in a single insert: toCustomSqlValues packs them
	    // into a JSON array under the adapter's custom SQL key.
	    ContentValues values = toCustomSqlValues(dataAdapter, modleClass);
	    Uri uri = context.getContentResolver().insert(dataAdapter.getContentUri(context), values);
	    if (uri != null) return isSuccess;
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	  // Reached when the insert gives a null URI or throws.
	  isSuccess = false;
	}
	return isSuccess;
  }

  /**
   * 新增多条数据，根据主键更新：msseg=false：单条，true，批量<br>
   * 注意：该操作耗时 注意：批量成功— 全部成功，失败— 全部失败
   * 
   * @param msseg 是否批量
   */
  public static boolean saveOrUpdateAll(Context context, DataAdapter dataAdapter,
      Object[] modleClass, boolean msseg) {
    return saveOrUpdateAll(context, dataAdapter, modleClass, msseg, dataAdapter.getTablePrimaryKey());
  }

  /**
   * 新增多条数据，根据主键更新：msseg=false：单条，true，批量<br>
   * 注意：该操作耗时 注意：批量成功— 全部成功，失败— 全部失败
   * 
   * @param msseg 是否批量
   * @param primaryKeys 主键列数组
   */
  public static boolean saveOrUpdateAll(Context context, DataAdapter dataAdapter,
      Object[] modleClass, boolean msseg, String... primaryKeys) {
    boolean isSuccess = false;
    Class<?> dbColumn = dataAdapter.getTableColumn();
    if (!msseg) {
      // As in saveAll, the loop result is true once any item succeeds, and false for an empty
      // array.
      for (Object modle : modleClass) {
        boolean res = saveOrUpdateByKeys(context, dataAdapter, modle, modle, primaryKeys);
        // Without batching, each item goes through saveOrUpdateByKeys with the given primaryKeys.
        isSuccess = isSuccess ? isSuccess : res;
      }
    } else {
      try {
        // Each item is looked up before the batch runs and becomes either an update or an insert
        // operation; all of them are applied together in one applyBatch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri = dataAdapter.getContentUri(context);
        for (Object obj : modleClass) {
          Object dbEntityClass2 = obj;
          ContentValues values = toContentValues(dbEntityClass2, dbColumn);
          StringBuilder whereClause = new StringBuilder();
          // A missing key list throws to the outer catch before applyBatch, so nothing is written.
          if (primaryKeys == null || primaryKeys.length <= 0) {
            throw new Exception("primaryKeys不存在");
          }
          // This call sits outside the inner try, so a key without a matching field reaches the
          // outer catch and again nothing is written.
          String[] args = buildWhereClause(obj, whereClause, primaryKeys);
          Cursor cursor = null;
          try {
            // find returns null when its query throws, and a null cursor falls into the insert
            // branch.
            cursor = find(context, dataAdapter, whereClause.toString(), args);
            ContentProviderOperation opertion = null;
            if (cursor != null && cursor.getCount() > 0) {//存在就更新
              opertion =
                  ContentProviderOperation.newUpdate(uri).withSelection(whereClause.toString(), args)
                      .withValues(values).build();
            } else {//不存在就插入
              opertion = ContentProviderOperation.newInsert(uri).withValues(values).build();
            }
            operations.add(opertion);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if (cursor != null && !cursor.isClosed()) {
              cursor.close();
            }
          }
        }
        ContentProviderResult[] result =
            context.getContentResolver().applyBatch(dataAdapter.getAuthority(context), operations);
        if (result != null && result.length > 0) {
          isSuccess = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return isSuccess;
  }

  /**
   * 根据主键删除
   * 
   * @param dbEntityClass 查询条件
   */
  public static boolean delete(Context context, DataAdapter dataAdapter, Object dbEntityClass) {
    return delete(context, dataAdapter, dbEntityClass, dataAdapter.getTablePrimaryKey());
  }

  /**
   * 根据主键删除
   * 
   * @param dbEntityClass 查询条件
   * @param primaryKeys 主键列数组
   */
  public static boolean delete(Context context, DataAdapter dataAdapter, Object dbEntityClass,
      String... primaryKeys) {
    boolean isSuccess = false;
    try {
      StringBuilder whereClause = new StringBuilder();
      if (primaryKeys == null || primaryKeys.length <= 0) {
        throw new Exception("primaryKeys不存在");
      }
      // Goes through the non-batched path, which needs only a non-negative count, so a key that
      // matches no row still returns true.
      String[] args = buildWhereClause(dbEntityClass, whereClause, primaryKeys);
      isSuccess = delete(context, dataAdapter, whereClause.toString(), args, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

  /**
   * 删除
   * 
   * @param msseg msseg=false：单条，true，批量
   */
  public static boolean delete(Context context, DataAdapter dataAdapter, String where,
      String[] selectionArgs, boolean msseg) {
    boolean isSuccess = false;
    if (!msseg) {
      isSuccess = deleteByWhere(context, dataAdapter, where, selectionArgs);
    } else {
      try {
        // The batch form wraps a single delete operation in applyBatch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(dataAdapter.getContentUri(context))
            .withSelection(where, selectionArgs).build());
        ContentProviderResult[] result =
            context.getContentResolver().applyBatch(dataAdapter.getAuthority(context), operations);
        if (result != null && result.length >= 0) {
          isSuccess = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return isSuccess;
  }

  /**
   * 删除所有数据
   */
  public static boolean deleteAll(Context context, DataAdapter dataAdapter) {
    // Passes no selection and no arguments, so the provider receives an unfiltered delete.
    return deleteByWhere(context, dataAdapter, null, null);
  }

  /**
   * 更新数据，根据where条件
   * 
   * @param msseg msseg=false：单条，true，批量
   */
  public static boolean update(Context context, DataAdapter dataAdapter, Object dbEntityClass,
      String where, String[] selectionArgs, boolean msseg) {
    boolean isSuccess = false;
    Class<?> dbColumn = dataAdapter.getTableColumn();
    if (!msseg) {
      // The non-batched path needs at least one updated row to return true.
      isSuccess = updateByWhere(context, dataAdapter, dbEntityClass, where, selectionArgs);
    } else {
      try {
        // The batched form sends one update through applyBatch; success depends on the batch
        // returning results, not on how many rows changed.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri = dataAdapter.getContentUri(context);
        ContentValues values = toContentValues(dbEntityClass, dbColumn);
        ContentProviderOperation opertion =
            ContentProviderOperation.newUpdate(uri).withSelection(where, selectionArgs)
                .withValues(values).build();
        operations.add(opertion);
        ContentProviderResult[] result =
            context.getContentResolver().applyBatch(dataAdapter.getAuthority(context), operations);
        if (result != null && result.length > 0) {
          isSuccess = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return isSuccess;
  }

  /**
   * 更新数据(根据主键更新)(必须是同一类型)
   * 
   * @param modleClass 原始值(查询依据)
   * @param dbEntityClass 新的值
   */
  public static boolean update(Context context, DataAdapter dataAdapter, Object modleClass,
      Object dbEntityClass) {
    // modleClass selects the row by its key fields and dbEntityClass supplies the new values.
    return update(context, dataAdapter, modleClass, dbEntityClass, dataAdapter.getTablePrimaryKey());
  }

  public static boolean update(Context context, DataAdapter dataAdapter, Object dbEntityClass) {
    // The same object is both the key source and the new values.
    return update(context, dataAdapter, dbEntityClass, dbEntityClass, dataAdapter.getTablePrimaryKey());
  }

  /**
   * 更新数据
   * 
   * @param modleClass 原始值(查询依据)
   * @param dbEntityClass 新的值
   * @param primaryKeys 主键列数组
   */
  public static boolean update(Context context, DataAdapter dataAdapter, Object modleClass,
      Object dbEntityClass, String... primaryKeys) {
    boolean isSuccess = false;
    try {
      Class<?> dbColumn = dataAdapter.getTableColumn();
      StringBuilder whereClause = new StringBuilder();
      if (primaryKeys == null || primaryKeys.length <= 0) {
        throw new Exception("primaryKeys不存在");
      }
      String[] args = buildWhereClause(modleClass, whereClause, primaryKeys);
      int count =
          context.getContentResolver().update(dataAdapter.getContentUri(context),
              toContentValues(dbEntityClass, dbColumn), whereClause.toString(), args);
      // Zero affected rows, such as no row holding those key values, gives false.
      if (count > 0) {
        isSuccess = true;
      } else {
        isSuccess = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

  /**
   * 批量更新多条数据(根据主键)<br>
   * 注意：该操作耗时,注意：批量成功— 全部成功，失败— 全部失败
   * 
   * @param msseg 未使用，始终批量
   */
  public static boolean updateAll(Context context, DataAdapter dataAdapter, Object[] dbEntityClass,
      boolean msseg) {
    return updateAll(context, dataAdapter, dbEntityClass, msseg, dataAdapter.getTablePrimaryKey());
  }

  /**
   * 批量更新多条数据(根据主键)<br>
   * 注意：该操作耗时 注意：批量成功— 全部成功，失败— 全部失败
   * 
   * @param msseg 未使用，始终批量
   * @param primaryKeys 主键列数组
   */
  public static boolean updateAll(Context context, DataAdapter dataAdapter, Object[] dbEntityClass,
      boolean msseg, String... primaryKeys) {
    boolean isSuccess = false;
    try {
      Class<?> dbColumn = dataAdapter.getTableColumn();
      // msseg is never read; the items always go into one applyBatch call, one update per item,
      // each keyed by that item's own key fields.
      ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
      Uri uri = dataAdapter.getContentUri(context);
      for (Object modle : dbEntityClass) {
        Object dbEntityClass2 = modle;
        ContentValues values = toContentValues(dbEntityClass2, dbColumn);
        StringBuilder whereClause = new StringBuilder();
        if (primaryKeys == null || primaryKeys.length <= 0) {
          throw new Exception("primaryKeys不存在");
        }
        String[] args = buildWhereClause(modle, whereClause, primaryKeys);
        ContentProviderOperation opertion =
            ContentProviderOperation.newUpdate(uri).withSelection(whereClause.toString(), args)
                .withValues(values).build();
        operations.add(opertion);
      }
      ContentProviderResult[] result =
          context.getContentResolver().applyBatch(dataAdapter.getAuthority(context), operations);
      // The result array has one entry per operation, not per changed row, so an item whose key
      // matches no row does not make this false.
      if (result != null && result.length > 0) {
        isSuccess = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

  /**
   * 根据where条件查询一条数据
   * 
   * @return 查询结果实体
   */
  public static Object findModle(Context context, DataAdapter dataAdapter, String where,
      String[] selectionArgs) {
    Object modle = null;
    Class<?> dbColumn = dataAdapter.getTableColumn();
    Class<?> dbModle = dataAdapter.getDBModle();
    Cursor cursor = null;
    try {
      // Only the first row is mapped; a query error, no rows or a mapping error all return null.
      cursor = find(context, dataAdapter, where, selectionArgs);
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          modle = cursorToModle(dbModle, dbColumn, cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return modle;
  }

  /**
   * 根据where条件查询Cursor
   */
  public static Cursor find(Context context, DataAdapter dataAdapter, String where,
      String[] selectionArgs) {
    // The cursor is returned open and the caller must close it; a failing query is printed and
    // gives null, so callers check for null.
    Cursor cursor = null;
    try {
      cursor =
          context.getContentResolver().query(dataAdapter.getContentUri(context), null, where,
              selectionArgs, null);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return cursor;
  }

  /**
   * 查询所有
   * 
   * @return 查询结果实体集合
   */
  public static List<Object> findAllModle(Context context, DataAdapter dataAdapter, String orderBy) {
    // A null where and null args select every row.
    return findAllModle(context, dataAdapter, null, null, orderBy);
  }

  /**
   * 根据where条件查询所有
   * 
   * @return 查询结果实体集合
   */
  public static List<Object> findAllModle(Context context, DataAdapter dataAdapter, String where,
      String[] selectionArgs, String orderBy) {
    List<Object> models = null;
    Class<?> dbColumn = dataAdapter.getTableColumn();
    Class<?> dbModle = dataAdapter.getDBModle();
    Cursor cursor = null;
    try {
      cursor = findAll(context, dataAdapter, where, selectionArgs, orderBy);
      // With no rows the method returns null, not an empty list.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        models = new ArrayList<Object>();
        do {
          Object modle = cursorToModle(dbModle, dbColumn, cursor);
          models.add(modle);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return models;
  }

  /**
   * 根据where条件查询所有
   * 
   * @return 查询结果Cursor
   */
  public static Cursor findAll(Context context, DataAdapter dataAdapter, String where,
      String[] selectionArgs, String orderBy) {
    // Works like find but passes orderBy; the caller owns and closes the cursor.
    Cursor cursor = null;
    try {
      cursor =
          context.getContentResolver().query(dataAdapter.getContentUri(context), null, where,
              selectionArgs, orderBy);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return cursor;
  }

  /**
   * 根据主键判断是否存在
   */
  public static boolean isExist(Context context, DataAdapter dataAdapter, Object dbEntityClass)
      throws Exception {
    return isExist(context, dataAdapter, dbEntityClass, dataAdapter.getTablePrimaryKey());
  }

  /**
   * 根据主键判断是否存在
   * 
   * @param primaryKeys 主键列数组
   */
  public static boolean isExist(Context context, DataAdapter dataAdapter, Object dbEntityClass,
      String... primaryKeys) throws Exception {
    // Unlike the other keyed methods, the key check and buildWhereClause run outside the try, so a
    // missing key list or a key without a field reaches the caller as an exception.
    boolean isExsit = false;
    StringBuilder whereClause = new StringBuilder();
    if (primaryKeys == null || primaryKeys.length <= 0) {
      throw new Exception("primaryKeys不存在");
    }
    String[] args = buildWhereClause(dbEntityClass, whereClause, primaryKeys);
    Cursor cursor = null;
    try {
      cursor = find(context, dataAdapter, whereClause.toString(), args);
      // Any row matching all key values counts as present.
      if (cursor != null && cursor.getCount() > 0) {
        isExsit = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return isExsit;
  }

  /**
   * 将Cursor结果集转换为实体
   * 
   * @param modleClass 实体类型
   * @param dbColumn 数据库对应的列
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
  private static Object cursorToModle(Class<?> modleClass, Class<?> dbColumn, Cursor cursor)
      throws InstantiationException, IllegalAccessException {
    // The model class needs a no-argument constructor that newInstance can call.
    Object dbModle = modleClass.newInstance();
    // 遍历字段
    for (Field field : getDeclaredFields(modleClass)) {
      field.setAccessible(true);
      // dbColumn's String fields are read statically with get(null) and their values serve as
      // column names; a model field is filled only when its name equals one of those values,
      // ignoring case.
      Field[] fields = getDeclaredFields(dbColumn);
      boolean isExist = false;
      String key = null;
      for (Field key2 : fields) {
        if (key2.getType() == String.class) {
          key2.setAccessible(true);
          key = ((String) key2.get(null));
          if (key.equalsIgnoreCase(field.getName())) {
            isExist = true;
            break;
          }
        }
      }
      if (isExist) {
        Object value = readColumnValue(cursor, field, key);
        // A null value leaves the field at whatever the constructor set.
        if (value != null) {
          field.set(dbModle, value);
        }
      }
    }
    return dbModle;
  }

  /**
   * 读取数据表列值
   */
  private static Object readColumnValue(Cursor cursor, Field field, String key) {
    Object value = null;
    // Booleans are read as text, so only "1" gives true and any other non-null text gives false; a
    // null column leaves the value null.
    if ((field.getType() == Boolean.class || field.getType() == boolean.class)
        && !cursor.isNull(cursor.getColumnIndex(key))) {
      String column = cursor.getString(cursor.getColumnIndex(key));
      value = column.equals("1") ? true : false;
    } else if (field.getType() == Double.class || field.getType() == double.class) {
      value = cursor.getDouble(cursor.getColumnIndex(key));
    } else if (field.getType() == Float.class || field.getType() == float.class) {
      value = cursor.getFloat(cursor.getColumnIndex(key));
    } else if (field.getType() == Integer.class || field.getType() == int.class) {
      value = cursor.getInt(cursor.getColumnIndex(key));
    } else if (field.getType() == Long.class || field.getType() == long.class) {
      value = cursor.getLong(cursor.getColumnIndex(key));
    } else if (field.getType() == Short.class || field.getType() == short.class) {
      value = cursor.getShort(cursor.getColumnIndex(key));
    } else if (field.getType() == String.class) {
      value = cursor.getString(cursor.getColumnIndex(key));
    } else if (field.getType() == Date.class && !cursor.isNull(cursor.getColumnIndex(key))) {
      try {
        java.util.Date date2 = dateFormat.parse(cursor.getString(cursor.getColumnIndex(key)));
        value = new Date(date2.getTime());
      } catch (ParseException e) {
        e.printStackTrace();
      }
    } else if (field.getType() == java.util.Date.class
        && !cursor.isNull(cursor.getColumnIndex(key))) {
      try {
        value = dateFormat.parse(cursor.getString(cursor.getColumnIndex(key)));
      } catch (ParseException e) {
        e.printStackTrace();
      }
    } else if (field.getType() == Timestamp.class && !cursor.isNull(cursor.getColumnIndex(key))) {
      // Timestamp.valueOf accepts the text that Timestamp.toString writes in toContentValues; bad
      // text throws IllegalArgumentException, which is not caught here and reaches the caller's
      // catch.
      value = java.sql.Timestamp.valueOf(cursor.getString(cursor.getColumnIndex(key)));
    }
    return value;
  }

  /**
   * 将模型数组转为JSON，以自定义SQL对象键存入ContentValues
   */
  @SuppressLint("NewApi")
  private static ContentValues toCustomSqlValues(DataAdapter dataAdapter, BaseDBModle[] dbEntityClass) {
    ContentValues values = new ContentValues();
    JSONObject json = new JSONObject();
    try {
      JSONArray jsonArray = new JSONArray();
      int i = 0;
      for (BaseDBModle m : dbEntityClass) {
        // Each model serialises itself through toJson and is placed at its own array position, in
        // input order.
        jsonArray.put(i++, m.toJson(m));
      }
      // The key is used twice: inside the JSON as the array's name, and as the single
      // ContentValues column holding the whole JSON text.
      json.put(dataAdapter.getCustomSQLObjectKey(), jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // If building the JSON fails, the error is printed and whatever JSON was built so far is still
    // stored.
    values.put(dataAdapter.getCustomSQLObjectKey(), json.toString());

    return values;
  }

  /**
   * 将实体转化为ContentValues类型
   * 
   * @param dbEntityClass 实体
   * @param dbColumn 数据库对应的列
   * @throws IllegalAccessException
   */
  @SuppressLint("SimpleDateFormat")
  private static ContentValues toContentValues(Object dbEntityClass, Class<?> dbColumn)
      throws IllegalAccessException {
    ContentValues values = new ContentValues();
    // 获取所有字段信息
    for (Field field : getDeclaredFields(dbEntityClass.getClass())) {
      field.setAccessible(true);
      Object value = field.get(dbEntityClass);
      for (Field key : getDeclaredFields(dbColumn)) {
        if (key.getType() == String.class) {
          key.setAccessible(true);
          String key2 = ((String) key.get(null));
          if (key2.equalsIgnoreCase(field.getName())) {
            // A matched field whose type is not listed in these branches is read but puts nothing.
            if (field.getType() == Boolean.class || field.getType() == boolean.class) {
              values.put(key2, (Boolean) value);
            } else if (field.getType() == Double.class || field.getType() == double.class) {
              values.put(key2, (Double) value);
            } else if (field.getType() == Float.class || field.getType() == float.class) {
              values.put(key2, (Float) value);
            } else if (field.getType() == Integer.class || field.getType() == int.class) {
              values.put(key2, (Integer) value);
            } else if (field.getType() == Long.class || field.getType() == long.class) {
              values.put(key2, (Long) value);
            } else if (field.getType() == Short.class || field.getType() == short.class) {
              values.put(key2, (Short) value);
            } else if (field.getType() == String.class) {
              values.put(key2, (String) value);
            } else if (field.getType() == java.util.Date.class || field.getType() == Date.class) {
              // Dates are written as text in the shared pattern; a Timestamp field skips this
              // branch because getType is compared exactly, and it falls to the next branch.
              values.put(key2, value == null ? null : dateFormat.format((java.util.Date) value));
            } else if (field.getType() == Timestamp.class) {
              values.put(key2, value == null ? null : ((java.sql.Timestamp) value).toString());
            }
            // Stops at the first matching constant, so a second constant with the same value
            // cannot write the field again.
            break;
          }
        }
      }
    }
    return values;
  }

  /**
   * 反射获取类及其父类声明的所有字段
   * 
   * @param c
   */
  public static Field[] getDeclaredFields(Class<?> c) {
    // Walks up from c until Object, collecting the fields declared on each class, subclass first.
    // Passing Object.class gives an empty array. For an interface only its own fields are
    // collected, because an interface's superclass is null and the walk stops there.
    List<Field> fieldList = new ArrayList<Field>();
    while (c != null && c != Object.class) {
      try {
        fieldList.addAll(Arrays.asList(c.getDeclaredFields()));
      } catch (Exception e) {}
      c = c.getSuperclass();
    }
    return fieldList.toArray(new Field[fieldList.size()]);
  }

  /**
   * 根据主键拼接where条件，返回其中非空的参数值
   */
  private static String[] buildWhereClause(Object obj, StringBuilder whereClause,
      String... primaryKeys) throws IllegalAccessException {
    ArrayList<String> argsList = new ArrayList<String>();
    Field[] fields = getDeclaredFields(obj.getClass());
    int idx = 0;
    for (String keyStr : primaryKeys) {
      boolean isExist = false;
      for (Field field : fields) {
        field.setAccessible(true);
        Object value = field.get(obj);
        // Key names match field names ignoring case; fields of the subclass come first, so a
        // subclass field hides a superclass field of the same name here.
        if (keyStr.equalsIgnoreCase(field.getName())) {
          String valueStr = value == null ? null : String.valueOf(value);
          argsList.add(valueStr);
          isExist = true;
          break;
        }
      }
      if (isExist) {
        // idx equals the position of the value just added, because argsList only grows on a match,
        // and the first matched key gets no AND. For example, keys id and type with id 5 and type
        // null build "id = ? " + " AND type is null " and args ["5", null].
        if (idx == 0 && argsList.get(idx) != null) {
          whereClause.append(keyStr + " = ? ");
        } else if (idx == 0 && argsList.get(idx) == null) {
          whereClause.append(keyStr + " is null ");
        } else if (argsList.get(idx) != null) {
          whereClause.append(" AND " + keyStr + " = ? ");
        } else if (argsList.get(idx) == null) {
          whereClause.append(" AND " + keyStr + " is null ");
        }
        idx++;
      }
    }
    String[] args = argsList.toArray(new String[argsList.size()]);
    // A key count mismatch is thrown, so the caller never gets a partial or empty clause.
    if (args == null || args.length <= 0 || args.length != primaryKeys.length) {
      throw new IllegalArgumentException("primaryKeys在obj中不存在相应变量或者不完全匹配");
    }

    // Null values have no ? placeholder, so they are dropped to keep args aligned with the
    // placeholders: the example above returns ["5"].
    ArrayList<String> argsFilterNullList = new ArrayList<String>();
    for (String string : args) {
      if (string != null) {
        argsFilterNullList.add(string);
      }
    }
    return argsFilterNullList.toArray(new String[argsFilterNullList.size()]);
  }

  /**
   * 根据条件删除
   */
  private static boolean deleteByWhere(Context context, DataAdapter dataAdapter, String where,
      String[] selectionArgs) {
    boolean isSuccess = false;
    int result = -1;
    try {
      result =
          context.getContentResolver().delete(dataAdapter.getContentUri(context), where,
              selectionArgs);
      // Any non-negative count is treated as success, so a delete that removes no rows still
      // returns true.
      if (result >= 0) {
        isSuccess = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

  /**
   * 根据条件修改
   */
  private static boolean updateByWhere(Context context, DataAdapter dataAdapter,
      Object dbEntityClass, String where, String[] selectionArgs) {
    boolean isSuccess = false;
    try {
      int count =
          context.getContentResolver().update(dataAdapter.getContentUri(context),
              toContentValues(dbEntityClass, dataAdapter.getTableColumn()), where,
              selectionArgs);
      // Zero updated rows gives false.
      if (count > 0) {
        isSuccess = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

}
