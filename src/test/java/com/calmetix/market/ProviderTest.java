/*
 * Inserts cached category rows for two parent ids through the app's ContentResolver, then reads
 * them back three ways: by one parent's URI, by the message list and by the whole category list.
 * The parent URI must return only that parent's row, with its items string unchanged. The message
 * list must start empty. An insert on the "user" path must throw UnsupportedOperationException,
 * and the category list must hold exactly the two rows inserted at the start.
 */
package com.calmetix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.calmetix.market.db.DBContract;
import com.calmetix.market.entitiy.Category;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: the category cache provider (db/DBProvider), used through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    // job 39: insert two parents' category items (Category.convertToContentValue rows), read one back by parent id
    @Test
    public void categoryItemsByParent() throws Exception {
        ContentResolver resolver = MyApplication.mApp.getContentResolver();
        for (String parent : new String[]{"10000000", "20000000"}) {
            // The items string for each parent comes from the app's own category data, so the
            // stored value can be compared with a second call at the check below.
            String items = Category.getCategoryStrByParentId(MyApplication.mApp, parent);
            // Each row is built from a JSON text whose "data" object carries parent_id and items,
            // the shape convertToContentValue is given here.
            resolver.insert(DBContract.Category.CONTENT_URI, Category.convertToContentValue(new JSONObject()
                    .put("data", new JSONObject().put("parent_id", parent).put("items", items)).toString()));
        }
        try (Cursor cursor = resolver.query(DBContract.Category.buildCategoryUri("10000000"), null, null, null, null)) {
            // A count of one, not two, shows that the parent URI filters by parent id instead of
            // returning every cached row.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(Category.getCategoryStrByParentId(MyApplication.mApp, "10000000"),
                    cursor.getString(cursor.getColumnIndexOrThrow(DBContract.Category.CATEGORY_ITEMS)));
        }
        // the lists: every parent's row, and the (empty) messages; the user path is not the category path
        try (Cursor messages = resolver.query(DBContract.Message.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, messages.getCount());
        }
        // The "user" path is not the category path, so this insert is refused; the count of two at
        // the end also shows it added no row.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Uri.withAppendedPath(DBContract.BASE_CONTENT_URI,
                "user"), Category.convertToContentValue("{\"data\":{\"parent_id\":\"30000000\",\"items\":\"[]\"}}")));
        try (Cursor all = resolver.query(DBContract.Category.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
    }
}
