/*
 * Serves the message-detail table to a content provider layer built on DataAdapter, and adds a
 * batch JSON path for upserting message-detail records. A plain insert goes to the base class.
 * When the ContentValues carry the custom SQL key, insert parses a JSON array into MsgDetailInfo
 * objects. In one transaction it then runs two updates per record, followed by an insert that adds
 * the row only if its MSGID is new. getUriMatcher feeds isInsertable, and getContentUri keeps its
 * URI in a static reference shared by all instances.
 */
package com.velroro.circle.managers.db.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.MsgDetailColumnItems;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgDetailDataAdapter extends DataAdapter{
	    
		public static final String PATH = "msgdetail";
	    static final int MSGDETAIL_MAINS = 1;
	    static final int MSGDETAIL_MAIN_ID = 2;
	    /**
	     * Holds the content URI once it is built, so every instance of this class shares one
	     * value.
	     */
	    private static AtomicReference<Uri> msgDetailMainReference = new AtomicReference<Uri>();
	    
	    @Override
	    public String getAuthority(Context context){
	    	return context.getString(R.id.authority_circle);
	    }
	    
	    @Override
		protected UriMatcher getUriMatcher(Context context) {
			// A new matcher is built on each call: the bare path maps to MSGDETAIL_MAINS and the
			// path plus a numeric segment maps to MSGDETAIL_MAIN_ID.
			String autority = getAuthority(context);
			final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			mUriMatcher.addURI(autority, PATH, MSGDETAIL_MAINS);
			mUriMatcher.addURI(autority, PATH + "/#", MSGDETAIL_MAIN_ID);
			return mUriMatcher;
		}

		@Override
		public String getTableName() {
			return "TB_MSG_DETAIL";
		}
		
		@Override
		protected Map<String, String> getColumItemProjectionMap() {
			return null;
		}
		
		@Override
		protected boolean isInsertable(Context context, Uri uri) {
			UriMatcher mUriMatcher = getUriMatcher(context);
			int match = mUriMatcher.match(uri);
			return match == MSGDETAIL_MAINS;
		}
		
		@Override
		public Uri getContentUri(Context context) {
			Uri result = msgDetailMainReference.get();
			// Double-checked lookup: the lock is taken only while nothing is cached, and the
			// second get stops two threads from both building the URI; the authority from the
			// first caller's context is the one kept.
			if (result == null){
				synchronized (msgDetailMainReference) {
					result = msgDetailMainReference.get();
					if(result == null){
						String authority = getAuthority(context);
						result = Uri.parse("content://" + authority + "/" + PATH);
						msgDetailMainReference.set(result);
					}
				}
			}
			return result;
		}
		

		
		@SuppressLint("NewApi")
		@Override
		protected Uri insert(Context context, SQLiteDatabase db, Uri uri,
				ContentValues initialValues) {
			// The custom path expects the key's value to be a JSON object holding an array under
			// that same key; any other ContentValues go through the base-class insert.
			if (initialValues.containsKey(getCustomSQLObjectKey())){
				JSONArray array = null;
				try {
					// A malformed JSON string throws here, which skips the whole batch through the
					// outer catch, yet the method still returns uri.
					JSONObject object = new JSONObject(initialValues.getAsString(getCustomSQLObjectKey()));
					array = object.getJSONArray(getCustomSQLObjectKey());
					List<MsgDetailInfo> lists = new ArrayList<MsgDetailInfo>();
					// An empty array leaves the list empty, so the transaction below commits with
					// no changes.
					if (array != null && array.length() > 0){
						for (int i = 0 ; i < array.length(); i++){
							JSONObject jsonObj = array.getJSONObject(i);
							MsgDetailInfo info = new MsgDetailInfo();
							MsgDetailInfo detailInfo  = (MsgDetailInfo) info.parse(jsonObj);
							lists.add(detailInfo);
						}
					}
					// All records share one transaction, which commits only if the loop ends and
					// setTransactionSuccessful runs.
					db.beginTransaction();
					try {
						for (MsgDetailInfo msgDetailInfo : lists) {
							String updateSql;
							String updateSqlPV;
							String insertSql;
							String insertNotExistSql;
							Cursor cursor = null;
							try {
								// Appends ",<id>" to VISIBLEUSERID only while the id is not yet in
								// it, so a repeated record does not add the id twice; the LIKE
								// test matches whole comma-separated entries.
								updateSql = "update " + getTableName() + " set VISIBLEUSERID = VISIBLEUSERID || "+ "\'," + escape(msgDetailInfo.getVisibleUserID()) + "\'"
										+ " where MSGID = " + "\'" + escape(msgDetailInfo.getMsgID()) + "\'" + " and ',' || VISIBLEUSERID || ',' not like " + "\'%," + escape(msgDetailInfo.getVisibleUserID()) + ",%\'";
								// Overwrites the page view and visibility type and circle on every
								// row with this MSGID; if no row has it yet, the update changes
								// nothing and the insert step adds the row.
								updateSqlPV = "update " + getTableName() + " set PAGEVIEW = " + "\'" + escape(msgDetailInfo.getPageview())+ "\'" 
											+ ", VISIBLETYPE =" + "\'" + escape(msgDetailInfo.getVisibleType()) + "\'"
											+ ", VISIBLECIRCLEID =" + "\'" + escape(msgDetailInfo.getVisibleCircleID()) + "\'"
											+ " where MSGID = " + "\'" + escape(msgDetailInfo.getMsgID()) + "\' ";
								// The VALUES list has no column names, so its 22 entries must
								// follow the table's column order; the first column gets null.
								insertSql = "insert into " + getTableName() + " values ( "
										+ "null, "
										+ (msgDetailInfo.getMsgID() == null ? "null, " : "\'" + escape(msgDetailInfo.getMsgID()) + "\', " )
										+ (msgDetailInfo.getMsgType() == null ? "null, " : "\'" + escape(msgDetailInfo.getMsgType()) + "\', " )
										+ "\'" + escape(msgDetailInfo.getMsgTs()) + "\', "
										+ (msgDetailInfo.getUserID() == null ? "null, " : "\'" + escape(msgDetailInfo.getUserID()) + "\', " )
										+ (msgDetailInfo.getName() == null ? "null, " : "\'" + escape(msgDetailInfo.getName()) + "\', " )
										+ (msgDetailInfo.getSmallIconURL() == null ? "null, " : "\'" + escape(msgDetailInfo.getSmallIconURL()) + "\', ")
										+ (msgDetailInfo.getTitle() == null ? "null, " : "\'" + escape(msgDetailInfo.getTitle()) + "\', ")
										+ (msgDetailInfo.getShareURL() == null ? "null, " : "\'" + escape(msgDetailInfo.getShareURL()) + "\', ")
										+ (msgDetailInfo.getFootNote() == null ? "null, " : "\'" + escape(msgDetailInfo.getFootNote()) + "\', ")
										+ (msgDetailInfo.getText() == null ? "null, " : "\'" + escape(msgDetailInfo.getText()) + "\', ")
										+ "\'" + escape(msgDetailInfo.getLatitude()) + "\', "
										+ "\'" + escape(msgDetailInfo.getLongitude()) + "\', "
										+ (msgDetailInfo.getLocationName() == null ? "null, " : "\'" + escape(msgDetailInfo.getLocationName()) + "\', ")
										+ "\'" + escape(msgDetailInfo.getPageview()) + "\', "
										+ (msgDetailInfo.getIsSupport() == null ? "null, " : "\'" + escape(msgDetailInfo.getIsSupport()) + "\', " )
										+ (msgDetailInfo.getVisibleType() == null ? "null, " : "\'" + escape(msgDetailInfo.getVisibleType()) + "\', ")
										+ (msgDetailInfo.getVisibleCircleID() == null ? "null, " : "\'" + escape(msgDetailInfo.getVisibleCircleID()) + "\', ")
										+ (msgDetailInfo.getVisibleUserID() == null ? "null, " : "\'" + escape(msgDetailInfo.getVisibleUserID()) + "\', " )
										+ (msgDetailInfo.getInvisibleCircleID() == null ? "null, " : "\'" + escape(msgDetailInfo.getInvisibleCircleID()) + "\', ")
										+ (msgDetailInfo.getInvisibleUserID() == null ? "null, " : "\'" + escape(msgDetailInfo.getInvisibleUserID()) + "\', ")
										+ "\'" + escape(msgDetailInfo.getStatus()) + "\') ";
								
								// The SELECT yields only constants, so DISTINCT folds the result
								// to at most one row. With 3 rows in the table and no row carrying
								// this MSGID, 3 identical rows come back, fold to 1, and one row
								// is inserted; if the MSGID exists, no row is inserted.
								insertNotExistSql = "insert into " + getTableName() + " select distinct " 
										+ "null, "
										+ ((msgDetailInfo.getMsgID() == null) ? "null, " : "\'" + escape(msgDetailInfo.getMsgID()) + "\', " )
										+ (msgDetailInfo.getMsgType()  == null ? "null, " : "\'" + escape(msgDetailInfo.getMsgType()) + "\', " )
										+ "\'" + escape(msgDetailInfo.getMsgTs()) + "\', "
										+ (msgDetailInfo.getUserID()  == null? "null, " : "\'" + escape(msgDetailInfo.getUserID())+ "\', ")
										+ (msgDetailInfo.getName()  == null? "null, " : "\'" + escape(msgDetailInfo.getName())+ "\', ")
										+ (msgDetailInfo.getSmallIconURL()  == null? "null, " : "\'" + escape(msgDetailInfo.getSmallIconURL())+ "\', ")
										+ (msgDetailInfo.getTitle()  == null? "null, " : "\'" + escape(msgDetailInfo.getTitle())+ "\', ")
										+ (msgDetailInfo.getShareURL()  == null? "null, " : "\'" + escape(msgDetailInfo.getShareURL())+ "\', ")
										+ (msgDetailInfo.getFootNote()  == null? "null, " : "\'" + escape(msgDetailInfo.getFootNote())+ "\', ")
										+ (msgDetailInfo.getText()  == null? "null, " : "\'" + escape(msgDetailInfo.getText())+ "\', ")
										+ "\'" + escape(msgDetailInfo.getLatitude())  + "\', "
										+ "\'" + escape(msgDetailInfo.getLongitude())  + "\', "
										+ (msgDetailInfo.getLocationName()  == null? "null, " : "\'" + escape(msgDetailInfo.getLocationName())+ "\', ")
										+ "\'" + escape(msgDetailInfo.getPageview()) + "\', "
										+ (msgDetailInfo.getIsSupport() == null ? "null, " : "\'" + escape(msgDetailInfo.getIsSupport()) + "\', ")
										+ (msgDetailInfo.getVisibleType() == null ? "null, " : "\'" +  escape(msgDetailInfo.getVisibleType()) + "\', " )
										+ (msgDetailInfo.getVisibleCircleID() == null ? "null, " : "\'" +  escape(msgDetailInfo.getVisibleCircleID()) + "\', " )
										+ (msgDetailInfo.getVisibleUserID() == null ? "null, " : "\'" +  escape(msgDetailInfo.getVisibleUserID()) + "\', " )
										+ (msgDetailInfo.getInvisibleCircleID() == null ? "null, " : "\'" +  escape(msgDetailInfo.getInvisibleCircleID()) + "\', " )
										+ (msgDetailInfo.getInvisibleUserID() == null ? "null, " : "\'" +  escape(msgDetailInfo.getInvisibleUserID()) + "\', " )
										+ "\'" +  escape(msgDetailInfo.getStatus())  + "\' from "
										+ getTableName() + " where not exists " + "( select * from " + getTableName()
										+ " where " +  "MSGID" 
										+ " = "
										+ "\'" + escape(msgDetailInfo.getMsgID())  + "\'" + ")";
								
								// Both updates run before the insert, so a record whose row
								// already exists is changed in place and the NOT EXISTS guard then
								// skips it.
								db.execSQL(updateSql);
								db.execSQL(updateSqlPV);
							} catch (Exception e) {
								// a record whose update fails is skipped
								continue;
							}
							try {
								// Reads the whole table just to learn whether it has any rows.
								cursor = db.query(getTableName(), null, null, null, null, null, null);
								// On an empty table the SELECT ... FROM table returns no rows and
								// would insert nothing, so the plain insert is used; otherwise the
								// guarded insert keeps MSGID unique.
								if (cursor != null && cursor.getCount() != 0) {
									db.execSQL(insertNotExistSql);
								} else {
									db.execSQL(insertSql);
								}
							} catch (Exception e) {
								// A failed insert is only logged, so the loop goes on and the
								// transaction can still commit the other records.
								e.printStackTrace();
							} finally {
								try {
									if(cursor != null){
										if (!cursor.isClosed())
											cursor.close();
									}
								}catch (Exception e) {
									// a failed close is ignored
								}
							
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// The caller gets the request URI back, not a per-row URI, whether or not any row
				// was written.
				return uri;
			} else {
				return super.insert(context, db, uri, initialValues);
			}
		}
		
		@Override
		public Class<?> getTableColumn(){
			return MsgDetailColumnItems.class;
		}
		
		@Override
		public Class<?> getDBModle() {
			return MsgDetailInfo.class;
		}
		
		@Override
		public String[] getTablePrimaryKey() {
			// Columns reported as the table's key: MSGID, USERID and MSGTS together.
			return new String[] { "MSGID", "USERID", "MSGTS"};
		}

		// doubles single quotes so a value cannot end its SQL string literal
		private static String escape(Object value) {
			// String.valueOf turns null into the text null, so an always-quoted field such as the
			// timestamp is stored as 'null' when it is missing.
			return String.valueOf(value).replace("'", "''");
		}

}
