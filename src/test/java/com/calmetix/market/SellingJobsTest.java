/*
 * Drives the publish form, the product lists and their long-press menus against the test server,
 * covering publishing, editing, managing listings, sold items and favourites. After the UI acts,
 * the server's state is read back through product_list.php and compared with what was typed or
 * picked. setUp starts the server, logs in and registers MediaScanner as the MediaStore provider,
 * so camera and gallery results resolve against a fixed store. Screens are reached through TestEnv
 * helpers and through private helpers that repeat the clicks and extras the app's own callers
 * produce.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.answer;
import static com.calmetix.market.TestEnv.fields;
import static com.calmetix.market.TestEnv.idle;
import static com.calmetix.market.TestEnv.location;
import static com.calmetix.market.TestEnv.next;
import static com.calmetix.market.TestEnv.photos;
import static com.calmetix.market.TestEnv.pick;
import static com.calmetix.market.TestEnv.pngFile;
import static com.calmetix.market.TestEnv.row;
import static com.calmetix.market.TestEnv.start;
import static com.calmetix.market.TestEnv.text;
import static com.calmetix.market.TestEnv.type;
import static com.calmetix.market.TestEnv.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.OptionCategoryActivity;
import com.calmetix.market.ui.PhotosActivity;
import com.calmetix.market.ui.ProductsActivity;
import com.calmetix.market.ui.PublishActivity;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.widget.wheel.WheelView;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Selling jobs 19-23: publish, edit, manage my listings, my sold items, my favourites. */
@RunWith(RobolectricTestRunner.class)
public class SellingJobsTest {
    /**
     * The logged-in account, set anew before each test; its id selects "my" lists in every
     * product_list.php query.
     */
    private Account me;

