/*
 * Creates and versions the local SQLite database behind DBProvider. SQLiteOpenHelper calls
 * onCreate the first time the database is opened, which builds the message, user and category
 * tables using column names from DBContract. It calls onUpgrade when the stored version is older
 * than CURRENT_DATABASE_VERSION.
 */
package com.calmetix.market.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "calmetix_market.db";

	// Table Name
	interface Table {
		String MESSAGE = "message";
		String USER = "user";
		String CATEGORY = "category";
	}

	private static final int CURRENT_DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table has an autoincrement _ID and a UNIQUE key with ON CONFLICT REPLACE, so
		// inserting a row whose message_id already exists deletes the old row and inserts the new
		// one with a fresh _ID.
		db.execSQL("CREATE TABLE " + Table.MESSAGE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBContract.MessageColumns.MESSAGE_ID
				+ " TEXT NOT NULL,"
				+ DBContract.MessageColumns.MESSAGE_CONTENT
				+ " TEXT NOT NULL," + "UNIQUE ("
				+ DBContract.MessageColumns.MESSAGE_ID
				+ ") ON CONFLICT REPLACE" + " );");
		db.execSQL("CREATE TABLE " + Table.USER + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBContract.UserColumns.USER_ID + " TEXT NOT NULL," + " "
				+ DBContract.UserColumns.USER_NAME
				+ " TEXT NOT NULL,"
				+ " UNIQUE (" + DBContract.UserColumns.USER_ID
				+ ") ON CONFLICT REPLACE" + " );");
		// Category rows are keyed by parent id; the items column holds that parent's items as one
		// text value.
		db.execSQL("CREATE TABLE " + Table.CATEGORY + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBContract.CategoryColumns.CATEGORY_PARENT_ID
				+ " TEXT NOT NULL,"
				+ " " + DBContract.CategoryColumns.CATEGORY_ITEMS
				+ " TEXT NOT NULL," + " UNIQUE ("
				+ DBContract.CategoryColumns.CATEGORY_PARENT_ID
				+ ") ON CONFLICT REPLACE" + " ); ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An old version equal to the current one leaves the tables alone; any other value drops
		// all three.
		switch (oldVersion) {
		case CURRENT_DATABASE_VERSION:
			break;
		default:
			db.execSQL("DROP TABLE IF EXISTS " + Table.MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + Table.USER);
			db.execSQL("DROP TABLE IF EXISTS " + Table.CATEGORY);
			break;
		}
	}

	/**
	 * Removes the database file by name through the context, not through this helper's open
	 * connection.
	 */
	public void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}
}
