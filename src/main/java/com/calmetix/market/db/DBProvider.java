/*
 * Exposes the local database through a ContentProvider. A static UriMatcher maps URIs to integer
 * codes, and each operation switches on that code to pick a table. Reads can use the message and
 * category tables, and a category URI ending in a number narrows the query to one parent id.
 * Writes are accepted only as inserts into the category table, which then notify observers of the
 * URI; update and delete always throw.
 */
package com.calmetix.market.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.calmetix.market.utils.LogUtils;

public class DBProvider extends ContentProvider {
	private static final String TAG = DBProvider.class.getSimpleName();
	private static final int MESSAGE = 100;
	private static final int MESSAGE_ID = 101;
	private static final int USER = 200;
	private static final int CATEGORY = 300;
	private static final int CATEGORY_PARENT_ID = 301;
	/**
	 * Paths ending in "/#" match only a numeric last segment, so category/12 maps to
	 * CATEGORY_PARENT_ID while category/abc matches nothing.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(DBContract.CONTENT_AUTHORITY,
				DBHelper.Table.MESSAGE, MESSAGE);
		uriMatcher.addURI(DBContract.CONTENT_AUTHORITY,
				DBHelper.Table.MESSAGE + "/#", MESSAGE_ID);
		uriMatcher.addURI(DBContract.CONTENT_AUTHORITY, DBHelper.Table.USER,
				USER);
		uriMatcher.addURI(DBContract.CONTENT_AUTHORITY,
				DBHelper.Table.CATEGORY, CATEGORY);
		uriMatcher.addURI(DBContract.CONTENT_AUTHORITY,
				DBHelper.Table.CATEGORY + "/#", CATEGORY_PARENT_ID);
	}
	private DBHelper dbHelper;

	@Override
	public boolean onCreate() {
		// The helper opens the database file only on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		dbHelper = new DBHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case MESSAGE:
			return DBContract.Message.CONTENT_TYPE;
		case MESSAGE_ID:
			return DBContract.Message.CONTENT_ITEM_TYPE;
		case CATEGORY_PARENT_ID:
			return DBContract.Category.CONTENT_ITEM_TYPE;
		default:
			// Any code not listed above, including USER and CATEGORY, ends here.
			throw new IllegalArgumentException("Unknow uri");
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		LogUtils.i(TAG, "query uri:" + uri.getPath());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String groupBy = null, having = null, limit = null;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Cursor cursor;
		String categoryParentId;
		switch (uriMatcher.match(uri)) {
		case MESSAGE:
			queryBuilder.setTables(DBHelper.Table.MESSAGE);
			break;
		case CATEGORY:
			queryBuilder.setTables(DBHelper.Table.CATEGORY);
			break;
		case CATEGORY_PARENT_ID:
			// For category/12 the segment at index 1 is "12", giving the filter category_parent_id
			// = 12, which the builder joins to any caller selection with AND.
			categoryParentId = uri.getPathSegments().get(1);
			queryBuilder.setTables(DBHelper.Table.CATEGORY);
			queryBuilder.appendWhere(DBContract.CategoryColumns.CATEGORY_PARENT_ID
					+ " = " + categoryParentId);
		}
		// The caller's projection, selection, arguments and sort order are passed on; grouping,
		// having and limit are always null.
		cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				groupBy, having, sortOrder, limit);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case CATEGORY:
			result = db.insert(DBHelper.Table.CATEGORY, null, values);
			// SQLiteDatabase.insert returns -1 when the row is rejected.
			if (result == -1) {
				throw new SQLiteException("insert error:" + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
			// The returned URI carries the new row id, not the parent id; because of ON CONFLICT
			// REPLACE, a repeated parent id replaces the old row and yields a new id.
			return DBContract.Category.buildCategoryUri(Long.toString(result));
		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void deleteDatabase() {
	}
}