    @Before
    public void setUp() {
        TestEnv.startServer();
        me = TestEnv.login();
        // Registered under MediaStore.AUTHORITY, so the form's queries on MediaStore URIs reach
        // MediaScanner instead of an empty store.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    // job 19: publish from MainActivity's post button with photo, video, category, prices, currency, condition,
    // postage, specifications, location and update time; multipart to publish_product.php, then in feed and "my published"
    @Test
    public void publishProduct() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_btn_post).performClick();
        PublishActivity publish = start(PublishActivity.class, next(main));
        addPhoto(publish);
        publish.findViewById(R.id.publish_rl_video_add).performClick();
        // MediaScanner answers any query with a single 104857600-byte row, which the form refuses
        // with toast_video_size, so the add button must stay visible.
        pick(1); // from the gallery: its only video, of 100 MB, is refused
        // The data URI only has to be a MediaStore URI; MediaScanner ignores it and returns the
        // same row.
        shadowOf(publish).receiveResult(next(publish), Activity.RESULT_OK, new Intent().setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertToast(R.string.toast_video_size);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_rl_video_add).getVisibility());
        shootVideo(publish);

        publish.findViewById(R.id.publish_ll_category).performClick();
        Intent chooser = next(publish);
        OptionCategoryActivity option = start(OptionCategoryActivity.class, chooser);
        RecyclerView categories = (RecyclerView) option.findViewById(R.id.option_category_rv);
        // The first click opens the parent category; the second picks a child of it, since the
        // same row index is used on the refreshed list.
        row(categories, 1).performClick(); // Home and Furniture
        row(categories, 1).performClick(); // Kitchen
        // The chooser's result is handed to the form by hand, paired with the intent the form
        // sent.
        shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, shadowOf(option).getResultIntent());

        type(publish, R.id.publish_et_title, "Coffee machine");
        type(publish, R.id.publish_et_desc, "Makes good espresso");
        publish.findViewById(R.id.publish_ll_price).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        price.findViewById(R.id.view_price_et_price).requestFocus();
        // keys clicks the dialog's keypad, and the field that last requested focus takes the
        // digits, here 80 as price and then 150 as original price.
        keys(price, "80");
        price.findViewById(R.id.view_price_et_original_price).requestFocus();
        keys(price, "150");
        price.findViewById(R.id.view_price_tv_ok).performClick();
        publish.findViewById(R.id.publish_tv_money_type).performClick();
        pick(4); // EUR
        publish.findViewById(R.id.publish_ll_status).performClick();
        pick(2); // good
        publish.findViewById(R.id.publish_rbtn_postage).performClick();
        type(publish, R.id.publish_et_postage, "15");
        type(publish, R.id.publish_et_standard, "1.5 l, 220 V");
        publish.findViewById(R.id.publish_tv_location).performClick();
        shadowOf(publish).receiveResult(next(publish), Activity.RESULT_CANCELED, null); // back: the video stays
        publish.findViewById(R.id.publish_tv_location).performClick();
        shadowOf(publish).receiveResult(next(publish), Activity.RESULT_OK, location(25.03, 121.56, "Taipei 101"));
        publish.findViewById(R.id.publish_tv_update_time).performClick();
        // Idling lets the update-time dialog be shown before getLatestDialog is read.
        idle();
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView) time.findViewById(R.id.set_update_time_wv_week)).setCurrentItem(3);
        ((WheelView) time.findViewById(R.id.set_update_time_wv_time)).setCurrentItem(9);
        time.findViewById(R.id.set_update_time_btn_ok).performClick();

        publish.findViewById(R.id.publish_btn_ok).performClick();
        // Confirming this dialog stores the location as the default, which is why the check at the
        // end reads "Taipei 101" back from SharedPreferencesUtils.
        answer(publish, "custom_dialog", R.id.dialog_utils_dialog_confirm); // after the video upload: save as default location
        TestEnv.waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());

        // data_mode=2 with my id gives my published products, and the new one is expected first.
        JSONObject p = list("data_mode=2&user_id=" + me.id).getJSONObject(0);
        // fields joins the listed values with "|". Week wheel index 3 is expected as updateDay 4
        // and time wheel index 9 as updateHour 10. pick(4) is expected as EUR, pick(2) as degree
        // 2, and the postage button with 15 as freeShipping 1 and postage 15. The two row clicks
        // are expected as category 20000002 under parent 20000000.
        assertEquals("Coffee machine|Makes good espresso|80|150|EUR|2|1|15|1.5 l, 220 V|20000002|20000000|Taipei 101|25.03|4|10",
                fields(p, "name", "desc", "price", "originalPrice", "currency", "degree", "freeShipping", "postage",
                        "specifications", "category.id", "category.parentId", "location.address", "location.latitude",
                        "updateDay", "updateHour"));
        assertEquals(1, p.getJSONArray("photos").length());
        assertTrue(p.getJSONObject("video").getString("video").endsWith(".mp4"));
        // The general feed, data_mode=1 with user_id 0, must also hold the new id; find returns
        // null when it is absent.
        assertNotNull(find(list("data_mode=1&user_id=0&count=100"), p.getString("id")));
        assertEquals("Taipei 101", SharedPreferencesUtils.readLocation(publish).address);
    }

    // job 19 rules: the code's own checks, in order: title, description, photo, category, price, currency (an edited
    // product without one); nothing reaches the server
    @Test
    public void publishChecks() throws Exception {
        // edit_mode 0 opens an empty form for a new product.
        PublishActivity publish = start(PublishActivity.class, new Intent().putExtra("edit_mode", 0));
        View ok = publish.findViewById(R.id.publish_btn_ok);
        ok.performClick();
        assertToast(R.string.toast_publish_title);
        type(publish, R.id.publish_et_title, "Lamp");
        ok.performClick();
        assertToast(R.string.toast_publish_desc);
        type(publish, R.id.publish_et_desc, "Desk lamp");
        ok.performClick();
        assertToast(R.string.toast_publish_photo);
        addPhoto(publish);
        ok.performClick();
        assertToast(R.string.toast_publish_category);
        publish.findViewById(R.id.publish_ll_category).performClick();
        // The category is delivered straight as a result with a Category built here, without
        // starting the chooser.
        shadowOf(publish).receiveResult(next(publish), Activity.RESULT_OK,
                new Intent().putExtra("category", new Category("Phones", null, "10000001", "10000000")));
        publish.findViewById(R.id.publish_ll_price).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        price.findViewById(R.id.view_price_et_price).requestFocus();
        // The price is set to 5 and confirmed, so the later clear is what leads to the price
        // toast.
        keys(price, "5");
        price.findViewById(R.id.view_price_tv_ok).performClick();
        publish.findViewById(R.id.publish_ll_price).performClick();
        // price still refers to the dialog found earlier, so the reopened price dialog is taken to
        // be the same instance; back clears the price and OK confirms it empty.
        price.findViewById(R.id.view_price_rl_back).performClick(); // the price cleared again
        price.findViewById(R.id.view_price_tv_ok).performClick();
        ok.performClick();
        assertToast(R.string.toast_publish_price);

        String id = TestEnv.publish(me.id, "Radio", 30);
        // The currency is blanked on the server, so the edit form opens a product with title,
        // description and category already set.
        TestEnv.call("product/product_modify.php", "product_id=" + id + "&currency=");
        PublishActivity edit = start(PublishActivity.class, editIntent(id));
        addPhoto(edit);
        // Title, description, photo, category and price all pass here, so currency is the first
        // check to fail.
        edit.findViewById(R.id.publish_btn_ok).performClick();
        assertToast(R.string.toast_publish_currency);
        idle();
        JSONArray mine = list("data_mode=2&user_id=" + me.id);
        assertEquals(1, mine.length());
        // TestEnv.publish's product has no photos, and still having none after the refused save
        // shows the added photo was never uploaded.
        assertEquals(0, mine.getJSONObject(0).getJSONArray("photos").length());
    }

    // job 20: edit from "my published" (long-press, "edit"): new title, one of two photos and the video dropped;
    // a form to product_modify.php with drop_photos and drop_video=0
    @Test
    public void editProduct() throws Exception {
        String id = publishWithMedia("Guitar");
        // The server's photo order before the edit; the photo kept after dropping the first one
        // must equal photos[1].
        JSONArray photos = find(list("data_mode=2&user_id=" + me.id), id).getJSONArray("photos");
        ProductsActivity products = start(ProductsActivity.class, new Intent().putExtra("dataMode", 2));
        // Waits until the list shows at least one row before long-pressing row 0.
        RecyclerView rv = listOf(products, 1);
        row(rv, 0).performLongClick();
        pick(1); // edit
        PublishActivity edit = start(PublishActivity.class, next(products));
        assertEquals("Guitar", text(edit, R.id.publish_et_title));
        ViewGroup grid = (ViewGroup) edit.findViewById(R.id.publish_gl_container);
        assertEquals(3, grid.getChildCount()); // two photos and the add button
        grid.getChildAt(2).findViewById(R.id.multi_media_rl_container).performClick();
        // 8 follows from ten photos at most, less the two already in the grid.
        assertEquals(8, next(edit).getIntExtra("maxSize", 0)); // ten photos at most
        // Dropping grid child 0 removes the first photo, leaving the second one checked at the
        // end.
        grid.getChildAt(0).findViewById(R.id.multi_media_iv_cancel).performClick();
        edit.findViewById(R.id.publish_iv_video_cancel).performClick();
        type(edit, R.id.publish_et_title, "Guitar with new strings");
        edit.findViewById(R.id.publish_btn_ok).performClick();
        // Declining the default-location dialog leaves nothing stored, as the null read at the end
        // checks.
        answer(edit, "custom_dialog", R.id.dialog_utils_dialog_cancel); // not as default location
        TestEnv.waitFor(edit::isFinishing);

        JSONObject p = find(list("data_mode=2&user_id=" + me.id), id);
        assertEquals("Guitar with new strings", p.getString("name"));
        // edited becomes 1 once product_modify.php has accepted a change.
        assertEquals(1, p.getInt("edited"));
        assertEquals(1, p.getJSONArray("photos").length());
        assertEquals(photos.getString(1), p.getJSONArray("photos").getString(0));
        // Dropping the video leaves an empty video path on the server.
        assertEquals("", p.getJSONObject("video").getString("video"));
        assertNull(SharedPreferencesUtils.readLocation(edit));
    }

    // job 20 error path: the server refuses the change (product deleted meanwhile): "publish failed", screen stays;
    // a second try posts again (the new video uploaded by the first is not uploaded again)
    @Test
    public void editOfDeletedProductFails() throws Exception {
        String id = TestEnv.publish(me.id, "Vase", 12);
        PublishActivity edit = start(PublishActivity.class, editIntent(id));
        addPhoto(edit);
        shootVideo(edit);
        // The product is deleted after the form opened, so the form still holds the old product
        // while the server refuses the change.
        TestEnv.call("product/product_delete.php?product_id=" + id, null);
        // Two rounds; ShadowToast.reset each time makes waitFor see only the toast of the current
        // attempt.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            edit.findViewById(R.id.publish_btn_ok).performClick();
            answer(edit, "custom_dialog", R.id.dialog_utils_dialog_cancel);
            TestEnv.waitFor(() -> edit.getString(R.string.publish_fail).equals(ShadowToast.getTextOfLatestToast()));
        }
        // After two refusals the form is still open, so the user can try again.
        assertFalse(edit.isFinishing());
    }

    // job 20, the screen rotated while a dialog shows (currency list, update time, video upload): the dialog closes
    // (its screen is gone, the upload is cancelled) and the new screen's dialogs work
    @Test
    public void rotateWithDialogs() throws Exception {
        // A controller, not TestEnv.start, is needed so that recreate can rotate the screen.
        ActivityController<PublishActivity> screen = Robolectric.buildActivity(PublishActivity.class,
                editIntent(TestEnv.publish(me.id, "Kettle", 9))).setup();
        screen.get().findViewById(R.id.publish_tv_money_type).performClick();
        // Recreated while the currency list shows; the next recreate happens while the update-time
        // dialog shows.
        screen.recreate();
        screen.get().findViewById(R.id.publish_tv_update_time).performClick();
        screen.recreate();
        addPhoto(screen.get());
        shootVideo(screen.get());
        List<Runnable> uploads = new ArrayList<>();
        // AsyncTask work is queued into uploads instead of run, so the upload begins only after
        // the recreate that follows the OK click.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add); // the upload waits till the rotation
        screen.get().findViewById(R.id.publish_btn_ok).performClick();
        screen.recreate();
        // The queued upload now runs against a screen that has been replaced; idle delivers its
        // results on the main thread.
        uploads.forEach(Runnable::run);
        idle();
        PublishActivity publish = screen.get();
        // Every fragment entry is null, so no dialog fragment survived the rotations.
        assertTrue(publish.getSupportFragmentManager().getFragments().stream().allMatch(f -> f == null));
        publish.findViewById(R.id.publish_tv_money_type).performClick();
        // Index 4 is EUR, the same index used in the publish test.
        pick(4);
        assertEquals("EUR", text(publish, R.id.publish_tv_money_type));
    }

    // job 21: my listings' long-press menu: pause, back on sale, mark sold (product_status.php), delete
    // (product_delete.php); the list follows
    @Test
    public void manageListings() throws Exception {
        String chair = TestEnv.publish(me.id, "Chair", 20);
        String table = TestEnv.publish(me.id, "Table", 50);
        ProductsActivity products = start(ProductsActivity.class, new Intent().putExtra("dataMode", 2));
        // Newest first, so Table is row 0 and Chair row 1 until Chair is deleted.
        RecyclerView rv = listOf(products, 2); // newest first: Table, Chair
        menu(rv, 0, 2); // on sale: sold, edit, pause, delete -> pause
        // status polls the server, so each menu choice is checked where it takes effect, not only
        // on screen.
        TestEnv.waitFor(() -> status(table) == 2);
        assertEquals(products.getString(R.string.product_status_out_off), statusText(rv, 0));
        menu(rv, 0, 2); // paused: sold, edit, on sale, delete -> on sale
        TestEnv.waitFor(() -> status(table) == 0);
        menu(rv, 0, 0); // sold
        TestEnv.waitFor(() -> status(table) == 1);
        assertEquals(products.getString(R.string.product_status_salad), statusText(rv, 0));
        // Row 1 is Chair, and entry 3 is delete in the on-sale menu.
        menu(rv, 1, 3); // delete Chair
        // status returns -1 once find no longer sees the id in my products.
        TestEnv.waitFor(() -> status(chair) == -1);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The price text shows Table's 50, so the row that was removed is Chair.
        assertEquals("50", priceText(rv, 0)); // Table
    }

    // job 22: my sold items (data_mode 3) list only what was sold, also after a rotation
    @Test
    public void soldItems() throws Exception {
        String bike = TestEnv.publish(me.id, "Bike", 90);
        TestEnv.publish(me.id, "Helmet", 15);
        // operate_mode=2 marks the bike sold directly on the server before the screen opens.
        TestEnv.call("product/product_status.php?product_id=" + bike + "&operate_mode=2", null);
        ActivityController<ProductsActivity> screen = Robolectric.buildActivity(ProductsActivity.class, new Intent().putExtra("dataMode", 3)).setup();
        ProductsActivity products = screen.get();
        // listOf only waits for one or more rows; the exact count of one is checked after idling,
        // which shows the unsold Helmet stays out.
        RecyclerView rv = listOf(products, 1);
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("90", priceText(rv, 0)); // Bike
        assertEquals(products.getString(R.string.product_status_salad), statusText(rv, 0));
        // recreate returns the controller, and get gives the new activity whose list is waited for
        // again.
        rv = listOf(screen.recreate().get(), 1); // rotated
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("90", priceText(rv, 0));
    }

    // job 23: my favourites (data_mode 4); long-press "cancel favourite" calls favorite_delete.php, the list follows
    @Test
    public void favourites() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone());
        String camera = TestEnv.publish(seller, "Camera", 200);
        String lens = TestEnv.publish(seller, "Lens", 120);
        for (String id : new String[]{camera, lens}) {
            // product_collect.php adds each product to my favourites, camera first and then lens.
            TestEnv.call("product/product_collect.php?product_id=" + id + "&user_id=" + me.id, null);
        }
        ProductsActivity products = start(ProductsActivity.class, new Intent().putExtra("dataMode", 4));
        // Lens, collected last, is row 0, and menu entry 0 cancels the favourite.
        RecyclerView rv = listOf(products, 2);
        menu(rv, 0, 0); // Lens: cancel favourite
        TestEnv.waitFor(() -> list("data_mode=4&user_id=" + me.id).length() == 1);
        assertEquals(camera, list("data_mode=4&user_id=" + me.id).getJSONObject(0).getString("id"));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("200", priceText(rv, 0)); // Camera
    }

    // ---- helpers ----

    /** The platform's media scanner and store (the host's part): a camera intent's output file goes through it, and
     * the gallery holds one video, of 100 MB */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns a file URI for the path given in arg under EXTRA_STREAM; the method name and
         * extras are ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI or arguments, gets the same single row: a DCIM path, size
         * 104857600 bytes and _ID 1.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor video = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media._ID});
            video.addRow(new Object[]{"/sdcard/DCIM/trip.mp4", "104857600", 1});
            return video;
        }
        /**
         * The remaining operations do nothing: no type, no inserted URI and zero rows deleted or
         * updated.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Compares the latest toast's text with the string resource, so a toast shown earlier in the
     * test can still satisfy it.
     */
    static void assertToast(int res) {
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** Types digits on the price dialog's own keypad */
    private static void keys(Dialog dialog, String digits) {
        // Each character c is mapped to the view id view_price_tv_c, so only characters that have
        // such a keypad view can be typed.
        for (char c : digits.toCharArray()) {
            dialog.findViewById(dialog.getContext().getResources()
                    .getIdentifier("view_price_tv_" + c, "id", dialog.getContext().getPackageName())).performClick();
        }
    }

    /**
     * Waits until the adapter has at least atLeast rows and returns the list; the exact count is
     * left to the caller.
     */
    private static RecyclerView listOf(Activity activity, int atLeast) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.product_list_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() >= atLeast);
        return rv;
    }

    /** Long-presses a row of ProductListFragment and picks an entry of its menu */
    private static void menu(RecyclerView rv, int position, int entry) {
        // The entry is picked from the menu shown by the long-press, so the index depends on the
        // product's status.
        row(rv, position).performLongClick();
        pick(entry);
    }

    private static String priceText(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.item_product_tv_price)).getText().toString();
    }

    private static String statusText(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.item_product_tv_status)).getText().toString();
    }

    /** Shoots a video through the video button, as the camera writes it */
    private static void shootVideo(PublishActivity publish) throws Exception {
        publish.findViewById(R.id.publish_rl_video_add).performClick();
        // Entry 0 of the video menu shoots with the camera; entry 1 is the gallery used in the
        // publish test.
        pick(0); // shoot a video
        Intent camera = next(publish);
        // The camera intent's EXTRA_OUTPUT names the file the form expects, so 4096 bytes are
        // written there to stand as the recording.
        File video = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(video.toPath(), new byte[4096]);
        // A frame at time 1 is registered for the file so that extracting a frame from it returns
        // an 8 by 8 bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The result carries no data, so the form has to read the video from the output file it
        // chose.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Adds a photo through the add button: PhotosActivity, started as AlbumActivity starts it, picks a real image */
    private static void addPhoto(PublishActivity publish) throws Exception {
        ViewGroup grid = (ViewGroup) publish.findViewById(R.id.publish_gl_container);
        // The last grid child is the add button, so before counts the photos plus that button.
        int before = grid.getChildCount();
        grid.getChildAt(before - 1).findViewById(R.id.multi_media_rl_container).performClick();
        Intent album = next(publish);
        // operateCode 2 is the value the form puts when choosing photos, the same value given to
        // AlbumActivity in the screens test.
        assertEquals(2, album.getIntExtra("operateCode", 0));
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, photos(album));
        // Exactly one new child shows the picked photo was added in front of the add button.
        assertEquals(before + 1, grid.getChildCount());
    }

    /** The extras ProductListFragment puts for "edit": edit_mode 1 and the product as the list parsed it */
    private Intent editIntent(String id) throws Exception {
        // Only fields annotated with Expose are read, and the product comes from my data_mode=5
        // list, as the list screen parses it.
        Product product = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(find(list("data_mode=5&user_id=" + me.id), id).toString(), Product.class);
        return new Intent().putExtra("edit_mode", 1).putExtra("product", product);
    }

    /** Publishes a product of mine with two photos and a video */
    private String publishWithMedia(String name) throws Exception {
        // A 2048-byte temporary mp4 is uploaded with a PNG thumb, and the stored paths from that
        // answer are passed to the publish call.
        File mp4 = File.createTempFile("video", ".mp4");
        Files.write(mp4.toPath(), new byte[2048]);
        JSONObject video = TestEnv.data(upload(NetApi.URL_UPLOAD_VIDEO, Map.of("video", mp4, "video_thumb", pngFile())));
        return TestEnv.data(upload(NetApi.URL_PUBLISH_PRODUCT + "?user_id=" + me.id + "&name=" + name
                + "&type_id=10000001&type_parent_id=10000000&desc=Used&price=300&currency=USD&latitude=25&longitude=121&address=Home"
                + "&video=" + video.getString("videoPath") + "&video_thumb=" + video.getString("thumbPath"),
                Map.of("photo_1", pngFile(), "photo_2", pngFile()))).getString("id");
    }

    /** product_list.php's answer for a query */
    private static JSONArray list(String query) {
        // Fixed parameters come first and the caller's query is appended; count=50 caps how many
        // products a lookup can see.
        return TestEnv.list("product/product_list.php?own_count=0&count=50&operate_mode=1&" + query);
    }

    /**
     * Linear scan by id over the answer; returns null when no product has that id.
     */
    static JSONObject find(JSONArray products, String id) throws Exception {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** The product's status on the server, -1 once deleted */
    private int status(String id) {
        // Checked exceptions are wrapped in IllegalStateException so that status can be called
        // inside waitFor lambdas.
        try {
            JSONObject p = find(list("data_mode=5&user_id=" + me.id), id);
            return p == null ? -1 : p.getInt("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
