/*
 * Holds the column names, content URIs and MIME types shared by DBHelper, which builds the tables,
 * and DBProvider, which matches URIs against the same authority and paths. The nested Category and
 * Message classes also implement BaseColumns, so each exposes the _ID row key too.
 */
package com.calmetix.market.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBContract {
	interface UserColumns {
		String USER_ID = "user_id";
		String USER_NAME = "user_name";
	}

	interface MessageColumns {
		String MESSAGE_ID = "message_id";
		String MESSAGE_CONTENT = "message_content";
	}

	public interface CategoryColumns {
		String CATEGORY_PARENT_ID = "category_parent_id";
		String CATEGORY_ITEMS = "items";
	}

	/**
	 * Must equal the authority DBProvider matches against, or no URI built here will resolve.
	 */
	public static final String CONTENT_AUTHORITY = "com.calmetix.market";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	private static final String PATH_MESSAGE = "message";
	private static final String PATH_CATEGORY = "category";

	public static class Category implements CategoryColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_CATEGORY).build();

		public static Uri buildCategoryUri(String categoryId) {
			return CONTENT_URI.buildUpon().appendPath(categoryId).build();
		}

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ CONTENT_AUTHORITY + "." + PATH_CATEGORY;
	}

	public static class Message implements MessageColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_MESSAGE).build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ CONTENT_AUTHORITY + "." + PATH_MESSAGE;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ CONTENT_AUTHORITY + "." + PATH_MESSAGE;

		public static Uri buildMessageUri(String messageId) {
			return CONTENT_URI.buildUpon().appendPath(messageId).build();
		}

		public static String getMessageId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
}
